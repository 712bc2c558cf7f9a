/*
 * Lets a caller override only onSuccess or onError; onFailure forwards to onError, which, like
 * onSuccess, does nothing by default.
 */
package com.ralvodor.http;

/**
 * A ResponseCallback with empty defaults; a failure is handed on to onError.
 */
public abstract class HttpCallback implements ResponseCallback {

    @Override
    public void onSuccess(int tag, String body) {
    }

    @Override
    public void onFailure(int tag, Throwable e) {
        onError(tag, e);
    }

    public void onError(int tag, Throwable e) {
    }
}
