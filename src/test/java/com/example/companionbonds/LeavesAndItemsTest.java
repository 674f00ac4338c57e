/*
 * Exercises Shiny Leaves, the Shiny Crown, the Friendship Bracelet and several item and command
 * screens by driving the started mod directly. Tests post interaction events on the NeoForge bus,
 * call Item.use and feed battle messages, then read back what the following ticks print. Every
 * helper acts for the operator's main hand, so a held stack, the sneak flag and the static config
 * carry from one test to the next unless the after-each reset puts them back. Party slots here are
 * 1-based through PokemonUtil.
 */
package com.example.companionbonds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.pokemon.helditem.HeldItemManager;
import com.cobblemon.mod.common.api.pokemon.helditem.HeldItemProvider;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.example.companionbonds.config.CompanionConfig;
import com.example.companionbonds.item.CompanionItems;
import com.example.companionbonds.system.FriendshipBraceletLogic;
import com.example.companionbonds.util.PokemonUtil;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LeavesAndItemsTest extends ModTest {
    @AfterEach
    void reset() {
        // CONFIG is one static object shared by every test in this JVM, and the tests write its
        // fields, so a new instance returns every setting to its default.
        CompanionBonds.CONFIG = new CompanionConfig();
        mod.operator.setShiftKeyDown(false);
        // Clears the main hand so a leftover leaf stack or crown cannot turn the next right-click
        // into a leaf interaction.
        hold(ItemStack.EMPTY);
    }

    private static Pokemon party(ServerPlayer player, int slot) {
        return PokemonUtil.partyPokemonOrNull(player, slot);
    }

    /**
     * Returns the same stack it placed so a test can watch its count drop as leaves are spent.
     */
    private static ItemStack hold(ItemStack stack) {
        mod.operator.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Ash right-clicks the Pokémon with his main hand, as the host fires it; returns what was shown. */
    private static String interact(Pokemon target) {
        // Anything printed while the event is posted is lost, because tick clears the buffer
        // first; only what is delivered during the following tick is returned.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(mod.operator, InteractionHand.MAIN_HAND, target.getEntity()));
        return tick(1);
    }

    private static String use(Item item) {
        // The stack goes into the main hand first because use is called with MAIN_HAND and works
        // on the item held there.
        hold(new ItemStack(item));
        item.use(mod.operator.level(), mod.operator, InteractionHand.MAIN_HAND);
        return tick(1);
    }

    private static int count(Item item) {
        return mod.operator.getInventory().countItem(item);
    }

    @Test
    void fiveLeavesMakeTheCrownAndASixthIsKept() {
        Pokemon pikachu = party(mod.operator, 1);
        ItemStack leaves = hold(CompanionItems.shinyLeafStack(6));
        // Six leaves are held; clicks one to four each add a leaf and report the running count, i
        // from 1 to 4.
        for (int i = 1; i < 5; i++) assertTrue(interact(pikachu).contains("Pikachu now has " + i + " of 5 Shiny Leaves."));
        int crowns = count(CompanionItems.SHINY_CROWN.get());
        // The fifth leaf reaches the goal of five, sets shinyCrownEarned and adds exactly one
        // crown item.
        assertTrue(interact(pikachu).contains("Pikachu earned a Shiny Crown!"));
        assertTrue(CompanionBonds.DATA.pokemon(pikachu.getUuid()).shinyCrownEarned);
        assertEquals(crowns + 1, count(CompanionItems.SHINY_CROWN.get()));
        assertTrue(interact(pikachu).contains("Pikachu already wears a Shiny Crown."));
        // Six leaves minus five spent leaves one; the refused sixth click must not consume it.
        assertEquals(1, leaves.getCount());
    }

    @Test
    void leafRulesGateOwnerAndCrownItem() {
        ItemStack leaves = hold(CompanionItems.shinyLeafStack(3));
        // The second player's Pokémon takes no leaf from the operator, so no Shiny message
        // appears.
        assertFalse(interact(party(mod.player, 1)).contains("Shiny"));
        CompanionBonds.CONFIG.shinyLeaves.enableShinyLeaves = false;
        assertFalse(interact(party(mod.operator, 3)).contains("Shiny"));
        // Neither refusal spent a leaf, so the stack still holds all three.
        assertEquals(3, leaves.getCount());
        CompanionBonds.CONFIG = new CompanionConfig();
        // The fresh config undoes the disabled switch; one leaf now earns the crown, and with
        // giveCrownItem off it is earned without the item count changing.
        CompanionBonds.CONFIG.shinyLeaves.leavesForCrown = 1;
        CompanionBonds.CONFIG.shinyLeaves.giveCrownItem = false;
        int crowns = count(CompanionItems.SHINY_CROWN.get());
        assertTrue(interact(party(mod.operator, 2)).contains("Charmander earned a Shiny Crown!"));
        assertEquals(crowns, count(CompanionItems.SHINY_CROWN.get()));
    }

    @Test
    void sneakingWithAnEmptyHandSearchesOnceUntilRested() {
        Pokemon charmander = party(mod.operator, 2);
        // Sneaking with an empty hand turns the click into a leaf search instead of a gift;
        // chancePerRoll 1 lets the test expect a find once friendship allows one.
        mod.operator.setShiftKeyDown(true);
        CompanionBonds.CONFIG.shinyLeaves.chancePerRoll = 1;
        // At the starting friendship the search is refused; 255 is the Cobblemon friendship
        // maximum.
        assertTrue(interact(charmander).contains("Charmander isn't close enough to you yet"));
        charmander.setFriendship(255, true);
        int leaves = count(CompanionItems.SHINY_LEAF.get());
        assertTrue(interact(charmander).contains("Charmander found a Shiny Leaf!"));
        assertEquals(leaves + 1, count(CompanionItems.SHINY_LEAF.get()));
        hold(ItemStack.EMPTY); // the leaf found went to the empty main hand
        // A second search right after a find is refused until the Pokémon has rested.
        assertTrue(interact(charmander).contains("Charmander searched recently."));
        assertFalse(interact(party(mod.player, 1)).contains("Psyduck"));
    }

    @Test
    void walkingTogetherRollsForLeavesOnlyWhenClose() {
        // Walk moves 8 blocks a second, so with a roll every 16 blocks four seconds cover 32
        // blocks, two rolls, and two seconds cover 16 blocks, one roll.
        CompanionBonds.CONFIG.shinyLeaves.chancePerRoll = 1;
        CompanionBonds.CONFIG.shinyLeaves.blocksPerLeafRoll = 16;
        Pokemon pikachu = party(mod.operator, 1);
        pikachu.setFriendship(120, true);
        // At friendship 120 neither roll may yield a leaf, even at this chance.
        assertFalse(walk(4).contains("found a Shiny Leaf"));
        pikachu.setFriendship(255, true);
        int leaves = count(CompanionItems.SHINY_LEAF.get());
        // At 255 the single roll from two seconds of walking gives exactly one leaf.
        assertTrue(walk(2).contains("Pikachu found a Shiny Leaf!"));
        assertEquals(leaves + 1, count(CompanionItems.SHINY_LEAF.get()));
    }

    /** Ash walks 8 blocks back and forth along z once a second (ending where he started after an even count). */
    private static String walk(int seconds) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < seconds; i++) {
            // Switches z between 0 and 8, so every step is 8 blocks and an even count ends back at
            // z 0.
            mod.operator.setPos(0, 64, mod.operator.getZ() == 0 ? 8 : 0);
            // Twenty ticks make one game second; output is appended per call because tick clears
            // the buffer each time.
            out.append(tick(20));
        }
        return out.toString();
    }

    @Test
    void braceletShowsIdleHeartsAndHoldsOnOncePerBattle() {
        Pokemon squirtle = party(mod.operator, 3);
        squirtle.swapHeldItem(new ItemStack(CompanionItems.FRIENDSHIP_BRACELET.get()), false, true);
        // A battle id makes the entity count as being in battle for the idle heart check.
        squirtle.getEntity().setBattleId(UUID.randomUUID());
        squirtle.getEntity().tickCount += 7; // sent out a few ticks after the server's second began
        mod.server.overworld().particles.clear();
        // One full idle interval must spawn at least one heart particle.
        tick(CompanionBonds.CONFIG.bracelet.idleHeartEveryTicks);
        assertTrue(mod.server.overworld().particles.contains(ParticleTypes.HEART));
        BattlePokemon battler = new BattlePokemon(squirtle);
        // The manager is asked for the battle copy, as happens when an end-item instruction
        // arrives.
        HeldItemManager manager = HeldItemProvider.INSTANCE.provide(battler);
        int friendship = squirtle.getFriendship();
        // An item knocked off by the opponent is not the Pokémon holding on: no message, no
        // friendship change, and the bracelet stays held.
        manager.handleEndInstruction(battler, null, new BattleMessage("-enditem|p1a: Squirtle|Focus Sash|[from] move: Knock Off|[of] p2a: Sneasel"));
        assertFalse(tick(1).contains("held on"));
        assertEquals(friendship, squirtle.getFriendship());
        assertTrue(FriendshipBraceletLogic.isFriendshipBracelet(squirtle.heldItem()));
        // A plain end-item line for Focus Sash counts as holding on, which raises friendship and
        // grants the so_you_wouldnt_feel_sad advancement.
        BattleMessage sashUsed = new BattleMessage("-enditem|p1a: Squirtle|Focus Sash");
        manager.handleEndInstruction(battler, null, sashUsed);
        assertTrue(tick(1).contains("Squirtle held on for you!"));
        assertTrue(squirtle.getFriendship() > friendship);
        assertTrue(mod.operator.getAdvancements().isDone(mod.server.getAdvancements().get(CompanionBonds.id("so_you_wouldnt_feel_sad"))));
        // Repeating the same message in the same battle gives nothing, since it works once per
        // battle.
        manager.handleEndInstruction(battler, null, sashUsed);
        assertFalse(tick(1).contains("held on"));
        // Clears the battle id and held item so later tests in this JVM see the Pokémon out of
        // battle and empty-handed.
        squirtle.getEntity().setBattleId(null);
        squirtle.removeHeldItem();
    }

    @Test
    void contestJournalOpensTheTrackerForTheFirstSlot() {
        assertTrue(use(CompanionItems.CONTEST_JOURNAL.get()).contains("OpenContestScreenPayload[slot=1"));
    }

    @Test
    void crownWornOnTheHeadShowsTheFirstPartnersAuraToTheWearer() {
        CompanionBonds.CONFIG.contest.companionMasterParticleChance = 1;
        CompanionBonds.CONFIG.contest.maxStatParticleChancePerStat = 1;
        CompanionBonds.CONFIG.visuals.particleIntensity = 1;
        use(CompanionItems.SHINY_CROWN.get());
        assertTrue(CompanionItems.isShinyCrownItem(mod.operator.getItemBySlot(EquipmentSlot.HEAD)));
        // The first party Pokémon's stats are not maxed yet, so no aura payload is sent.
        assertFalse(tick(60).contains("CrownSelfAuraPayload"));
        // The admin command maxes party slot 1, the partner whose aura the crown shows.
        type("/contest admin maxall Ash 1");
        assertTrue(tick(60).contains("CrownSelfAuraPayload"));
        // Takes the crown off so it sends no auras into later tests.
        mod.operator.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
    }

    @Test
    void trainerCardNamesTrainerPartnerAndCaughtSpeciesOrTheEmptySlot() {
        String out = type("/trainercard 2");
        // dexCount 3 counts the operator's caught species; the card also carries the chosen slot's
        // Pokémon.
        assertTrue(out.contains("slot=2, playerName=Ash") && out.contains("dexCount=3,") && out.contains("pokemonName=Charmander"), out);
        assertTrue(out.contains("[client screen] TrainerCardScreen"));
        // Connects the single client as the second player so the command's payload and screen are
        // printed for them; finally reconnects as the operator even if an assertion fails.
        Minecraft.getInstance().connectAs(mod.player);
        try {
            out = type("@Misty /trainercard");
            assertTrue(out.contains("playerName=Misty") && out.contains("dexCount=2,"), out);
            // Adding a Pokémon of an already counted species leaves dexCount at 2, so it counts
            // distinct species, not party members.
            Pokemon psyduck = new Pokemon();
            psyduck.setSpecies(new Species("Psyduck", new ElementalType("water"), null));
            Cobblemon.INSTANCE.getStorage().getParty(mod.player).add(psyduck);
            assertTrue(type("@Misty /trainercard").contains("dexCount=2,"));
        } finally {
            Minecraft.getInstance().connectAs(mod.operator);
        }
        assertTrue(type("/trainercard 5").contains("No Pokémon in party slot 5."));
    }

    @Test
    void leafCertificateOpensItsScreen() {
        String out = type("/leafcertificate");
        // With no argument the certificate is for party slot 1.
        assertTrue(out.contains("OpenShinyLeafCertificatePayload[slot=1, playerName=Ash, pokemonName=Pikachu"));
        assertTrue(out.contains("[client screen] ShinyLeafCertificateScreen"));
    }

    @Test
    void guideOpensTheJournalGuideWithItsPages() {
        String out = type("/companionbonds guide");
        assertTrue(out.contains("[client payload] OpenJournalGuidePayload[pages=") && out.contains("Gifts & Memories"));
        assertTrue(out.contains("[client screen] JournalGuideScreen"));
    }
}
