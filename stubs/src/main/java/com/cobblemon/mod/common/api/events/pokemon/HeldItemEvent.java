// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent (host; not the real mod).
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.world.item.ItemStack;

public abstract class HeldItemEvent {
    private final Pokemon pokemon;
    private final ItemStack received;

    protected HeldItemEvent(Pokemon pokemon, ItemStack received) {
        this.pokemon = pokemon;
        this.received = received;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    /** The item given to the Pokémon (empty when one was only taken). */
    public ItemStack getReceived() {
        return received;
    }

    public static class Post extends HeldItemEvent {
        public Post(Pokemon pokemon, ItemStack received) {
            super(pokemon, received);
        }
    }
}
