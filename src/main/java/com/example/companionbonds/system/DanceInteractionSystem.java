/*
 * Detects a "dance" gesture, made by pressing crouch several times in quick succession, and reacts
 * through the player's nearest active party Pokémon with a sound, a reflective cry call and
 * circling note particles. The per-tick `tick` call keeps one `DanceState` per player UUID in a
 * shared static map: it counts crouch presses within a time window and extends an active period.
 * While that period lasts, it spawns notes. `cleanup` should run periodically with the online
 * players so that entries for players who left or went idle are dropped.
 */
package com.example.companionbonds.system;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.util.PokemonUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class DanceInteractionSystem {
    /**
     * A press starting more than this many ticks after the current window began opens a new window
     * and restarts the count.
     */
    private static final int PRESS_WINDOW_TICKS = 44;
    private static final int PRESSES_TO_DANCE = 4;
    private static final int NOTE_LINGER_TICKS = 30;
    private static final int CRY_COOLDOWN_TICKS = 200;
    /**
     * Keyed by player UUID; entries are created only on a crouching tick and removed only by
     * `cleanup`.
     */
    private static final Map<UUID, DanceState> STATES = new HashMap<>();

    private DanceInteractionSystem() {}

    public static void tick(ServerPlayer player) {
        if (player == null || CompanionBonds.DATA == null) return;
        long now = player.level().getGameTime();
        boolean crouching = player.isShiftKeyDown();
        DanceState state = STATES.get(player.getUUID());
        // Players who never crouch get no entry, so idle players cost only a map lookup.
        if (state == null) {
            if (!crouching) return;
            state = new DanceState();
            STATES.put(player.getUUID(), state);
        }
        state.lastSeenTick = now;

        // Only the transition from standing to crouching counts, so holding crouch registers one
        // press. For example, presses at ticks 100, 110, 120 and 130 fall within 44 ticks of 100,
        // so the fourth press starts dancing until tick 160.
        if (crouching && !state.wasCrouching) {
            if (now - state.windowStartTick > PRESS_WINDOW_TICKS) {
                state.windowStartTick = now;
                state.pressCount = 0;
            }
            state.pressCount++;
            if (state.pressCount >= PRESSES_TO_DANCE) {
                state.pressCount = 0;
                // The window restarts here so that the next sequence needs four fresh presses.
                state.windowStartTick = now;
                state.activeUntilTick = now + NOTE_LINGER_TICKS;
                triggerCryIfReady(player, state, now);
            } else if (now <= state.activeUntilTick) {
                // Keep the dance mode alive when the player restarts mid-sequence.
                state.activeUntilTick = now + NOTE_LINGER_TICKS;
            }
        }
        state.wasCrouching = crouching;

        if (now <= state.activeUntilTick) {
            Optional<PokemonEntity> maybe = PokemonUtil.nearestActivePartyPokemon(player, CompanionBonds.CONFIG.friendship.maxCompanionDistance);
            maybe.ifPresent(mon -> {
                // Notes spawn on every fourth player tick, which throttles particle traffic while
                // dancing.
                if (player.tickCount % 4 == 0) rainbowNotes(mon, now);
            });
        }
    }

    /**
     * Removes entries for players missing from `players` and for entries whose `tick` has not run
     * for more than 600 ticks.
     */
    public static void cleanup(Iterable<ServerPlayer> players, long now) {
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer p : players) online.add(p.getUUID());
        Iterator<Map.Entry<UUID, DanceState>> it = STATES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, DanceState> entry = it.next();
            if (!online.contains(entry.getKey()) || now - entry.getValue().lastSeenTick > 600) it.remove();
        }
    }

    private static void triggerCryIfReady(ServerPlayer player, DanceState state, long now) {
        // The cooldown is set only after a Pokémon is found, so a failed attempt does not start
        // the 200-tick wait.
        if (now < state.nextCryTick) return;
        Optional<PokemonEntity> maybe = PokemonUtil.nearestActivePartyPokemon(player, CompanionBonds.CONFIG.friendship.maxCompanionDistance);
        if (maybe.isEmpty()) return;
        PokemonEntity mon = maybe.get();
        state.nextCryTick = now + CRY_COOLDOWN_TICKS;
        tryCryAnimation(mon);
        mon.level().playSound(null, mon.blockPosition(), SoundEvents.NOTE_BLOCK_CHIME.value(),
                SoundSource.NEUTRAL, 0.35F, 1.7F);
    }

    private static void tryCryAnimation(PokemonEntity mon) {
        // Tries each name in order and stops at the first public no-argument method that runs
        // without throwing; if none do, nothing happens and the chime still plays.
        for (String name : new String[]{"cry", "playCry", "playCryAnimation", "doCry", "triggerCry"}) {
            try {
                Method m = mon.getClass().getMethod(name);
                if (m.getParameterCount() != 0) continue;
                m.invoke(mon);
                return;
            } catch (Throwable ignored) {}
        }
    }

    private static void rainbowNotes(PokemonEntity mon, long now) {
        double intensity = CompanionBonds.CONFIG == null ? 0.0 : CompanionBonds.CONFIG.visuals.particleIntensity;
        if (intensity <= 0.0) return;
        if (mon.level() instanceof ServerLevel level) {
            double y = mon.getY() + Math.max(0.8D, mon.getBbHeight()) + 0.25D;
            double radius = Math.max(0.45D, mon.getBbWidth() * 0.72D);
            // The note count is four times the intensity, rounded and clamped to 1–12; an
            // intensity of 1.5 gives 6 notes.
            int notes = Math.max(1, Math.min(12, (int) Math.round(4.0D * intensity)));
            for (int i = 0; i < notes; i++) {
                // Notes are spaced evenly around the ring, and the whole ring turns 0.23 radians
                // per tick.
                double angle = (now * 0.23D) + (Math.PI * 2.0D * i / notes);
                double x = mon.getX() + Math.cos(angle) * radius;
                double z = mon.getZ() + Math.sin(angle) * radius;
                // Each note's colour steps through 24 values, and neighbouring notes are offset by
                // 6 steps. With a count of 0, `sendParticles` passes this value as the particle's
                // first speed argument, which the note particle reads as its colour.
                double noteColor = ((now + i * 6L) % 24L) / 24.0D;
                if (CompanionBonds.CONFIG.visuals.showParticlesForOtherPlayersPokemon) {
                    level.sendParticles(ParticleTypes.NOTE, x, y + i * 0.05D, z, 0, noteColor, 0.0D, 0.0D, 1.0D);
                } else {
                    // Without the show-to-all setting, only the owner sees the notes, and only
                    // when the owner is in the same level.
                    ServerPlayer owner = mon.getPokemon() == null ? null : mon.getPokemon().getOwnerPlayer();
                    if (owner != null && owner.serverLevel() == level) {
                        level.sendParticles(owner, ParticleTypes.NOTE, false, x, y + i * 0.05D, z, 0, noteColor, 0.0D, 0.0D, 1.0D);
                    }
                }
            }
        }
    }

    /**
     * Mutable per-player tracking kept between ticks; all tick values come from the level's game
     * time.
     */
    private static final class DanceState {
        boolean wasCrouching;
        int pressCount;
        long windowStartTick;
        long activeUntilTick;
        /**
         * Earliest game tick at which the next cry may sound.
         */
        long nextCryTick;
        long lastSeenTick;
    }
}
