/*
 * Drives the mod's per-tick server work through the harness inherited from ModTest, then checks
 * the text players got and what the bond state recorded. Before each test, reset builds a fresh
 * config and clears every stored Pokémon bond state. It also sets Pikachu back to friendship 120,
 * puts Ash at the origin standing up, and ticks so the walking loop has a still sample before any
 * walk starts. The helpers walk and count turn movement into sampled steps and count messages in
 * the captured tick output. Config, data store and party are static and shared, so any change
 * reset does not undo stays for later tests.
 */
package com.example.companionbonds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.config.CompanionConfig;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.network.TogglePettingPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The server tick work: persistent action-bar lines, dance, gift sparkle, ribbon sync and the walking loop. */
class PartnerTickTest extends ModTest {
    @BeforeEach
    void reset() {
        // A fresh config for each test, so the durations, chances and block counts one test sets
        // do not reach the next.
        CompanionBonds.CONFIG = new CompanionConfig();
        CompanionBonds.CONFIG.shinyLeaves.enableShinyLeaves = false;
        CompanionBonds.DATA.pokemonStates.clear();
        // 120 out of 255 is about 47 %. That keeps Pikachu under the 70 % gift minimum and is the
        // base from which the walking test expects 122.
        pikachu().setFriendship(120, true);
        mod.operator.setPos(0, 64, 0);
        mod.operator.setShiftKeyDown(false);
        tick(40); // lets the walking loop sample Ash standing still
        // Clearing after the warm-up ticks means the particle and sound checks see only what the
        // test itself caused.
        mod.server.overworld().particles.clear();
        mod.server.overworld().sounds.clear();
    }

    /**
     * Index 0 of Ash's party, which is Pikachu because the harness adds it first.
     */
    private static Pokemon pikachu() {
        return Cobblemon.INSTANCE.getStorage().getParty(mod.operator).get(0);
    }

    /**
     * Bond state keyed by Pikachu's UUID; reset empties the store, so this reads only what the
     * current test built.
     */
    private static PokemonBondState state() {
        return CompanionBonds.DATA.pokemon(pikachu().getUuid());
    }

    /** Ash walks back and forth west of its party, one step per walking-loop sample (every 20 ticks). */
    private static String walk(int steps, double blocks) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < steps; i++) {
            // Each step moves between x=0 and x=-blocks, so it covers exactly `blocks` blocks. For
            // example, walk(2, 8) goes 0 → -8 → 0, which is 16 blocks in 40 ticks.
            mod.operator.setPos(mod.operator.getX() == 0 ? -blocks : 0, 64, 0); // Pikachu (x=1) stays the nearest
            out.append(tick(20));
        }
        return out.toString();
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty parts, so a match at the very end still counts; for
        // "xax" split on "x" that gives ["", "a", ""], so 3 - 1 = 2. Pattern.quote makes the
        // brackets in "[Ash action bar]" literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void partnerMessagesAreResentUntilTheirDurationEnds() {
        CompanionBonds.CONFIG.visuals.partnerMessageDurationTicks = 200;
        // The first toggle turns petting off; the second one later turns it back on, as the two
        // message texts show.
        PacketDistributor.sendToServer(new TogglePettingPayload(1));
        String off = "[Ash action bar] Petting is off for you.";
        // The first action-bar line goes out in the tick the payload is handled.
        assertEquals(1, count(tick(1), off));
        assertEquals(4, count(tick(199), off)); // every 40 ticks
        // Once the 200-tick duration has passed, no more copies are sent.
        assertEquals(0, count(tick(60), off));
        CompanionBonds.CONFIG.visuals.partnerMessageDurationTicks = 60; // the vanilla time: sent once
        PacketDistributor.sendToServer(new TogglePettingPayload(1));
        assertEquals(1, count(tick(100), "[Ash action bar] Petting is on for you."));
    }

    @Test
    void crouchingFourTimesMakesThePartnerDanceWithACooldown() {
        // Each round takes 4 × 6 = 24 ticks, so the second round falls inside the 200-tick
        // cooldown. Only the sound is held back by it; the note particles appear in both rounds.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 4; i++) {
                mod.operator.setShiftKeyDown(true);
                tick(3);
                mod.operator.setShiftKeyDown(false);
                tick(3);
            }
            var level = mod.server.overworld();
            assertEquals(round == 0, level.sounds.contains(SoundEvents.NOTE_BLOCK_CHIME.value())); // 200-tick cooldown
            assertTrue(level.particles.contains(ParticleTypes.NOTE));
            level.sounds.clear();
            level.particles.clear();
        }
    }

    @Test
    void pendingGiftSparklesUntilTaken() {
        // With no pending gift there is no end-rod sparkle; debug_gift then creates one and the
        // sparkle shows within 30 ticks.
        tick(30);
        assertFalse(mod.server.overworld().particles.contains(ParticleTypes.END_ROD));
        type("/companionbonds debug_gift");
        tick(30);
        assertTrue(mod.server.overworld().particles.contains(ParticleTypes.END_ROD));
    }

    @Test
    void progressRibbonsAreSyncedByTheMaintenanceTick() {
        // Nothing but ticking follows, so the effort ribbon must be granted by the periodic
        // maintenance pass within 100 ticks.
        state().battleWins = 50;
        tick(100);
        assertTrue(state().contestEarnedRibbons.contains("perfect_partners:effort"), state().contestEarnedRibbons.toString());
    }

    @Test
    void walkingTogetherGrowsFriendshipToughnessAndAJourneyMemory() {
        var config = CompanionBonds.CONFIG;
        // With walk(2, 8) covering 16 blocks: 16 / 8 = 2 friendship (120 → 122), 16 / 4 = 4
        // toughness, and 16 reaches the long-journey threshold.
        config.friendship.walkingBlocksPerGain = 8;
        config.contest.toughWalkingBlocksPerPoint = 4;
        config.memories.longJourneyBlocks = 16;
        // Gift finding is off so a gift roll cannot add messages or state during this walk.
        config.gifts.enableGiftFinding = false;
        walk(2, 8);
        assertEquals(122, pikachu().getFriendship());
        assertEquals(4, state().contestTough);
        assertTrue(state().journeyAwarded);
        assertTrue(state().memories.contains("Pikachu seems proud of the journey you shared."));
        assertTrue(mod.operator.getAdvancements().isDone(mod.server.getAdvancements().get(CompanionBonds.id("journey_together"))));
        walk(1, 10); // faster than maxCountedPlayerBlocksPerSecond (9): not counted
        // The too-fast step adds nothing, so friendship stays at 122.
        assertEquals(122, pikachu().getFriendship());
    }

    @Test
    void walkingLoopCallsThePartnerAndRemembersCloseCallsAndHome() {
        // A cooldown of 1 tick lets the close call register at once; the home distance of 8 equals
        // the blocks walked by the second walk.
        CompanionBonds.CONFIG.memories.closeCallCooldownTicks = 1;
        CompanionBonds.CONFIG.memories.returnHomeDistanceBlocks = 8;
        // Navigation is stopped first, so an unfinished path afterwards can only come from the
        // follow assist.
        pikachu().getEntity().getNavigation().stop();
        walk(1, 4); // 5 blocks from Pikachu: follow assist calls it
        assertFalse(pikachu().getEntity().getNavigation().isDone());
        mod.operator.setRespawnPosition(Level.OVERWORLD, new BlockPos(0, 64, 0), 0, true, false);
        // Low health set on the step that returns to the respawn point is what makes this step a
        // close call.
        mod.operator.setHealth(4);
        String out = walk(1, 4); // back at the respawn point, 8 blocks walked
        mod.operator.setHealth(20);
        assertTrue(out.contains("[Ash action bar] Pikachu looks worried, but happy you are okay."), out);
        assertTrue(state().memories.contains("Pikachu seems comforted to be somewhere familiar."));
    }

    /**
     * Makes every gift roll common: common chance 1, rare and special 0, and one roll per 16
     * blocks walked.
     */
    private static CompanionConfig.Gifts alwaysFindCommonGifts() {
        var gifts = CompanionBonds.CONFIG.gifts;
        gifts.commonChanceAt70 = 1;
        gifts.rareChanceAt100 = gifts.specialChanceAt100 = 0;
        gifts.blocksPerGiftRoll = 16;
        return gifts;
    }

    @Test
    void giftRollsWaitForDistanceFriendshipAndCooldown() {
        alwaysFindCommonGifts();
        // Walking friendship is off so the friendship this test sets stays fixed while it walks.
        CompanionBonds.CONFIG.friendship.enableWalkingFriendship = false;
        walk(2, 8);
        assertNull(state().pendingGift); // 47 % friendship is below the 70 % minimum
        // 200 / 255 is about 78 %, above the 70 % minimum.
        pikachu().setFriendship(200, true);
        walk(1, 8);
        assertNull(state().pendingGift); // 8 of 16 blocks
        // This second 8-block step brings the count to 16 blocks; with chance 1 the roll yields a
        // common gift.
        String out = walk(1, 8);
        assertNotNull(state().pendingGift);
        assertEquals("common", state().pendingGift.rarity);
        assertTrue(out.contains("[Ash action bar] Pikachu found something and wants to give it to you!"), out);
        // Dropping the pending gift leaves the cooldown as the only thing that can stop the next
        // roll.
        state().pendingGift = null;
        walk(2, 8);
        assertNull(state().pendingGift); // 1200-tick cooldown
    }

    @Test
    void giftsAreGivenAtOnceWhenClickingIsNotRequired() {
        alwaysFindCommonGifts().requireClickToAccept = false;
        pikachu().setFriendship(200, true);
        String out = walk(2, 8);
        assertTrue(out.contains("[Ash action bar] Pikachu gave you "), out);
        assertNull(state().pendingGift);
        // The gift goes straight to Ash and is counted, with nothing left pending.
        assertEquals(1, state().giftsGiven);
    }
}
