/*
 * Serializable holder of one public field, the publish status, which callers read and write
 * directly.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * A post that is not published yet, kept in the preferences as JSON until it is sent; statu -1
 * marks one whose sending failed.
 */
public class ChatdetailPublish implements Serializable {

    public int statu;
}
