// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.Cancelable (host; not the real mod).
package com.cobblemon.mod.common.api.events;

public abstract class Cancelable {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }
}
