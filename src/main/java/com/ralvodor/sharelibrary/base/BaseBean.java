/*
 * Reply beans extend this, and isSuccess looks at errcode only, never errmsg.
 */
package com.ralvodor.sharelibrary.base;

import java.io.Serializable;

/**
 * The common head of the server's replies: errcode 0 is success.
 */
public class BaseBean implements Serializable {

    public int errcode;
    public String errmsg;

    public boolean isSuccess() {
        return errcode == 0;
    }
}
