/*
 * Client-only entry point. It registers a contest-tracker key, which defaults to K, and a petting
 * key, which starts unbound. On every client tick it works out whether the player is petting an
 * entity, locks onto that target across brief crosshair slips, drives the headpat animation, and
 * sends throttled start and stop PettingStatePayload messages to the server. The petting fields
 * are per-instance state, cleared whenever the connection changes or the player or level is
 * missing.
 */
package com.example.companionbonds.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.network.PettingStatePayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

@Mod(value = CompanionBonds.MOD_ID, dist = Dist.CLIENT)
public final class CompanionBondsClient {
    /**
     * Each press runs the "contest" command as the player.
     */
    private static final KeyMapping OPEN_CONTEST_TRACKER = new KeyMapping(
            "key.companion_bonds.open_contest_tracker",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_K,
            "key.categories.companion_bonds"
    );

    /**
     * Unbound by default. While it stays unbound, petting uses the vanilla use key and needs an
     * empty main hand.
     */
    private static final KeyMapping PET_INTERACTION = new KeyMapping(
            "key.companion_bonds.pet_interaction",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.companion_bonds"
    );

    private static final int TARGET_GRACE_TICKS = 8;

    /**
     * Target last reported as petted, or -1. The stop packet is addressed to it.
     */
    private int lastEntity = -1;
    /**
     * Target held during the grace window, or -1.
     */
    private int lockedEntity = -1;
    private boolean wasPetting;
    /**
     * Counts down on each active tick. A send resets it to 4, so ongoing petting is re-sent every
     * fourth tick: 4, 3, 2, 1, 0, send.
     */
    private int throttle;
    private int targetGrace;
    /**
     * Compared by reference, so any new connection object counts as a change.
     */
    private Object connectionIdentity;

    public CompanionBondsClient(IEventBus modBus) {
        modBus.addListener(this::registerKeyMappings);
        HeadpatAnimation.reload();
        PettingWheelIntegration.register();
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
    }

    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CONTEST_TRACKER);
        event.register(PET_INTERACTION);
    }

    private void onClientTick(ClientTickEvent.Post event) {
        tick(Minecraft.getInstance());
    }

    private void tick(Minecraft client) {
        Object currentConnection = client.getConnection();
        // A connection change clears local state without sending a stop packet. The wider client
        // state is reset only on a full disconnect.
        if (currentConnection != connectionIdentity) {
            clearClientPettingState();
            if (currentConnection == null) {
                PettingClientState.reset();
            }
            connectionIdentity = currentConnection;
        }

        // Unlike the connection-change path, this sends a stop packet if petting was active.
        if (client.player == null || client.level == null || currentConnection == null) {
            resetClientPettingState();
            return;
        }
        while (OPEN_CONTEST_TRACKER.consumeClick()) client.player.connection.sendCommand("contest");

        boolean assignedPetKey = hasAssignedPetInteractionKey();
        boolean inputDown = assignedPetKey ? PET_INTERACTION.isDown() : client.options.keyUse.isDown();
        boolean mainHandEmpty = client.player.getMainHandItem().isEmpty();
        // A held item is allowed only with the dedicated key, never with the use key.
        boolean heldItemAllowed = assignedPetKey;
        boolean gameFocused = client.screen == null;
        boolean petGesture = gameFocused
                && inputDown
                && !client.player.isShiftKeyDown()
                && (mainHandEmpty || heldItemAllowed)
                && PettingClientState.isEnabled();

        int hitEntity = -1;
        if (petGesture && client.hitResult instanceof EntityHitResult hit) {
            Entity entity = hit.getEntity();
            // Only Pokémon entities and other players can be petting targets.
            if (entity instanceof PokemonEntity || (entity instanceof Player && entity != client.player)) {
                hitEntity = entity.getId();
            }
        }

        // Keep the last target locked for a few ticks when the crosshair briefly slips off it
        if (!petGesture) {
            lockedEntity = -1;
            targetGrace = 0;
        } else if (hitEntity != -1) {
            lockedEntity = hitEntity;
            targetGrace = TARGET_GRACE_TICKS;
        } else if (lockedEntity != -1 && targetGrace > 0) {
            targetGrace--;
        } else {
            lockedEntity = -1;
        }
        int entityId = lockedEntity;

        boolean active = petGesture && entityId != -1;
        HeadpatAnimationState.tick(active, inputDown);
        if (active) {
            throttle--;
            // Sends on the first active tick, when the target changes, or when the throttle runs
            // out.
            if (!wasPetting || entityId != lastEntity || throttle <= 0) {
                PacketDistributor.sendToServer(new PettingStatePayload(entityId, true, assignedPetKey));
                throttle = 4;
            }
        } else if (wasPetting) {
            // Stops the target recorded on the previous tick, because this tick has no active
            // target.
            PacketDistributor.sendToServer(new PettingStatePayload(lastEntity, false, hasAssignedPetInteractionKey()));
            throttle = 0;
        }
        wasPetting = active;
        // While inactive, the previous target is kept unless the input is released, which forgets
        // it.
        lastEntity = active ? entityId : lastEntity;
        if (!inputDown) lastEntity = -1;
    }

    private static boolean hasAssignedPetInteractionKey() {
        // An unbound key saves as "key.keyboard.unknown", so any other value means the player
        // assigned one.
        return !"key.keyboard.unknown".equals(PET_INTERACTION.saveString());
    }

    private void resetClientPettingState() {
        if (wasPetting && lastEntity != -1) {
            // Any send failure is swallowed so that the local state below is still cleared.
            try {
                PacketDistributor.sendToServer(new PettingStatePayload(lastEntity, false, hasAssignedPetInteractionKey()));
            } catch (Throwable ignored) {
            }
        }
        clearClientPettingState();
    }

    /**
     * Resets local fields and the animation only. It sends nothing to the server.
     */
    private void clearClientPettingState() {
        wasPetting = false;
        lastEntity = -1;
        lockedEntity = -1;
        throttle = 0;
        targetGrace = 0;
        HeadpatAnimationState.clear();
    }
}
