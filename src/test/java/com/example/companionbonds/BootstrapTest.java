/*
 * Checks that starting the mod registers the creative tab's four items in order and the two key
 * mappings in order, and writes a default config file.
 */
package com.example.companionbonds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class BootstrapTest extends ModTest {
    @Test
    void startRegistersItemsKeysAndWritesTheDefaultConfig() throws Exception {
        List<String> tab = mod.toolsTab.entries.stream().map(s -> s.getHoverName().getString()).toList();
        assertEquals(List.of("Friendship Bracelet", "Contest Journal", "Shiny Leaf", "Shiny Crown"), tab);
        assertEquals(List.of("key.companion_bonds.open_contest_tracker", "key.companion_bonds.pet_interaction"),
                mod.keyMappings.mappings.stream().map(KeyMapping::getName).toList());
        // The config file must exist and contain a "friendship" key; only that substring is
        // checked.
        assertTrue(Files.readString(dir.resolve("config/perfect_partners.json")).contains("\"friendship\""));
    }
}
