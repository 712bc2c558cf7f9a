/*
 * Adds nothing to DataCallback, so an implementation serves wherever either type is expected.
 */
package com.ralvodor.sharelibrary.base;

public interface ResultCallback<T> extends DataCallback<T> {
}
