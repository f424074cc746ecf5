/*
 * onSubscribe ignores the Disposable, so a subclass that needs to cancel must override it and keep
 * the reference; onError only prints, so failures end the stream without any other reaction.
 */
package com.minovex.sandbox.model.common.simple;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Every callback is a no-op apart from onError, which prints the error, so subclasses override
 * only the events they care about.
 */
public class SimpleObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {

    }
}
