/*
 * Only a namespace for the nested Notice class; the outer class has no fields.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * Notice parameters exchanged with the web page; Notice is one class of a notice.
 */
public class NoticeParamBean {

    public static class Notice implements Serializable {
        public String classId;
        public String className;
        public boolean selected;
    }
}
