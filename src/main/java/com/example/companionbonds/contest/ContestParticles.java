/*
 * Spawns contest-ribbon particle auras around Pokémon entities and above players' heads, driven by
 * the contest effect stored in a PokemonBondState. Tick entry points stagger work per entity with
 * a UUID-derived phase and a random chance, then pick either a configurable custom particle key or
 * a built-in ContestEffect preset. The burst entry points skip both gates for one-off bursts.
 * Pokémon particles go either to everyone or only to the owner, depending on config. Crown
 * particles go to nearby players other than the wearer, and the wearer is told through a
 * CompanionNetworking crown-aura message. Every particle count passes through scaledCount, so the
 * global particle intensity config scales all output.
 */
package com.example.companionbonds.contest;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.network.CompanionNetworking;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.joml.Vector3f;

/**
 * Static-only helper; every public method checks its own config gates before touching
 * CompanionBonds.CONFIG fields, and the private helpers rely on that earlier non-null check.
 */
public final class ContestParticles {
    /**
     * Dust particle colours (RGB in 0..1) and sizes for the INK and ELLIE effects; the LANDING
     * variants are drawn near the feet and are slightly larger than the drifting ones.
     */
    private static final DustParticleOptions GOOPY_FALLING = new DustParticleOptions(new Vector3f(0.72156864f, 0.6313726f, 0.8980392f), 1.0f);
    private static final DustParticleOptions GOOPY_LANDING = new DustParticleOptions(new Vector3f(0.5647059f, 0.46666667f, 0.85882354f), 1.15f);
    private static final DustParticleOptions ELLIE_FALLING = new DustParticleOptions(new Vector3f(1.0f, 0.56078434f, 0.8039216f), 1.0f);
    private static final DustParticleOptions ELLIE_LANDING = new DustParticleOptions(new Vector3f(1.0f, 0.34117648f, 0.7058824f), 1.12f);
    private static final DustParticleOptions ELLIE_LIGHT_PINK = new DustParticleOptions(new Vector3f(1.0f, 0.6784314f, 0.8784314f), 0.92f);
    private static final DustParticleOptions ELLIE_HOT_PINK = new DustParticleOptions(new Vector3f(1.0f, 0.45882353f, 0.75686276f), 0.92f);

    /**
     * Not instantiable; all behaviour is static.
     */
    private ContestParticles() {
    }

    /**
     * Called every tick for a Pokémon entity; most ticks return early at the interval gate, so the
     * real work runs about once per auraIntervalTicks.
     */
    public static void tickMaxStatParticles(PokemonEntity mon, PokemonBondState state) {
        // Only a server level can send particle packets; clients and null inputs do nothing.
        if (mon == null || state == null || !contestParticlesEnabled() || !(mon.level() instanceof ServerLevel level)) {
            return;
        }

        // The phase spreads entities across the interval so they don't all fire on the same tick.
        // floorMod keeps it in 0..every-1 even for negative hash codes. For example, every = 28
        // and hashCode = -5 give phase 23, so the aura fires when tickCount is 5, 33, 61 and so
        // on.
        int every = auraIntervalTicks();
        int phase = Math.floorMod(mon.getPokemon().getUuid().hashCode(), every);
        if ((mon.tickCount + phase) % every != 0) {
            return;
        }

        // A custom effect id takes priority over the built-in enum, and its chance is the
        // intensity alone rather than the per-effect chance.
        String customId = ContestRibbonBridge.normalizeCustomEffectId(state.selectedContestEffect, state);
        if (customId != null) {
            if (mon.getRandom().nextDouble() <= ambientIntensity()) {
                sendCustomAura(level, mon, state, customId, false);
            }
            return;
        }

        ContestEffect effect = ContestEffect.selected(state);
        // NONE and AUTO have no particle preset, so nothing is drawn for them.
        if (effect == ContestEffect.NONE || effect == ContestEffect.AUTO) {
            return;
        }

        // The roll passes when nextDouble() <= chance * intensity; for example, a chance of 0.5
        // and an intensity of 0.6 fire on about 30% of the eligible ticks.
        if (mon.getRandom().nextDouble() > effectChance(effect) * ambientIntensity()) {
            return;
        }

        sendAura(level, mon, effect, false);
    }

    /**
     * One-shot burst with no interval or random gate, passing burst = true so the preset draws
     * more particles than the ambient tick.
     */
    public static void burstOnSendOut(PokemonEntity mon, PokemonBondState state) {
        if (mon == null || state == null || !contestParticlesEnabled() || !(mon.level() instanceof ServerLevel level)) {
            return;
        }

        String customId = ContestRibbonBridge.normalizeCustomEffectId(state.selectedContestEffect, state);
        if (customId != null) {
            sendCustomAura(level, mon, state, customId, true);
            return;
        }

        ContestEffect effect = ContestEffect.selected(state);
        if (effect == ContestEffect.NONE || effect == ContestEffect.AUTO) {
            return;
        }

        sendAura(level, mon, effect, true);
    }

    /**
     * Gated only by the global intensity, not by the contest toggle, and always draws the CUTE
     * preset; any rate limiting has to happen in the caller.
     */
    public static void tickBraceletParticle(PokemonEntity mon) {
        if (mon == null || !globalParticlesEnabled() || !(mon.level() instanceof ServerLevel level)) {
            return;
        }
        sendAura(level, mon, ContestEffect.CUTE, false);
    }

    /**
     * Falls back to 28 ticks when config is absent and clamps configured values to 4..1200. The
     * result also sets the accent and puddle windows in the aura helpers.
     */
    public static int auraIntervalTicks() {
        if (CompanionBonds.CONFIG == null) {
            return 28;
        }
        return Math.max(4, Math.min(1200, CompanionBonds.CONFIG.contest.maxStatParticleEveryTicks));
    }

    /**
     * Same staggering and chance logic as the Pokémon tick, applied to a player using the state of
     * their top party member. The phase comes from the player's UUID, not the Pokémon's.
     */
    public static void tickPlayerCrownAura(ServerPlayer player, PokemonBondState topPartyState) {
        if (player == null || topPartyState == null || !contestParticlesEnabled() || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        int every = auraIntervalTicks();
        if ((player.tickCount + Math.floorMod(player.getUUID().hashCode(), every)) % every != 0) {
            return;
        }

        String customId = ContestRibbonBridge.normalizeCustomEffectId(topPartyState.selectedContestEffect, topPartyState);
        if (customId != null) {
            if (player.getRandom().nextDouble() <= ambientIntensity()) {
                sendCustomPlayerAura(level, player, topPartyState, customId);
            }
            return;
        }

        ContestEffect effect = ContestEffect.selected(topPartyState);
        if (effect == ContestEffect.NONE || effect == ContestEffect.AUTO) {
            return;
        }

        if (player.getRandom().nextDouble() > effectChance(effect) * ambientIntensity()) {
            return;
        }

        sendPlayerAura(level, player, effect);
    }

    /**
     * Ungated player counterpart of burstOnSendOut.
     */
    public static void burstPlayerCrownAura(ServerPlayer player, PokemonBondState topPartyState) {
        if (player == null || topPartyState == null || !contestParticlesEnabled() || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        String customId = ContestRibbonBridge.normalizeCustomEffectId(topPartyState.selectedContestEffect, topPartyState);
        if (customId != null) {
            sendCustomPlayerAura(level, player, topPartyState, customId);
            return;
        }

        ContestEffect effect = ContestEffect.selected(topPartyState);
        if (effect == ContestEffect.NONE || effect == ContestEffect.AUTO) {
            return;
        }

        sendPlayerAura(level, player, effect);
    }

    /**
     * Tells the wearer about the aura by network message, then sends particles only to other
     * nearby players, because sendCrownParticles skips the wearer.
     */
    private static void sendPlayerAura(ServerLevel level, ServerPlayer player, ContestEffect effect) {
        CompanionNetworking.sendSelfCrownAura(player, effect.id);

        // Anchors the crown 0.18 blocks above the top of the player's bounding box.
        double y = player.getY() + player.getBbHeight() + 0.18d;
        double spread = effect == ContestEffect.MASTER ? 0.46d : effect == ContestEffect.INK || effect == ContestEffect.ELLIE ? 0.38d : 0.52d;
        double vertical = 0.16d;
        // COOL, SMART and TOUGH use three primary particles and the others use one;
        // sendCrownParticles scales these counts by intensity.
        int primaryCount = effect == ContestEffect.COOL || effect == ContestEffect.SMART || effect == ContestEffect.TOUGH ? 3 : 1;
        // Accent particles appear only during the first auraIntervalTicks ticks of each 56-tick
        // cycle. With the default 28 that is ticks 0..27 of every 56, and any interval of 56 or
        // more makes accents appear every time.
        int accentCount = player.tickCount % 56 < auraIntervalTicks() ? primaryCount : 0;

        switch (effect) {
            case COOL -> {
                sendCrownParticles(level, player, ParticleTypes.SMALL_FLAME, player.getX(), y, player.getZ(), primaryCount, spread, vertical, spread, 0.004d);
                if (accentCount > 0) {
                    sendCrownParticles(level, player, ParticleTypes.LAVA, player.getX(), y - 0.08d, player.getZ(), accentCount, spread * 0.42d, 0.06d, spread * 0.42d, 0.0d);
                }
            }
            case BEAUTY -> {
                sendCrownParticles(level, player, ParticleTypes.END_ROD, player.getX(), y + 0.04d, player.getZ(), primaryCount, spread, vertical, spread, 0.003d);
                if (accentCount > 0) {
                    sendCrownParticles(level, player, ParticleTypes.HAPPY_VILLAGER, player.getX(), y, player.getZ(), accentCount, spread * 0.42d, 0.08d, spread * 0.42d, 0.004d);
                }
            }
            case CUTE -> {
                sendCrownParticles(level, player, ParticleTypes.HEART, player.getX(), y + 0.05d, player.getZ(), primaryCount, spread * 0.82d, vertical, spread * 0.82d, 0.002d);
                if (accentCount > 0) {
                    sendCrownParticles(level, player, ParticleTypes.HAPPY_VILLAGER, player.getX(), y - 0.04d, player.getZ(), accentCount, spread * 0.46d, 0.06d, spread * 0.46d, 0.006d);
                }
            }
            case SMART -> {
                sendCrownParticles(level, player, ParticleTypes.ENCHANT, player.getX(), y, player.getZ(), primaryCount, spread * 0.90d, vertical, spread * 0.90d, 0.010d);
                if (accentCount > 0) {
                    sendCrownParticles(level, player, ParticleTypes.END_ROD, player.getX(), y + 0.04d, player.getZ(), accentCount, spread * 0.36d, 0.06d, spread * 0.36d, 0.004d);
                }
            }
            case TOUGH -> {
                sendCrownParticles(level, player, ParticleTypes.CRIT, player.getX(), y - 0.06d, player.getZ(), primaryCount, spread * 0.82d, vertical * 0.75d, spread * 0.82d, 0.004d);
                if (accentCount > 0) {
                    // The TOUGH accent sits near the feet (player Y + 0.18) rather than at crown
                    // height.
                    sendCrownParticles(level, player, ParticleTypes.POOF, player.getX(), player.getY() + 0.18d, player.getZ(), accentCount, spread * 0.55d, 0.04d, spread * 0.55d, 0.004d);
                }
            }
            case MASTER -> {
                // MASTER ignores primaryCount and always asks for a single leaf and accent before
                // scaling, with tight spread and very low speed.
                sendCrownParticles(level, player, ParticleTypes.CHERRY_LEAVES, player.getX(), y + 0.04d, player.getZ(), 1, spread * 0.42d, vertical * 0.45d, spread * 0.42d, 0.0006d);
                if (accentCount > 0) {
                    sendCrownParticles(level, player, ParticleTypes.HAPPY_VILLAGER, player.getX(), y + 0.02d, player.getZ(), 1, spread * 0.12d, 0.03d, spread * 0.12d, 0.0005d);
                }
            }
            case INK -> sendGoopyPlayerAura(level, player, y, spread);
            case ELLIE -> sendElliePlayerAura(level, player, y, spread);
            case NONE, AUTO -> {
            }
        }
    }

    /**
     * Count is scaled here, so callers pass base counts. Nothing is sent when the other-players
     * visibility setting is off.
     */
    private static void sendCrownParticles(
            ServerLevel level,
            ServerPlayer wearer,
            ParticleOptions particle,
            double x,
            double y,
            double z,
            int count,
            double dx,
            double dy,
            double dz,
            double speed
    ) {
        count = scaledCount(count);
        if (!CompanionBonds.CONFIG.visuals.showParticlesForOtherPlayersPokemon) {
            return;
        }

        for (ServerPlayer viewer : level.players()) {
            // Skips the wearer and any viewer more than 32 blocks away, using squared distance to
            // avoid a square root.
            if (viewer == wearer || viewer.distanceToSqr(x, y, z) > 32.0d * 32.0d) {
                continue;
            }
            level.sendParticles(viewer, particle, false, x, y, z, count, dx, dy, dz, speed);
        }
    }

    /**
     * Sends a single particle per viewer with count 0; in vanilla handling this makes the offset
     * vector act as a velocity scaled by speed, so vx/vy/vz give motion rather than spread. No
     * intensity scaling happens here; callers scale their loop counts instead.
     */
    private static void sendCrownParticleMotion(
            ServerLevel level,
            ServerPlayer wearer,
            ParticleOptions particle,
            double x,
            double y,
            double z,
            double vx,
            double vy,
            double vz,
            double speed
    ) {
        if (!CompanionBonds.CONFIG.visuals.showParticlesForOtherPlayersPokemon) {
            return;
        }

        for (ServerPlayer viewer : level.players()) {
            if (viewer == wearer || viewer.distanceToSqr(x, y, z) > 32.0d * 32.0d) {
                continue;
            }
            level.sendParticles(viewer, particle, false, x, y, z, 0, vx, vy, vz, speed);
        }
    }

    /**
     * MASTER has its own configured chance; every other preset shares the per-stat chance.
     */
    private static double effectChance(ContestEffect effect) {
        if (effect == ContestEffect.MASTER) {
            return CompanionBonds.CONFIG.contest.companionMasterParticleChance;
        }
        return CompanionBonds.CONFIG.contest.maxStatParticleChancePerStat;
    }

    /**
     * Sizes the Pokémon aura from its bounding box. Height is at least 0.8, radius is at least
     * 0.48 or 96% of width, y is height * heightFor(effect) + 0.14 above the feet, and vertical
     * spread is at least 0.14. For example, a COOL Pokémon of height 1.5 gets y = Y + 1.05 + 0.14
     * = Y + 1.19.
     */
    private static void sendAura(ServerLevel level, PokemonEntity mon, ContestEffect effect, boolean burst) {
        double height = Math.max(0.80d, mon.getBbHeight());
        double radius = Math.max(0.48d, mon.getBbWidth() * 0.96d);
        double y = mon.getY() + height * heightFor(effect) + 0.14d;
        // Spread never falls below the preset's base spread, but grows with wide Pokémon.
        double spread = Math.max(radius, spreadFor(effect));
        double vertical = Math.max(0.14d, spread * 0.32d);
        int density = effect == ContestEffect.COOL || effect == ContestEffect.SMART || effect == ContestEffect.TOUGH ? 3 : 1;
        // A burst doubles the primary count. With density 3 and intensity 0.5, a burst gives
        // scaledCount(6) = 3.
        int primaryCount = scaledCount((burst ? 2 : 1) * density);
        // Bursts always add accents, while ambient ticks add them only inside the 56-tick window.
        // The nested ternary binds as burst ? 1 : (window ? 1 : 0), and the result is then
        // multiplied by density.
        int accentCount = (burst ? 1 : mon.tickCount % 56 < auraIntervalTicks() ? 1 : 0) * density;
        // Guards scaledCount, which would turn a zero back into at least one.
        if (accentCount > 0) {
            accentCount = scaledCount(accentCount);
        }

        switch (effect) {
            case COOL -> {
                sendPokemonParticles(level, mon, ParticleTypes.SMALL_FLAME, mon.getX(), y, mon.getZ(), primaryCount, spread, vertical, spread, 0.004d);
                if (accentCount > 0) {
                    sendPokemonParticles(level, mon, ParticleTypes.LAVA, mon.getX(), y - 0.08d, mon.getZ(), accentCount, spread * 0.45d, 0.08d, spread * 0.45d, 0.0d);
                }
            }
            case BEAUTY -> {
                sendPokemonParticles(level, mon, ParticleTypes.END_ROD, mon.getX(), y + 0.04d, mon.getZ(), primaryCount, spread, vertical, spread, 0.003d);
                if (accentCount > 0) {
                    sendPokemonParticles(level, mon, ParticleTypes.HAPPY_VILLAGER, mon.getX(), y, mon.getZ(), accentCount, spread * 0.42d, 0.08d, spread * 0.42d, 0.004d);
                }
            }
            case CUTE -> {
                sendPokemonParticles(level, mon, ParticleTypes.HEART, mon.getX(), y + 0.05d, mon.getZ(), primaryCount, spread * 0.82d, vertical, spread * 0.82d, 0.002d);
                if (accentCount > 0) {
                    sendPokemonParticles(level, mon, ParticleTypes.HAPPY_VILLAGER, mon.getX(), y - 0.06d, mon.getZ(), accentCount, spread * 0.48d, 0.07d, spread * 0.48d, 0.006d);
                }
            }
            case SMART -> {
                sendPokemonParticles(level, mon, ParticleTypes.ENCHANT, mon.getX(), y, mon.getZ(), primaryCount, spread * 0.90d, vertical, spread * 0.90d, 0.010d);
                if (accentCount > 0) {
                    sendPokemonParticles(level, mon, ParticleTypes.END_ROD, mon.getX(), y + 0.04d, mon.getZ(), accentCount, spread * 0.36d, 0.06d, spread * 0.36d, 0.004d);
                }
            }
            case TOUGH -> {
                sendPokemonParticles(level, mon, ParticleTypes.CRIT, mon.getX(), y - 0.10d, mon.getZ(), primaryCount, spread * 0.82d, vertical * 0.75d, spread * 0.82d, 0.004d);
                if (accentCount > 0) {
                    sendPokemonParticles(level, mon, ParticleTypes.POOF, mon.getX(), mon.getY() + 0.12d, mon.getZ(), accentCount, spread * 0.55d, 0.04d, spread * 0.55d, 0.004d);
                }
            }
            case MASTER -> {
                // MASTER uses its own leaf count (5 for a burst, 1 otherwise) in place of
                // primaryCount, and adds its accent only on bursts.
                int leafCount = scaledCount(burst ? 5 : 1);
                sendPokemonParticles(level, mon, ParticleTypes.CHERRY_LEAVES, mon.getX(), y + 0.04d, mon.getZ(), leafCount, spread * 0.42d, vertical * 0.48d, spread * 0.42d, 0.0006d);
                if (accentCount > 0 && burst) {
                    sendPokemonParticles(level, mon, ParticleTypes.HAPPY_VILLAGER, mon.getX(), y + 0.02d, mon.getZ(), scaledCount(1), spread * 0.12d, 0.03d, spread * 0.12d, 0.0005d);
                }
            }
            case INK -> sendGoopyAura(level, mon, y, spread, burst);
            case ELLIE -> sendEllieAura(level, mon, y, spread, burst);
            case NONE, AUTO -> {
            }
        }
    }

    /**
     * A blank resolved key sends neither the message nor the particles. The wearer receives the
     * key prefixed with "custom:" so it stays distinct from preset ids.
     */
    private static void sendCustomPlayerAura(ServerLevel level, ServerPlayer player, PokemonBondState state, String customId) {
        String effect = ContestRibbonBridge.customEffectKey(customId, state);
        if (effect.isBlank()) {
            return;
        }
        CompanionNetworking.sendSelfCrownAura(player, "custom:" + effect);

        double y = player.getY() + player.getBbHeight() + 0.18d;
        // Custom crowns use a fixed 0.32 horizontal spread regardless of effect.
        sendCrownParticles(level, player, customParticle(effect), player.getX(), y, player.getZ(), customPrimaryCount(effect), 0.32d, 0.08d, 0.32d, customSpeed(effect));
    }

    /**
     * Custom Pokémon aura at 82% of height plus 0.12, with spread of 58% of the radius (at least
     * 0.48, or 90% of width).
     */
    private static void sendCustomAura(ServerLevel level, PokemonEntity mon, PokemonBondState state, String customId, boolean burst) {
        String effect = ContestRibbonBridge.customEffectKey(customId, state);
        if (effect.isBlank()) {
            return;
        }

        double height = Math.max(0.80d, mon.getBbHeight());
        double radius = Math.max(0.48d, mon.getBbWidth() * 0.90d);
        double y = mon.getY() + height * 0.82d + 0.12d;
        // A burst adds two to the base count, so a one-particle key gives 3 and a two-particle key
        // gives 4 before intensity scaling.
        int count = scaledCount(burst ? Math.max(2, customPrimaryCount(effect) + 2) : customPrimaryCount(effect));
        sendPokemonParticles(level, mon, customParticle(effect), mon.getX(), y, mon.getZ(), count, radius * 0.58d, 0.12d, radius * 0.58d, customSpeed(effect));
    }

    /**
     * Maps a sanitized custom key to a vanilla particle type; any key not listed falls back to
     * HAPPY_VILLAGER.
     */
    private static ParticleOptions customParticle(String effect) {
        return switch (ContestEffect.sanitizeCustomEffect(effect)) {
            case "heart" -> ParticleTypes.HEART;
            case "cherry" -> ParticleTypes.CHERRY_LEAVES;
            case "flame" -> ParticleTypes.SMALL_FLAME;
            case "blue_flame" -> ParticleTypes.SOUL_FIRE_FLAME;
            case "soul" -> ParticleTypes.SOUL;
            case "end_rod" -> ParticleTypes.END_ROD;
            case "enchant" -> ParticleTypes.ENCHANT;
            case "happy" -> ParticleTypes.HAPPY_VILLAGER;
            case "angry" -> ParticleTypes.ANGRY_VILLAGER;
            case "crit" -> ParticleTypes.CRIT;
            case "enchanted_hit" -> ParticleTypes.ENCHANTED_HIT;
            case "damage" -> ParticleTypes.DAMAGE_INDICATOR;
            case "note" -> ParticleTypes.NOTE;
            case "poof" -> ParticleTypes.POOF;
            case "cloud" -> ParticleTypes.CLOUD;
            case "smoke" -> ParticleTypes.SMOKE;
            case "large_smoke" -> ParticleTypes.LARGE_SMOKE;
            case "ash" -> ParticleTypes.ASH;
            case "white_ash" -> ParticleTypes.WHITE_ASH;
            case "campfire_smoke" -> ParticleTypes.CAMPFIRE_COSY_SMOKE;
            case "signal_smoke" -> ParticleTypes.CAMPFIRE_SIGNAL_SMOKE;
            case "bubble" -> ParticleTypes.BUBBLE;
            case "bubble_pop" -> ParticleTypes.BUBBLE_POP;
            case "splash" -> ParticleTypes.SPLASH;
            case "fishing" -> ParticleTypes.FISHING;
            case "underwater" -> ParticleTypes.UNDERWATER;
            case "dolphin" -> ParticleTypes.DOLPHIN;
            case "nautilus" -> ParticleTypes.NAUTILUS;
            case "dragon_breath" -> ParticleTypes.DRAGON_BREATH;
            case "portal" -> ParticleTypes.PORTAL;
            case "reverse_portal" -> ParticleTypes.REVERSE_PORTAL;
            case "witch" -> ParticleTypes.WITCH;
            case "totem" -> ParticleTypes.TOTEM_OF_UNDYING;
            case "firework" -> ParticleTypes.FIREWORK;
            case "explosion" -> ParticleTypes.EXPLOSION;
            case "flash" -> ParticleTypes.FLASH;
            case "glow" -> ParticleTypes.GLOW;
            case "glow_ink" -> ParticleTypes.GLOW_SQUID_INK;
            case "electric_spark" -> ParticleTypes.ELECTRIC_SPARK;
            case "scrape" -> ParticleTypes.SCRAPE;
            case "wax_on" -> ParticleTypes.WAX_ON;
            case "wax_off" -> ParticleTypes.WAX_OFF;
            case "sonic_boom" -> ParticleTypes.SONIC_BOOM;
            case "sweep" -> ParticleTypes.SWEEP_ATTACK;
            case "spit" -> ParticleTypes.SPIT;
            case "squid_ink" -> ParticleTypes.SQUID_INK;
            case "mycelium" -> ParticleTypes.MYCELIUM;
            case "crimson_spore" -> ParticleTypes.CRIMSON_SPORE;
            case "warped_spore" -> ParticleTypes.WARPED_SPORE;
            case "spore_blossom" -> ParticleTypes.SPORE_BLOSSOM_AIR;
            case "snowflake" -> ParticleTypes.SNOWFLAKE;
            case "composter" -> ParticleTypes.COMPOSTER;
            case "lava" -> ParticleTypes.LAVA;
            case "rain" -> ParticleTypes.RAIN;
            default -> ParticleTypes.HAPPY_VILLAGER;
        };
    }

    /**
     * Heart, cherry and note use one particle per emission, and every other key uses two.
     */
    private static int customPrimaryCount(String effect) {
        return switch (ContestEffect.sanitizeCustomEffect(effect)) {
            case "heart", "cherry", "note" -> 1;
            case "flame", "blue_flame", "end_rod", "happy" -> 2;
            default -> 2;
        };
    }

    /**
     * Slower speeds for flames and cherry leaves and a faster one for enchant glyphs; everything
     * else uses 0.003.
     */
    private static double customSpeed(String effect) {
        return switch (ContestEffect.sanitizeCustomEffect(effect)) {
            case "enchant" -> 0.008d;
            case "flame", "blue_flame" -> 0.0015d;
            case "cherry" -> 0.0006d;
            default -> 0.003d;
        };
    }

    /**
     * Draws a column of dust drips from just above the feet to 0.16 above the top of the entity.
     * Each drip is placed at random inside a square of half-width spread * 0.42 and sent with its
     * own velocity.
     */
    private static void sendGoopyAura(ServerLevel level, PokemonEntity mon, double y, double spread, boolean burst) {
        int falling = scaledCount(burst ? 14 : 7);
        double height = Math.max(0.80d, mon.getBbHeight());
        double bottom = mon.getY() + 0.08d;
        double top = mon.getY() + height + 0.16d;
        double span = Math.max(0.35d, top - bottom);

        for (int i = 0; i < falling; i++) {
            double ox = (mon.getRandom().nextDouble() - 0.5d) * spread * 0.84d;
            double oz = (mon.getRandom().nextDouble() - 0.5d) * spread * 0.84d;
            // The start height is uniform over the column, so drips fill the whole body height
            // rather than starting at the top.
            double py = bottom + mon.getRandom().nextDouble() * span;
            // Every third drip (i = 0, 3, 6, …) rises at 0.020–0.038 and the rest fall at
            // 0.026–0.056. Speed 1.0 with count 0 makes vy the actual vertical velocity.
            double vy = i % 3 == 0
                    ? 0.020d + mon.getRandom().nextDouble() * 0.018d
                    : -0.026d - mon.getRandom().nextDouble() * 0.030d;
            sendPokemonParticles(level, mon, GOOPY_FALLING, mon.getX() + ox, py, mon.getZ() + oz, 0, 0.0d, vy, 0.0d, 1.0d);

            // Every fourth drip also adds a slow-rising LANDING particle at 70% of its horizontal
            // offset, within the lowest 35% of the body.
            if (i % 4 == 0) {
                sendPokemonParticles(level, mon, GOOPY_LANDING, mon.getX() + ox * 0.7d, bottom + mon.getRandom().nextDouble() * height * 0.35d, mon.getZ() + oz * 0.7d, 0, 0.0d, 0.018d, 0.0d, 1.0d);
            }
        }

        // The puddle at the feet appears on bursts, or when tickCount % 10 falls below the
        // interval; any interval of 10 or more makes it appear every time.
        if (burst || mon.tickCount % 10 < auraIntervalTicks()) {
            sendPokemonParticles(level, mon, GOOPY_LANDING, mon.getX(), bottom, mon.getZ(), scaledCount(burst ? 10 : 5), spread * 0.30d, Math.max(0.04d, height * 0.16d), spread * 0.30d, 0.0d);
        }
    }

    /**
     * Same drip column as sendGoopyAura, with slightly different counts and speeds and three pink
     * tints.
     */
    private static void sendEllieAura(ServerLevel level, PokemonEntity mon, double y, double spread, boolean burst) {
        int falling = scaledCount(burst ? 13 : 7);
        double height = Math.max(0.80d, mon.getBbHeight());
        double bottom = mon.getY() + 0.08d;
        double top = mon.getY() + height + 0.16d;
        double span = Math.max(0.35d, top - bottom);

        for (int i = 0; i < falling; i++) {
            double ox = (mon.getRandom().nextDouble() - 0.5d) * spread * 0.84d;
            double oz = (mon.getRandom().nextDouble() - 0.5d) * spread * 0.84d;
            double py = bottom + mon.getRandom().nextDouble() * span;
            double vy = i % 3 == 0
                    ? 0.018d + mon.getRandom().nextDouble() * 0.016d
                    : -0.024d - mon.getRandom().nextDouble() * 0.028d;
            // The tint rotates by index: i % 4 == 0 gives hot pink, then i % 5 == 0 gives light
            // pink, otherwise the falling tint. So i = 0 and 20 are hot pink, while 5 and 15 are
            // light pink.
            ParticleOptions tint = i % 4 == 0 ? ELLIE_HOT_PINK : i % 5 == 0 ? ELLIE_LIGHT_PINK : ELLIE_FALLING;
            sendPokemonParticles(level, mon, tint, mon.getX() + ox, py, mon.getZ() + oz, 0, 0.0d, vy, 0.0d, 1.0d);

            if (i % 4 == 0) {
                sendPokemonParticles(level, mon, ELLIE_LANDING, mon.getX() + ox * 0.7d, bottom + mon.getRandom().nextDouble() * height * 0.35d, mon.getZ() + oz * 0.7d, 0, 0.0d, 0.016d, 0.0d, 1.0d);
            }
        }

        if (burst || mon.tickCount % 10 < auraIntervalTicks()) {
            sendPokemonParticles(level, mon, ELLIE_LANDING, mon.getX(), bottom, mon.getZ(), scaledCount(burst ? 9 : 5), spread * 0.30d, Math.max(0.04d, height * 0.16d), spread * 0.30d, 0.0d);
        }
    }

    /**
     * Player crown version of the drip column. The drift is narrower (spread * 0.33 each way),
     * velocities are fixed rather than random, and particles go only to other viewers.
     */
    private static void sendGoopyPlayerAura(ServerLevel level, ServerPlayer player, double y, double spread) {
        double height = Math.max(0.80d, player.getBbHeight());
        double bottom = player.getY() + 0.08d;
        double top = player.getY() + height + 0.14d;
        double span = Math.max(0.35d, top - bottom);
        // Tells the wearer about the INK aura under the literal id "ink".
        CompanionNetworking.sendSelfCrownAura(player, "ink");

        // The loop bound is recomputed each pass but stays constant, because intensity is read
        // from config.
        for (int i = 0; i < scaledCount(7); i++) {
            double ox = (player.getRandom().nextDouble() - 0.5d) * spread * 0.66d;
            double oz = (player.getRandom().nextDouble() - 0.5d) * spread * 0.66d;
            double py = bottom + player.getRandom().nextDouble() * span;
            double vy = i % 3 == 0 ? 0.018d : -0.030d;
            sendCrownParticleMotion(level, player, GOOPY_FALLING, player.getX() + ox, py, player.getZ() + oz, 0.0d, vy, 0.0d, 1.0d);

            if (i % 4 == 0) {
                sendCrownParticleMotion(level, player, GOOPY_LANDING, player.getX() + ox * 0.7d, bottom + player.getRandom().nextDouble() * height * 0.35d, player.getZ() + oz * 0.7d, 0.0d, 0.016d, 0.0d, 1.0d);
            }
        }

        if (player.tickCount % 10 < auraIntervalTicks()) {
            // The base count of 5 is scaled inside sendCrownParticles.
            sendCrownParticles(level, player, GOOPY_LANDING, player.getX(), bottom, player.getZ(), 5, spread * 0.24d, Math.max(0.03d, height * 0.12d), spread * 0.24d, 0.0d);
        }
    }

    /**
     * Pink counterpart of sendGoopyPlayerAura, using the same tint rotation as sendEllieAura.
     */
    private static void sendElliePlayerAura(ServerLevel level, ServerPlayer player, double y, double spread) {
        double height = Math.max(0.80d, player.getBbHeight());
        double bottom = player.getY() + 0.08d;
        double top = player.getY() + height + 0.14d;
        double span = Math.max(0.35d, top - bottom);
        // Tells the wearer about the ELLIE aura under the literal id "ellie".
        CompanionNetworking.sendSelfCrownAura(player, "ellie");

        for (int i = 0; i < scaledCount(7); i++) {
            double ox = (player.getRandom().nextDouble() - 0.5d) * spread * 0.66d;
            double oz = (player.getRandom().nextDouble() - 0.5d) * spread * 0.66d;
            double py = bottom + player.getRandom().nextDouble() * span;
            double vy = i % 3 == 0 ? 0.016d : -0.028d;
            ParticleOptions tint = i % 4 == 0 ? ELLIE_HOT_PINK : i % 5 == 0 ? ELLIE_LIGHT_PINK : ELLIE_FALLING;
            sendCrownParticleMotion(level, player, tint, player.getX() + ox, py, player.getZ() + oz, 0.0d, vy, 0.0d, 1.0d);

            if (i % 4 == 0) {
                sendCrownParticleMotion(level, player, ELLIE_LANDING, player.getX() + ox * 0.7d, bottom + player.getRandom().nextDouble() * height * 0.35d, player.getZ() + oz * 0.7d, 0.0d, 0.015d, 0.0d, 1.0d);
            }
        }

        if (player.tickCount % 10 < auraIntervalTicks()) {
            sendCrownParticles(level, player, ELLIE_LANDING, player.getX(), bottom, player.getZ(), 5, spread * 0.24d, Math.max(0.03d, height * 0.12d), spread * 0.24d, 0.0d);
        }
    }

    /**
     * Maps each preset to its main particle, with AUTO and NONE falling back to END_ROD.
     */
    private static ParticleOptions particleFor(ContestEffect effect) {
        return switch (effect) {
            case COOL -> ParticleTypes.SMALL_FLAME;
            case BEAUTY -> ParticleTypes.END_ROD;
            case CUTE -> ParticleTypes.HEART;
            case SMART -> ParticleTypes.ENCHANT;
            case TOUGH -> ParticleTypes.CRIT;
            case MASTER -> ParticleTypes.CHERRY_LEAVES;
            case INK -> GOOPY_FALLING;
            case ELLIE -> ELLIE_FALLING;
            case AUTO, NONE -> ParticleTypes.END_ROD;
        };
    }

    /**
     * Fraction of the Pokémon's height at which the preset centres. TOUGH sits lowest at 0.36, and
     * most presets sit at 0.94.
     */
    private static double heightFor(ContestEffect effect) {
        return switch (effect) {
            case COOL -> 0.70d;
            case SMART -> 0.94d;
            case CUTE -> 0.82d;
            case TOUGH -> 0.36d;
            case MASTER -> 0.94d;
            case INK -> 0.94d;
            case ELLIE -> 0.94d;
            case BEAUTY -> 0.94d;
            case AUTO, NONE -> 0.78d;
        };
    }

    /**
     * Base horizontal spread per preset; sendAura raises it to the entity's radius when that is
     * larger.
     */
    private static double spreadFor(ContestEffect effect) {
        return switch (effect) {
            case CUTE -> 0.55d;
            case SMART -> 0.62d;
            case TOUGH -> 0.55d;
            case MASTER -> 0.46d;
            case INK -> 0.42d;
            case ELLIE -> 0.42d;
            default -> 0.58d;
        };
    }

    /**
     * Per-preset particle speed, with 0.003 for unlisted presets.
     */
    private static double speedFor(ContestEffect effect) {
        return switch (effect) {
            case COOL -> 0.006d;
            case SMART -> 0.008d;
            case BEAUTY -> 0.004d;
            case TOUGH -> 0.002d;
            case MASTER -> 0.001d;
            case INK -> 0.001d;
            case ELLIE -> 0.001d;
            default -> 0.003d;
        };
    }

    /**
     * Also the null guard for CONFIG; everything that reads config directly runs only after this
     * returns true.
     */
    private static boolean globalParticlesEnabled() {
        return CompanionBonds.CONFIG != null && CompanionBonds.CONFIG.visuals.particleIntensity > 0.0d;
    }

    private static boolean contestParticlesEnabled() {
        return globalParticlesEnabled() && CompanionBonds.CONFIG.contest.enableMaxStatParticles;
    }

    /**
     * Clamped to 0..1 because it is used as a probability.
     */
    private static double ambientIntensity() {
        return Math.max(0.0d, Math.min(1.0d, CompanionBonds.CONFIG.visuals.particleIntensity));
    }

    /**
     * Non-positive bases give 0. Otherwise the base is multiplied by the unclamped intensity,
     * rounded, and kept in 1..64, so a low intensity never removes particles entirely. For
     * example, base 3 at intensity 0.1 rounds to 0 and becomes 1, while base 3 at intensity 2.0
     * gives 6.
     */
    private static int scaledCount(int baseCount) {
        if (baseCount <= 0) {
            return 0;
        }
        return Math.max(1, Math.min(64, (int) Math.round(baseCount * CompanionBonds.CONFIG.visuals.particleIntensity)));
    }

    private static void sendPokemonParticles(
            ServerLevel level,
            PokemonEntity mon,
            ParticleOptions particle,
            double x,
            double y,
            double z,
            int count,
            double dx,
            double dy,
            double dz,
            double speed
    ) {
        // When other players may see Pokémon particles, they are broadcast through the level's
        // normal particle send.
        if (CompanionBonds.CONFIG.visuals.showParticlesForOtherPlayersPokemon) {
            level.sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
            return;
        }

        // Otherwise only the owner sees them, and only while the owner is in the same level; a
        // Pokémon with no owner shows nothing.
        ServerPlayer owner = mon.getPokemon() == null ? null : mon.getPokemon().getOwnerPlayer();
        if (owner != null && owner.serverLevel() == level) {
            level.sendParticles(owner, particle, false, x, y, z, count, dx, dy, dz, speed);
        }
    }
}
