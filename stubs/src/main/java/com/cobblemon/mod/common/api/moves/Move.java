// Stand-in for Cobblemon's com.cobblemon.mod.common.api.moves.Move (host; not the real mod).
package com.cobblemon.mod.common.api.moves;

public class Move {
    private final String name;

    /** Stand-in only: a move by its id, e.g. "thunderbolt". */
    public Move(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
