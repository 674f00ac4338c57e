// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent (host; not the real mod).
package com.cobblemon.mod.common.api.events.pokemon.interaction;

import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Fired on the client when the interaction wheel of a Pokémon opens; keeps the options added. */
public class PokemonInteractionGUICreationEvent {
    private final UUID pokemonID;
    private final List<InteractWheelOption> options = new ArrayList<>();

    public PokemonInteractionGUICreationEvent(UUID pokemonID) {
        this.pokemonID = pokemonID;
    }

    public UUID getPokemonID() {
        return pokemonID;
    }

    public void addFillingOption(InteractWheelOption option) {
        options.add(option);
    }

    public List<InteractWheelOption> getOptions() {
        return options;
    }
}
