/*
 * Checks the server configuration paths: the command guide coloured by permission, edits sent from
 * the config menu, the reload command, the stats command, and the fallbacks when the file is
 * broken or missing. A config edit goes from the client through ConfigMenuUpdateSender while
 * connected as a chosen player. The server then checks the sender's permission, parses and clamps
 * the value, applies it to CompanionBonds.CONFIG, writes the file and sends the config screen
 * payload again. Each test checks up to three of these effects: the in-memory value, the file text
 * and the logged payload. A reload reads the file back, and any key the file leaves out keeps its
 * default.
 */
package com.example.companionbonds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.companionbonds.client.ConfigMenuUpdateSender;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** J5 command guide, J19 config editor, J20 reload, J21 stats, and CompanionConfig.load's fallbacks. */
class ConfigTest extends ModTest {
    /**
     * The JSON file under the test directory that edits are written to and reload reads from.
     */
    private static Path configFile() {
        return dir.resolve("config/perfect_partners.json");
    }

    /** Sends a config edit from the client as the given player, as the config menu does. */
    private static String editAs(ServerPlayer who, String key, String value) {
        // The edit is sent while the client is connected as who, and the connection goes back to
        // the operator before the tick whose log is returned, so later typed commands stay the
        // operator's.
        Minecraft.getInstance().connectAs(who);
        ConfigMenuUpdateSender.send(key, value);
        Minecraft.getInstance().connectAs(mod.operator);
        return tick(1);
    }

    private static String reloadFrom(String json) throws Exception {
        // Overwrites the whole file, then runs the reload as the operator.
        Files.writeString(configFile(), json);
        return type("/companionbonds reload");
    }

    @Test
    void commandGuideListsEveryCommandColouredByPermission() {
        // Runs the command directly as Misty rather than through type, so the styled Components
        // she receives can be inspected.
        mod.server.getCommands().performPrefixedCommand(mod.player.createCommandSourceStack(), "/companionbonds commandguide");
        // Keeps the received lines as they were before the tick.
        List<Component> lines = List.copyOf(mod.player.received);
        tick(1);
        // Index 0 is the header and index 23 is the last line, the reload entry.
        assertEquals(24, lines.size());
        assertEquals("Perfect Partners Commands", lines.get(0).getString());
        Component reload = lines.get(23);
        assertEquals("/companionbonds reload — Reload server config from disk. [perm 3+]", reload.getString());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), reload.getStyle().getColor());
        ClickEvent click = reload.getStyle().getClickEvent();
        // A click fills the chat box with the command instead of running it.
        assertEquals(ClickEvent.Action.SUGGEST_COMMAND, click.getAction());
        assertEquals("/companionbonds reload", click.getValue());
        assertEquals("/contest — Open the Contest/partner tracker.", lines.get(3).getString());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.AQUA), lines.get(3).getStyle().getColor());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.YELLOW), lines.get(21).getStyle().getColor());
    }

    @Test
    void configMenuEditIsAppliedSavedAndResent() throws Exception {
        // Starts from a known true value so the toggle below must switch it to false.
        CompanionBonds.CONFIG.friendship.enablePetting = true;
        assertTrue(type("/companionbonds config").contains("[client screen] ConfigMenuScreen"));
        Minecraft.getInstance().screen.keyPressed(258, 0, 0); // TAB to the settings list
        Minecraft.getInstance().screen.keyPressed(257, 0, 0); // ENTER toggles "Enable petting"
        String out = tick(1);
        assertFalse(CompanionBonds.CONFIG.friendship.enablePetting);
        assertTrue(Files.readString(configFile()).contains("\"enablePetting\": false"));
        // A petting change is also sent to clients as updated petting preferences.
        assertTrue(out.contains("[client payload] PettingPreferencesPayload[pettingEnabled=false"));
        // Each serialized entry is tab-separated: key, section, label, description, type and
        // current value.
        assertTrue(out.contains("[client payload] OpenConfigScreenPayload[serializedEntries=friendship.enablePetting\tFriendship\tEnable petting\tAllow partner petting mechanics.\tbool\tfalse\t"));
    }

    @Test
    void configEditsAreClampedAndBadOnesIgnored() throws Exception {
        // 99 is above the allowed range and ends at 12.0, both in memory and in the file.
        editAs(mod.operator, "friendship.pettingRange", "99");
        assertEquals(12.0, CompanionBonds.CONFIG.friendship.pettingRange);
        assertTrue(Files.readString(configFile()).contains("\"pettingRange\": 12.0"));
        // A negative interval does not survive: -3 ends at 10.
        editAs(mod.operator, "friendship.pettingGainIntervalTicks", "-3");
        assertEquals(10, CompanionBonds.CONFIG.friendship.pettingGainIntervalTicks);
        // NaN is not kept and ends at 0.0.
        editAs(mod.operator, "gifts.commonChanceAt70", "NaN");
        assertEquals(0.0, CompanionBonds.CONFIG.gifts.commonChanceAt70);
        String before = Files.readString(configFile());
        // A value that cannot be parsed and a key that does not exist are both ignored: no payload
        // is sent again, and the value and the file stay unchanged.
        assertFalse(editAs(mod.operator, "friendship.pettingRange", "far").contains("OpenConfigScreenPayload"));
        assertFalse(editAs(mod.operator, "friendship.noSuchKey", "1").contains("OpenConfigScreenPayload"));
        assertEquals(12.0, CompanionBonds.CONFIG.friendship.pettingRange);
        assertEquals(before, Files.readString(configFile()));
    }

    @Test
    void adminCommandsAndConfigEditsNeedTheirPermissionLevels() throws Exception {
        try {
            // Level 2 is below the perm 3+ that the guide lists for reload, so config and reload
            // stay hidden at levels 0 and 2, while stats opens at 2.
            for (int level : new int[] {0, 2}) {
                mod.player.setPermissionLevel(level);
                for (String cmd : List.of("config", "reload")) {
                    // Brigadier reports a command whose requirement fails the same way it reports
                    // an unknown command.
                    assertTrue(type("@Misty /companionbonds " + cmd).contains("[Misty chat] Unknown or incomplete command"));
                }
                assertEquals(level == 2, type("@Misty /companionbonds stats").contains("[Misty chat] Perfect Partners: "));
                String before = Files.readString(configFile());
                // A config edit from Misty is refused at both levels, leaving the radius at 64.0
                // and the file text unchanged.
                assertFalse(editAs(mod.player, "contest.shoutRadiusBlocks", "300").contains("OpenConfigScreenPayload"));
                assertEquals(64.0, CompanionBonds.CONFIG.contest.shoutRadiusBlocks);
                assertEquals(before, Files.readString(configFile()));
            }
        } finally {
            // Puts Misty back to level 0 even when an assertion fails, so later tests start from
            // it.
            mod.player.setPermissionLevel(0);
        }
    }

    @Test
    void reloadReadsTheEditedFileKeepsUnsetDefaultsAndResendsPreferences() throws Exception {
        // The file sets only two friendship keys, so every other setting must come from the
        // defaults.
        String out = reloadFrom("{\"friendship\": {\"enablePettingWheelOption\": false, \"pettingRange\": 6.5}}");
        assertTrue(out.contains("[Ash chat] Perfect Partners config reloaded."));
        // A reload sends the petting preferences again, here with the wheel option turned off.
        assertTrue(out.contains("[client payload] PettingPreferencesPayload[pettingEnabled=true, wheelEnabled=false"));
        assertEquals(6.5, CompanionBonds.CONFIG.friendship.pettingRange);
        assertTrue(CompanionBonds.CONFIG.friendship.enablePetting);
        assertEquals(64.0, CompanionBonds.CONFIG.contest.shoutRadiusBlocks);
    }

    @Test
    void reloadOfABrokenOrMissingFileFallsBackToDefaults() throws Exception {
        // Loads 6.5 first, so that falling back to the default 4.0 is visible rather than a
        // leftover value.
        reloadFrom("{\"friendship\": {\"pettingRange\": 6.5}}");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures System.err so the read-failure message can be checked, and puts the stream back
        // in finally.
        System.setErr(new PrintStream(log, true));
        try {
            // Truncated JSON: the load fails and reports that it could not read the file.
            reloadFrom("{\"friendship\": {\"pettingRange\": ");
        } finally {
            System.setErr(err);
        }
        // After a failed read, the range is the default 4.0, not the 6.5 loaded before.
        assertEquals(4.0, CompanionBonds.CONFIG.friendship.pettingRange);
        assertTrue(log.toString().contains("Could not read"));
        reloadFrom("{\"friendship\": {\"pettingRange\": 6.5}}");
        // With the file deleted, the reload uses the defaults and writes them back to a new file.
        Files.delete(configFile());
        type("/companionbonds reload");
        assertEquals(4.0, CompanionBonds.CONFIG.friendship.pettingRange);
        assertTrue(Files.readString(configFile()).contains("\"pettingRange\": 4.0"));
    }

    @Test
    void statsCountsPartnerRecordsAndPettingSessions() {
        // Creates at least one partner record, so the count in the message is not trivially zero.
        type("/contest messages 1");
        int records = CompanionBonds.DATA.pokemonStates.size();
        assertTrue(records > 0);
        // No one is petting during the test, so the session count must be 0.
        assertTrue(type("/companionbonds stats").contains("[Ash chat] Perfect Partners: " + records + " partner records, 0 active petting sessions."));
    }
}
