/*
 * Each request calls at most one of these, passing either the body or the cause.
 */
package com.ralvodor.http;

/**
 * Reply of an HttpClient request, delivered on the main thread; tag is the endpoint's string
 * resource id.
 */
public interface ResponseCallback {

    void onSuccess(int tag, String body);

    void onFailure(int tag, Throwable e);
}
