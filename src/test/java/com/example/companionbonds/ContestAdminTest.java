/*
 * Exercises the admin contest commands and the /customribbon commands, run by the operator Ash on
 * his own party and by Misty at several permission levels. Every test starts with no Pokémon
 * records and a freshly reloaded config, so stats, ribbons and config changes from one test cannot
 * reach another. Results are checked in three places: the chat text, the stored bond state, and
 * the native Cobblemon marks on the Pokémon. Stats are capped at 255, and reaching 255 awards that
 * stat's ribbon and its native mark.
 */
package com.example.companionbonds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.mark.Marks;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /contest admin … and /customribbon … (J23–J27): permissions, stat bounds, ribbons at the maximum, marks, custom titles. */
class ContestAdminTest extends ModTest {
    /**
     * Runs before each test to drop every stored Pokémon record and reset the config to what its
     * file holds.
     */
    @BeforeEach
    void freshData() {
        CompanionBonds.DATA.pokemonStates.clear();
        CompanionBonds.reloadConfig();
    }

    /**
     * Resolves the mark through Cobblemon's mark registry and checks that the Pokémon in that
     * 1-based slot has it.
     */
    private static boolean hasMark(int slot, String id) {
        return mon(slot).getMarks().contains(Marks.getByIdentifier(ResourceLocation.parse(id)));
    }

    @Test
    void adminCommandsNeedPermissionLevelTwo() {
        // At Misty's default level, each of these admin commands is hidden and reported as
        // unknown.
        for (String line : List.of("/contest admin set Ash 1 cool 10", "/contest admin maxall Ash 1", "/contest admin clear Ash 1",
                "/contest admin giveallmarks Ash 1", "/contest admin customtitle list Ash 1", "/customribbon give Ash 1 27F595 \"Hi\"")) {
            assertTrue(type("@Misty " + line).contains("[Misty chat] Unknown or incomplete command"), line);
        }
        // Level 1 is still too low, and the stat stays at 0. Level 2 runs the command.
        mod.player.setPermissionLevel(1);
        assertTrue(type("@Misty /contest admin set Ash 1 cool 10").contains("[Misty chat] Unknown or incomplete command"));
        assertEquals(0, state(1).contestCool);
        mod.player.setPermissionLevel(2);
        assertTrue(type("@Misty /contest admin set Ash 1 cool 10").contains("[Misty chat] Set Pikachu Cool to 10."));
        // Resets Misty's level before the last assertion, so a failure there cannot leave her at
        // level 2 for later tests.
        mod.player.setPermissionLevel(0);
        assertEquals(10, state(1).contestCool);
    }

    @Test
    void setAddMaxAndClearstatKeepStatsWithinBoundsAndAwardTheRibbonAtTheMaximum() {
        // 256 is refused by the argument's range before the command body runs.
        assertTrue(type("/contest admin set Ash 1 cool 256").contains("[Ash chat] Integer must not be more than 255, found 256"));
        assertTrue(type("/contest admin set Ash 1 charm 5").contains("[Ash chat] Unknown Contest stat: charm. Use cool, beauty, cute, smart, or tough. Bond is now friendship-only"));
        assertTrue(type("/contest admin set Ash 5 cool 5").contains("[Ash chat] No Pokémon in party slot 5."));
        // Adding 200 twice gives 200, then 400 capped at 255, and that cap awards the Cute ribbon
        // and its mark.
        assertTrue(type("/contest admin add Ash 1 cute 200").contains("[Ash chat] Changed Pikachu Cute to 200."));
        assertTrue(type("/contest admin add Ash 1 cute 200").contains("[Ash chat] Changed Pikachu Cute to 255."));
        assertEquals("perfect_partners:cute", state(1).activeContestRibbonId);
        assertTrue(hasMark(1, "cobblemon:ribbon_contest_super_master_cuteness"));
        assertTrue(type("/contest show 1").contains("[Ash chat] ✦ Pikachu the Cute Master\n"));
        // Subtracting 255 from 255 gives 0. The Cute title is not checked after this.
        assertTrue(type("/contest admin add Ash 1 cute -255").contains("[Ash chat] Changed Pikachu Cute to 0."));
        assertTrue(type("/contest admin max Ash 1 smart").contains("[Ash chat] Set Pikachu Smart to 255."));
        assertTrue(type("/contest admin clearstat Ash 1 smart").contains("[Ash chat] Cleared Pikachu Smart."));
        assertEquals(0, state(1).contestSmart);
    }

    @Test
    void maxallGivesTheMasterRibbonAndClearWipesThePokemonsRecord() {
        // maxall sets all five conditions to 255, for a total of 5 × 255 = 1275.
        assertTrue(type("/contest admin maxall Ash 2").contains("[Ash chat] Maxed every Contest Condition for Charmander."));
        assertTrue(state(2).companionMasterRibbon);
        assertTrue(hasMark(2, "cobblemon:ribbon_contest_super_star_twinkling"));
        String out = type("/contest show 2");
        assertTrue(out.contains("[Ash chat] ✦ Charmander the Contest Master\n") && out.contains("Maxed 5/5 • Total 1275/1275 • Aura Contest Master Aura"), out);
        assertTrue(type("/contest admin clear Ash 2").contains("[Ash chat] Cleared all Perfect Partners data for Charmander."));
        // clear removes the record itself, so /contest show falls back to the default partner
        // title.
        assertNull(CompanionBonds.DATA.findPokemon(mon(2).getUuid()));
        assertTrue(type("/contest show 2").contains("[Ash chat] ✦ Charmander — Ash's Partner\n"));
    }

    @Test
    void adminAuraBypassesTheUnlock() {
        // The player command requires the aura to be unlocked, while the admin command selects it
        // regardless. An unknown aura name is still refused.
        assertTrue(type("/contest aura 1 master").contains("[Ash chat] Contest Master Aura is not unlocked yet for Pikachu."));
        assertTrue(type("/contest admin aura Ash 1 master").contains("[Ash chat] Selected Contest Master Aura for Pikachu."));
        assertEquals("master", state(1).selectedContestEffect);
        assertTrue(type("/contest admin aura Ash 1 glitter").contains("[Ash chat] Unknown aura: glitter."));
    }

    @Test
    void giveallmarksGivecontestmarksAndRefreshHandOutNativeMarks() {
        // The expected count is taken from Marks.all(), so the test follows whatever the registry
        // holds.
        List<Mark> all = Marks.all();
        assertTrue(type("/contest admin giveallmarks Ash 1").contains("[Ash chat] Gave " + all.size() + " native Cobblemon marks to Ash slot 1."));
        assertTrue(mon(1).getMarks().containsAll(all));
        assertTrue(type("/contest admin giveallmarks Ash 4").contains("[Ash chat] No Pokémon in slot 4."));
        // The contest marks are the registry marks whose identifier path contains "contest", and a
        // non-contest mark such as best_friends must not be given.
        List<Mark> contest = all.stream().filter(m -> m.getIdentifier().getPath().contains("contest")).toList();
        assertTrue(type("/contest admin givecontestmarks Ash 2").contains("[Ash chat] Gave " + contest.size() + " base Cobblemon contest marks to Charmander."));
        assertTrue(mon(2).getMarks().containsAll(contest) && !hasMark(2, "cobblemon:ribbon_best_friends"));
        // Setting the stat directly skips the command path, so the mark and the earned ribbon
        // appear only when refresh runs.
        state(3).contestTough = 255;
        assertTrue(type("/contest admin refresh Ash 3").contains("[Ash chat] Refreshed Perfect Partners native Cobblemon marks for Squirtle."));
        assertTrue(hasMark(3, "cobblemon:ribbon_contest_super_master_toughness"));
        assertTrue(state(3).contestEarnedRibbons.contains("perfect_partners:tough"));
    }

    @Test
    void customTitlesAreGivenListedSelectedAndCleared() {
        // G is not a hex digit, so the color is refused.
        assertTrue(type("/contest admin customtitle give Ash 3 27F59G \"Hi\"").contains("[Ash chat] Use a 6-digit hex color, like 27F595."));
        // {name} is replaced by the Pokémon's name, giving The Squirtle.
        String out = type("/contest admin customtitle give Ash 3 27F595 \"The {name}\" heart");
        assertTrue(out.contains("[Ash chat] Custom ribbon #1: The Squirtle • suffix • heart"), out);
        // The color is sent as a decimal integer: 0x27F595 = 39 × 65536 + 245 × 256 + 149 =
        // 2618773. The mark id carries the ribbon's number.
        assertTrue(out.contains("CustomTitleSyncPayload[pokemonUuid=" + mon(3).getUuid() + ", title=The Squirtle, color=2618773, markId=companion_bonds:custom_title_1]"), out);
        assertTrue(type("/customribbon give Ash 3 FF00AA \"Captain {name}\" prefix").contains("[Ash chat] Custom ribbon #2: Captain Squirtle • prefix"));
        // The list shows each custom ribbon with its number, title, hex color and the extra words
        // given at creation.
        assertTrue(type("/customribbon list Ash 3").contains("[Ash chat] 1. The Squirtle #27F595 • suffix • heart\n[Ash chat] 2. Captain Squirtle #FF00AA • prefix\n"));
        assertTrue(type("/contest admin refresh Ash 3").contains("[Ash chat] Refreshed"));
        assertEquals("companion_bonds:custom_title_2", state(3).activeContestRibbonId); // the shared fallback mark keeps ribbon #2
        // Selecting ribbon #3 fails because only #1 and #2 exist.
        assertTrue(type("/contest admin customtitle select Ash 3 3").contains("[Ash chat] No custom ribbon #3 on that Pokémon."));
        assertTrue(type("/customribbon select Ash 3 1").contains("[Ash chat] Selected custom ribbon #1 for Squirtle: The Squirtle"));
        // The selected custom ribbon also appears as the unlocked aura custom:1.
        assertTrue(type("/contest aura 3").contains("Unlocked auras for Squirtle: auto, none, ✩ custom:1\n"));
        assertTrue(type("/contest aura 3 custom:1").contains("[Ash chat] Selected Custom for Squirtle."));
        out = type("/contest admin customtitle clear Ash 3");
        // Clearing sends a sync payload with an empty title, the color 16777215 (0xFFFFFF) and an
        // empty mark id.
        assertTrue(out.contains("[Ash chat] Cleared custom title for Squirtle.") && out.contains("title=, color=16777215, markId=]"), out);
        // Clearing also removes the stored permanent mark and every custom ribbon on the Pokémon.
        assertNull(state(3).contestPermanentMark);
        assertTrue(type("/customribbon list Ash 3").contains("[Ash chat] That Pokémon has no custom ribbons."));
    }
}
