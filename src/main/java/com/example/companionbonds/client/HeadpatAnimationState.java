/*
 * Tracks a headpat animation for each player on the client, using a tick counter for the motion
 * and a fade value from 0 to 8 for blending. tick must be called once per client tick with the
 * local player's input. It advances the local state first, then advances every remote state and
 * drops each one that has finished fading. setRemote and clearRemote apply network updates, and
 * the renderers read amount, animationTicks and wave from the same shared map.
 */
package com.example.companionbonds.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public final class HeadpatAnimationState {
    /**
     * This is the upper limit of fadeTicks and the divisor in amount, so fading in at +2 per tick
     * takes four ticks.
     */
    private static final int FADE_TICKS = 8;
    private static final Map<UUID, State> STATES = new HashMap<>();

    private HeadpatAnimationState() {}

    public static void tick(boolean active, boolean useDown) {
        Minecraft client = Minecraft.getInstance();
        // With no local player, for example outside a world, all tracked states are dropped.
        if (client.player == null) {
            clear();
            return;
        }
        UUID local = client.player.getUUID();
        State state = STATES.computeIfAbsent(local, ignored -> new State());
        state.local = true;
        // A pending pulse from setRemote forces the pat on for each remaining pulse tick, whatever
        // the input says.
        if (state.localPulseTicks > 0) {
            state.localPulseTicks--;
            active = true;
            useDown = true;
        }
        state.active = active;
        state.useDown = useDown;
        tickState(local, state, true);
        tickRemoteStates(local);
    }

    /**
     * The local entry is skipped because tick already advanced it. A remote entry is removed once
     * it is inactive and fully faded.
     */
    private static void tickRemoteStates(UUID local) {
        Iterator<Map.Entry<UUID, State>> iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, State> entry = iterator.next();
            if (entry.getKey().equals(local)) continue;
            tickState(entry.getKey(), entry.getValue(), false);
            if (!entry.getValue().active && entry.getValue().fadeTicks <= 0) {
                iterator.remove();
            }
        }
    }

    /**
     * While active, ticks counts up and fade rises by 2 up to 8. For the local player, holding use
     * after the pat ends keeps counting and fades by only 1 per tick. Otherwise fade drops by 2,
     * and releasing use also resets the local counter to 0. The counter of a remote player is
     * never reset here.
     */
    private static void tickState(UUID uuid, State state, boolean local) {
        if (state.active) {
            state.ticks++;
            state.fadeTicks = Math.min(FADE_TICKS, state.fadeTicks + 2);
        } else if (local && state.useDown && state.fadeTicks > 0) {
            state.ticks++;
            state.fadeTicks = Math.max(0, state.fadeTicks - 1);
        } else {
            if (local && !state.useDown) {
                state.ticks = 0;
            }
            state.fadeTicks = Math.max(0, state.fadeTicks - 2);
        }
    }

    public static void setRemote(UUID playerUuid, boolean active) {
        setRemote(playerUuid, active, 0);
    }

    /**
     * For the local player only the pulse changes. An active call with a positive pulse keeps the
     * longer of the old and new pulse, an inactive call with no pulse cancels it, and any other
     * call leaves it as it is. A remote player starting a pat gets fade 1, so isPatting is true at
     * once.
     */
    public static void setRemote(UUID playerUuid, boolean active, int pulseTicks) {
        if (playerUuid == null) return;
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.getUUID().equals(playerUuid)) {
            State state = STATES.computeIfAbsent(playerUuid, ignored -> new State());
            state.local = true;
            if (active && pulseTicks > 0) {
                state.localPulseTicks = Math.max(state.localPulseTicks, pulseTicks);
            } else if (!active && pulseTicks <= 0) {
                state.localPulseTicks = 0;
            }
            return;
        }
        State state = STATES.computeIfAbsent(playerUuid, ignored -> new State());
        state.active = active;
        state.useDown = active;
        if (active && state.fadeTicks <= 0) {
            state.fadeTicks = 1;
        }
    }

    public static void clearRemote(UUID playerUuid) {
        if (playerUuid != null) STATES.remove(playerUuid);
    }

    public static void clear() {
        STATES.clear();
    }

    public static boolean isPatting(Player player) {
        if (player == null) return false;
        State state = STATES.get(player.getUUID());
        return state != null && state.fadeTicks > 0;
    }

    /**
     * Applies smoothstep to (fade + partialTick) / 8, clamped to 0–1. Fade 4 gives 0.5, and fade 2
     * gives raw 0.25, which becomes 0.15625.
     */
    public static float amount(Player player, float partialTick) {
        if (player == null) return 0.0F;
        State state = STATES.get(player.getUUID());
        if (state == null || state.fadeTicks <= 0) return 0.0F;
        float raw = Math.min(1.0F, Math.max(0.0F, (state.fadeTicks + partialTick) / FADE_TICKS));
        return raw * raw * (3.0F - 2.0F * raw);
    }

    /**
     * A null player falls back to the local player's counter. A player with no state returns 0.
     */
    public static float animationTicks(Player player, float partialTick) {
        if (player == null) return animationTicks(partialTick);
        State state = STATES.get(player.getUUID());
        return state == null ? 0.0F : state.ticks + partialTick;
    }

    public static float animationTicks(float partialTick) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return partialTick;
        return animationTicks(client.player, partialTick);
    }

    /**
     * This sine has a period of about 11.4 ticks (2π / 0.55).
     */
    public static float wave(float partialTick) {
        return (float) Math.sin(animationTicks(partialTick) * 0.55F);
    }

    private static final class State {
        boolean active;
        boolean useDown;
        boolean local;
        int ticks;
        int fadeTicks;
        int localPulseTicks;
    }
}
