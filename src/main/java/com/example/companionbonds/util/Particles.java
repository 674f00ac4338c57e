/*
 * Spawns server-side particle effects and sounds around a Pokémon entity. Each public effect first
 * checks its config toggles and that the entity is in a ServerLevel. Particle counts are scaled by
 * the configured intensity. send then either broadcasts to the whole level or shows the particles
 * only to the Pokémon's owner, depending on showParticlesForOtherPlayersPokemon.
 */
package com.example.companionbonds.util;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.example.companionbonds.CompanionBonds;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class Particles {
    private Particles() {}

    public static void hearts(PokemonEntity mon, int baseCount) {
        // The heart toggle and an intensity above zero must both hold; on the client side the
        // ServerLevel check below returns early.
        if (!CompanionBonds.CONFIG.visuals.heartParticles || !particlesEnabled()) return;
        if (!(mon.level() instanceof ServerLevel level)) return;
        int count = scaledCount(baseCount);
        // Hearts are centred at 85% of the bounding-box height, with a small 0.35 spread on each
        // axis.
        send(mon, level, ParticleTypes.HEART,
                mon.getX(), mon.getY() + mon.getBbHeight() * 0.85, mon.getZ(),
                count, 0.35, 0.35, 0.35, 0.02);
    }

    public static void sparkles(PokemonEntity mon, int baseCount) {
        if (!CompanionBonds.CONFIG.visuals.sparkleParticles || !particlesEnabled()) return;
        if (!(mon.level() instanceof ServerLevel level)) return;
        int count = scaledCount(baseCount);
        send(mon, level, ParticleTypes.HAPPY_VILLAGER,
                mon.getX(), mon.getY() + mon.getBbHeight() * 0.75, mon.getZ(),
                count, 0.45, 0.45, 0.45, 0.04);
    }

    /**
     * Particle marker above a Pokémon carrying an unclaimed gift.
     */
    public static void pendingGift(PokemonEntity mon) {
        if (!CompanionBonds.CONFIG.visuals.sparkleParticles || !particlesEnabled()) return;
        if (!(mon.level() instanceof ServerLevel level)) return;

        // Height is floored at 0.8, so very short Pokémon still get the marker above their head; a
        // height of 1.0 places it 1.14 blocks above the feet.
        double height = Math.max(0.8, mon.getBbHeight());
        double y = mon.getY() + height * 0.98 + 0.16;
        // Horizontal spread follows the entity's width but never drops below 0.34.
        double spread = Math.max(0.34, mon.getBbWidth() * 0.62);

        send(mon, level, ParticleTypes.NOTE,
                mon.getX(), y, mon.getZ(),
                scaledCount(2), spread, 0.16, spread, 0.012);
        send(mon, level, ParticleTypes.END_ROD,
                mon.getX(), y + 0.03, mon.getZ(),
                scaledCount(1), spread * 0.65, 0.11, spread * 0.65, 0.008);
        // The happy-villager part is added only while tickCount mod 90 is 0 to 29, which is one
        // third of each 90-tick cycle.
        if (mon.tickCount % 90 < 30) { // the marker is sent every 30 ticks, at the Pokémon's own phase
            send(mon, level, ParticleTypes.HAPPY_VILLAGER,
                    mon.getX(), y, mon.getZ(),
                    scaledCount(1), spread * 0.50, 0.10, spread * 0.50, 0.010);
        }
    }

    public static void gift(PokemonEntity mon) {
        hearts(mon, 3);
        sparkles(mon, 6);
        // A null player in playSound sends the sound to everyone nearby, and it plays even when
        // the particle settings suppress the particles.
        mon.level().playSound(null, mon.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 0.55f, 1.4f);
    }

    public static void bracelet(PokemonEntity mon) {
        hearts(mon, 8);
        sparkles(mon, 16);
        mon.level().playSound(null, mon.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.NEUTRAL, 0.8f, 1.6f);
    }

    public static void memory(PokemonEntity mon) {
        // Memory particles add their own toggle on top of the checks inside hearts and sparkles.
        if (!CompanionBonds.CONFIG.memories.showMemoryParticles) return;
        hearts(mon, 2);
        sparkles(mon, 4);
    }


    private static boolean particlesEnabled() {
        // An intensity of zero or less turns off every particle effect here.
        return CompanionBonds.CONFIG != null && CompanionBonds.CONFIG.visuals.particleIntensity > 0.0;
    }

    private static int scaledCount(int baseCount) {
        // Non-positive base counts count as 1, and the result is at least 1. For example, base 3
        // at intensity 0.5 gives round(1.5) = 2, and at 0.1 gives round(0.3) = 0, which is clamped
        // to 1.
        return Math.max(1, (int) Math.round(Math.max(1, baseCount) * CompanionBonds.CONFIG.visuals.particleIntensity));
    }

    private static void send(PokemonEntity mon,
                             ServerLevel level,
                             ParticleOptions particle,
                             double x,
                             double y,
                             double z,
                             int count,
                             double dx,
                             double dy,
                             double dz,
                             double speed) {
        // Broadcast mode shows the particles to every player in the level who is in range.
        if (CompanionBonds.CONFIG.visuals.showParticlesForOtherPlayersPokemon) {
            level.sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
            return;
        }

        // In owner-only mode, nothing is sent when the Pokémon has no owner online or the owner is
        // in a different level.
        ServerPlayer owner = mon.getPokemon() == null ? null : mon.getPokemon().getOwnerPlayer();
        if (owner != null && owner.serverLevel() == level) {
            level.sendParticles(owner, particle, false, x, y, z, count, dx, dy, dz, speed);
        }
    }
}
