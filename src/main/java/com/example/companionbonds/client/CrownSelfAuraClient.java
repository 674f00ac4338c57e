/*
 * Draws a short burst of particles around the local player when the server sends a crown aura
 * payload, but only while the camera is not in first person. spawn checks the client state and
 * turns the payload's effect name into a lower-case key. spawnEffect then takes one of three
 * paths. Two name groups get hand-built dust layouts, and every other name is mapped to a vanilla
 * particle type with its own count and upward speed. The dust option constants are shared by every
 * call, and nothing else is kept between calls.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.contest.ContestEffect;
import com.example.companionbonds.network.CrownSelfAuraPayload;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

public final class CrownSelfAuraClient {
    /**
     * Each dust option takes RGB components from 0 to 1 plus a size scale; the LANDING variants
     * use scale 1.12 against 1.0 for FALLING, so the low particles near the feet draw slightly
     * larger.
     */
    private static final DustParticleOptions GOOPY_FALLING = new DustParticleOptions(new Vector3f(0.72156864F, 0.6313726F, 0.8980392F), 1.0F);
    private static final DustParticleOptions GOOPY_LANDING = new DustParticleOptions(new Vector3f(0.5647059F, 0.46666667F, 0.85882354F), 1.12F);
    private static final DustParticleOptions ELLIE_FALLING = new DustParticleOptions(new Vector3f(1.0F, 0.56078434F, 0.8039216F), 1.0F);
    private static final DustParticleOptions ELLIE_LANDING = new DustParticleOptions(new Vector3f(1.0F, 0.34117648F, 0.7058824F), 1.12F);
    private static final DustParticleOptions ELLIE_LIGHT_PINK = new DustParticleOptions(new Vector3f(1.0F, 0.6784314F, 0.8784314F), 0.92F);
    private static final DustParticleOptions ELLIE_HOT_PINK = new DustParticleOptions(new Vector3f(1.0F, 0.45882353F, 0.75686276F), 0.92F);

    private CrownSelfAuraClient() {}

    public static void spawn(CrownSelfAuraPayload payload) {
        Minecraft client = Minecraft.getInstance();
        // With no level, no player or no payload there is nothing to draw on, so the call returns
        // without doing anything.
        if (client == null || client.level == null || client.player == null || payload == null) {
            return;
        }
        try {
            // The aura is only drawn in third-person views. If reading the camera option throws,
            // the call returns without drawing, and the exception is never passed on to the packet
            // handler.
            if (client.options.getCameraType().isFirstPerson()) {
                return;
            }
        } catch (Throwable ignored) {
            return;
        }

        // A null effect becomes an empty string. Trimming and ROOT-locale lower-casing let a
        // payload such as " Flame " match the lower-case keys below.
        String effect = payload.effect() == null ? "" : payload.effect().trim().toLowerCase(Locale.ROOT);
        // Blank, "auto" and "none" all mean no aura, so none of these spawns a particle.
        if (effect.isBlank() || effect.equals("auto") || effect.equals("none")) {
            return;
        }

        spawnEffect(client.level, client.player, effect);
    }

    private static void spawnEffect(ClientLevel level, Player player, String effect) {
        // The base height sits just above the head: feet Y plus bounding-box height plus 0.18, for
        // example feet + 1.98 for a 1.8-tall box.
        double y = player.getY() + player.getBbHeight() + 0.18D;
        double x = player.getX();
        double z = player.getZ();

        // These names are compared before the "custom:" prefix is removed, so "custom:goopy" skips
        // this branch and goes to the particleFor mapping, where it is drawn as a vanilla
        // particle.
        if (effect.equals("ink") || effect.equals("goopy") || effect.equals("goopy_flame") || effect.equals("goopy_drip")) {
            spawnGoopy(level, player, y);
            return;
        }
        if (effect.equals("ellie") || effect.equals("ellie_drip") || effect.equals("elementia") || effect.equals("elementia_")) {
            spawnEllie(level, player, y);
            return;
        }
        // Removing the prefix lets "custom:flame" use the same mapping, count and speed as
        // "flame".
        if (effect.startsWith("custom:")) {
            effect = effect.substring("custom:".length());
        }

        ParticleOptions particle = particleFor(effect);
        int count = countFor(effect);
        // Offsets are (random − 0.5) × spread, so "master" stays within ±0.10 blocks and every
        // other effect within ±0.13.
        double spread = effect.equals("master") ? 0.20D : 0.26D;

        // Each particle also gets ±0.06 of vertical jitter and only an upward velocity taken from
        // speedFor, with no sideways drift.
        for (int i = 0; i < count; i++) {
            double ox = (player.getRandom().nextDouble() - 0.5D) * spread;
            double oz = (player.getRandom().nextDouble() - 0.5D) * spread;
            level.addParticle(particle, x + ox, y + (player.getRandom().nextDouble() - 0.5D) * 0.12D, z + oz, 0.0D, speedFor(effect), 0.0D);
        }
    }

    /**
     * Fills the column from 0.08 above the feet to 0.14 above the head, with the height clamped to
     * at least 0.8 and the span to at least 0.35. For a 1.8-tall box the span is 1.86. Of the
     * seven falling particles, i = 0, 3 and 6 drift up at 0.018 and the rest sink at 0.030.
     * Particles i = 0 and 4 also spawn a landing particle at 70% of the offset in the lowest 35%
     * of the height.
     */
    private static void spawnGoopy(ClientLevel level, Player player, double topY) {
        double spread = 0.36D;
        double height = Math.max(0.8D, player.getBbHeight());
        double bottom = player.getY() + 0.08D;
        double top = player.getY() + height + 0.14D;
        double span = Math.max(0.35D, top - bottom);
        for (int i = 0; i < 7; i++) {
            double ox = (player.getRandom().nextDouble() - 0.5D) * spread;
            double oz = (player.getRandom().nextDouble() - 0.5D) * spread;
            double y = bottom + player.getRandom().nextDouble() * span;
            double vy = i % 3 == 0 ? 0.018D : -0.030D;
            level.addParticle(GOOPY_FALLING, player.getX() + ox, y, player.getZ() + oz, 0.0D, vy, 0.0D);
            if (i % 4 == 0) {
                level.addParticle(GOOPY_LANDING, player.getX() + ox * 0.7D, bottom + player.getRandom().nextDouble() * height * 0.35D, player.getZ() + oz * 0.7D, 0.0D, 0.016D, 0.0D);
            }
        }
        // This check reads the player's tick counter, so when spawn runs every tick the five extra
        // low particles appear on one tick in ten.
        if (player.tickCount % 10 == 0) {
            for (int i = 0; i < 5; i++) {
                double ox = (player.getRandom().nextDouble() - 0.5D) * spread;
                double oz = (player.getRandom().nextDouble() - 0.5D) * spread;
                level.addParticle(GOOPY_LANDING, player.getX() + ox, bottom + player.getRandom().nextDouble() * height * 0.30D, player.getZ() + oz, 0.0D, 0.010D, 0.0D);
            }
        }
    }

    /**
     * Uses the same column layout and bursts as spawnGoopy with slightly slower speeds. The tint
     * rotates by index: i = 0 and 4 use HOT_PINK, i = 5 uses LIGHT_PINK, and the other indices use
     * FALLING.
     */
    private static void spawnEllie(ClientLevel level, Player player, double topY) {
        double spread = 0.36D;
        double height = Math.max(0.8D, player.getBbHeight());
        double bottom = player.getY() + 0.08D;
        double top = player.getY() + height + 0.14D;
        double span = Math.max(0.35D, top - bottom);
        for (int i = 0; i < 7; i++) {
            double ox = (player.getRandom().nextDouble() - 0.5D) * spread;
            double oz = (player.getRandom().nextDouble() - 0.5D) * spread;
            double y = bottom + player.getRandom().nextDouble() * span;
            double vy = i % 3 == 0 ? 0.016D : -0.028D;
            ParticleOptions tint = i % 4 == 0 ? ELLIE_HOT_PINK : (i % 5 == 0 ? ELLIE_LIGHT_PINK : ELLIE_FALLING);
            level.addParticle(tint, player.getX() + ox, y, player.getZ() + oz, 0.0D, vy, 0.0D);
            if (i % 4 == 0) {
                level.addParticle(ELLIE_LANDING, player.getX() + ox * 0.7D, bottom + player.getRandom().nextDouble() * height * 0.35D, player.getZ() + oz * 0.7D, 0.0D, 0.015D, 0.0D);
            }
        }
        if (player.tickCount % 10 == 0) {
            for (int i = 0; i < 5; i++) {
                double ox = (player.getRandom().nextDouble() - 0.5D) * spread;
                double oz = (player.getRandom().nextDouble() - 0.5D) * spread;
                level.addParticle(ELLIE_LANDING, player.getX() + ox, bottom + player.getRandom().nextDouble() * height * 0.30D, player.getZ() + oz, 0.0D, 0.010D, 0.0D);
            }
        }
    }

    /**
     * The key comes from ContestEffect.sanitizeCustomEffect. If that yields blank, the raw name is
     * lower-cased, trimmed, and its hyphens become underscores, so "blue-flame" maps to soul fire
     * flame. Any key that no case matches falls back to HAPPY_VILLAGER.
     */
    private static ParticleOptions particleFor(String effect) {
        String key = ContestEffect.sanitizeCustomEffect(effect);
        if (key.isBlank() && effect != null) key = effect.toLowerCase(Locale.ROOT).trim().replace('-', '_');
        // Contest category names share the particle of a plain name: "cool" with flame, "beauty"
        // with end_rod, "cute" with heart, "smart" with enchant, "tough" with crit and "master"
        // with cherry.
        return switch (key) {
            case "flame", "cool" -> ParticleTypes.SMALL_FLAME;
            case "end_rod", "beauty" -> ParticleTypes.END_ROD;
            case "heart", "cute" -> ParticleTypes.HEART;
            case "enchant", "smart" -> ParticleTypes.ENCHANT;
            case "crit", "tough" -> ParticleTypes.CRIT;
            case "cherry", "master" -> ParticleTypes.CHERRY_LEAVES;
            case "blue_flame" -> ParticleTypes.SOUL_FIRE_FLAME;
            case "soul" -> ParticleTypes.SOUL;
            case "happy" -> ParticleTypes.HAPPY_VILLAGER;
            case "angry" -> ParticleTypes.ANGRY_VILLAGER;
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
     * This reads the unsanitized name, so a hyphenated alias gets the default count. The listed
     * names spawn one particle per call and all others spawn two.
     */
    private static int countFor(String effect) {
        return switch (effect) {
            case "heart", "cute", "cherry", "master", "note" -> 1;
            default -> 2;
        };
    }

    /**
     * Returns the upward Y velocity given to each particle. Enchant rises fastest, at 0.008,
     * cherry and master rise slowest, at 0.0005, and this method also reads the unsanitized name.
     */
    private static double speedFor(String effect) {
        return switch (effect) {
            case "enchant", "smart" -> 0.008D;
            case "flame", "blue_flame", "cool" -> 0.0010D;
            case "cherry", "master" -> 0.0005D;
            default -> 0.0020D;
        };
    }
}
