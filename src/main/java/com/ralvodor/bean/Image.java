/*
 * Serializable wrapper around one local file path.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * A picked image: the local file path.
 */
public class Image implements Serializable {

    public String path;
}
