/*
 * Lists the client apps a skin can belong to; the teacher client is the one constant here.
 */
package com.ralvodor.skinchange;

/**
 * 皮肤所属的客户端。
 */
public enum Platform {
    TEACHER
}
