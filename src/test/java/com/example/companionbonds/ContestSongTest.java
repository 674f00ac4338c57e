package com.example.companionbonds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.companionbonds.contest.ContestSong;
import com.example.companionbonds.contest.ContestSongStore;
import com.example.companionbonds.network.ContestMinigameResultPayload;
import com.example.companionbonds.network.OpenContestMinigamePayload;
import com.example.companionbonds.network.SaveContestSongPayload;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J12 solo minigame, J13 challenges and results, J14 song library, J55 song editor, and the song rules they rest on. */
class ContestSongTest extends ModTest {
    @BeforeEach
    void freshLibrary() {
        CompanionBonds.SONGS = new ContestSongStore();
    }

    @Test
    void soloMinigameSendsTheChosenSongAndOpensTheScreen() {
        CompanionBonds.SONGS.saveSong(new ContestSong("Solo Tune", 250, false, "flute", "0,0,1,12,1;4,3,1,15,2"));
        PacketDistributor.CLIENT_RECEIVED.clear();
        mod.server.getCommands().performPrefixedCommand(mod.operator.createCommandSourceStack(), "/contest minigame 2 Solo Tune");
        OpenContestMinigamePayload p = (OpenContestMinigamePayload) PacketDistributor.CLIENT_RECEIVED.get(0);
        assertEquals(List.of(2, "Charmander", "Solo Tune", 250, "flute", "0,0,1,12,1;4,3,1,15,2"),
                List.of(p.slot(), p.pokemonName(), p.songName(), p.beatMs(), p.instrument(), p.notes()));
        assertTrue(p.matchId().startsWith("solo:") && !p.multiplayer() && p.opponentName().endsWith("(NPC)"));
        assertTrue(tick(1).contains("[client screen] ContestMinigameScreen"));
    }

    @Test
    void acceptedChallengeOpensTheMatchAndBothResultsNameTheWinner() {
        assertTrue(type("/contest challenge Misty 2").contains("[Misty chat] Ash challenged you to a Contest using song: Contest Warm-Up [Accept] [Decline]"));
        String accepted = type("@Misty /contest accept");
        assertTrue(accepted.contains("[Ash chat] Contest accepted. The song is Contest Warm-Up.") && accepted.contains("[Misty chat] Contest accepted."));
        assertTrue(accepted.contains("multiplayer=true, playerOne=true, pokemonName=Charmander") && accepted.contains("opponentName=Psyduck"));
        assertTrue(accepted.contains("[client screen] ContestMinigameScreen"));
        Matcher id = Pattern.compile("matchId=(multi:[0-9a-f-]+)").matcher(accepted);
        assertTrue(id.find());
        // Reported scores are clamped, and only a player's first report counts.
        assertEquals("", sendAs(mod.operator, new ContestMinigameResultPayload(id.group(1), 5_000_000, 40, 2, 99)));
        assertEquals("", sendAs(mod.operator, new ContestMinigameResultPayload(id.group(1), 0, 0, 0, 0)));
        String end = sendAs(mod.player, new ContestMinigameResultPayload(id.group(1), 1200, 30, 12, 9));
        String line = "Ash wins the Contest!  Ash 1000000 - 1200 Misty  Song: Contest Warm-Up";
        assertTrue(end.contains("[Ash chat] " + line) && end.contains("[Misty chat] " + line), end);
        assertEquals("", sendAs(mod.player, new ContestMinigameResultPayload(id.group(1), 1200, 30, 12, 9)));
    }

    @Test
    void challengeRefusalsAndDecline() {
        assertTrue(type("/contest minigame 5").contains("[Ash chat] No Pokémon in party slot 5."));
        assertTrue(type("/contest challenge Misty 5").contains("[Ash chat] No Pokémon in party slot 5."));
        assertTrue(type("/contest challenge Ash").contains("[Ash chat] You cannot challenge yourself."));
        assertTrue(type("@Misty /contest accept").contains("[Misty chat] You have no pending Contest challenge."));
        assertTrue(type("@Misty /contest decline").contains("[Misty chat] You have no pending Contest challenge."));
        type("/contest challenge Misty");
        String declined = type("@Misty /contest decline");
        assertTrue(declined.contains("[Ash chat] Misty declined the Contest challenge.") && declined.contains("[Misty chat] Contest challenge declined."));
        assertTrue(type("@Misty /contest accept").contains("You have no pending Contest challenge."));
    }

    @Test
    void songCommandsListCreateEditAndDeleteForTheCreatorOnly() throws Exception {
        String created = type("/contest song new Ash Tune");
        assertTrue(created.contains("OpenContestSongEditorPayload[songName=Ash Tune, beatMs=500, soundEnabled=true, instrument=harp, notes=]"));
        assertTrue(created.contains("[client screen] ContestSongEditorScreen"));
        assertTrue(Files.readString(dir.resolve("world/companion_bonds/contest_songs.json")).contains("\"name\": \"Ash Tune\""));
        assertTrue(type("@Misty /contest song list").contains("[Misty chat] - Ash Tune"));
        assertTrue(type("@Misty /contest song new ash tune").contains("A Contest song named 'Ash Tune' already belongs to Ash."));
        assertTrue(type("@Misty /contest song edit Ash Tune").contains("Only Ash or an admin can edit that Contest song."));
        assertTrue(type("@Misty /contest song delete Ash Tune").contains("Only Ash or an admin can delete that Contest song."));
        assertTrue(type("/contest song edit Nothing").contains("No Contest song named 'Nothing' was found."));
        assertTrue(type("/contest song delete Ash Tune").contains("[Ash chat] Deleted Contest song: Ash Tune"));
        assertFalse(type("/contest song list").contains("Ash Tune"));
        assertTrue(type("/contest song delete Contest Warm-Up").contains("Could not delete that song. At least one song must remain."));
    }

    @Test
    void editorSaveStoresTheSongAndAnotherPlayerCannotOverwriteIt() throws Exception {
        type("/contest song new Sheet");
        Screen editor = Minecraft.getInstance().screen;
        editor.mouseClicked(87, 61, 0); // first cell of the grid
        editor.mouseReleased(87, 61, 0);
        editor.keyPressed(61, 0, 0); // '=': tempo +5 BPM
        Thread.sleep(1100);
        editor.keyPressed(83, 0, 0); // 'S': save
        assertTrue(tick(1).contains("[Ash chat] Saved Contest song: Sheet"));
        ContestSong sheet = CompanionBonds.SONGS.find("Sheet").orElseThrow();
        assertEquals(List.of("0,0,1,12,1", ContestSong.beatMsFromBpm(125), "Ash"), List.of(sheet.notes, sheet.beatMs, sheet.creatorName));
        assertTrue(Files.readString(dir.resolve("world/companion_bonds/contest_songs.json")).contains("\"notes\": \"0,0,1,12,1\""));
        assertTrue(save(mod.player, new SaveContestSongPayload("Sheet", 500, true, "harp", ""))
                .contains("[Misty chat] Only Ash or an admin can save changes to that Contest song."));
        assertEquals("0,0,1,12,1", CompanionBonds.SONGS.find("Sheet").orElseThrow().notes);
    }

    @Test
    void nonAdminsMeetThePerPlayerAndLibraryLimits() throws Exception {
        for (int i = 1; i < 24; i++) CompanionBonds.SONGS.saveSong(song("Misty " + i, mod.player));
        assertTrue(save(mod.player, new SaveContestSongPayload("Misty 24", 500, true, "harp", "")).contains("Saved Contest song: Misty 24"));
        assertTrue(type("@Misty /contest song new Misty 25").contains("You have reached the per-player Contest song limit."));
        assertTrue(save(mod.player, new SaveContestSongPayload("Misty 25", 500, true, "harp", "")).contains("per-player Contest song limit"));
        CompanionBonds.SONGS = new ContestSongStore();
        for (int i = 1; i < 128; i++) CompanionBonds.SONGS.saveSong(song("Filler " + i, null));
        type("@Misty /contest song new Last Song");
        assertEquals(128, CompanionBonds.SONGS.songCount());
        assertTrue(type("@Misty /contest song new One More").contains("This server's Contest song library is full."));
        assertTrue(save(mod.player, new SaveContestSongPayload("One More", 500, true, "harp", "")).contains("library is full"));
        assertTrue(type("/contest song new Admin Song").contains("[client screen] ContestSongEditorScreen"));
    }

    @Test
    void savedSongsAreCleanedOfMalformedNotesNamesAndValues() throws Exception {
        String notes = "0,0,1,12,1;junk;5,12,0,0,1;-1,0,0,0,1; 7 ,2,9,99,500;8,1,0,0,0;x,1,1,1,1;3,3,3;32000,0,0,0,1";
        assertTrue(save(mod.operator, new SaveContestSongPayload("  Messy\u0000  Song ", 99_999, false, "KAZOO", notes)).contains("Saved Contest song: Messy Song"));
        ContestSong song = CompanionBonds.SONGS.find("Messy Song").orElseThrow();
        assertEquals(List.of("0,0,1,12,1;7,2,3,47,64;8,1,0,1,1", 2000, "harp"), List.of(song.notes, song.beatMs, song.instrument));
    }

    @Test
    void songSavesAreRateLimitedPerPlayerAndServerWide() throws Exception {
        assertTrue(save(mod.operator, new SaveContestSongPayload("Quick", 500, true, "harp", "")).contains("Saved Contest song: Quick"));
        assertTrue(sendAs(mod.player, new SaveContestSongPayload("Quick Too", 500, true, "harp", "")).contains("The Contest song library is busy"));
        assertTrue(sendAs(mod.operator, new SaveContestSongPayload("Quick", 500, true, "harp", "")).contains("Please wait a moment before saving"));
        assertTrue(CompanionBonds.SONGS.find("Quick Too").isEmpty());
    }

    private static ContestSong song(String name, ServerPlayer creator) {
        ContestSong song = new ContestSong(name, 500, true, "harp", "");
        if (creator != null) song.setCreator(creator.getUUID().toString(), creator.getGameProfile().getName());
        return song;
    }

    /** Sends the payload from that player's client: the stand-in's one client connects as them for it, then as Ash again. */
    private static String sendAs(ServerPlayer who, CustomPacketPayload payload) {
        Minecraft.getInstance().connectAs(who);
        try {
            PacketDistributor.sendToServer(payload);
        } finally {
            Minecraft.getInstance().connectAs(mod.operator);
        }
        return tick(1);
    }

    /** As sendAs, after waiting out the one-save-a-second limit. */
    private static String save(ServerPlayer who, SaveContestSongPayload payload) throws InterruptedException {
        Thread.sleep(1100);
        return sendAs(who, payload);
    }
}
