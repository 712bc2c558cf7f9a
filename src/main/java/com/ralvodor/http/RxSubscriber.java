/*
 * Subclasses implement only onNext; completion is ignored and an error is logged with an empty
 * message.
 */
package com.ralvodor.http;

import com.ralvodor.util.LogUtils;

import rx.Subscriber;

/**
 * A Subscriber that only needs onNext; errors are logged.
 */
public abstract class RxSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.error("", e);
    }
}
