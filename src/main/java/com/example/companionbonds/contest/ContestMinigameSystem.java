/*
 * Runs the server side of a rhythm Contest minigame: solo rounds against a generated NPC, and
 * two-player matches set up by challenge and accept. openSolo and accept each build an
 * OpenContestMinigamePayload and send it to the client; the payload carries the player's Pokémon,
 * its contest stats, the opponent's data and a sanitized song. A pending challenge waits in a map
 * keyed by the target's UUID until it is accepted, declined or expired. An accepted match waits in
 * a map keyed by match id until both players report through submitResult, which announces the
 * winner, or until the match timeout passes. Expired entries in both maps are purged by
 * cleanupExpired, which challenge, accept and submitResult call first.
 */
package com.example.companionbonds.contest;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.network.CompanionNetworking;
import com.example.companionbonds.network.ContestMinigameResultPayload;
import com.example.companionbonds.network.OpenContestMinigamePayload;
import com.example.companionbonds.util.PokemonRenderData;
import com.example.companionbonds.util.PokemonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public final class ContestMinigameSystem {
    /**
     * Two minutes (120,000 ms). cleanupExpired applies it, and accept applies it again to the
     * entry it removed.
     */
    private static final long CHALLENGE_TIMEOUT_MS = 120_000L;
    /**
     * Ten minutes (600,000 ms), measured from ActiveMatch.createdMs; cleanupExpired drops any
     * match older than this, reported or not.
     */
    private static final long MATCH_TIMEOUT_MS = 10L * 60L * 1000L;
    /**
     * Upper bound for a reported score in submitResult; negative scores are raised to 0.
     */
    private static final int MAX_REPORTED_SCORE = 1_000_000;
    /**
     * Upper bound for reported hits and misses; it indirectly caps the best combo too, since the
     * combo is clamped to the clamped hits.
     */
    private static final int MAX_REPORTED_NOTES = 10_000;

    /**
     * Holds one challenge per target, so a new challenge to the same target replaces the earlier
     * one.
     */
    private static final Map<UUID, PendingChallenge> PENDING_BY_TARGET = new HashMap<>();
    /**
     * Keys are the "multi:" ids created in accept; solo ids never enter this map.
     */
    private static final Map<String, ActiveMatch> ACTIVE = new HashMap<>();
    private static final Random RANDOM = new Random();

    private ContestMinigameSystem() {}

    /**
     * Returns 1 when the payload is sent and 0 when the slot is empty. The "solo:" match id is
     * never registered, so the client's later result report for it is dropped by submitResult.
     */
    public static int openSolo(ServerPlayer player, int slot, String songName) {
        Optional<Pokemon> active = PokemonUtil.partyPokemon(player, slot);
        if (active.isEmpty()) {
            player.displayClientMessage(Component.translatable("command.companion_bonds.no_party_slot", slot).withStyle(ChatFormatting.RED), false);
            return 0;
        }

        // songs() makes sure the store exists and repairs its defaults before the lookup.
        ContestSong song = songs().findOrFirst(songName);
        Pokemon pokemon = active.get();
        // The NPC's stats are derived from this Pokémon's own stats, so the opponent stays near
        // the player's level.
        NpcPerformer npc = randomNpc(pokemon);
        OpenContestMinigamePayload payload = payloadFor(
                slot,
                "solo:" + UUID.randomUUID(),
                false,
                true,
                pokemon,
                npc.name,
                npc.species,
                "",
                false,
                npc.cool,
                npc.beauty,
                npc.cute,
                npc.smart,
                npc.tough,
                song
        );
        CompanionNetworking.sendToPlayer(player, payload);
        return 1;
    }

    /**
     * Returns 0 on a null player, a self-challenge or an empty slot, and 1 once the challenge is
     * stored and both sides are told. Only the slot number is stored, so accept looks up the
     * challenger's Pokémon again.
     */
    public static int challenge(ServerPlayer challenger, ServerPlayer target, int challengerSlot, String songName) {
        if (challenger == null || target == null) return 0;
        cleanupExpired();

        if (challenger.getUUID().equals(target.getUUID())) {
            challenger.displayClientMessage(Component.literal("You cannot challenge yourself.").withStyle(ChatFormatting.RED), false);
            return 0;
        }

        Optional<Pokemon> active = PokemonUtil.partyPokemon(challenger, challengerSlot);
        if (active.isEmpty()) {
            challenger.displayClientMessage(Component.translatable("command.companion_bonds.no_party_slot", challengerSlot).withStyle(ChatFormatting.RED), false);
            return 0;
        }

        ContestSong song = songs().findOrFirst(songName);
        // Stores the resolved song name rather than the raw argument, so accept resolves the same
        // song.
        PendingChallenge pending = new PendingChallenge(
                challenger.getUUID(),
                target.getUUID(),
                challengerSlot,
                song.name,
                System.currentTimeMillis()
        );
        PENDING_BY_TARGET.put(target.getUUID(), pending);

        MutableComponent accept = Component.literal("[Accept]").withStyle(style -> style
                .withColor(ChatFormatting.GREEN)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/contest accept")));
        MutableComponent decline = Component.literal(" [Decline]").withStyle(style -> style
                .withColor(ChatFormatting.RED)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/contest decline")));

        target.displayClientMessage(
                Component.literal(challenger.getGameProfile().getName() + " challenged you to a Contest using song: " + song.name + " ")
                        .withStyle(ChatFormatting.LIGHT_PURPLE)
                        .append(accept)
                        .append(decline),
                false
        );
        challenger.displayClientMessage(Component.literal("Contest challenge sent to " + target.getGameProfile().getName() + " using song: " + song.name + ".").withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * The challenge is removed before any check, so most failures below use it up; only an empty
     * target slot puts it back.
     */
    public static int accept(ServerPlayer target, int targetSlot) {
        cleanupExpired();
        PendingChallenge pending = PENDING_BY_TARGET.remove(target.getUUID());
        if (pending == null) {
            target.displayClientMessage(Component.literal("You have no pending Contest challenge.").withStyle(ChatFormatting.GRAY), false);
            return 0;
        }
        // Repeats the timeout test on the removed entry with a fresh clock reading.
        if (System.currentTimeMillis() - pending.createdMs > CHALLENGE_TIMEOUT_MS) {
            target.displayClientMessage(Component.literal("That Contest challenge expired.").withStyle(ChatFormatting.GRAY), false);
            return 0;
        }

        ServerPlayer challenger = target.server.getPlayerList().getPlayer(pending.challenger);
        if (challenger == null) {
            target.displayClientMessage(Component.literal("The challenger is no longer online.").withStyle(ChatFormatting.RED), false);
            return 0;
        }

        // Both Pokémon are read now, not at challenge time, so the challenger's party may have
        // changed since.
        var challengerActive = PokemonUtil.partyPokemon(challenger, pending.challengerSlot);
        var targetActive = PokemonUtil.partyPokemon(target, targetSlot);
        if (challengerActive.isEmpty()) {
            target.displayClientMessage(Component.literal("The challenger no longer has that Pokémon ready.").withStyle(ChatFormatting.RED), false);
            return 0;
        }
        if (targetActive.isEmpty()) {
            // Put back with its original createdMs, so the retry window still ends two minutes
            // after the challenge was sent.
            PENDING_BY_TARGET.put(target.getUUID(), pending); // the target may accept again with another slot
            target.displayClientMessage(Component.translatable("command.companion_bonds.no_party_slot", targetSlot).withStyle(ChatFormatting.RED), false);
            return 0;
        }

        ContestSong song = songs().findOrFirst(pending.songName);

        // Both payloads carry this id, so the two clients report results under the same key.
        String matchId = "multi:" + UUID.randomUUID();
        // The challenger is always playerOne, which matches the playerOne flag of true in the
        // challenger's payload below.
        ActiveMatch match = new ActiveMatch(matchId, challenger.getUUID(), target.getUUID(), song.name);
        ACTIVE.put(matchId, match);

        // Each player gets their own Pokémon and stats, and sees the other player's Pokémon as the
        // opponent; the target's payload below mirrors this one.
        CompanionNetworking.sendToPlayer(challenger, payloadFor(
                pending.challengerSlot,
                matchId,
                true,
                true,
                challengerActive.get(),
                PokemonUtil.displayName(targetActive.get()),
                PokemonRenderData.speciesId(targetActive.get()),
                PokemonRenderData.encodedAspects(targetActive.get()),
                PokemonRenderData.shiny(targetActive.get()),
                stat(targetActive.get(), ContestStat.COOL),
                stat(targetActive.get(), ContestStat.BEAUTY),
                stat(targetActive.get(), ContestStat.CUTE),
                stat(targetActive.get(), ContestStat.SMART),
                stat(targetActive.get(), ContestStat.TOUGH),
                song
        ));
        CompanionNetworking.sendToPlayer(target, payloadFor(
                targetSlot,
                matchId,
                true,
                false,
                targetActive.get(),
                PokemonUtil.displayName(challengerActive.get()),
                PokemonRenderData.speciesId(challengerActive.get()),
                PokemonRenderData.encodedAspects(challengerActive.get()),
                PokemonRenderData.shiny(challengerActive.get()),
                stat(challengerActive.get(), ContestStat.COOL),
                stat(challengerActive.get(), ContestStat.BEAUTY),
                stat(challengerActive.get(), ContestStat.CUTE),
                stat(challengerActive.get(), ContestStat.SMART),
                stat(challengerActive.get(), ContestStat.TOUGH),
                song
        ));

        challenger.displayClientMessage(Component.literal("Contest accepted. The song is " + song.name + ".").withStyle(ChatFormatting.GREEN), false);
        target.displayClientMessage(Component.literal("Contest accepted. The song is " + song.name + ".").withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Unlike accept, this does not call cleanupExpired, so a stale challenge that has not yet been
     * purged can still be declined and the challenger is notified.
     */
    public static int decline(ServerPlayer target) {
        PendingChallenge pending = PENDING_BY_TARGET.remove(target.getUUID());
        if (pending == null) {
            target.displayClientMessage(Component.literal("You have no pending Contest challenge.").withStyle(ChatFormatting.GRAY), false);
            return 0;
        }
        ServerPlayer challenger = target.server.getPlayerList().getPlayer(pending.challenger);
        if (challenger != null) {
            challenger.displayClientMessage(Component.literal(target.getGameProfile().getName() + " declined the Contest challenge.").withStyle(ChatFormatting.GRAY), false);
        }
        target.displayClientMessage(Component.literal("Contest challenge declined.").withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Results from anyone other than the two match players, for unknown or purged ids, or for solo
     * ids are silently ignored.
     */
    public static void submitResult(ServerPlayer player, ContestMinigameResultPayload payload) {
        if (player == null || payload == null || payload.matchId() == null || payload.matchId().startsWith("solo:")) return;
        cleanupExpired();
        ActiveMatch match = ACTIVE.get(payload.matchId());
        if (match == null) return;

        // Client-reported values are clamped; each player may report only once.
        if (player.getUUID().equals(match.playerOne)) {
            // A null score means the player has not reported yet; a second report from the same
            // player is ignored.
            if (match.scoreOne != null) return;
            match.scoreOne = clamp(payload.score(), 0, MAX_REPORTED_SCORE);
            match.hitsOne = clamp(payload.hits(), 0, MAX_REPORTED_NOTES);
            match.missesOne = clamp(payload.misses(), 0, MAX_REPORTED_NOTES);
            // The best combo cannot exceed hits, e.g. hits 40 with a combo of 55 stores 40;
            // negative hits become 0, which forces the combo to 0.
            match.comboOne = clamp(payload.bestCombo(), 0, match.hitsOne);
        } else if (player.getUUID().equals(match.playerTwo)) {
            if (match.scoreTwo != null) return;
            match.scoreTwo = clamp(payload.score(), 0, MAX_REPORTED_SCORE);
            match.hitsTwo = clamp(payload.hits(), 0, MAX_REPORTED_NOTES);
            match.missesTwo = clamp(payload.misses(), 0, MAX_REPORTED_NOTES);
            match.comboTwo = clamp(payload.bestCombo(), 0, match.hitsTwo);
        } else {
            return;
        }

        // Only the second report triggers finish; the submitting player is passed just to reach
        // the server's player list.
        if (match.scoreOne != null && match.scoreTwo != null) {
            finish(player, match);
        }
    }

    /**
     * Removing the match first keeps it from being finished twice.
     */
    private static void finish(ServerPlayer player, ActiveMatch match) {
        ACTIVE.remove(match.id);
        ServerPlayer one = player.server.getPlayerList().getPlayer(match.playerOne);
        ServerPlayer two = player.server.getPlayerList().getPlayer(match.playerTwo);
        // An offline player gets a placeholder name and no message, but the result is still shown
        // to the other player.
        String oneName = one == null ? "Player 1" : one.getGameProfile().getName();
        String twoName = two == null ? "Player 2" : two.getGameProfile().getName();
        int oneScore = match.scoreOne == null ? 0 : match.scoreOne;
        int twoScore = match.scoreTwo == null ? 0 : match.scoreTwo;
        // For example, 1200 against 900 names player one as the winner in gold; 900 against 900 is
        // a tie shown in yellow.
        String result = oneScore == twoScore ? "The Contest ended in a tie!" : oneScore > twoScore ? oneName + " wins the Contest!" : twoName + " wins the Contest!";

        Component summary = Component.literal(result + "  " + oneName + " " + oneScore + " - " + twoScore + " " + twoName + "  Song: " + match.songName)
                .withStyle(oneScore == twoScore ? ChatFormatting.YELLOW : ChatFormatting.GOLD);
        if (one != null) one.displayClientMessage(summary, false);
        if (two != null) two.displayClientMessage(summary, false);
    }

    /**
     * The player's own stats come from the bond data. The song's beat, instrument and notes pass
     * through ContestSong's clamp and sanitize helpers before they reach the client.
     */
    private static OpenContestMinigamePayload payloadFor(
            int slot,
            String matchId,
            boolean multiplayer,
            boolean playerOne,
            Pokemon pokemon,
            String opponentName,
            String opponentSpecies,
            String opponentAspects,
            boolean opponentShiny,
            int oppCool,
            int oppBeauty,
            int oppCute,
            int oppSmart,
            int oppTough,
            ContestSong song
    ) {
        // When global data is absent, a null state is passed to ContestStatManager.get.
        PokemonBondState state = CompanionBonds.DATA == null ? null : CompanionBonds.DATA.pokemon(pokemon.getUuid());
        return new OpenContestMinigamePayload(
                slot,
                matchId,
                multiplayer,
                playerOne,
                PokemonUtil.displayName(pokemon),
                PokemonRenderData.speciesId(pokemon),
                PokemonRenderData.encodedAspects(pokemon),
                PokemonRenderData.shiny(pokemon),
                ContestStatManager.get(state, ContestStat.COOL),
                ContestStatManager.get(state, ContestStat.BEAUTY),
                ContestStatManager.get(state, ContestStat.CUTE),
                ContestStatManager.get(state, ContestStat.SMART),
                ContestStatManager.get(state, ContestStat.TOUGH),
                opponentName,
                opponentSpecies,
                opponentAspects,
                opponentShiny,
                oppCool,
                oppBeauty,
                oppCute,
                oppSmart,
                oppTough,
                song.name,
                ContestSong.clampBeatMs(song.beatMs),
                song.soundEnabled,
                ContestSong.sanitizeInstrument(song.instrument),
                ContestSong.sanitizeNotes(song.notes)
        );
    }

    /**
     * Returns 0 when there is no Pokémon or no loaded data.
     */
    private static int stat(Pokemon pokemon, ContestStat stat) {
        if (pokemon == null || CompanionBonds.DATA == null) return 0;
        return ContestStatManager.get(CompanionBonds.DATA.pokemon(pokemon.getUuid()), stat);
    }

    /**
     * Creates the shared store on first use and calls repairDefaults on every call, so each lookup
     * sees a repaired store.
     */
    private static ContestSongStore songs() {
        if (CompanionBonds.SONGS == null) {
            CompanionBonds.SONGS = new ContestSongStore();
        }
        CompanionBonds.SONGS.repairDefaults();
        return CompanionBonds.SONGS;
    }

    private static void cleanupExpired() {
        long now = System.currentTimeMillis();
        // removeIf on the values view removes the matching map entries.
        PENDING_BY_TARGET.values().removeIf(c -> now - c.createdMs > CHALLENGE_TIMEOUT_MS);
        ACTIVE.values().removeIf(m -> now - m.createdMs > MATCH_TIMEOUT_MS);
    }

    /**
     * Bounds value to min..max; for example, clamp(-5, 0, 100) gives 0 and clamp(150, 0, 100)
     * gives 100.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static NpcPerformer randomNpc(Pokemon playerPokemon) {
        // Parallel arrays: one index picks both the species id and its display name, so they must
        // stay the same length and order.
        String[] species = {"cobblemon:pikachu", "cobblemon:eevee", "cobblemon:bulbasaur", "cobblemon:charmander", "cobblemon:squirtle", "cobblemon:jigglypuff", "cobblemon:meowth", "cobblemon:psyduck"};
        String[] names = {"Pikachu", "Eevee", "Bulbasaur", "Charmander", "Squirtle", "Jigglypuff", "Meowth", "Psyduck"};
        int i = RANDOM.nextInt(species.length);

        // Each stat is randomized on its own, so the NPC's stat profile is close to the player's
        // but not identical.
        int cool = scaledNpcStat(playerPokemon, ContestStat.COOL);
        int beauty = scaledNpcStat(playerPokemon, ContestStat.BEAUTY);
        int cute = scaledNpcStat(playerPokemon, ContestStat.CUTE);
        int smart = scaledNpcStat(playerPokemon, ContestStat.SMART);
        int tough = scaledNpcStat(playerPokemon, ContestStat.TOUGH);
        return new NpcPerformer(names[i] + " (NPC)", species[i], cool, beauty, cute, smart, tough);
    }

    // Roughly matches the player's stat: scaled by 90-112% plus a jitter of -25..35, kept within 0..255.
    private static int scaledNpcStat(Pokemon playerPokemon, ContestStat stat) {
        int base = stat(playerPokemon, stat);
        // nextInt(61) yields 0..60; subtracting 25 gives -25..35.
        int jitter = RANDOM.nextInt(61) - 25;
        // The factor runs from 0.90 up to just under 1.12. With base 100, a factor of 1.0 and a
        // jitter of 10, the stat is 110; with base 250 and a factor of 1.1 it reaches 275 before
        // the cap brings it to 255.
        int scaled = Math.round(base * (0.90F + RANDOM.nextFloat() * 0.22F)) + jitter;
        return Math.max(0, Math.min(255, scaled));
    }

    /**
     * The target field repeats the map key it is stored under.
     */
    private record PendingChallenge(UUID challenger, UUID target, int challengerSlot, String songName, long createdMs) {}

    private record NpcPerformer(String name, String species, int cool, int beauty, int cute, int smart, int tough) {}

    /**
     * Mutable per-match state, written by submitResult and read by finish.
     */
    private static final class ActiveMatch {
        final String id;
        final UUID playerOne;
        final UUID playerTwo;
        final String songName;
        /**
         * Set at construction; cleanupExpired measures the match timeout from it.
         */
        final long createdMs = System.currentTimeMillis();
        /**
         * Boxed so that null can mean "not reported"; the int fields below simply default to 0.
         */
        Integer scoreOne;
        Integer scoreTwo;
        int hitsOne;
        int hitsTwo;
        int missesOne;
        int missesTwo;
        int comboOne;
        int comboTwo;

        ActiveMatch(String id, UUID playerOne, UUID playerTwo, String songName) {
            this.id = id;
            this.playerOne = playerOne;
            this.playerTwo = playerTwo;
            this.songName = songName;
        }
    }
}
