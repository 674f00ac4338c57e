// Stand-in for Cobblemon's com.cobblemon.mod.common.api.reactive.CancelableObservable (host; not the real mod).
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.events.Cancelable;

/** An observable of cancelable events; the host reads isCanceled() after emit. */
public class CancelableObservable<T extends Cancelable> extends EventObservable<T> {
}
