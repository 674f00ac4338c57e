// Stand-in for Cobblemon's com.cobblemon.mod.common.api.events.CobblemonEvents (host; not the real mod).
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.EvGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent;
import com.cobblemon.mod.common.api.events.pokemon.HyperTrainedIvEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent;
import com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent;
import com.cobblemon.mod.common.api.events.pokemon.interaction.ExperienceCandyUseEvent;
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent;
import com.cobblemon.mod.common.api.reactive.CancelableObservable;
import com.cobblemon.mod.common.api.reactive.EventObservable;

/** The observables the mod subscribes to; the host fires them with emit(event). */
public final class CobblemonEvents {
    /**
     * Only these ten observables exist in this stub, and emit calls handlers in subscription
     * order; Cobblemon declares many more events and orders subscribers by priority.
     */
    public static final CancelableObservable<PokemonHealedEvent> POKEMON_HEALED = new CancelableObservable<>();
    public static final EventObservable<ExperienceCandyUseEvent.Post> EXPERIENCE_CANDY_USE_POST = new EventObservable<>();
    public static final EventObservable<EvGainedEvent.Post> EV_GAINED_EVENT_POST = new EventObservable<>();
    public static final EventObservable<HyperTrainedIvEvent.Post> HYPER_TRAINED_IV_POST = new EventObservable<>();
    public static final EventObservable<HeldItemEvent.Post> HELD_ITEM_POST = new EventObservable<>();
    public static final EventObservable<HeldItemEvent.Post> COSMETIC_ITEM_POST = new EventObservable<>();
    public static final EventObservable<BattleVictoryEvent> BATTLE_VICTORY = new EventObservable<>();
    public static final EventObservable<PokemonSentEvent.Post> POKEMON_SENT_POST = new EventObservable<>();
    public static final EventObservable<BattleStartedEvent.Post> BATTLE_STARTED_POST = new EventObservable<>();
    public static final EventObservable<PokemonInteractionGUICreationEvent> POKEMON_INTERACTION_GUI_CREATION = new EventObservable<>();

    private CobblemonEvents() {}
}
