/*
 * Both methods do nothing, so subclasses override only the ones they need.
 */
package com.ralvodor.http;

public abstract class SimpleResponseCallback implements ResponseCallback {

    @Override
    public void onSuccess(int tag, String body) {
    }

    @Override
    public void onFailure(int tag, Throwable e) {
    }
}
