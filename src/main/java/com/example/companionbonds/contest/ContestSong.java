/*
 * Holds one Contest song and the rules for its fields: each argument of the public constructor
 * passes through a cleaner, so a newly built song has a bounded name and tempo, a listed
 * instrument and a re-serialized note list. parse turns the note string into SongNote records,
 * dropping or clamping bad entries, and sanitizeNotes writes them back in one form under a length
 * cap. The static helpers convert between steps per minute and milliseconds per step; between
 * pitch indices, rows, octaves, MIDI numbers and sound pitch; and between instrument ids, display
 * names and note-block sound ids. The creator fields are set separately, after construction.
 */
package com.example.companionbonds.contest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * A Contest minigame song. Notes are "beat,row,octave,pitch,hold" entries joined by ';':
 * beat is a 1/16 step (0..31999), row one of 12 note names (0 = C, lowest), octave 0..3,
 * pitch the index octave * 12 + row (0..47) and hold the length in steps.
 * "BPM" here counts steps per minute.
 */
public class ContestSong {
    /**
     * Upper bound, in characters, on the note string sanitizeNotes produces; entries that would
     * push past it are dropped from the end.
     */
    private static final int MAX_NOTES_LENGTH = 131072;
    /**
     * parse drops a note whose beat is this or later rather than clamping it.
     */
    private static final int MAX_BEATS = 32000;
    private static final int ROWS = 12;
    private static final int OCTAVES = 4;
    /**
     * clampHoldBeats turns any longer hold into this and anything below 1 into 1.
     */
    public static final int MAX_HOLD_BEATS = 64;
    /**
     * Tempo bounds in steps per minute; as milliseconds per step they become 2000 (at 30) and 63
     * (at 960, since 60000 / 960 = 62.5 rounds up).
     */
    private static final int MIN_BPM = 30;
    private static final int MAX_BPM = 960;
    private static final int MAX_NAME_LENGTH = 48;
    // Pitch index 0 is C3; note-block pitch 1.0 is F#4 (MIDI 66).
    private static final int MIDI_OF_PITCH_ZERO = 48;
    private static final String[] ROW_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    private static final String[] ARROWS = {"←", "↓", "↑", "→"};
    /**
     * Fixed order that nextInstrument cycles through; INSTRUMENT_NAMES must keep the same order
     * and length, because display names are looked up by the same index.
     */
    private static final List<String> INSTRUMENTS = List.of("harp", "basedrum", "snare", "hat", "bass", "flute", "bell", "guitar",
            "chime", "xylophone", "iron_xylophone", "cow_bell", "didgeridoo", "bit", "banjo", "pling");
    private static final String[] INSTRUMENT_NAMES = {"Harp", "Bass Drum", "Snare Drum", "Hi-Hat", "Bass", "Flute", "Bell", "Guitar",
            "Chime", "Xylophone", "Iron Xylophone", "Cow Bell", "Didgeridoo", "Bit", "Banjo", "Pling"};

    public String name;
    /**
     * Tempo as milliseconds per step; the constructor passes it through clampBeatMs.
     */
    public int beatMs;
    public boolean soundEnabled;
    public String instrument;
    public String notes;
    /**
     * Stored as UUID text and compared ignoring case by isCreatedBy; a null value matches no
     * player.
     */
    public String creatorUuid;
    public String creatorName;

    private ContestSong() {} // for Gson; ContestSongStore re-cleans loaded songs

    /**
     * Each argument goes through its cleaner: for example, a blank name becomes "Untitled Song",
     * an unknown instrument becomes harp and a tempo of 10 ms becomes 63; the creator stays null
     * until setCreator.
     */
    public ContestSong(String name, int beatMs, boolean soundEnabled, String instrument, String notes) {
        this.name = cleanName(name);
        this.beatMs = clampBeatMs(beatMs);
        this.soundEnabled = soundEnabled;
        this.instrument = sanitizeInstrument(instrument);
        this.notes = sanitizeNotes(notes);
    }

    /**
     * lane holds the note's row (0..11), which arrowLaneForRow groups into the four arrow lanes.
     */
    public record SongNote(int beat, int lane, int octave, int pitchIndex, int holdBeats) {}

    public void setCreator(String creatorUuid, String creatorName) {
        this.creatorUuid = creatorUuid;
        this.creatorName = creatorName;
    }

    public boolean isCreatedBy(UUID uuid) {
        // String.equalsIgnoreCase returns false for a null argument, so a song without a creator
        // matches nobody.
        return uuid.toString().equalsIgnoreCase(creatorUuid);
    }

    public String creatorLabel() {
        return creatorName == null || creatorName.isBlank() ? "the server" : creatorName;
    }

    public static String cleanName(String raw) {
        // Strips control characters and the section sign used for formatting codes, trims, then
        // collapses each inner run of whitespace to a single space.
        String clean = raw == null ? "" : raw.replaceAll("[\\p{Cntrl}§]", "").trim().replaceAll("\\s+", " ");
        // The text is trimmed again after the cut, because cutting at 48 characters can leave a
        // trailing space.
        if (clean.length() > MAX_NAME_LENGTH) clean = clean.substring(0, MAX_NAME_LENGTH).trim();
        return clean.isEmpty() ? "Untitled Song" : clean;
    }

    /**
     * Splits on ';' and then on ','. An entry is skipped if it lacks exactly five fields, has a
     * non-integer field, or has a beat outside 0..31999 or a row outside 0..11; octave and hold
     * are clamped instead. For example, "4,2,7,0,0" gives beat 4, row 2, octave 3, pitch 3 * 12 +
     * 2 = 38 and hold 1.
     */
    public static List<SongNote> parse(String notes) {
        List<SongNote> out = new ArrayList<>();
        if (notes == null || notes.isBlank()) return out;
        for (String entry : notes.split(";")) {
            String[] parts = entry.trim().split(",");
            if (parts.length != 5) continue;
            try {
                int beat = Integer.parseInt(parts[0].trim());
                int row = Integer.parseInt(parts[1].trim());
                if (beat < 0 || beat >= MAX_BEATS || row < 0 || row >= ROWS) continue;
                int octave = normalizeOctave(Integer.parseInt(parts[2].trim()));
                int pitch = Integer.parseInt(parts[3].trim());
                int hold = clampHoldBeats(Integer.parseInt(parts[4].trim()));
                // A pitch of 0 or below is replaced by the one derived from row and octave; a
                // positive pitch is only clamped to 0..47, so it can name a different row than the
                // entry's row field.
                out.add(new SongNote(beat, row, octave, pitch > 0 ? clampPitch(pitch) : pitchForRowOctave(row, octave), hold));
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    /** Re-writes the valid notes, dropping the tail that would not fit in one packet. */
    public static String sanitizeNotes(String notes) {
        StringBuilder out = new StringBuilder();
        for (SongNote note : parse(notes)) {
            // Written back in parse's field order with the cleaned values, so sanitizing an
            // already sanitized string gives the same string.
            String entry = note.beat() + "," + note.lane() + "," + note.octave() + "," + note.pitchIndex() + "," + note.holdBeats();
            // The +1 reserves room for a ';' even before the first entry. The loop stops at the
            // first entry that does not fit, so later notes are dropped even if shorter ones would
            // still fit.
            if (out.length() + entry.length() + 1 > MAX_NOTES_LENGTH) break;
            if (out.length() > 0) out.append(';');
            out.append(entry);
        }
        return out.toString();
    }

    public static int clampBpm(int bpm) {
        return Math.max(MIN_BPM, Math.min(MAX_BPM, bpm));
    }

    public static int beatMsFromBpm(int bpm) {
        // The tempo is bounded first, so 120 gives 60000 / 120 = 500 ms, and 5000 gives the 960
        // limit's 63 ms.
        return Math.round(60000.0F / clampBpm(bpm));
    }

    public static int bpmFromBeatMs(int beatMs) {
        // Math.max(1, …) keeps a zero or negative input from dividing by zero. The round trip is
        // not exact: 63 ms gives 952, not 960.
        return clampBpm(Math.round(60000.0F / Math.max(1, beatMs)));
    }

    public static int clampBeatMs(int beatMs) {
        // The bounds come from beatMsFromBpm, so the fastest tempo sets the lower bound (63 ms)
        // and the slowest sets the upper bound (2000 ms).
        return Math.max(beatMsFromBpm(MAX_BPM), Math.min(beatMsFromBpm(MIN_BPM), beatMs));
    }

    public static String tempoLabelFromBeatMs(int beatMs) {
        return bpmFromBeatMs(clampBeatMs(beatMs)) + " BPM";
    }

    public static int clampHoldBeats(int holdBeats) {
        return Math.max(1, Math.min(MAX_HOLD_BEATS, holdBeats));
    }

    public static int normalizeOctave(int octave) {
        return Math.max(0, Math.min(OCTAVES - 1, octave));
    }

    public static int clampPitch(int pitchIndex) {
        return Math.max(0, Math.min(ROWS * OCTAVES - 1, pitchIndex));
    }

    private static int clampRow(int row) {
        return Math.max(0, Math.min(ROWS - 1, row));
    }

    public static int pitchForRowOctave(int row, int octave) {
        // Index = octave * 12 + row after clamping both; for example, row 9 in octave 2 gives 33.
        return normalizeOctave(octave) * ROWS + clampRow(row);
    }

    public static int defaultPitchForLane(int row, int octave) {
        return pitchForRowOctave(row, octave);
    }

    /**
     * For example, pitch 33 gives row 9 and octave 2; out-of-range indices are clamped first, so
     * 60 counts as 47.
     */
    public static int rowFromPitch(int pitchIndex) {
        return clampPitch(pitchIndex) % ROWS;
    }

    public static int octaveFromPitch(int pitchIndex) {
        return clampPitch(pitchIndex) / ROWS;
    }

    /** Keeps the note name and moves notes outside the four octaves into the nearest one. */
    public static int midiToNoteBlockPitch(int midiNote) {
        // Shifts so that MIDI 48 is index 0. MIDI 60 gives 12; MIDI 40 gives -8, which lands on
        // floorMod(-8, 12) = 4 in the lowest octave; MIDI 100 gives 52, which goes to 36 + 4 = 40
        // in the top octave.
        int pitch = midiNote - MIDI_OF_PITCH_ZERO;
        if (pitch < 0) return Math.floorMod(pitch, ROWS);
        if (pitch >= ROWS * OCTAVES) return ROWS * (OCTAVES - 1) + Math.floorMod(pitch, ROWS);
        return pitch;
    }

    /** Sound pitch; Minecraft only plays 0.5..2.0, so notes beyond that sound an octave nearer. */
    public static float pitchForIndex(int pitchIndex) {
        // The exponent is the distance in semitones from MIDI 66. Index 18 gives 1.0; index 0
        // gives 2^-1.5 ≈ 0.354, doubled to ≈ 0.707; index 47 gives ≈ 5.33, halved twice to ≈ 1.33.
        double pitch = Math.pow(2.0, (clampPitch(pitchIndex) + MIDI_OF_PITCH_ZERO - 66) / 12.0);
        while (pitch < 0.5) pitch *= 2.0;
        while (pitch > 2.0) pitch /= 2.0;
        return (float) pitch;
    }

    public static String rowName(int row) {
        return ROW_NAMES[clampRow(row)];
    }

    public static String noteName(int pitchIndex) {
        // Octaves print one-based, so pitch 16 (row 4, octave 1) reads as E2.
        return rowName(rowFromPitch(pitchIndex)) + (octaveFromPitch(pitchIndex) + 1);
    }

    public static String octaveName(int octave) {
        return "Octave " + (normalizeOctave(octave) + 1);
    }

    /** Rows 0-2 are ←, 3-5 ↓, 6-8 ↑ and 9-11 →. */
    public static int arrowLaneForRow(int row) {
        return clampRow(row) / 3;
    }

    public static String arrowSymbolForRow(int row) {
        return ARROWS[arrowLaneForRow(row)];
    }

    public static String sanitizeInstrument(String instrument) {
        // The match ignores case after trimming; null or any unlisted id falls back to harp, the
        // first entry.
        String clean = instrument == null ? "" : instrument.trim().toLowerCase(Locale.ROOT);
        return INSTRUMENTS.contains(clean) ? clean : INSTRUMENTS.get(0);
    }

    public static String nextInstrument(String current, int direction) {
        int index = INSTRUMENTS.indexOf(sanitizeInstrument(current));
        // Any negative direction steps back, and anything else, zero included, steps forward.
        // floorMod wraps, so forward from pling gives harp and back from harp gives pling.
        return INSTRUMENTS.get(Math.floorMod(index + (direction < 0 ? -1 : 1), INSTRUMENTS.size()));
    }

    public static String instrumentDisplayName(String instrument) {
        // sanitizeInstrument always returns a listed id, so the index is never -1.
        return INSTRUMENT_NAMES[INSTRUMENTS.indexOf(sanitizeInstrument(instrument))];
    }

    public static ResourceLocation instrumentSoundId(String instrument) {
        // For example, "Flute" gives minecraft:block.note_block.flute.
        return ResourceLocation.fromNamespaceAndPath("minecraft", "block.note_block." + sanitizeInstrument(instrument));
    }
}
