/*
 * Covers the partner systems by driving the running mod as the game would: posting NeoForge
 * events, emitting Cobblemon events, sending client payloads and typing commands, then reading
 * bond state, friendship, advancements and printed output. The before-each reset builds a known
 * start: default config, no bond records, petting allowed, the first three party Pokémon at
 * friendship 120, the operator at the origin with an empty selected slot and no petting session.
 * Helpers here index the party from 0, unlike the 1-based slot helpers of ModTest.
 */
package com.example.companionbonds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent;
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.config.CompanionConfig;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.item.CompanionItems;
import com.example.companionbonds.network.CompanionNetworking;
import com.example.companionbonds.network.PettingStatePayload;
import com.example.companionbonds.network.TogglePettingPayload;
import com.example.companionbonds.system.PettingSystem;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Commands, events and payloads of the partner systems: gifts, memories, petting, battles, workstations. */
class PartnerSystemsTest extends ModTest {
    @BeforeEach
    void reset() {
        CompanionBonds.CONFIG = new CompanionConfig();
        // Dropping every bond record starts counters such as giftsGiven, battleWins and the
        // contest stats at zero, so tests can assert exact values.
        CompanionBonds.DATA.pokemonStates.clear();
        CompanionBonds.DATA.player(mod.operator.getUUID()).pettingDisabled = false;
        // 120 is the baseline the tests add to, so one gain shows as 121.
        for (int i = 0; i < 3; i++) party(i).setFriendship(120, true);
        // The origin keeps the party within range of the nearby checks; one test moves 100 blocks
        // away to leave that range.
        mod.operator.setPos(0, 64, 0);
        mod.operator.getInventory().selected = 8; // an empty hand (the starter journal sits in slot 0)
        // Ends any petting session a previous test left open, so sessionCount starts at 0.
        PettingSystem.stop(mod.operator.getUUID());
        // Resends the petting preferences and ticks once so their payload is printed and cleared
        // before the test begins.
        CompanionNetworking.sendPettingPreferences(mod.operator);
        tick(1);
    }

    private static Pokemon party(int slot) {
        // Index 0 is the first Pokémon, the one the 1-based helpers call slot 1.
        return Cobblemon.INSTANCE.getStorage().getParty(mod.operator).get(slot);
    }

    private static PokemonBondState state(Pokemon pokemon) {
        return CompanionBonds.DATA.pokemon(pokemon.getUuid());
    }

    private static boolean done(String advancement) {
        // Looks up the advancement by its id in the mod's namespace and asks whether the operator
        // has completed it.
        return mod.operator.getAdvancements().isDone(mod.server.getAdvancements().get(CompanionBonds.id(advancement)));
    }

    private static boolean interact(Pokemon pokemon) {
        var event = new PlayerInteractEvent.EntityInteractSpecific(mod.operator, InteractionHand.MAIN_HAND, pokemon.getEntity());
        NeoForge.EVENT_BUS.post(event);
        // Canceled means the mod took over the click, as when it hands over a pending gift; false
        // means the click fell through.
        return event.isCanceled();
    }

    /** Holds "use" on the entity as the client does: a petting payload every 4 ticks, then the release. */
    private static void pet(Pokemon pokemon, int ticks) {
        int id = pokemon.getEntity().getId();
        for (int i = 0; i < ticks; i++) {
            // Sends a hold payload at ticks 0, 4, 8 and so on, so 8 ticks send two and 12 ticks
            // send three, before the one release payload.
            if (i % 4 == 0) PacketDistributor.sendToServer(new PettingStatePayload(id, true, false));
            tick(1);
        }
        PacketDistributor.sendToServer(new PettingStatePayload(id, false, false));
    }

    private static String win(Pokemon... pokemon) {
        // All listed Pokémon go into a single player actor for the operator, and one tick lets the
        // rewards print.
        List<BattlePokemon> team = Arrays.stream(pokemon).map(BattlePokemon::new).toList();
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(List.of(new PlayerBattleActor(mod.operator, team))));
        return tick(1);
    }

    @Test
    void debugGiftIsHandedOverOnceByAnEmptyHandedClick() {
        mod.server.overworld().sounds.clear();
        assertTrue(type("/companionbonds debug_gift").contains("[Ash chat] Pikachu found a debug gift: "));
        // Generating the gift also plays the amethyst chime in the overworld.
        assertTrue(mod.server.overworld().sounds.contains(SoundEvents.AMETHYST_BLOCK_CHIME));
        var gift = state(party(0)).pendingGift;
        // The pending gift stores its item as a resource id string, parsed here to count that item
        // before and after.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(gift.item));
        int before = mod.operator.getInventory().countItem(item);
        // An empty-handed click with a gift pending is canceled, and the whole stack arrives on
        // the next tick.
        assertTrue(interact(party(0)));
        assertTrue(tick(1).contains("[Ash action bar] Pikachu gave you " + gift.count + "x "));
        assertEquals(before + gift.count, mod.operator.getInventory().countItem(item));
        assertEquals(1, state(party(0)).giftsGiven);
        // With the gift already given the click is not canceled and giftsGiven stays 1.
        assertFalse(interact(party(0)));
        assertEquals(1, state(party(0)).giftsGiven);
    }

    @Test
    void debugGiftAndMemoriesRefusals() {
        // The second player lacks permission for the debug command, so the dispatcher reports it
        // as unknown.
        assertTrue(type("@Misty /companionbonds debug_gift").contains("[Misty chat] Unknown or incomplete command"));
        var gifts = CompanionBonds.CONFIG.gifts;
        // With all three gift sources off no item can be picked, and nothing is left pending.
        gifts.enableMinecraftItems = gifts.enableEvolutionItems = gifts.enableCompetitionItems = false;
        assertTrue(type("/companionbonds debug_gift").contains("No valid gift could be generated. Check gift item IDs/config."));
        assertNull(state(party(0)).pendingGift);
        // At 100 blocks out the party is no longer nearby, which both the debug gift and memories
        // commands need.
        mod.operator.setPos(100, 64, 0);
        assertTrue(type("/companionbonds debug_gift").contains("[Ash chat] No owned Pokémon nearby."));
        assertTrue(type("/companionbonds memories").contains("[Ash chat] No owned Pokémon nearby."));
    }

    @Test
    void memoriesShowTheNewestEntriesUpToTheLimit() {
        assertTrue(type("/companionbonds memories").contains("[Ash chat] Pikachu has no memories yet."));
        // With a limit of 2 the listing shows the two newest of three memories and drops the
        // oldest, First walk.
        CompanionBonds.CONFIG.memories.maxMemoriesPerPokemon = 2;
        state(party(0)).memories.addAll(List.of("First walk.", "First rain."));
        // Nine earlier wins make this one the tenth, which the test expects to add the trust
        // memory.
        state(party(0)).battleWins = 9;
        win(party(0));
        // Strips carriage returns so the multi-line compare holds whatever line separator the
        // platform prints.
        String out = type("/companionbonds memories").replace("\r", "");
        assertTrue(out.contains("Memories with Pikachu\n[Ash chat] • First rain.\n[Ash chat] • Pikachu looks at you with complete trust."), out);
        assertFalse(out.contains("First walk."));
    }

    @Test
    void battleVictoryRewardsTheWinnersStandingPokemon() {
        // The second Pokémon is fainted at 0 health; the finally block heals it even if win
        // throws, so later tests are unaffected.
        party(1).setCurrentHealth(0);
        try {
            win(party(0), party(1));
        } finally {
            party(1).setCurrentHealth(party(1).getMaxHealth());
        }
        // Only the standing Pokémon is rewarded: one win, contestCool 5 and friendship from 120 to
        // 121, while the fainted one keeps 0 wins.
        assertEquals(1, state(party(0)).battleWins);
        assertEquals(5, state(party(0)).contestCool);
        assertEquals(121, party(0).getFriendship());
        assertEquals(0, state(party(1)).battleWins);
    }

    @Test
    void friendshipMilestonesGrantAdvancementsAndAnnounceMaxOnce() {
        // From 178 one win is expected to reach growing_bond but not best_friends.
        party(0).setFriendship(178, true);
        win(party(0));
        assertTrue(done("growing_bond"));
        assertFalse(done("best_friends"));
        party(0).setFriendship(254, true);
        // From 254 the win reaches 255, the maximum, which shows on the action bar, grants
        // best_friends and adds a memory.
        assertTrue(win(party(0)).contains("[Ash action bar] Pikachu trusts you completely!"));
        assertTrue(done("best_friends"));
        assertTrue(state(party(0)).memories.contains("Pikachu reached max friendship."));
        // Falling back to 254 and winning again reaches the maximum a second time, but the
        // announcement comes only once.
        party(0).setFriendship(254, true);
        assertFalse(win(party(0)).contains("trusts you completely"));
    }

    @Test
    void pettingGainsEachIntervalAndGrantsFirstPet() {
        // With an 8-tick interval, 8 ticks of holding earn exactly one gain: one headpat,
        // contestCute 1 and friendship 121.
        CompanionBonds.CONFIG.friendship.pettingGainIntervalTicks = 8;
        pet(party(0), 8);
        PokemonBondState state = state(party(0));
        assertEquals(1, state.headpatsGiven);
        assertEquals(1, state.contestCute);
        assertEquals(121, party(0).getFriendship());
        assertTrue(done("first_pet"));
        // The release payload sent by pet has already ended the session.
        assertEquals(0, PettingSystem.sessionCount());
    }

    @Test
    void pettingIsRefusedWhenOffAndFriendshipIsCappedPerDay() {
        var friendship = CompanionBonds.CONFIG.friendship;
        friendship.pettingGainIntervalTicks = 4;
        // Petting turned off in the config, and then off for this player, both leave headpatsGiven
        // at 0.
        friendship.enablePetting = false;
        pet(party(0), 8);
        friendship.enablePetting = true;
        CompanionBonds.DATA.player(mod.operator.getUUID()).pettingDisabled = true;
        pet(party(0), 8);
        assertEquals(0, state(party(0)).headpatsGiven);
        CompanionBonds.DATA.player(mod.operator.getUUID()).pettingDisabled = false;
        friendship.enablePettingKeybind = false; // only the keybind is off: the empty-hand hold still pets
        // The last flag marks the hold as coming from the keybind; with the keybind off, no
        // session opens.
        PacketDistributor.sendToServer(new PettingStatePayload(party(0).getEntity().getId(), true, true));
        tick(8);
        assertEquals(0, PettingSystem.sessionCount());
        // Interval 4 over 12 ticks gives three headpats, but the daily cap of 1 lets friendship
        // rise only from 120 to 121.
        friendship.maxPettingGainPerMinecraftDay = 1;
        pet(party(0), 12);
        assertEquals(3, state(party(0)).headpatsGiven);
        assertEquals(121, party(0).getFriendship());
    }

    @Test
    void wheelPetOptionPetsOrHandsOverAPendingGift() {
        var event = new PokemonInteractionGUICreationEvent(party(0).getUuid());
        CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.emit(event);
        // The first wheel option is the mod's pet entry, found by its translation key.
        assertEquals("gui.companion_bonds.pet", event.getOptions().get(0).getTooltipText());
        event.getOptions().get(0).getOnPress().invoke();
        assertTrue(tick(1).contains("[Ash action bar] You pet Pikachu."));
        // A wheel pet gives 5 friendship at once, 120 to 125.
        assertEquals(125, party(0).getFriendship());
        type("/companionbonds debug_gift");
        // With a gift pending the same option hands it over instead, so giftsGiven becomes 1 and
        // friendship stays 125.
        event.getOptions().get(0).getOnPress().invoke();
        assertEquals(1, state(party(0)).giftsGiven);
        assertEquals(125, party(0).getFriendship());
    }

    @Test
    void togglePettingOptsOutAndRemovesTheWheelOption() {
        // Each toggle payload flips the per-player opt-out; while it is on, the wheel offers no
        // pet option.
        PacketDistributor.sendToServer(new TogglePettingPayload(1));
        String out = tick(1);
        assertTrue(out.contains("[Ash action bar] Petting is off for you."));
        assertTrue(CompanionBonds.DATA.player(mod.operator.getUUID()).pettingDisabled);
        var event = new PokemonInteractionGUICreationEvent(party(0).getUuid());
        CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.emit(event);
        assertTrue(event.getOptions().isEmpty());
        PacketDistributor.sendToServer(new TogglePettingPayload(1));
        assertTrue(tick(1).contains("[Ash action bar] Petting is on for you."));
        assertFalse(CompanionBonds.DATA.player(mod.operator.getUUID()).pettingDisabled);
    }

    @Test
    void loginGivesTheStarterJournalOnlyOnce() {
        Item journal = CompanionItems.CONTEST_JOURNAL.get();
        // The starter journal from the first login at startup is already held, once.
        assertEquals(1, mod.operator.getInventory().countItem(journal));
        // A second login neither gives another journal nor mentions one, but still sends the
        // petting preferences.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(mod.operator));
        String out = tick(1);
        assertEquals(1, mod.operator.getInventory().countItem(journal));
        assertFalse(out.contains("Contest Journal"));
        assertTrue(out.contains("[client payload] PettingPreferencesPayload"), out);
    }

    @Test
    void workstationUseTrainsSmart() {
        // A crafting table counts as a workstation and raises contestSmart to 2; a stone block
        // leaves it there.
        clickBlock(new BlockPos(0, 64, 3), Blocks.CRAFTING_TABLE);
        assertEquals(2, state(party(0)).contestSmart);
        clickBlock(new BlockPos(0, 64, 4), Blocks.STONE);
        assertEquals(2, state(party(0)).contestSmart);
    }

    private static void clickBlock(BlockPos pos, Block block) {
        // Places the block first so the right-click event finds it at that position, three or four
        // blocks from the operator.
        mod.server.overworld().setBlockAndUpdate(pos, block.defaultBlockState());
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(mod.operator, InteractionHand.MAIN_HAND, pos));
    }

    @Test
    void heldItemGivenTrainsBeautyOncePerTick() {
        CobblemonEvents.HELD_ITEM_POST.emit(new HeldItemEvent.Post(party(0), new ItemStack(Items.APPLE)));
        // With one gain counted per tick, a held and a cosmetic item given in the same tick leave
        // contestBeauty at 10.
        CobblemonEvents.COSMETIC_ITEM_POST.emit(new HeldItemEvent.Post(party(0), new ItemStack(Items.APPLE)));
        assertEquals(10, state(party(0)).contestBeauty);
        tick(1);
        // After a tick, an empty stack adds nothing.
        CobblemonEvents.HELD_ITEM_POST.emit(new HeldItemEvent.Post(party(0), ItemStack.EMPTY));
        assertEquals(10, state(party(0)).contestBeauty);
    }

    @Test
    void sendOutAndBattleStartRecordTheOwnerAndBurstTheAura() {
        CobblemonEvents.POKEMON_SENT_POST.emit(new PokemonSentEvent.Post(party(0)));
        // Sending the Pokémon out records its owner and last known name in the bond record.
        assertEquals(mod.operator.getUUID(), state(party(0)).ownerUuid);
        assertEquals("Pikachu", state(party(0)).lastKnownName);
        // Maxed contestCool with the cool effect selected gives the second Pokémon an aura burst
        // when its battle starts.
        state(party(1)).contestCool = 255;
        state(party(1)).selectedContestEffect = "cool";
        var particles = mod.server.overworld().particles;
        particles.clear();
        CobblemonEvents.BATTLE_STARTED_POST.emit(new BattleStartedEvent.Post(new PokemonBattle(List.of(
                new ActiveBattlePokemon(new BattlePokemon(party(1)))))));
        assertFalse(particles.isEmpty());
    }
}
