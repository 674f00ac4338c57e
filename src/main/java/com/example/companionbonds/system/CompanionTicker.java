/*
 * Runs the per-tick server work for party companions. Every tick it advances action-bar messages,
 * petting, dance, aura and party particle effects. Every 20th tick it runs party upkeep, partner
 * utilities and gameplay for the nearest active party Pokémon, and longer multiples of that
 * cadence clean caches and save data. A single static counter sets every cadence, so tickServer
 * must be called exactly once per server tick. Gameplay samples player movement into
 * PlayerBondState, then feeds that distance to walking friendship, gifts, shiny leaves, follow
 * assist and memory checks stored in the companion's PokemonBondState.
 */
package com.example.companionbonds.system;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.contest.ContestParticles;
import com.example.companionbonds.contest.ContestRibbonBridge;
import com.example.companionbonds.contest.ContestStatManager;
import com.example.companionbonds.data.PlayerBondState;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.network.CompanionNetworking;
import com.example.companionbonds.util.PokemonUtil;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class CompanionTicker {
    /**
     * The ribbon, cache-cleanup and save checks sit after the early return on non-gameplay ticks.
     * Their intervals therefore only fire if they are multiples of this value; 100, 1200 and 6000
     * all are.
     */
    private static final int GAMEPLAY_INTERVAL_TICKS = 20;
    private static final int RIBBON_SYNC_INTERVAL_TICKS = 100;
    private static final int CACHE_CLEANUP_INTERVAL_TICKS = 1200;
    /**
     * Bounds the loop in awardWalking, so a large stored distance cannot grant an unbounded number
     * of awards in one call.
     */
    private static final int MAX_WALKING_AWARDS_PER_TICK = 64;

    /**
     * Counts tickServer calls that got past the data check since the class loaded; it is not
     * persisted and never reset.
     */
    private static long tickCounter;

    private CompanionTicker() {}

    public static void tickServer(MinecraftServer server) {
        // Placed before the data check, so queued action-bar messages keep advancing even while
        // bond data is not loaded.
        PokemonUtil.tickPersistentActionBarMessages(server);
        // Interaction layers update every server tick; the maintenance below runs on a slower cadence.
        if (CompanionBonds.DATA == null) return;
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        PettingSystem.tickAll(players);

        // Example: at counter 100 both flags are true (100 % 20 and 100 % 100 are 0); at 120 only
        // gameplayTick is true.
        tickCounter++;
        boolean gameplayTick = tickCounter % GAMEPLAY_INTERVAL_TICKS == 0L;
        boolean ribbonSyncTick = tickCounter % RIBBON_SYNC_INTERVAL_TICKS == 0L;

        for (ServerPlayer player : players) {
            DanceInteractionSystem.tick(player);
            ShinyCrownAuraSystem.tick(player);
            tickVisiblePartnerParticles(player);
        }
        DanceInteractionSystem.cleanup(players, server.overworld().getGameTime());

        // Everything below runs once every 20 ticks.
        if (!gameplayTick) return;

        for (ServerPlayer player : players) {
            // With the bracelet feature on, upkeep runs every gameplay tick; otherwise it only
            // runs on ribbon-sync ticks, every 100 ticks.
            if (ribbonSyncTick || CompanionBonds.CONFIG.bracelet.enableFriendshipBracelet) {
                tickPartyMaintenance(player, ribbonSyncTick);
            }
            PartnerUtilitySystem.tick(player);
            if (needsCompanionGameplayTick()) {
                tickPlayerCompanion(player);
            }
        }

        if (tickCounter % CACHE_CLEANUP_INTERVAL_TICKS == 0L) {
            ShinyCrownAuraSystem.cleanupOfflinePlayers(server);
        }
        if (tickCounter % 6000L == 0L) { // every 5 minutes
            CompanionBonds.DATA.save(server);
        }
    }

    private static void tickPartyMaintenance(ServerPlayer player, boolean ribbonSyncTick) {
        // Party slots are addressed 1 through 6; empty slots return null and are skipped.
        for (int slot = 1; slot <= 6; slot++) {
            Pokemon pokemon = PokemonUtil.partyPokemonOrNull(player, slot);
            if (pokemon == null) continue;

            PokemonBondState state = CompanionBonds.DATA.findPokemon(pokemon.getUuid());
            // The battle tick also runs for a Pokémon that still has a non-blank stored bracelet
            // item while the feature is switched off. The state is then re-read, so later steps
            // use whatever the store holds after that call.
            if (CompanionBonds.CONFIG.bracelet.enableFriendshipBracelet
                    || (state != null && state.battleBraceletItem != null && !state.battleBraceletItem.isBlank())) {
                FriendshipBraceletLogic.tickBattleState(pokemon);
                state = CompanionBonds.DATA.findPokemon(pokemon.getUuid());
            }

            // Mark repair needs only stored state, so it also covers Pokémon that are not sent
            // out; the steps after the entity check need a live entity.
            if (ribbonSyncTick && state != null) {
                ContestRibbonBridge.repairUnsafeNativeMarks(pokemon);
            }

            PokemonEntity entity = pokemon.getEntity();
            if (entity == null || state == null) continue;

            if (ribbonSyncTick) {
                ContestRibbonBridge.syncProgressRibbons(pokemon, state);
            }
            if (ribbonSyncTick) {
                CompanionNetworking.broadcastCustomTitleSync(entity, state);
            }

            // Here idle bracelet particles are only shown during battle; tickPlayerCompanion calls
            // tickBraceletIdle for the nearest companion outside battle as well.
            if (CompanionBonds.CONFIG.bracelet.enableFriendshipBracelet
                    && CompanionBonds.CONFIG.bracelet.particles
                    && FriendshipBraceletLogic.isInBattle(pokemon)) {
                tickBraceletIdle(entity);
            }
        }
    }

    /**
     * Runs every server tick for every player. The bond-state lookup is deferred until at least
     * one effect is due for that entity, which keeps the common path to cheap checks. A NaN,
     * infinite or non-positive intensity disables all of it.
     */
    private static void tickVisiblePartnerParticles(ServerPlayer player) {
        double intensity = CompanionBonds.CONFIG.visuals.particleIntensity;
        if (!Double.isFinite(intensity) || intensity <= 0.0) return;

        boolean contestParticles = CompanionBonds.CONFIG.contest.enableMaxStatParticles;
        boolean giftParticles = CompanionBonds.CONFIG.gifts.enableGiftFinding && CompanionBonds.CONFIG.visuals.sparkleParticles;
        if (!contestParticles && !giftParticles) return;

        for (int slot = 1; slot <= 6; slot++) {
            Pokemon pokemon = PokemonUtil.partyPokemonOrNull(player, slot);
            if (pokemon == null) continue;

            PokemonEntity entity = pokemon.getEntity();
            if (entity == null || entity.isRemoved()) continue;

            boolean contestDue = contestParticles && isContestParticleDue(entity);
            boolean giftDue = giftParticles && isPendingGiftParticleDue(entity);
            if (!contestDue && !giftDue) continue;

            PokemonBondState state = CompanionBonds.DATA.findPokemon(pokemon.getUuid());
            if (state == null) continue;

            if (contestDue) {
                ContestParticles.tickMaxStatParticles(entity, state);
            }
            if (giftDue) {
                GiftSystem.tickPendingGiftEffect(entity, state);
            }
        }
    }

    /**
     * The UUID hash gives each Pokémon a fixed phase, so party members emit on different ticks.
     * Example: every = 20 and phase = 7 fire when tickCount % 20 == 13. floorMod keeps the phase
     * non-negative for negative hashes.
     */
    private static boolean isContestParticleDue(PokemonEntity entity) {
        int every = ContestParticles.auraIntervalTicks();
        int phase = Math.floorMod(entity.getPokemon().getUuid().hashCode(), every);
        return (entity.tickCount + phase) % every == 0;
    }

    private static boolean isPendingGiftParticleDue(PokemonEntity entity) {
        // Same staggering as isContestParticleDue, with a fixed 30-tick period.
        int phase = Math.floorMod(entity.getPokemon().getUuid().hashCode(), 30);
        return (entity.tickCount + phase) % 30 == 0;
    }

    /**
     * Companion gameplay is skipped entirely only when all six of these features are off.
     */
    private static boolean needsCompanionGameplayTick() {
        return CompanionBonds.CONFIG.friendship.enableWalkingFriendship
                || CompanionBonds.CONFIG.friendship.enableFollowAssist
                || CompanionBonds.CONFIG.gifts.enableGiftFinding
                || CompanionBonds.CONFIG.shinyLeaves.enableShinyLeaves
                || CompanionBonds.CONFIG.memories.enableMemoryMoments
                || CompanionBonds.CONFIG.bracelet.enableFriendshipBracelet;
    }

    /**
     * Movement is sampled before the companion check, so the stored position updates every
     * gameplay tick. The next delta therefore always spans one 20-tick interval, roughly a second,
     * which is why it is compared with per-second limits.
     */
    private static void tickPlayerCompanion(ServerPlayer player) {
        double range = CompanionBonds.CONFIG.friendship.maxCompanionDistance;
        Optional<PokemonEntity> maybe = PokemonUtil.nearestActivePartyPokemon(player, range);
        PlayerBondState playerState = CompanionBonds.DATA.player(player.getUUID());
        double moved = samplePlayerMovement(player, playerState);
        if (maybe.isEmpty()) {
            tickNearbyPastureMessage(player, range);
            return;
        }

        PokemonEntity mon = maybe.get();
        Pokemon pokemon = mon.getPokemon();
        // The state is used without a null check, so DATA.pokemon must yield a state for any UUID.
        // Ownership and display name are refreshed each gameplay tick.
        PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        state.ownerUuid = player.getUUID();
        state.lastKnownName = PokemonUtil.displayName(pokemon);
        // The day index is dayTime / 24000; for example, a dayTime of 50000 gives day 2.
        state.resetDailyIfNeeded(player.level().getDayTime() / 24000L);

        // A fainted companion still has ownership and the daily reset updated above, but earns
        // nothing.
        if (pokemon.isFainted()) return;

        if (moved > 0.0 && CompanionBonds.CONFIG.friendship.enableWalkingFriendship) {
            awardWalking(player, mon, state, moved);
        }

        if (CompanionBonds.CONFIG.gifts.enableGiftFinding && moved > 0.0) {
            // Gift distance uses the same sampled movement as walking friendship but has its own
            // accumulator, cleared of NaN or negative values first.
            state.giftDistanceAccumulator = finiteOrZero(state.giftDistanceAccumulator) + moved;
            GiftSystem.tickGiftRoll(player, mon, state, player.level().getGameTime());
        }

        if (moved > 0.0) {
            ShinyLeafSystem.tickWalking(player, mon, state, moved);
        }
        // These steps run even when the player did not move; each applies its own gate.
        assistFollowing(player, mon, state, moved);
        tickJourneyMemory(player, mon, state);
        tickCloseCall(player, mon, state);
        tickReturnHome(player, mon, state);
        tickBraceletIdle(mon);
        tickAmbientWalkingMessage(player, mon, state);
    }

    /**
     * Reached only when no active party Pokémon is within range. It searches owned Pokémon within
     * at most 16 blocks and skips party members that are not pasture entities.
     */
    private static void tickNearbyPastureMessage(ServerPlayer player, double range) {
        if (player == null || CompanionBonds.DATA == null || CompanionBonds.CONFIG == null) return;

        Optional<PokemonEntity> maybe = PokemonUtil.nearestOwnedPokemon(player, Math.min(range, 16.0));
        if (maybe.isEmpty()) return;

        PokemonEntity mon = maybe.get();
        Pokemon pokemon = mon.getPokemon();
        if (pokemon == null) return;
        if (PokemonUtil.isPartyPokemon(player, pokemon) && !PokemonUtil.isPasturePokemonEntity(mon)) return;

        PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        state.ownerUuid = player.getUUID();
        state.lastKnownName = PokemonUtil.displayName(pokemon);
        tickAmbientPastureMessage(player, mon, state);
    }

    private static void tickAmbientPastureMessage(ServerPlayer player, PokemonEntity mon, PokemonBondState state) {
        if (state == null || mon == null || player == null || CompanionBonds.CONFIG == null) return;

        long now = player.level().getGameTime();
        // The floor here is 600 ticks, against 300 for walking messages, yet both share
        // lastAmbientMessageTick. The timestamp is written before the chance roll, so a failed
        // roll still waits a full interval.
        int every = Math.max(600, CompanionBonds.CONFIG.memories.ambientMessageEveryTicks);
        if (now - state.lastAmbientMessageTick < every) return;
        state.lastAmbientMessageTick = now;
        // A chance of 1 or more always passes, because nextDouble is below 1.
        if (player.getRandom().nextDouble() > CompanionBonds.CONFIG.memories.ambientMessageChance) return;

        Pokemon pokemon = mon.getPokemon();
        if (!CompanionMessages.shouldShow(pokemon)) return;
        int tier = CompanionBonds.CONFIG.tierForFriendship(pokemon.getFriendship());
        PokemonUtil.send(player, true, Component.literal(CompanionMessages.pastureText(PokemonUtil.displayName(pokemon), tier))
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

    private static void assistFollowing(ServerPlayer player, PokemonEntity mon, PokemonBondState state, double playerMoved) {
        if (player == null || mon == null || state == null) return;
        if (CompanionBonds.CONFIG == null || !CompanionBonds.CONFIG.friendship.enableFollowAssist) return;
        if (mon.isRemoved() || mon.getPokemon().isFainted()) return;
        if (CompanionBonds.CONFIG.friendship.pauseFollowAssistInBattle && FriendshipBraceletLogic.isInBattle(mon.getPokemon())) {
            stopNavigation(mon);
            return;
        }

        // Only assist while the player is actually moving.
        if (playerMoved <= CompanionBonds.CONFIG.friendship.minCountedPlayerBlocksPerSecond) return;

        // Assist only fires in a band beyond the desired distance. Example: desired 3 and
        // maxCompanionDistance 16 give maxAssist = min(max(5, 6), max(5, 16)) = 6, so the Pokémon
        // is pathed only when 3 to 6 blocks away. With maxCompanionDistance 4 the band ends at
        // min(6, 5) = 5.
        double desired = desiredFollowDistance(mon);
        double distanceSqr = player.distanceToSqr(mon);
        if (distanceSqr <= desired * desired) return;

        double maxAssistDistance = Math.min(
            Math.max(desired + 2.0, 6.0),
            Math.max(desired + 2.0, CompanionBonds.CONFIG.friendship.maxCompanionDistance)
        );
        // Farther companions are left alone rather than pathed.
        if (distanceSqr > maxAssistDistance * maxAssistDistance) return;
        tryNavigationMoveTo(mon, player.position(), 1.0);
    }

    /**
     * A bounding box at least 1.75 wide or 2.25 tall raises the distance to the large-Pokémon
     * setting. Any exception keeps the base value, and the result is never below 2 blocks.
     */
    private static double desiredFollowDistance(PokemonEntity mon) {
        double desired = CompanionBonds.CONFIG.friendship.preferredFollowDistance;
        if (CompanionBonds.CONFIG.friendship.scaleFollowDistanceForLargePokemon) {
            try {
                float width = mon.getBbWidth();
                float height = mon.getBbHeight();
                if (width >= 1.75F || height >= 2.25F) {
                    desired = Math.max(desired, CompanionBonds.CONFIG.friendship.largePokemonFollowDistance);
                }
            } catch (Throwable ignored) {}
        }
        return Math.max(2.0, desired);
    }

    /**
     * Navigation is reached by looking up public methods by name at run time. A non-Boolean or
     * true result counts as success; any failure to find or invoke a method returns false.
     */
    private static boolean tryNavigationMoveTo(PokemonEntity mon, Vec3 target, double speed) {
        try {
            Object navigation = mon.getClass().getMethod("getNavigation").invoke(mon);
            if (navigation == null) return false;
            Object result = navigation.getClass().getMethod("moveTo", double.class, double.class, double.class, double.class)
                    .invoke(navigation, target.x, target.y, target.z, speed);
            return !(result instanceof Boolean b) || b;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Exceptions from the reflective lookup or the stop call are swallowed, leaving navigation as
     * it was.
     */
    private static void stopNavigation(PokemonEntity mon) {
        try {
            Object navigation = mon.getClass().getMethod("getNavigation").invoke(mon);
            if (navigation != null) navigation.getClass().getMethod("stop").invoke(navigation);
        } catch (Throwable ignored) {}
    }

    /**
     * The first call, or a stored position that is not finite, only seeds the position and reports
     * 0. The stored position is overwritten before the range checks, so a rejected jump is not
     * carried into the next sample.
     */
    private static double samplePlayerMovement(ServerPlayer player, PlayerBondState state) {
        Vec3 pos = player.position();
        if (!state.hasLastPos || !Double.isFinite(state.lastX) || !Double.isFinite(state.lastY) || !Double.isFinite(state.lastZ)) {
            state.lastX = pos.x;
            state.lastY = pos.y;
            state.lastZ = pos.z;
            state.hasLastPos = true;
            return 0.0;
        }

        double dx = pos.x - state.lastX;
        double dy = pos.y - state.lastY;
        double dz = pos.z - state.lastZ;
        state.lastX = pos.x;
        state.lastY = pos.y;
        state.lastZ = pos.z;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (!Double.isFinite(dist)) return 0.0;

        // Ignore movement outside the configured speed range, as well as riding or spectating.
        double minimum = CompanionBonds.CONFIG.friendship.minCountedPlayerBlocksPerSecond;
        double maximum = CompanionBonds.CONFIG.friendship.maxCountedPlayerBlocksPerSecond;
        // Fallbacks for bad config values: 0.05 and 9 blocks per interval. Example: a 100-block
        // teleport returns 0, and the next sample measures from the new spot.
        if (!Double.isFinite(minimum) || minimum < 0.0) minimum = 0.05;
        if (!Double.isFinite(maximum) || maximum <= 0.0) maximum = 9.0;
        if (dist < minimum || dist > maximum) return 0.0;
        if (player.isSpectator() || player.isPassenger()) return 0.0;
        return dist;
    }

    private static void awardWalking(ServerPlayer player, PokemonEntity mon, PokemonBondState state, double moved) {
        Pokemon pokemon = mon.getPokemon();
        // All three distances grow by the same sample; corrupted values restart from 0.
        state.walkingAccumulator = finiteOrZero(state.walkingAccumulator) + moved;
        state.lifetimeDistance = finiteOrZero(state.lifetimeDistance) + moved;
        state.distanceSinceHomeMemory = finiteOrZero(state.distanceSinceHomeMemory) + moved;

        // Applied before friendship awards so contest progress is independent of daily friendship caps.
        ContestStatManager.addWalkingProgress(pokemon, state, moved);

        double blocksPerGain = CompanionBonds.CONFIG.friendship.walkingBlocksPerGain;
        // A gain outside 0–20 is clamped, and a daily cap outside 0–255 is clamped. A non-finite
        // step or one below 1 block falls back to 384.
        if (!Double.isFinite(blocksPerGain) || blocksPerGain < 1.0) blocksPerGain = 384.0;
        int gain = Math.max(0, Math.min(20, CompanionBonds.CONFIG.friendship.walkingGain));
        int dailyCap = Math.max(0, Math.min(255, CompanionBonds.CONFIG.friendship.maxWalkingGainPerMinecraftDay));
        state.walkingGainToday = Math.max(0, state.walkingGainToday);

        // Defensively clamp corrupted large distances while preserving enough residue to avoid discarding real movement.
        double residueLimit = blocksPerGain * 65.0;
        state.walkingAccumulator = Math.min(state.walkingAccumulator, residueLimit);

        if (gain <= 0 || dailyCap <= 0 || state.walkingGainToday >= dailyCap) return;

        int awards = 0;
        // Example: accumulator 800 and step 384 give two iterations, leaving 32. The gain actually
        // applied is counted, so the last award can push walkingGainToday past the cap. The step
        // is subtracted before the increment, so a refused or zero increment still spends that
        // distance.
        while (state.walkingAccumulator >= blocksPerGain && state.walkingGainToday < dailyCap && awards++ < MAX_WALKING_AWARDS_PER_TICK) {
            state.walkingAccumulator -= blocksPerGain;

            int before = pokemon.getFriendship();
            if (!pokemon.incrementFriendship(FriendshipBraceletLogic.boostFriendshipGain(pokemon, gain), true)) break;

            int gained = Math.max(0, pokemon.getFriendship() - before);
            if (gained <= 0) break;
            state.walkingGainToday += gained;
            CompanionEvents.checkFriendshipThresholds(player, mon, state, before, pokemon.getFriendship());
        }
    }

    /**
     * NaN, infinities and negatives all become 0.
     */
    private static double finiteOrZero(double value) {
        return Double.isFinite(value) && value >= 0.0 ? value : 0.0;
    }



    private static void tickJourneyMemory(ServerPlayer player, PokemonEntity mon, PokemonBondState state) {
        // The flag makes this fire once per Pokémon, and it is set before granting.
        if (!state.journeyAwarded && state.lifetimeDistance >= CompanionBonds.CONFIG.memories.longJourneyBlocks) {
            state.journeyAwarded = true;
            AdvancementHelper.grant(player, "journey_together");
            MemorySystem.tryMemory(player, mon, "long_journey", Component.literal(PokemonUtil.displayName(mon.getPokemon()) + " seems proud of the journey you shared."));
        }
    }

    private static void tickCloseCall(ServerPlayer player, PokemonEntity mon, PokemonBondState state) {
        long now = player.level().getGameTime();
        // The threshold is a quarter of max health but at least 2; for example, 20 max health
        // gives 5. The cooldown is tracked per Pokémon.
        if (player.getHealth() <= Math.max(2.0F, player.getMaxHealth() * 0.25F)
                && now - state.lastCloseCallTick >= CompanionBonds.CONFIG.memories.closeCallCooldownTicks) {
            state.lastCloseCallTick = now;
            MemorySystem.tryMemory(player, mon, "close_call", Component.literal(PokemonUtil.displayName(mon.getPokemon()) + " looks worried, but happy you are okay."));
        }
    }

    private static void tickReturnHome(ServerPlayer player, PokemonEntity mon, PokemonBondState state) {
        // Fires within 6 blocks (squared distance 36) of the respawn point in the same dimension.
        // The distance counter resets only on arrival, so it keeps growing while away.
        if (state.distanceSinceHomeMemory < CompanionBonds.CONFIG.memories.returnHomeDistanceBlocks) return;
        BlockPos spawn = player.getRespawnPosition();
        if (spawn == null || !player.getRespawnDimension().equals(player.level().dimension())) return;
        if (player.blockPosition().distSqr(spawn) <= 36.0) {
            state.distanceSinceHomeMemory = 0.0;
            MemorySystem.tryMemory(player, mon, "return_home", Component.literal(PokemonUtil.displayName(mon.getPokemon()) + " seems comforted to be somewhere familiar."));
        }
    }

    private static void tickAmbientWalkingMessage(ServerPlayer player, PokemonEntity mon, PokemonBondState state) {
        if (state == null || mon == null || player == null) return;
        long now = player.level().getGameTime();
        // The floor here is 300 ticks, against 600 for pasture messages.
        int every = Math.max(300, CompanionBonds.CONFIG.memories.ambientMessageEveryTicks);
        if (now - state.lastAmbientMessageTick < every) return;
        state.lastAmbientMessageTick = now;
        if (player.getRandom().nextDouble() > CompanionBonds.CONFIG.memories.ambientMessageChance) return;
        Pokemon pokemon = mon.getPokemon();
        if (!CompanionMessages.shouldShow(pokemon)) return;
        int tier = CompanionBonds.CONFIG.tierForFriendship(pokemon.getFriendship());
        PokemonUtil.send(player, true, Component.literal(CompanionMessages.walkingText(PokemonUtil.displayName(pokemon), tier))
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

    /**
     * Shared by the in-battle party path and the nearest-companion path, each calling it once a
     * gameplay tick.
     */
    private static void tickBraceletIdle(PokemonEntity mon) {
        if (!CompanionBonds.CONFIG.bracelet.enableFriendshipBracelet || !CompanionBonds.CONFIG.bracelet.particles) return;
        int every = Math.max(40, CompanionBonds.CONFIG.bracelet.idleHeartEveryTicks);
        // Example: with every = 40, successive calls land 20 ticks apart, so exactly one of each
        // pair falls in the 0–19 window.
        if (mon.tickCount % every >= GAMEPLAY_INTERVAL_TICKS) return; // called once a gameplay tick, whatever the entity's tick phase
        if (FriendshipBraceletLogic.hasBracelet(mon.getPokemon())) {
            ContestParticles.tickBraceletParticle(mon);
        }
    }
}
