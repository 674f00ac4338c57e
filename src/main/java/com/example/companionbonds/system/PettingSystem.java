package com.example.companionbonds.system;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.contest.ContestGainReason;
import com.example.companionbonds.contest.ContestStat;
import com.example.companionbonds.contest.ContestStatManager;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.network.CompanionNetworking;
import com.example.companionbonds.util.Particles;
import com.example.companionbonds.util.PokemonUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;

/**
 * Tracks at most one petting session per player, keyed by the player's UUID; the target is either
 * a Pokémon entity or another player.
 */
public final class PettingSystem {
    private static final long ANIMATION_HEARTBEAT_TICKS = 20L;
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private PettingSystem() {
    }

    public static void start(ServerPlayer player, PokemonEntity mon) {
        start(player, mon, false);
    }

    public static void start(ServerPlayer player, PokemonEntity mon, boolean allowHeldItem) {
        if (player == null || mon == null || mon.getPokemon() == null) {
            return;
        }
        UUID targetUuid = mon.getPokemon().getUuid();
        String dimension = mon.level().dimension().location().toString();
        long now = player.level().getGameTime();

        Session session = SESSIONS.get(player.getUUID());
        // Any difference in entity id, kind, target UUID or dimension starts a fresh session with
        // ticks at zero; repeating start on the same target only refreshes the expiry, so the gain
        // interval keeps counting.
        boolean changedTarget = session == null
                || session.entityId != mon.getId()
                || session.kind != TargetKind.POKEMON
                || !targetUuid.equals(session.targetUuid)
                || !dimension.equals(session.dimension);
        if (changedTarget) {
            session = new Session(TargetKind.POKEMON, mon.getId(), targetUuid, dimension, CompanionBonds.CONFIG.friendship.petSessionExpiryTicks);
            SESSIONS.put(player.getUUID(), session);
        } else {
            session.expireIn = CompanionBonds.CONFIG.friendship.petSessionExpiryTicks;
        }
        session.allowHeldItem = allowHeldItem;
        // While the target stays the same, the start animation is re-sent at most once per
        // ANIMATION_HEARTBEAT_TICKS, so repeated start calls don't flood clients.
        if (changedTarget || now - session.lastAnimationBroadcastTick >= ANIMATION_HEARTBEAT_TICKS) {
            session.lastAnimationBroadcastTick = now;
            CompanionNetworking.broadcastPettingAnimation(player, mon, true);
        }
    }

    public static void startPlayer(ServerPlayer player, ServerPlayer target) {
        startPlayer(player, target, false);
    }

    public static void startPlayer(ServerPlayer player, ServerPlayer target, boolean allowHeldItem) {
        if (player == null || target == null || player == target) {
            return;
        }
        UUID targetUuid = target.getUUID();
        String dimension = target.level().dimension().location().toString();
        long now = player.level().getGameTime();

        Session session = SESSIONS.get(player.getUUID());
        boolean changedTarget = session == null
                || session.entityId != target.getId()
                || session.kind != TargetKind.PLAYER
                || !targetUuid.equals(session.targetUuid)
                || !dimension.equals(session.dimension);
        if (changedTarget) {
            session = new Session(TargetKind.PLAYER, target.getId(), targetUuid, dimension, CompanionBonds.CONFIG.friendship.petSessionExpiryTicks);
            SESSIONS.put(player.getUUID(), session);
        } else {
            session.expireIn = CompanionBonds.CONFIG.friendship.petSessionExpiryTicks;
        }
        session.allowHeldItem = allowHeldItem;
        if (changedTarget || now - session.lastAnimationBroadcastTick >= ANIMATION_HEARTBEAT_TICKS) {
            session.lastAnimationBroadcastTick = now;
            CompanionNetworking.broadcastPettingAnimation(player, target.getId(), true);
        }
    }

    public static void petFromWheel(ServerPlayer player, PokemonEntity mon) {
        if (player == null || mon == null || mon.getPokemon() == null) {
            return;
        }
        if (mon.getPokemon().isFainted()) {
            return;
        }
        // Always replaces any existing session, even on the same target, with a 44-tick wheel
        // pulse whose tick count starts at zero.
        SESSIONS.compute(player.getUUID(), (uuid, old) -> {
            Session session = new Session(TargetKind.POKEMON, mon.getId(), mon.getPokemon().getUuid(), mon.level().dimension().location().toString(), 44);
            session.wheelPulse = true;
            return session;
        });
        CompanionNetworking.broadcastPettingAnimation(player, mon, true, 44);
        Particles.hearts(mon, CompanionBonds.CONFIG.tierForFriendship(mon.getPokemon().getFriendship()) >= 3 ? 4 : 2);
        if (player.getRandom().nextFloat() < 0.70F) {
            mon.level().playSound(null, mon.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 0.28F, 1.85F);
        }
        // Hearts and sound play for any Pokémon; friendship is only awarded to the owner.
        if (!PokemonUtil.isOwnedBy(mon, player)) {
            return;
        }
        int interval = Math.max(1, CompanionBonds.CONFIG.friendship.pettingGainIntervalTicks);
        // Roughly the gains of 100 ticks of petting, kept between 5 and 12. Example: interval 20
        // gives 5, interval 10 gives 10, interval 5 gives 20 and is capped to 12, and interval 200
        // rounds to 1 and is raised to 5.
        int gains = Mth.clamp(Math.max(5, Math.round(100F / interval)), 1, 12);
        for (int i = 0; i < gains; i++) {
            awardPettingFriendship(player, mon);
        }
    }

    /**
     * Removes the session without broadcasting the stop animation; the ServerPlayer overload below
     * sends it.
     */
    public static void stop(UUID playerUuid) {
        SESSIONS.remove(playerUuid);
    }

    public static void stop(ServerPlayer player) {
        if (player == null) {
            return;
        }
        Session session = SESSIONS.remove(player.getUUID());
        if (session != null) {
            CompanionNetworking.broadcastPettingAnimation(player, session.entityId, false);
        }
    }

    public static int sessionCount() {
        return SESSIONS.size();
    }

    public static void tick(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) {
            return;
        }
        // Pre-decrement, so a session created with expireIn 1 ends on its first tick. Sessions
        // only survive while start keeps refreshing expireIn.
        if (--session.expireIn <= 0) {
            stop(player);
            return;
        }
        // The target is found by its numeric entity id in the player's level; the dimension check
        // below ends the session when the target is elsewhere.
        Entity target = player.level().getEntity(session.entityId);
        if (target == null || target.isRemoved()) {
            stop(player);
            return;
        }
        if (!target.level().dimension().location().toString().equals(session.dimension)) {
            stop(player);
            return;
        }
        double range = CompanionBonds.CONFIG.friendship.pettingRange;
        if (player.distanceToSqr(target) > range * range) {
            stop(player);
            return;
        }

        // Sneaking always ends the session; a held item ends it unless this is a wheel pulse or
        // the caller allowed held items.
        if (player.isShiftKeyDown() || (!session.wheelPulse && !session.allowHeldItem && !player.getMainHandItem().isEmpty())) {
            stop(player);
            return;
        }

        if (session.kind == TargetKind.POKEMON && target instanceof PokemonEntity mon) {
            tickPokemonSession(player, mon, session);
            return;
        }
        if (session.kind == TargetKind.PLAYER && target instanceof ServerPlayer targetPlayer) {
            tickPlayerSession(player, targetPlayer, session);
            return;
        }
        // Reached when the entity under the stored id no longer matches the stored kind.
        stop(player);
    }

    private static void tickPokemonSession(ServerPlayer player, PokemonEntity mon, Session session) {
        if (mon.getPokemon().isFainted()) {
            stop(player);
            return;
        }

        session.ticks++;
        int heartInterval = session.wheelPulse ? 10 : 18;
        if (session.ticks % heartInterval == 0) {
            Particles.hearts(mon, CompanionBonds.CONFIG.tierForFriendship(mon.getPokemon().getFriendship()) >= 3 ? 3 : 1);
            if (player.getRandom().nextFloat() < 0.12F) {
                mon.level().playSound(null, mon.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 0.25F, 1.8F);
            }
        }
        // Wheel pulses grant no per-tick friendship, because petFromWheel already awarded it up
        // front.
        if (session.wheelPulse) {
            return;
        }
        // pettingGainIntervalTicks must be positive here, since it is used as a modulus without
        // the clamp applied in petFromWheel.
        if (PokemonUtil.isOwnedBy(mon, player) && session.ticks % CompanionBonds.CONFIG.friendship.pettingGainIntervalTicks == 0) {
            awardPettingFriendship(player, mon);
        }
    }

    private static void tickPlayerSession(ServerPlayer player, ServerPlayer target, Session session) {
        if (!CompanionBonds.CONFIG.friendship.enablePlayerPetting || !target.isAlive()) {
            stop(player);
            return;
        }
        session.ticks++;
        // The offset of 1 makes hearts and regeneration fire on the first tick of a session, then
        // every 10 and 20 ticks.
        if (session.ticks % 10 == 1) {
            playerHearts(target, 2);
        }
        if (CompanionBonds.CONFIG.friendship.enablePlayerPettingRegeneration && session.ticks % 20 == 1) {
            // Duration is clamped to 20..160 ticks. Since the effect is reapplied every 20 ticks,
            // even the minimum keeps it continuous. The effect uses amplifier 0, is ambient, shows
            // no particles and shows its icon.
            int duration = Math.max(20, Math.min(160, CompanionBonds.CONFIG.friendship.playerPettingRegenerationDurationTicks));
            target.addEffect(new MobEffectInstance(MobEffects.REGENERATION, duration, 0, true, false, true));
        }
        if (session.ticks % 34 == 0 && player.getRandom().nextFloat() < 0.35F) {
            target.level().playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.20F, 1.9F);
        }
    }

    private static void playerHearts(ServerPlayer target, int baseCount) {
        if (!CompanionBonds.CONFIG.visuals.heartParticles || !(target.level() instanceof ServerLevel level)) {
            return;
        }
        double intensity = CompanionBonds.CONFIG.visuals.particleIntensity;
        if (intensity <= 0.0D) {
            return;
        }
        // At least one particle is sent whenever intensity is positive. Example: base 2 at
        // intensity 0.2 rounds to 0 and becomes 1; at 1.5 it is 3.
        int count = Math.max(1, (int) Math.round(baseCount * intensity));
        level.sendParticles(ParticleTypes.HEART, target.getX(), target.getY() + target.getBbHeight() + 0.20D, target.getZ(), count, 0.28D, 0.18D, 0.28D, 0.02D);
    }

    private static void awardPettingFriendship(ServerPlayer player, PokemonEntity mon) {
        if (CompanionBonds.DATA == null) {
            return;
        }
        Pokemon pokemon = mon.getPokemon();
        PokemonBondState state = CompanionBonds.DATA.pokemon(pokemon.getUuid());
        state.ownerUuid = player.getUUID();
        state.lastKnownName = PokemonUtil.displayName(pokemon);
        // The day index is day time divided by the 24000-tick day length.
        state.resetDailyIfNeeded(player.level().getDayTime() / 24000L);
        // The headpat count and the CUTE contest gain are applied before the daily cap check, so
        // they keep accruing after the cap is reached.
        state.headpatsGiven++;
        ContestStatManager.tryAdd(pokemon, ContestStat.CUTE, CompanionBonds.CONFIG.contest.cuteHeadpatGain, ContestGainReason.HEADPAT);
        // The cap is checked before the gain, so the last gain of a day can push pettingGainToday
        // past the limit.
        if (state.pettingGainToday >= CompanionBonds.CONFIG.friendship.maxPettingGainPerMinecraftDay) {
            return;
        }
        int before = pokemon.getFriendship();
        boolean changed = pokemon.incrementFriendship(FriendshipBraceletLogic.boostFriendshipGain(pokemon, CompanionBonds.CONFIG.friendship.pettingGain), true);
        if (changed) {
            // Counts the actual change, so a gain clipped at maximum friendship only adds what was
            // applied.
            int gained = pokemon.getFriendship() - before;
            state.pettingGainToday += Math.max(0, gained);
            if (!state.firstPetAwarded) {
                state.firstPetAwarded = true;
                AdvancementHelper.grant(player, "first_pet");
            }
            int tier = CompanionBonds.CONFIG.tierForFriendship(pokemon.getFriendship());
            if (CompanionMessages.shouldShow(pokemon) && player.getRandom().nextFloat() < 0.10F) {
            String key = CompanionMessages.petKey(tier);
                PokemonUtil.send(player, CompanionBonds.CONFIG.visuals.showMessagesInActionBar, Component.translatable(key, PokemonUtil.displayName(pokemon)).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
            // Passes the before and after values so that threshold crossings within this single
            // gain are detected.
            CompanionEvents.checkFriendshipThresholds(player, mon, state, before, pokemon.getFriendship());
        }
    }

    private static class Session {
        TargetKind kind;
        int entityId;
        UUID targetUuid;
        String dimension;
        int expireIn;
        int ticks;
        long lastAnimationBroadcastTick;
        boolean wheelPulse;
        boolean allowHeldItem;

        Session(TargetKind kind, int entityId, UUID targetUuid, String dimension, int expireIn) {
            this.kind = kind;
            this.entityId = entityId;
            this.targetUuid = targetUuid;
            this.dimension = dimension;
            this.expireIn = expireIn;
        }
    }

    /**
     * Returns early when nothing is active, which avoids allocating the UUID set.
     */
    public static void tickAll(Iterable<ServerPlayer> players) {
        if (SESSIONS.isEmpty()) {
            return;
        }
        Set<UUID> onlinePlayers = new HashSet<>();
        for (ServerPlayer player : players) {
            onlinePlayers.add(player.getUUID());
            tick(player);
        }
        // Sessions of players missing from the given list are dropped and their stop animation is
        // sent. players is iterated twice, so it must be re-iterable.
        Iterator<Map.Entry<UUID, Session>> it = SESSIONS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Session> entry = it.next();
            UUID uuid = entry.getKey();
            if (!onlinePlayers.contains(uuid)) {
                CompanionNetworking.broadcastPettingAnimation(players, uuid, entry.getValue().entityId, false);
                it.remove();
            }
        }
    }

    private enum TargetKind {
        POKEMON,
        PLAYER
    }
}
