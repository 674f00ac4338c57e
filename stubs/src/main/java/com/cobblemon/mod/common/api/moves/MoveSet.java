// Stand-in for Cobblemon's com.cobblemon.mod.common.api.moves.MoveSet (host; not the real mod).
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The moves a Pokémon knows (read reflectively by the mod's PokemonUtil.knowsMove). */
public class MoveSet implements Iterable<Move> {
    private final List<Move> moves = new ArrayList<>();

    public List<Move> getMoves() {
        return moves;
    }

    public void add(Move move) {
        moves.add(move);
    }

    @Override
    public Iterator<Move> iterator() {
        return moves.iterator();
    }
}
