/*
 * Reports a download's progress, then either the saved file path or the failure, each under a tag.
 */
package com.ralvodor.http;

public interface DownloadCallback {

    void onProgress(int tag, float progress, long length);

    /** path is the written file's path. */
    void onComplete(int tag, String path);

    void onError(int tag, Throwable cause);
}
