/*
 * One shared bus: post pushes an event into a serialized PublishSubject, and toObserverable
 * returns only the events of the given class. Subscribers see only events posted after they
 * subscribe; nothing is stored or replayed.
 */
package com.zenmetro.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide event bus; events reach subscribers synchronously on the posting thread.
 */
public class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    private final Subject<Object, Object> mBus = new SerializedSubject<Object, Object>(PublishSubject.<Object>create());

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObserverable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
