// Stand-in for Cobblemon's com.cobblemon.mod.common.api.reactive.EventObservable (host; not the real mod).
package com.cobblemon.mod.common.api.reactive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Subscribers in subscription order; the host fires an event with emit. */
public class EventObservable<T> implements Observable<T> {
    protected final List<Consumer<? super T>> handlers = new CopyOnWriteArrayList<>();

    @Override
    public ObservableSubscription<T> subscribe(Consumer<? super T> handler) {
        handlers.add(handler);
        return new ObservableSubscription<>(() -> handlers.remove(handler));
    }

    /** Calls each subscriber with the event. */
    public void emit(T event) {
        for (Consumer<? super T> handler : handlers) handler.accept(event);
    }
}
