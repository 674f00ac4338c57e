// Stand-in for Cobblemon's com.cobblemon.mod.common.api.reactive.Observable (host; not the real mod).
package com.cobblemon.mod.common.api.reactive;

import java.util.function.Consumer;

public interface Observable<T> {
    ObservableSubscription<T> subscribe(Consumer<? super T> handler);
}
