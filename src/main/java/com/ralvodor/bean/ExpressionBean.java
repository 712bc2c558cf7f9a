/*
 * Pairs an expression's display name with its code text, both public fields set by the
 * constructor.
 */
package com.ralvodor.bean;

/**
 * One expression of the expression pager: its name and the text it inserts.
 */
public class ExpressionBean {
    public String name;
    public String code;

    public ExpressionBean(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
