// Stand-in for Cobblemon's com.cobblemon.mod.common.api.storage.party.PartyStore (host; not the real mod).
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

/** Six slots; an empty slot holds null. */
public class PartyStore {
    protected final Pokemon[] slots = new Pokemon[6];

    public Pokemon get(int slot) {
        return slot < 0 || slot >= slots.length ? null : slots[slot];
    }

    /** Puts the Pokémon in the first empty slot; false when the party is full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = pokemon;
                return true;
            }
        }
        return false;
    }
}
