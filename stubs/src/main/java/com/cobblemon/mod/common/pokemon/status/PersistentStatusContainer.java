// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer (host; not the real mod).
package com.cobblemon.mod.common.pokemon.status;

/** A lasting status (poison, burn, ...) on a Pokémon; only its presence is read. */
public class PersistentStatusContainer {
    private final String status;

    /** Stand-in only: the status by name, e.g. "poison". */
    public PersistentStatusContainer(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
