/*
 * Adds a pet option to the Cobblemon Pokémon interaction wheel. It subscribes once to the wheel
 * creation event. While PettingClientState allows the wheel, each new wheel gets a pet entry, and
 * choosing it sends the Pokémon's ID to the server and closes the screen.
 */
package com.example.companionbonds.client;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.network.PetPokemonPayload;

import kotlin.Unit;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PettingWheelIntegration {
    /**
     * Guards the subscription so repeated register calls do not add duplicate wheel options.
     */
    private static boolean registered;

    private PettingWheelIntegration() {}

    public static void register() {
        if (registered) return;
        registered = true;
        try {
            CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.subscribe(event -> {
                // The flag is checked each time a wheel is built, so a settings change applies the
                // next time a wheel opens.
                if (!PettingClientState.isWheelEnabled()) return;
                event.addFillingOption(new InteractWheelOption(
                    CompanionBonds.id("textures/gui/interact/interact_wheel_icon_pet.png"),
                    null,
                    true,
                    "gui.companion_bonds.pet",
                    () -> null,
                    () -> {
                        // The server receives only the Pokémon ID, and closing the screen returns
                        // the player to the game.
                        PacketDistributor.sendToServer(new PetPokemonPayload(event.getPokemonID()));
                        Minecraft.getInstance().setScreen(null);
                        return Unit.INSTANCE;
                    }
                ));
            });
        } catch (Throwable throwable) {
            // Any failure while hooking the event is logged as a warning and swallowed, so the
            // wheel shows no pet option and no error reaches the caller.
            CompanionBonds.LOGGER.warn("Could not hook Cobblemon Pokémon interaction wheel", throwable);
        }
    }
}
