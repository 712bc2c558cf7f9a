/*
 * A Serializable holder of three colour strings, with no parsing or defaults of its own.
 */
package com.ralvodor.sharelibrary.bean;

import java.io.Serializable;

/**
 * Colours of a kindergarten's skin ("#rrggbb"); empty values fall back to the app's own.
 */
public class KindergartenStyleBean implements Serializable {

    public String navColor;
    public String navTextColor;
    public String headerBgColor;
}
