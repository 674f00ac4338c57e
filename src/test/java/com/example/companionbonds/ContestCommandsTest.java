/*
 * Checks the player-facing /contest subcommands run by Ash, two payloads the tracker screen sends
 * from the client, and the rule by which right-clicking a workstation block grows the Smart
 * condition of the first party Pokémon. Each test starts with no Pokémon records and a reloaded
 * config, so config fields a test changes are reset before the next one. Results are read from the
 * log text that type returns, from the payloads it logs, or from the Components a player received
 * when a command is run directly. Stat values are often set straight on the stored state, so the
 * commands see them without growing them first.
 */
package com.example.companionbonds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.companionbonds.item.CompanionItems;
import com.example.companionbonds.network.SelectContestEffectPayload;
import com.example.companionbonds.network.ToggleContestMessagesPayload;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The player's /contest commands (J7–J11, J15) and the gates of Contest growth through a workstation click (J35). */
class ContestCommandsTest extends ModTest {
    @BeforeEach
    void freshData() {
        CompanionBonds.DATA.pokemonStates.clear();
        CompanionBonds.reloadConfig();
    }

    @Test
    void contestOpensTheTrackerOnTheFirstOrChosenSlot() {
        String out = type("/contest");
        // Opening the tracker also sends the custom-title sync for the Pokémon shown.
        assertTrue(out.contains("[client payload] CustomTitleSyncPayload[pokemonUuid=" + mon(1).getUuid()), out);
        assertTrue(out.contains("OpenContestScreenPayload[slot=1, pokemonName=Pikachu, titleLine=Pikachu — Ash's Partner, ribbonLine=Mark: None"), out);
        // The party names are joined with the U+001F control character and always fill six slots,
        // so the three empty slots are empty strings.
        assertTrue(out.contains("partyNames=Pikachu\u001FCharmander\u001FSquirtle\u001F\u001F\u001F,"), out);
        assertTrue(out.contains("[client screen] ContestStatsScreen"), out);
        state(3).contestTough = 40;
        out = type("/contest 3");
        // A stat set straight on the state is carried in the tracker payload, next to the bond of
        // 120.
        assertTrue(out.contains("[slot=3, pokemonName=Squirtle,") && out.contains("tough=40, bond=120"), out);
    }

    @Test
    void contestRefusesBadAndEmptySlotsAnEmptyPartyAndADisabledPage() {
        // Exact equality checks that nothing is printed besides the refusal.
        assertEquals("> Ash: /contest 5\n[Ash chat] No Pokémon in party slot 5.\n", type("/contest 5"));
        // The slot argument accepts only 1 to 6, and the argument parser reports values outside
        // that range.
        assertTrue(type("/contest 0").contains("[Ash chat] Integer must not be less than 1, found 0"));
        assertTrue(type("/contest 7").contains("[Ash chat] Integer must not be more than 6, found 7"));
        // Brock joins as a new player with an empty party.
        ServerPlayer brock = new ServerPlayer(mod.server, mod.server.overworld(), new GameProfile(UUID.randomUUID(), "Brock"));
        mod.server.getPlayerList().placeNewPlayer(brock);
        assertTrue(type("@Brock /contest").contains("[Brock chat] No party Pokémon found. Catch a Pokémon first, then open Perfect Partners again."));
        // With the page disabled, even a valid slot is refused. The BeforeEach reload turns it
        // back on.
        CompanionBonds.CONFIG.contest.enableContestPage = false;
        assertEquals("> Ash: /contest 1\n[Ash chat] The Perfect Partners tracker is disabled on this server.\n", type("/contest 1"));
    }

    @Test
    void showPrintsTheTitleStatBarsAndSummaryPrivately() {
        // Each bar has ten cells. 128/255 fills 5 of them, and 255 fills all ten and adds a star.
        state(1).contestCool = 128;
        state(1).contestCute = 255;
        String out = type("/contest show 1");
        assertTrue(out.contains("[Ash chat] ✦ Pikachu — Ash's Partner\n[Ash chat] ✦ Cool ■■■■■□□□□□ 128/255\n"), out);
        assertTrue(out.contains("[Ash chat] ♥ Cute ■■■■■■■■■■ ★ 255/255\n"), out);
        // The total is 128 + 255 = 383 of 5 × 255 = 1275, and only Cute is at its maximum.
        assertTrue(out.contains("[Ash chat] Maxed 1/5 • Total 383/1275 • Aura Cute Aura\n"), out);
        // The summary goes to Ash alone, so Misty receives nothing.
        assertFalse(out.contains("[Misty"), out);
    }

    @Test
    void shoutSendsAHoverCardWithinTheRadiusOrToAllThenWaitsForTheCooldown() {
        // Run directly so the Component Misty receives, including its hover event, can be read.
        mod.server.getCommands().performPrefixedCommand(mod.operator.createCommandSourceStack(), "/contest shout 1");
        Component card = mod.player.received.get(0);
        assertEquals("✦ Ash's [Pikachu] shared their Contest stats", card.getString());
        // The second sibling, the bracketed Pokémon name, carries the hover card.
        String hover = card.getSiblings().get(1).getStyle().getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT).getString();
        assertTrue(hover.startsWith("Pikachu — Ash's Partner\n✦ Cool □□□□□□□□□□ 0/255\n") && hover.endsWith("Friendship: 120/255\nBracelet: None"), hover);
        tick(1);
        // A second shout within the cooldown is refused with the time left.
        assertTrue(type("/contest shout 1").contains("[Ash action bar] You can shout again in 10 seconds."));
        // With no cooldown and a 3-block radius, Misty is outside the radius and receives nothing.
        // shoutToAllPlayers then reaches her anyway.
        CompanionBonds.CONFIG.contest.shoutCooldownTicks = 0;
        CompanionBonds.CONFIG.contest.shoutRadiusBlocks = 3;
        String near = type("/contest shout 2");
        assertTrue(near.contains("[Ash chat] ✦ Ash's [Charmander]") && !near.contains("[Misty chat]"), near);
        CompanionBonds.CONFIG.contest.shoutToAllPlayers = true;
        assertTrue(type("/contest shout 2").contains("[Misty chat] ✦ Ash's [Charmander] shared their Contest stats"));
    }

    @Test
    void auraUnlocksAtTheMaximumOfItsStatAndIsChosenByCommandOrTracker() {
        // With every stat at zero, only auto and none are unlocked.
        assertTrue(type("/contest aura 1").contains("[Ash chat] Unlocked auras for Pikachu: auto, none\n[Ash chat] Use /contest aura 1 <aura>.\n"));
        // 254 is one short of the maximum, so the Cool Aura stays locked until the stat reaches
        // 255.
        state(1).contestCool = 254;
        assertTrue(type("/contest aura 1 cool").contains("[Ash chat] Cool Aura is not unlocked yet for Pikachu."));
        assertTrue(type("/contest aura 1 sparkly").contains("[Ash chat] Unknown aura: sparkly."));
        state(1).contestCool = 255;
        assertTrue(type("/contest aura 1").contains("Unlocked auras for Pikachu: auto, none, ✦ cool\n"));
        assertTrue(type("/contest aura 1 cool").contains("[Ash chat] Selected Cool Aura for Pikachu."));
        assertEquals("cool", state(1).selectedContestEffect);
        // The tracker's payload obeys the same unlock rule: the locked Beauty Aura leaves cool
        // selected, while none is accepted.
        PacketDistributor.sendToServer(new SelectContestEffectPayload(1, "beauty"));
        assertEquals("cool", state(1).selectedContestEffect);
        PacketDistributor.sendToServer(new SelectContestEffectPayload(1, "none"));
        assertTrue(tick(1).contains("[Ash action bar] No Aura selected for Pikachu."));
        assertEquals("none", state(1).selectedContestEffect);
    }

    @Test
    void messagesToggleByCommandAndTrackerButton() {
        assertTrue(type("/contest messages 2").contains("[Ash chat] Muted Perfect Partners messages for Charmander."));
        assertTrue(state(2).companionMessagesMuted);
        // The mute state is sent with the tracker payload, and the toggle payload below turns it
        // back off.
        assertTrue(type("/contest 2").contains("messagesMuted=true"));
        PacketDistributor.sendToServer(new ToggleContestMessagesPayload(2));
        assertTrue(tick(1).contains("[Ash action bar] Charmander's messages are on."));
        assertFalse(state(2).companionMessagesMuted);
    }

    @Test
    void marksPartyHelpAndGuideExplainTheContest() {
        String marks = type("/contest marks 1");
        assertTrue(marks.contains("[Ash chat] ◆ Smart → cobblemon:ribbon_contest_super_master_cleverness\n"), marks);
        // The mark list ends with the number of base contest marks, 7.
        assertTrue(marks.contains("[Ash chat] All base Cobblemon contest marks loaded: 7\n"), marks);
        // A maxed Smart condition makes Charmander's party row show 1 of 5.
        state(2).contestSmart = 255;
        mod.server.getCommands().performPrefixedCommand(mod.operator.createCommandSourceStack(), "/contest party");
        Component row = mod.operator.received.get(2);
        assertEquals("2. Charmander — Ash's Partner  ★ 1/5", row.getString());
        assertEquals("/contest 2", row.getStyle().getClickEvent().getValue());
        assertEquals("4. Empty", mod.operator.received.get(4).getString());
        tick(1);
        assertTrue(type("/contest help").startsWith("> Ash: /contest help\n[Ash chat] ✦ Cobblemon: Perfect Partners\n"));
        assertTrue(type("/contest guide").contains("[Ash chat] ◆ Smart: use villager workstation blocks"));
    }

    /**
     * Posts the right-click event straight to the NeoForge event bus, as a real click on that
     * block would.
     */
    private static void useBlock(BlockPos pos) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(mod.operator, InteractionHand.MAIN_HAND, pos));
    }

    @Test
    void aWorkstationClickGrowsSmartOnlyWhenGrowthIsOnAndTheBraceletLockIsMet() {
        BlockPos table = new BlockPos(0, 64, 2);
        mod.server.overworld().setBlockAndUpdate(table, Blocks.CRAFTING_TABLE.defaultBlockState());
        // The first click is on the position next to the table, where no block is placed. After
        // both clicks, Smart is 2.
        useBlock(new BlockPos(0, 64, 3));
        useBlock(table);
        assertEquals(2, state(1).contestSmart);
        // With contest stats disabled, the table click changes nothing.
        CompanionBonds.CONFIG.contest.enableContestStats = false;
        useBlock(table);
        CompanionBonds.CONFIG.contest.enableContestStats = true;
        // With the bracelet lock on and no bracelet held, growth is blocked, and Smart stays at 2.
        CompanionBonds.CONFIG.contest.braceletLocksContestGrowth = true;
        useBlock(table);
        assertEquals(2, state(1).contestSmart);
        // Holding the Friendship Bracelet meets the lock, and the next click takes Smart from 2 to
        // 5.
        mon(1).swapHeldItem(new ItemStack(CompanionItems.FRIENDSHIP_BRACELET.get()), false, false);
        useBlock(table);
        assertEquals(5, state(1).contestSmart);
        // From 254 a single click is capped at 255, which also sends the mastery message.
        state(1).contestSmart = 254;
        useBlock(table);
        assertEquals(255, state(1).contestSmart);
        assertTrue(tick(1).contains("[Ash action bar] Pikachu mastered the Smart Condition!"));
        // The held item lives on the Pokémon, not in the cleared records, so it is removed here to
        // keep it out of later tests.
        mon(1).removeHeldItem();
    }
}
