package com.calvidor.goe.network;

import f.a.g_2;
import f.a.k.b_2;

/**
 * No-op observer; subclasses override only the callbacks they need.
 */
public class EmptyObserver<T> implements g_2<T> {
    @Override
    public void a(b_2 disposable) {

    }

    @Override
    public void a(Throwable throwable) {

    }

    @Override
    public void b(T t) {

    }

    @Override
    public void onComplete() {

    }
}
