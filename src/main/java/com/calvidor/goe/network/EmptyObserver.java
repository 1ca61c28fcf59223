/*
 * No-op RxJava Observer; subclasses override only the callbacks they need, and any callback left
 * alone, errors included, is dropped silently.
 */
package com.calvidor.goe.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class EmptyObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onComplete() {

    }
}
