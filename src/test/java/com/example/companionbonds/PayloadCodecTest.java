/*
 * Checks the payloads that carry long strings: their stream codecs at and over the length limits,
 * and the song the client sends. Round trips must return an equal payload and read every byte
 * written. The song test goes through the server handler and checks that a cleaned song is cut to
 * fit, then opens in the editor and the minigame.
 */
package com.example.companionbonds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.companionbonds.network.OpenConfigScreenPayload;
import com.example.companionbonds.network.OpenContestSongEditorPayload;
import com.example.companionbonds.network.OpenJournalGuidePayload;
import com.example.companionbonds.network.SaveContestSongPayload;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The payloads that carry long strings: their codecs at and over the limit, and the longest song on its way round. */
class PayloadCodecTest extends ModTest {
    /**
     * Limits in characters: 131072 song notes, 262144 for config text and 131072 for the guide.
     */
    private static final int SONG_NOTES = 131072;
    private static final int CONFIG = 256 * 1024;
    private static final int GUIDE = 128 * 1024;

    @Test
    void longestStringsRoundTripWhole() {
        // Strings exactly at each limit encode and decode whole.
        roundTrip(SaveContestSongPayload.CODEC, new SaveContestSongPayload("Long", 125, true, "bell", "n".repeat(SONG_NOTES)));
        roundTrip(OpenContestSongEditorPayload.CODEC, new OpenContestSongEditorPayload("Long", 125, false, "bell", "n".repeat(SONG_NOTES)));
        roundTrip(OpenConfigScreenPayload.CODEC, new OpenConfigScreenPayload("c".repeat(CONFIG), true));
        roundTrip(OpenJournalGuidePayload.CODEC, new OpenJournalGuidePayload("g".repeat(GUIDE)));
    }

    @Test
    void stringsOverTheLimitFailToEncode() {
        // One buffer is enough, since each encode throws before the next one runs.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        assertThrows(IllegalArgumentException.class, () -> SaveContestSongPayload.CODEC.encode(buf, new SaveContestSongPayload("Long", 125, true, "bell", "n".repeat(SONG_NOTES + 1))));
        assertThrows(IllegalArgumentException.class, () -> OpenConfigScreenPayload.CODEC.encode(buf, new OpenConfigScreenPayload("c".repeat(CONFIG + 1), true)));
        assertThrows(IllegalArgumentException.class, () -> OpenJournalGuidePayload.CODEC.encode(buf, new OpenJournalGuidePayload("g".repeat(GUIDE + 1))));
    }

    @Test
    void longestSongSentByTheClientIsCutToFitAndOpensInEditorAndMinigame() {
        // Each note gains a character when cleaned (pitch 0 becomes 47), so the cleaned song would outgrow one packet.
        String notes = IntStream.range(10000, 20000).mapToObj(beat -> beat + ",11,3,0,1").collect(Collectors.joining(";")).substring(0, SONG_NOTES);
        // The notes are ten thousand 15-character notes joined by ";" (149999 characters), cut to
        // exactly the limit, so the last note is partial.
        PacketDistributor.sendToServer(new SaveContestSongPayload("Big", 125, true, "harp", notes));
        assertTrue(tick(1).contains("[Ash chat] Saved Contest song: Big"));
        String stored = CompanionBonds.SONGS.find("Big").orElseThrow().notes;
        // A cleaned note with its separator is 16 characters, so dropping up to a whole note still
        // leaves the length within 20 of the limit.
        assertTrue(stored.length() <= SONG_NOTES && stored.length() > SONG_NOTES - 20, "length " + stored.length());
        assertTrue(stored.startsWith("10000,11,3,47,1;10001,11,3,47,1;"));
        // Opening the stored song in both screens shows the cut song fits the payload that carries
        // it back to the client.
        assertTrue(type("/contest song edit Big").contains("[client screen] ContestSongEditorScreen"));
        assertTrue(type("/contest minigame 1 Big").contains("[client screen] ContestMinigameScreen"));
    }

    private static <T> void roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        assertEquals(payload, codec.decode(buf));
        // No bytes left over means decode read exactly what encode wrote.
        assertEquals(0, buf.readableBytes());
    }
}
