/*
 * Single-method callback through which a result of type T reaches the caller.
 */
package com.ralvodor.sharelibrary.base;

public interface DataCallback<T> {

    void onResult(T data);
}
