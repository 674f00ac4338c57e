/*
 * Drives the mod's client screens with the inputs a player would use (key presses, clicks, the
 * mouse wheel) and checks both the text each screen draws and what reaches the server. A screen is
 * opened by typing its command through the inherited type helper. The key and click helpers then
 * push one input into whichever screen is open and advance one tick, returning the log text of
 * that tick, so any payload the screen sends is already handled when the test checks the
 * server-side state. The expected texts assume the operator's party is Pikachu, Charmander and
 * Squirtle, with Pikachu at 120 friendship.
 */
package com.example.companionbonds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.example.companionbonds.client.PettingClientState;
import com.example.companionbonds.contest.ContestSong;
import com.example.companionbonds.data.PokemonBondState;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.FormattedCharSequence;
import org.junit.jupiter.api.Test;

/** J19 config menu sections, J53 Contest tracker (and its K key), J54 minigame, J57 Trainer Card, J58 certificate, J59 journal guide: the screens as a player uses them. */
class ClientScreensTest extends ModTest {
    /**
     * Returns null once no screen is open, which is how the tests check that Escape closed a
     * screen.
     */
    private static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /** Every text the open screen draws in one frame, in order. */
    private static List<String> drawn() {
        List<String> texts = new ArrayList<>();
        // Renders one frame with the mouse at 0,0 into a GuiGraphics whose two drawString
        // overloads record the text instead of painting it, so both plain strings and
        // FormattedCharSequence labels are captured in draw order.
        screen().render(new GuiGraphics() {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
                texts.add(text);
                return x;
            }

            @Override
            public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
                texts.add(text.getString());
                return x;
            }
        }, 0, 0, 0.0F);
        return texts;
    }

    /**
     * Sends a GLFW key code with scancode 0 and no modifiers, for example 262 is the right arrow,
     * 263 the left arrow, 256 Escape and 32 Space.
     */
    private static String key(int keyCode) {
        screen().keyPressed(keyCode, 0, 0);
        return tick(1);
    }

    /** A left click at GUI-scaled window coordinates (the stand-in window is 427 x 240). */
    private static String click(double x, double y) {
        // Button 0 is the left mouse button.
        screen().mouseClicked(x, y, 0);
        return tick(1);
    }

    /**
     * Slots are 1-based as in the commands, so slot 1 reads party index 0, and the record is
     * looked up by that Pokémon's UUID.
     */
    private static PokemonBondState bond(int slot) {
        return CompanionBonds.DATA.pokemon(Cobblemon.INSTANCE.getStorage().getParty(mod.operator).get(slot - 1).getUuid());
    }

    @Test
    void trackerKeyOpensTheContestTracker() {
        // Presses the K key binding itself, so the tracker must open from the key mapping with no
        // screen and no command involved.
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_K));
        assertTrue(tick(1).contains("[client screen] ContestStatsScreen"));
    }

    @Test
    void contestTrackerShowsThePartnerAndItsControlsReachTheServer() {
        assertTrue(type("/contest").contains("[client screen] ContestStatsScreen"));
        List<String> shown = drawn();
        // The friendship percentage is 120 of 255, which is about 47.06, shown as 47%.
        assertTrue(shown.containsAll(List.of("Pikachu — Ash's Partner", "Charmander", "Squirtle", "Friendship: 120/255 (47%)",
                "Aura: None", "Messages: On", "Pet: On")), shown.toString());
        // A label ending in an ellipsis means the screen shortened it to fit, so every expected
        // text must be shown whole.
        assertFalse(shown.stream().anyMatch(s -> s.endsWith("…")), "a label is cut short: " + shown);
        // → cycles the aura (none → auto, the only other one unlocked at zero stats).
        assertTrue(key(262).contains("[Ash action bar] Auto Aura selected for Pikachu."));
        // The aura change must already be stored on the server by the time the key helper's tick
        // returns.
        assertEquals("auto", bond(1).selectedContestEffect);
        key(269); // End scrolls to Aura & Preferences
        // Positions of the messages and petting toggles in the preferences area after End has
        // scrolled there.
        assertTrue(click(170, 205).contains("[Ash action bar] Pikachu's messages are muted."));
        assertTrue(bond(1).companionMessagesMuted);
        assertTrue(click(290, 205).contains("[Ash action bar] Petting is off for you."));
        assertTrue(CompanionBonds.DATA.player(mod.operator.getUUID()).pettingDisabled);
        // Turning petting off must also update the client-side petting flag, not only the player's
        // stored preference.
        assertFalse(PettingClientState.isEnabled());
        assertEquals("", click(30, 172)); // row 4 is empty: nothing runs
        // Clicking the second party row asks the server for slot 2, and the server answers with a
        // new tracker payload that reopens the screen.
        String row2 = click(30, 100);
        assertTrue(row2.contains("OpenContestScreenPayload[slot=2, pokemonName=Charmander") && row2.contains("[client screen] ContestStatsScreen"));
        // The reopened tracker still shows petting off, because it is built from the stored
        // preference.
        assertTrue(drawn().contains("Pet: Off"));
        key(256);
        assertNull(screen());
    }

    @Test
    void configMenuSectionListScrollsAwayFromTheSelectedSection() {
        assertTrue(type("/companionbonds config").contains("[client screen] ConfigMenuScreen"));
        // Three wheel notches downward with the pointer at x 30, which is over the section list
        // rather than the settings list.
        for (int i = 0; i < 3; i++) screen().mouseScrolled(30, 100, 0, -1); // the wheel over the section list
        List<String> scrolled = drawn();
        // After scrolling, a lower section is visible and the first one, Friendship, has scrolled
        // out of view.
        assertTrue(scrolled.contains("Shiny Leaves") && !scrolled.contains("Friendship"), scrolled.toString());
        key(256);
    }

    @Test
    void minigameArrowKeysHitAndMissNotes() throws Exception {
        // A one-song setup so that the test knows when the first note arrives.
        CompanionBonds.SONGS.saveSong(new ContestSong("One Note", 500, true, "flute", "0,0,1,0,1"));
        assertTrue(type("/contest minigame 1 One Note").contains("[client screen] ContestMinigameScreen"));
        // Clears earlier sounds so the check after the left-arrow press sees only what the hit
        // played.
        Minecraft.getInstance().level.sounds.clear();
        // The hit window opens 1600 − 170 = 1430 ms after the screen opens, so waking at 1450 ms
        // and pressing at once lands inside it.
        Thread.sleep(1450); // the first note reaches the line 1.6 s after the screen opens; hits count within 170 ms
        key(263); // ← : the note is in the lowest row
        assertFalse(Minecraft.getInstance().level.sounds.isEmpty());
        key(262); // → : no note near
        List<String> shown = drawn();
        // One hit followed by one miss leaves the best combo at 1 and the current combo at 0.
        assertTrue(shown.containsAll(List.of("Pikachu", "Combo: 0   Best: 1   Hits: 1   Misses: 1")), shown.toString());
        // Index 1 is the second string drawn, so this also checks that the song line is drawn
        // right after the Pokémon's name.
        assertTrue(shown.get(1).startsWith("Song: One Note • Tempo: 120 BPM • Instrument: Flute • Sound [M]: on"));
        key(77); // M mutes
        // M toggles the sound, and the same status line now ends in muted.
        assertTrue(drawn().get(1).endsWith("Sound [M]: muted"));
        key(256);
        assertNull(screen());
    }

    @Test
    void trainerCardFlipsAndItsArrowsOpenAnotherPartner() {
        assertTrue(type("/trainercard").contains("[client screen] TrainerCardScreen"));
        // The front of the card carries a BACK label, and the back carries FRONT.
        assertTrue(drawn().containsAll(List.of("Ash", "Pikachu", "Friendship 47%", "BACK")));
        // F turns the card to its back, and B turns it to the front again.
        key(70); // F
        List<String> back = drawn();
        assertTrue(back.containsAll(List.of("Ash's TRAINER CARD", "LEAF STATUS", "FRONT")), back.toString());
        key(66); // B
        assertTrue(drawn().contains("BACK"));
        String prev = click(93 + 10, 40 + 140); // `<` wraps round to the last partner
        assertTrue(prev.contains("OpenTrainerCardScreenPayload[slot=3") && prev.contains("[client screen] TrainerCardScreen"), prev);
        assertTrue(key(262).contains("OpenTrainerCardScreenPayload[slot=1")); // → wraps back
    }

    @Test
    void certificateArrowsOpenTheNextPartnersCertificate() {
        assertTrue(type("/leafcertificate").contains("[client screen] ShinyLeafCertificateScreen"));
        assertTrue(drawn().containsAll(List.of("Ash and Pikachu", "Friendship 47%", "Shiny Leaves 0/5")));
        // Clicking the right-hand arrow on the certificate asks for the next party slot, which is
        // Charmander.
        assertTrue(click(85 + 45, 24 + 170).contains("[client screen] ShinyLeafCertificateScreen"));
        assertTrue(drawn().contains("Ash and Charmander"));
        key(263);
        assertTrue(drawn().contains("Ash and Pikachu"));
    }

    @Test
    void journalGuidePagesThroughAndStopsAtBothEnds() {
        assertTrue(type("/companionbonds guide").contains("[client screen] JournalGuideScreen"));
        // Reads the page count from the drawn Page 1/N label, so the test does not depend on how
        // long the guide is.
        Matcher first = Pattern.compile("Page 1/(\\d+)").matcher(String.join("\n", drawn()));
        assertTrue(first.find());
        int pages = Integer.parseInt(first.group(1));
        // At least three pages are needed for the paging steps below.
        assertTrue(pages > 2);
        key(263); // ← on the first page stays there
        assertTrue(drawn().contains("Page 1/" + pages));
        // The right arrow goes from page 1 to 2, then Page Down goes to 3.
        key(262);
        key(267); // PgDn
        assertTrue(drawn().contains("Page 3/" + pages));
        // Clicks the left arrow button at the bottom of the page, going from page 3 back to 2.
        click(73 + 10, 15 + 190); // `<`
        assertTrue(drawn().contains("Page 2/" + pages));
        // Starting from page 2, pressing Space as many times as there are pages tries to pass the
        // end, so the counter must stop at the last page.
        for (int i = 0; i < pages; i++) key(32); // Space
        assertTrue(drawn().contains("Page " + pages + "/" + pages));
        key(256);
        assertNull(screen());
    }
}
