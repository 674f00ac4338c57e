/*
 * Checks what outlives a session: Shiny Leaf loot data on the classpath, the optional /pc command,
 * partner data saved on autosave and at stop, songs, and a damaged partner file. The methods run
 * in @Order sequence because they share one temp folder and mod instance. Order 4 stops the mod
 * and starts another example in that folder, and order 5 works on the partners.json that restart
 * wrote.
 */
package com.example.companionbonds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.companionbonds.example.PerfectPartnersExample;
import com.example.companionbonds.item.CompanionItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** J2 persistence across a restart and autosave, J3 Shiny Leaf loot data, J16 the /pc fallback. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LifecycleTest extends ModTest {
    private static JsonObject resource(String namespace, String folder, String id) throws Exception {
        String path = "data/" + namespace + "/" + folder + "/" + id + ".json";
        // The stream is null when no resource has that path, and the InputStreamReader constructor
        // then throws, failing the test.
        try (var in = LifecycleTest.class.getClassLoader().getResourceAsStream(path)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    @Order(1)
    void shinyLeafLootIsAddedToStructureChests() throws Exception {
        // The first global entry is a namespaced id; the text after the colon names the modifier
        // file, so "companion_bonds:x" gives "x".
        String modifier = resource("neoforge", "loot_modifiers", "global_loot_modifiers").getAsJsonArray("entries").get(0).getAsString();
        JsonObject glm = resource("companion_bonds", "loot_modifiers", modifier.substring(modifier.indexOf(':') + 1));
        assertEquals("neoforge:add_table", glm.get("type").getAsString());
        assertTrue(glm.toString().contains("minecraft:chests/simple_dungeon"));
        String table = glm.get("table").getAsString();
        // The table id is resolved the same way, and its JSON must name the Shiny Leaf item.
        JsonObject loot = resource("companion_bonds", "loot_table", table.substring(table.indexOf(':') + 1));
        assertTrue(loot.toString().contains("\"name\":\"" + CompanionItems.SHINY_LEAF.getId() + "\""));
    }

    @Test
    @Order(2)
    void pcFallbackOnlyWhenEnabledAndNoOtherPc() throws Exception {
        // With the default config the command is not registered at all.
        assertTrue(type("/pc").contains("Unknown or incomplete command"));
        CompanionBonds.CONFIG.utility.enablePcCommand = true;
        CommandDispatcher<CommandSourceStack> withNativePc = new CommandDispatcher<>();
        // A dispatcher that already has a pc command returning 7; getting 7 back after the
        // register event proves the mod left it in place.
        withNativePc.register(Commands.literal("pc").executes(ctx -> 7));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(withNativePc));
        assertEquals(7, withNativePc.getRoot().getChild("pc").getCommand().run(null));
        // The server dispatcher has no pc of its own, so the same event adds the fallback, which
        // answers in chat.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(mod.server.getCommands().getDispatcher()));
        assertTrue(type("/pc").contains("[Ash chat] Cobblemon already provides /pc on most versions."));
    }

    @Test
    @Order(3)
    void partnerDataIsAutosavedEvery6000Ticks() throws Exception {
        Path partners = dir.resolve("world/companion_bonds/partners.json");
        type("/contest messages 2");
        // Muting changes data in memory only, so the file either does not exist yet or lacks the
        // muted flag.
        assertFalse(Files.exists(partners) && Files.readString(partners).contains("\"companionMessagesMuted\": true"));
        // 6000 ticks is one autosave interval, after which the flag must be on disk.
        tick(6000);
        assertTrue(Files.readString(partners).contains("\"companionMessagesMuted\": true"));
    }

    @Test
    @Order(4) // last: starts the mod a second time in the same folder, as a server restart does
    void partnerDataAndSongsAreSavedAtStopAndReadAtTheNextStart() {
        assertTrue(type("/contest messages 1").contains("Muted Perfect Partners messages for Pikachu."));
        type("/contest song new Road Home");
        // Stopping saves everything; the new example then reads the same folder, as a restarted
        // server would.
        mod.stop();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PerfectPartnersExample restarted = new PerfectPartnersExample(dir, new PrintStream(printed, true, StandardCharsets.UTF_8));
        assertFalse(printed.toString(StandardCharsets.UTF_8).contains("Contest Journal")); // first-join gift is remembered
        assertTrue(CompanionBonds.SONGS.find("Road Home").isPresent());
        printed.reset();
        // The command toggles, so an Enabled reply proves the mute made before the stop was read
        // back.
        restarted.type("/contest messages 1");
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("Enabled Perfect Partners messages for Pikachu."));
    }

    @Test
    @Order(5) // after the restart: a start that finds the partner file cut short, and the save at its stop
    void unreadablePartnerDataIsKeptAsideNotSavedOver() throws Exception {
        Path folder = dir.resolve("world/companion_bonds");
        Path partners = folder.resolve("partners.json");
        // Keeps only the first 60 characters, so partners.json ends mid-JSON.
        String cut = Files.readString(partners).substring(0, 60);
        Files.writeString(partners, cut);
        new PerfectPartnersExample(dir, new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8)).stop();
        Path kept;
        try (var files = Files.list(folder)) {
            kept = files.filter(f -> f.getFileName().toString().startsWith("partners.json.unreadable-")).findFirst().orElseThrow();
        }
        // The copy set aside must hold exactly the cut text, so the stop did not write over it.
        assertEquals(cut, Files.readString(kept));
    }
}
