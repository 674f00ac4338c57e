// Stand-in for Cobblemon's com.cobblemon.mod.common.api.reactive.ObservableSubscription (host; not the real mod).
package com.cobblemon.mod.common.api.reactive;

public class ObservableSubscription<T> {
    private final Runnable unsubscribe;

    ObservableSubscription(Runnable unsubscribe) {
        this.unsubscribe = unsubscribe;
    }

    public void unsubscribe() {
        unsubscribe.run();
    }
}
