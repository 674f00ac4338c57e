/*
 * Edits a contest song on a grid of 12 pitch rows by up to 32000 steps, showing 64 steps at a
 * time, and can import notes from MIDI files in a local folder. Three parallel arrays indexed by
 * beat and then row hold each cell's octave marker, pitch index and hold length. Editing code
 * writes them through setNoteWithPitch or clears all three together, and encodeNotes turns them
 * into the text sent in the save payload. render drives both drawing and the timed preview, which
 * derives the playing beat from elapsed wall-clock time. MIDI import runs in a fixed order:
 * refresh the folder list, load a file into midiNotes using a tempo map, choose lead tracks, then
 * map them onto the grid, which replaces every note.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.contest.ContestSong;
import com.example.companionbonds.network.OpenContestSongEditorPayload;
import com.example.companionbonds.network.SaveContestSongPayload;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

public final class ContestSongEditorScreen extends Screen {
    /**
     * Twelve pitch rows. The sheet draws a separator every three rows and colours each row by the
     * arrow lane ContestSong assigns to it.
     */
    private static final int ROWS = 12;
    /**
     * Sizes all three note arrays, so each holds 32000 × 12 entries. Scrolling, preview and MIDI
     * mapping all clamp beats below this bound.
     */
    private static final int MAX_BEATS = 32000;
    /**
     * Columns drawn at once. cellW divides the free width by this count, and beatAt rejects
     * columns at or past it.
     */
    private static final int VISIBLE_BEATS = 64;
    private static final int STEPS_PER_MEASURE = 16;
    private static final int MIDI_STEPS_PER_QUARTER = 4; // 1/16 grid for quarter-note BPM timing
    /**
     * Interval between re-triggers of held notes during preview. Each sound is a single hit, so a
     * note held over several beats is replayed every 65 ms while it lasts.
     */
    private static final int HOLD_SOUND_STEP_MS = 65;
    /**
     * Marks an empty cell in notes. Stored values are octave + 1, so octave 0 stays distinct from
     * empty.
     */
    private static final byte NONE = 0;

    private static final String[] ARROWS = new String[]{"←", "↓", "↑", "→"};
    /**
     * One ARGB colour per arrow lane, indexed by ContestSong.arrowLaneForRow. octaveColor scales
     * it per octave before a note is drawn.
     */
    private static final int[] GROUP_COLORS = new int[]{0xFFFF9BEA, 0xFFFFC46A, 0xFF7FC7FF, 0xFF6CFF91};
    /**
     * File names that cleanupLegacyStarterMidis deletes from the MIDI folder each time the folder
     * is refreshed.
     */
    private static final String[] LEGACY_STARTER_MIDI_OUTPUT_NAMES = new String[]{
            "Bohemian Rhapsody.mid",
            "Doom.mid",
            "Fly Me To The Moon.mid",
            "Isn't She Lovely.mid",
            "Careless Whisper.mid",
            "Titanic.mid",
            "Thunderstruck.mid",
            "Sweet Child O Mine.mid"
    };

    private final String songName;
    // Each cell stores octave + 1, or NONE when the cell is empty.
    private final byte[][] notes = new byte[MAX_BEATS][ROWS];
    /**
     * Pitch index per cell, written together with notes. encodeNotes falls back to the row and
     * octave pitch when the stored value is 0 or less.
     */
    private final int[][] pitches = new int[MAX_BEATS][ROWS];
    /**
     * Hold length in beats per cell. It is 0 on empty cells, and every reader raises values below
     * 1 to 1.
     */
    private final int[][] holds = new int[MAX_BEATS][ROWS];
    /**
     * Milliseconds per grid step. It is kept consistent with tempoBpm by converting through
     * ContestSong in both directions.
     */
    private int beatMs;
    private int tempoBpm;
    private boolean soundEnabled;
    private String instrument;
    /**
     * Absolute beat shown in the leftmost column. scroll and the preview auto-scroll keep it
     * between 0 and MAX_BEATS - VISIBLE_BEATS.
     */
    private int firstBeat;
    private boolean preview;
    /**
     * Start time shifted back so that elapsed / beatMs gives the absolute beat being played.
     */
    private long previewStartMs;
    /**
     * Last beat whose note onsets were played. updatePreview runs every frame, and this makes each
     * beat sound only once.
     */
    private int lastPreviewBeat = -1;
    /**
     * Index of the last 65 ms pulse at which held notes were re-triggered. The value -1 makes the
     * first pulse fire.
     */
    private long lastPreviewPulse = -1L;
    private String status = "Click a row to place notes. Scroll over a note to change its octave.";
    /**
     * Frames left to show the status line. render decrements it once per frame, so its lifetime
     * depends on frame rate.
     */
    private int statusUntil = 150;
    private int selectedOctave = 1;
    private int selectedHoldBeats = 1;
    /**
     * Cell pressed with the left button, or -1 when no drag is in progress. mouseReleased checks
     * dragHoldBeat to know whether a press began on the grid.
     */
    private int dragHoldBeat = -1;
    private int dragHoldRow = -1;
    /**
     * Set once the drag changes the hold length or leaves the start beat. Once set, the release no
     * longer erases a picked-up note.
     */
    private boolean dragHoldMoved;
    /**
     * True when the press landed on an existing note of the selected pitch. A release without
     * movement then removes that note.
     */
    private boolean dragHoldEraseOnRelease;

    /**
     * Every finished note of the loaded file across all tracks, with start and length already
     * converted to milliseconds.
     */
    private final List<MidiLeadNote> midiNotes = new ArrayList<>();
    private final List<File> midiFiles = new ArrayList<>();
    /**
     * The three per-track arrays are sized to the loaded file's track count and indexed by track
     * number.
     */
    private String[] midiTrackNames = new String[0];
    private int[] midiTrackNoteCounts = new int[0];
    private boolean[] midiSelectedTracks = new boolean[0];
    private int selectedMidiFile = 0;
    private int currentMidiTrack = 0;
    private int midiFileScroll = 0;
    private int midiTrackScroll = 0;
    private String midiFileName = "";
    private boolean midiPanelOpen = true;
    /**
     * Quarter-note BPM taken from the loaded file's first tempo event.
     */
    private int detectedMidiBpm = 120;

    public ContestSongEditorScreen(OpenContestSongEditorPayload payload) {
        super(Component.literal("Contest Song Sheet"));
        this.songName = ContestSong.cleanName(payload.songName());
        this.beatMs = ContestSong.clampBeatMs(payload.beatMs());
        // Round-trips from beatMs to BPM and back, so the stored step length is exactly one that
        // the tempo keys can also produce.
        this.tempoBpm = ContestSong.bpmFromBeatMs(beatMs);
        this.beatMs = ContestSong.beatMsFromBpm(tempoBpm);
        this.soundEnabled = payload.soundEnabled();
        this.instrument = ContestSong.sanitizeInstrument(payload.instrument());
        // Notes outside the grid are dropped. The octave is normalized before it is stored as
        // octave + 1.
        for (ContestSong.SongNote note : ContestSong.parse(payload.notes())) {
            if (note.beat() >= 0 && note.beat() < MAX_BEATS && note.lane() >= 0 && note.lane() < ROWS) {
                int octave = ContestSong.normalizeOctave(note.octave());
                notes[note.beat()][note.lane()] = (byte) (octave + 1);
                pitches[note.beat()][note.lane()] = note.pitchIndex();
                holds[note.beat()][note.lane()] = note.holdBeats();
            }
        }
        // Quiet refresh: a folder failure while the screen opens leaves the file list empty
        // without showing a status message.
        refreshMidiFolder(true);
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g, mouseX, mouseY, partialTick);
        // Runs before drawing, so the sheet and preview line already reflect this frame's beat and
        // any auto-scroll.
        updatePreview();
        g.fill(0, 0, width, height, 0xE0060A12);
        drawTitle(g);
        drawSheet(g, mouseX, mouseY);
        drawControls(g);
        drawMidiPanel(g, mouseX, mouseY);
        // The status line hides itself after its frame count runs out. There is no timer; only the
        // per-frame decrement ends it.
        if (statusUntil > 0) {
            statusUntil--;
            drawCentered(g, status, width / 2, height - 17, 0xFFEFEFEF);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The MIDI panel is tested first. handleMidiClick returns false outside the panel and its
        // toggle button, so those clicks reach the grid.
        if (handleMidiClick(mouseX, mouseY, button)) return true;
        int beat = beatAt(mouseX);
        int row = rowAt(mouseY);
        if (beat >= 0 && row >= 0) {
            // A left click starts a hold drag. A right click erases the cell at once.
            if (button == 0) {
                beginHoldNote(beat, row);
                return true;
            } else if (button == 1) {
                eraseNote(beat, row);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * A left drag adjusts only the cell pressed at drag start, not the cell under the cursor. The
     * cursor must still be over the grid for the update to run.
     */
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        int beat = beatAt(mouseX);
        int row = rowAt(mouseY);
        if (beat >= 0 && row >= 0) {
            if (button == 0) {
                updateHoldDrag(mouseX, mouseY);
                return true;
            } else if (button == 1) {
                eraseNote(beat, row);
                return true;
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Finishes only a drag that began on the grid, because dragHoldBeat stays -1 otherwise.
        if (button == 0 && dragHoldBeat >= 0) {
            finishHoldDrag();
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The panel handler sees the scroll first. Over the open panel it consumes the scroll even
        // between its lists.
        if (scrollY != 0 && handleMidiScroll(mouseX, mouseY, scrollY)) return true;
        int beat = beatAt(mouseX);
        int row = rowAt(mouseY);
        // Over a placed note, Ctrl+wheel steps the hold length by one and the plain wheel steps
        // the octave by one. Scrolling up increases either value.
        if (scrollY != 0 && beat >= 0 && row >= 0 && notes[beat][row] != NONE) {
            if (Screen.hasControlDown()) {
                // The stored hold is raised to at least 1 before stepping, so a zero hold scrolled
                // up becomes 2.
                int nextHold = ContestSong.clampHoldBeats(Math.max(1, holds[beat][row]) + (scrollY > 0 ? 1 : -1));
                setNote(beat, row, octaveValue(notes[beat][row]), nextHold);
                selectedHoldBeats = nextHold;
                status("Beat " + beat + " " + ContestSong.rowName(row) + " hold " + nextHold + " beat" + (nextHold == 1 ? "" : "s"));
                return true;
            }
            int current = octaveValue(notes[beat][row]);
            int next = ContestSong.normalizeOctave(current + (scrollY > 0 ? 1 : -1));
            setNote(beat, row, next, Math.max(1, holds[beat][row]));
            selectedOctave = next;
            // Reads the pitch back from pitches after setNote, so the sound is the new octave's
            // pitch.
            if (soundEnabled) playPitchSound(pitches[beat][row]);
            status("Beat " + beat + " " + ContestSong.rowName(row) + " set to " + ContestSong.octaveName(next));
            return true;
        }
        // With Shift held, or with the cursor off the grid, the view scrolls four beats. Scrolling
        // down moves forward.
        if (scrollY != 0 && (Screen.hasShiftDown() || beat < 0 || row < 0)) {
            scroll(scrollY < 0 ? 4 : -4);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Shift reverses the I, O and T cycles. Brackets step the octave, comma and period step
        // the hold, minus and equal step the tempo by 5 BPM, arrow keys scroll 4 beats and the
        // page keys scroll 16.
        switch (keyCode) {
            case GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_P -> { togglePreview(); return true; }
            case GLFW.GLFW_KEY_S -> { save(); return true; }
            case GLFW.GLFW_KEY_M -> { soundEnabled = !soundEnabled; status("Sound " + (soundEnabled ? "on" : "off")); return true; }
            case GLFW.GLFW_KEY_I -> { cycleInstrument((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1); return true; }
            case GLFW.GLFW_KEY_LEFT_BRACKET -> { setSelectedOctave(selectedOctave - 1); return true; }
            case GLFW.GLFW_KEY_RIGHT_BRACKET -> { setSelectedOctave(selectedOctave + 1); return true; }
            case GLFW.GLFW_KEY_COMMA -> { setSelectedHold(selectedHoldBeats - 1); return true; }
            case GLFW.GLFW_KEY_PERIOD -> { setSelectedHold(selectedHoldBeats + 1); return true; }
            case GLFW.GLFW_KEY_MINUS, GLFW.GLFW_KEY_KP_SUBTRACT -> { setTempoBpm(tempoBpm - 5); return true; }
            case GLFW.GLFW_KEY_EQUAL, GLFW.GLFW_KEY_KP_ADD -> { setTempoBpm(tempoBpm + 5); return true; }
            case GLFW.GLFW_KEY_LEFT -> { scroll(-4); return true; }
            case GLFW.GLFW_KEY_RIGHT -> { scroll(4); return true; }
            case GLFW.GLFW_KEY_PAGE_UP -> { scroll(-16); return true; }
            case GLFW.GLFW_KEY_PAGE_DOWN -> { scroll(16); return true; }
            case GLFW.GLFW_KEY_C -> { clearVisible(); return true; }
            case GLFW.GLFW_KEY_H -> { midiPanelOpen = !midiPanelOpen; status("MIDI menu " + (midiPanelOpen ? "shown" : "hidden")); return true; }
            case GLFW.GLFW_KEY_F -> { refreshMidiFolder(false); return true; }
            case GLFW.GLFW_KEY_L -> { loadSelectedMidiFile(); return true; }
            case GLFW.GLFW_KEY_O -> { cycleMidiFile((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1); return true; }
            case GLFW.GLFW_KEY_T -> { cycleMidiTrack((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1); return true; }
            case GLFW.GLFW_KEY_R -> { toggleMidiTrack(); return true; }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { mapSelectedMidiTracks(); return true; }
            case GLFW.GLFW_KEY_ESCAPE -> { onClose(); return true; }
            default -> { return super.keyPressed(keyCode, scanCode, modifiers); }
        }
    }

    /**
     * A press on a note whose pitch matches what the selected octave would give is a pick-up: its
     * octave and hold become the selection, and a release without dragging erases it. Any other
     * press writes the note at once, so a plain click places a note even if no drag follows.
     */
    private void beginHoldNote(int beat, int row) {
        dragHoldBeat = beat;
        dragHoldRow = row;
        dragHoldMoved = false;
        int pitch = ContestSong.pitchForRowOctave(row, selectedOctave);
        // The match is by pitch index, not by octave marker, because a MIDI-mapped pitch may
        // differ from the row and octave pitch.
        dragHoldEraseOnRelease = notes[beat][row] != NONE && pitches[beat][row] == pitch;
        if (dragHoldEraseOnRelease) {
            selectedOctave = octaveValue(notes[beat][row]);
            selectedHoldBeats = Math.max(1, holds[beat][row]);
            status("Drag to set hold length; release to remove.");
        } else {
            setNote(beat, row, selectedOctave, selectedHoldBeats);
            if (soundEnabled) playPitchSound(pitches[beat][row]);
            status("Beat " + beat + " " + ContestSong.noteName(pitches[beat][row]) + " " + ContestSong.arrowSymbolForRow(row) + (selectedHoldBeats > 1 ? " hold " + selectedHoldBeats : ""));
        }
    }

    private void updateHoldDrag(double mouseX, double mouseY) {
        if (dragHoldBeat < 0 || dragHoldRow < 0) return;
        int beat = beatAt(mouseX);
        if (beat < 0) return;
        // The hold spans from the start beat to the cursor beat inclusive. Starting at beat 10
        // with the cursor on 13 gives 4; a cursor left of the start gives 1.
        int hold = ContestSong.clampHoldBeats(Math.max(1, beat - dragHoldBeat + 1));
        // Any change marks the drag as moved, which stops the release from erasing a picked-up
        // note.
        if (beat != dragHoldBeat || hold != Math.max(1, holds[dragHoldBeat][dragHoldRow])) dragHoldMoved = true;
        // Rewrites the start cell with selectedOctave, which beginHoldNote set to the picked-up
        // note's octave.
        setNote(dragHoldBeat, dragHoldRow, selectedOctave, hold);
        selectedHoldBeats = hold;
        status("Beat " + dragHoldBeat + " hold " + hold + " beat" + (hold == 1 ? "" : "s"));
    }

    private void finishHoldDrag() {
        if (dragHoldBeat >= 0 && dragHoldRow >= 0) {
            // A click on a matching note with no drag removes it. Otherwise the final note and
            // hold are reported.
            if (dragHoldEraseOnRelease && !dragHoldMoved) {
                eraseNote(dragHoldBeat, dragHoldRow);
            } else if (notes[dragHoldBeat][dragHoldRow] != NONE) {
                int hold = Math.max(1, holds[dragHoldBeat][dragHoldRow]);
                status("Beat " + dragHoldBeat + " " + ContestSong.noteName(pitches[dragHoldBeat][dragHoldRow]) + (hold > 1 ? " hold " + hold : ""));
            }
        }
        // Resets all drag state, so a later release without a press on the grid does nothing.
        dragHoldBeat = -1;
        dragHoldRow = -1;
        dragHoldMoved = false;
        dragHoldEraseOnRelease = false;
    }

    /**
     * Erases only when both pitch and hold equal the current selection. Any difference overwrites
     * the cell and plays the new pitch.
     */
    private void toggleNote(int beat, int row) {
        int pitch = ContestSong.pitchForRowOctave(row, selectedOctave);
        int hold = selectedHoldBeats;
        if (notes[beat][row] != NONE && pitches[beat][row] == pitch && holds[beat][row] == hold) {
            eraseNote(beat, row);
        } else {
            setNote(beat, row, selectedOctave, hold);
            if (soundEnabled) playPitchSound(pitches[beat][row]);
            status("Beat " + beat + " " + ContestSong.noteName(pitches[beat][row]) + " " + ContestSong.arrowSymbolForRow(row) + (hold > 1 ? " hold " + hold : ""));
        }
    }

    /**
     * Writes only when the cell differs from the selection, so repeated calls over the same cell
     * play the sound once.
     */
    private void paintNote(int beat, int row) {
        int pitch = ContestSong.pitchForRowOctave(row, selectedOctave);
        int hold = selectedHoldBeats;
        if (notes[beat][row] == NONE || pitches[beat][row] != pitch || holds[beat][row] != hold) {
            setNote(beat, row, selectedOctave, hold);
            if (soundEnabled) playPitchSound(pitches[beat][row]);
        }
    }

    /**
     * Erasing an empty cell changes nothing and leaves the status untouched.
     */
    private void eraseNote(int beat, int row) {
        if (notes[beat][row] != NONE) {
            notes[beat][row] = NONE;
            pitches[beat][row] = 0;
            holds[beat][row] = 0;
            status("Beat " + beat + " " + ContestSong.rowName(row) + " removed");
        }
    }

    /**
     * Derives the pitch from row and octave. setNoteWithPitch lets MIDI mapping keep an exact
     * pitch instead.
     */
    private void setNote(int beat, int row, int octave, int hold) {
        setNoteWithPitch(beat, row, octave, ContestSong.pitchForRowOctave(row, octave), hold);
    }

    /**
     * On this path every stored value is passed through ContestSong's normalizers before it is
     * written.
     */
    private void setNoteWithPitch(int beat, int row, int octave, int pitchIndex, int hold) {
        int cleanOctave = ContestSong.normalizeOctave(octave);
        notes[beat][row] = (byte) (cleanOctave + 1);
        pitches[beat][row] = ContestSong.clampPitch(pitchIndex);
        holds[beat][row] = ContestSong.clampHoldBeats(hold);
    }

    private void drawTitle(GuiGraphics g) {
        drawCentered(g, "Contest Song Maker: " + songName, width / 2, 9, 0xFFFFE6A8);
        drawCentered(g, "16-step grid • 12 notes • 4 octaves", width / 2, 21, 0xFFBFC8D8);
        // The octave is shown 1-based, so internal octave 0 appears as "Oct 1".
        drawCentered(g, tempoBpm + " BPM • " + ContestSong.instrumentDisplayName(instrument) + " • Oct " + (selectedOctave + 1) + " • Hold " + selectedHoldBeats + " • Sound [M] " + (soundEnabled ? "on" : "off"), width / 2, 33, 0xFFEFEFEF);
    }

    /**
     * Draws the backdrop, row labels, beat lines and notes for the visible window. The hovered
     * cell is found with the same beatAt and rowAt tests the mouse handlers use.
     */
    private void drawSheet(GuiGraphics g, int mouseX, int mouseY) {
        int gridX = gridX();
        int gridY = gridY();
        int cellW = cellW();
        int cellH = cellH();
        int beat = beatAt(mouseX);
        int row = rowAt(mouseY);

        g.fill(gridX - 84, gridY - 14, gridX + VISIBLE_BEATS * cellW + 5, gridY + ROWS * cellH + 20, 0xAA10192B);
        for (int r = 0; r < ROWS; r++) {
            int y = gridY + r * cellH;
            int group = ContestSong.arrowLaneForRow(r);
            String label = ContestSong.arrowSymbolForRow(r) + " " + ContestSong.rowName(r);
            g.drawString(font, label, gridX - 76, y + Math.max(1, (cellH - 8) / 2), GROUP_COLORS[group], false);
            if (r > 0 && r % 3 == 0) g.fill(gridX - 80, y, gridX + VISIBLE_BEATS * cellW, y + 1, 0xFF566179);
        }

        for (int b = 0; b < VISIBLE_BEATS; b++) {
            int absoluteBeat = firstBeat + b;
            int x = gridX + b * cellW;
            // The brightest line marks each 16-step measure, a dimmer one every 4 steps, and the
            // faintest the rest. Measures are numbered from 1, so beat 32 is labelled 3.
            int line = absoluteBeat % STEPS_PER_MEASURE == 0 ? 0xFF566179 : (absoluteBeat % MIDI_STEPS_PER_QUARTER == 0 ? 0xFF344058 : 0xFF263147);
            g.fill(x, gridY - 10, x + 1, gridY + ROWS * cellH, line);
            if (absoluteBeat % STEPS_PER_MEASURE == 0) drawCentered(g, String.valueOf((absoluteBeat / STEPS_PER_MEASURE) + 1), x + cellW / 2, gridY - 9, 0xFFBFC8D8);
            for (int r = 0; r < ROWS; r++) {
                int y = gridY + r * cellH;
                int group = ContestSong.arrowLaneForRow(r);
                int bg = (beat == absoluteBeat && row == r) ? 0xFF263D62 : 0xFF151F31;
                g.fill(x + 1, y + 1, x + cellW - 1, y + cellH - 1, bg);
                byte note = notes[absoluteBeat][r];
                if (note != NONE) {
                    int octave = octaveValue(note);
                    int color = octaveColor(GROUP_COLORS[group], octave);
                    int hold = Math.max(1, holds[absoluteBeat][r]);
                    // The hold bar covers hold cells minus 8 px but stops at the grid's right
                    // edge. With cellW 20 and hold 3 it is 52 px; on the last column it is cut to
                    // 12 px, the minimum below.
                    int holdW = Math.min(cellW * hold - 8, (VISIBLE_BEATS - b) * cellW - 8);
                    // The AND with 0x99FFFFFF lowers the alpha, so the hold bar is fainter than
                    // the note head drawn over it.
                    if (hold > 1) g.fill(x + 4, y + (cellH / 2) - 2, x + 4 + Math.max(cellW - 8, holdW), y + (cellH / 2) + 2, color & 0x99FFFFFF);
                    g.fill(x + 4, y + 3, x + cellW - 4, y + cellH - 3, color);
                    String label = String.valueOf(octave + 1);
                    drawCentered(g, label, x + cellW / 2, y + Math.max(1, (cellH - 8) / 2), 0xFFFFFFFF);
                }
            }
        }

        outline(g, gridX, gridY, VISIBLE_BEATS * cellW, ROWS * cellH, 0xFF8DA4CB);
        drawPreviewLine(g, gridX, gridY, cellW, cellH);
    }

    private void drawPreviewLine(GuiGraphics g, int gridX, int gridY, int cellW, int cellH) {
        if (!preview) return;
        // Uses the same beat formula as updatePreview. The line is skipped while the playing beat
        // is outside the visible window.
        int currentBeat = (int) ((Util.getMillis() - previewStartMs) / Math.max(1, beatMs));
        if (currentBeat < firstBeat || currentBeat >= firstBeat + VISIBLE_BEATS) return;
        int x = gridX + (currentBeat - firstBeat) * cellW;
        g.fill(x, gridY - 12, x + 2, gridY + ROWS * cellH + 2, 0xFFFFE484);
    }

    private void drawControls(GuiGraphics g) {
        // Controls sit just below the grid but never lower than 44 px above the bottom of the
        // screen.
        int y = Math.min(height - 44, gridY() + ROWS * cellH() + 18);
        drawCentered(g, "Click place • drag hold • right-click erase • wheel octave • Ctrl+wheel hold", width / 2, y, 0xFFBFC8D8);
        drawCentered(g, "P/Space preview • S save • M sound • I instrument • H MIDI • C clear", width / 2, y + 13, 0xFFBFC8D8);
    }

    /**
     * The toggle button is always drawn. The panel layout below is recomputed with the same
     * numbers in handleMidiScroll, handleMidiClick and visibleMidiFileRows, so an offset changed
     * here must change there too.
     */
    private void drawMidiPanel(GuiGraphics g, int mouseX, int mouseY) {
        int toggleW = 78;
        int toggleX = width - toggleW - 10;
        int toggleY = 38;
        g.fill(toggleX, toggleY, toggleX + toggleW, toggleY + 13, 0xBB10192B);
        outline(g, toggleX, toggleY, toggleW, 13, midiPanelOpen ? 0xFF8DA4CB : 0xFF566179);
        drawCentered(g, midiPanelOpen ? "Hide MIDI" : "Show MIDI", toggleX + toggleW / 2, toggleY + 3, 0xFFEFEFEF);

        if (!midiPanelOpen) return;

        int x = midiPanelX();
        int y = midiPanelY();
        int w = midiPanelWidth();
        // The panel is 128 px tall before tracks are loaded and 218 px after, capped at 48 px
        // above the screen bottom.
        int panelBottom = Math.min(height - 48, midiTrackNames.length == 0 ? y + 128 : y + 218);
        g.fill(x, y, x + w, panelBottom, 0xC810192B);
        outline(g, x, y, w, panelBottom - y, 0xFF566179);

        int tx = x + 8;
        g.drawString(font, "MIDI Library", tx, y + 7, 0xFFFFE6A8, false);
        button(g, x + w - 66, y + 6, 58, 14, "Folder", 0xFF24405C, 0xFFFFFFFF);
        g.drawString(font, "config/companion_bonds/midi", tx, y + 23, 0xFFBFC8D8, false);

        // File rows are 12 px each in the space left after 64 px of header and footer, between 1
        // and 6 rows. With tracks loaded at y 49 on a tall screen, (267 - 49 - 64) / 12 = 12, so 6
        // rows.
        int maxFiles = Math.max(1, Math.min(6, (panelBottom - y - 64) / 12));
        // Clamped again while drawing because the list can shrink after a refresh.
        midiFileScroll = Mth.clamp(midiFileScroll, 0, Math.max(0, midiFiles.size() - maxFiles));
        int fileStart = midiFileScroll;
        for (int line = 0; line < maxFiles; line++) {
            int idx = fileStart + line;
            if (idx >= midiFiles.size()) break;
            int yy = y + 42 + line * 12;
            int color = idx == selectedMidiFile ? 0xFFFFFFFF : 0xFFBFC8D8;
            String name = midiFiles.get(idx).getName();
            // Glyphs are assumed about 6 px wide. A 205 px panel allows (205 - 28) / 6 = 29
            // characters before the name is cut with an ellipsis.
            int maxChars = Math.max(10, (w - 28) / 6);
            if (name.length() > maxChars) name = name.substring(0, Math.max(4, maxChars - 1)) + "…";
            g.drawString(font, (idx == selectedMidiFile ? "▶ " : "  ") + name, tx, yy, color, false);
        }
        // With no files, only the hint is drawn and the track section is skipped.
        if (midiFiles.isEmpty()) {
            g.drawString(font, "Click Folder, add .mid files, then press F.", tx, y + 44, 0xFFFFB6C6, false);
            return;
        }
        int helpY = y + 42 + maxFiles * 12 + 4;
        g.drawString(font, "Click a file to load • F refreshes", tx, helpY, 0xFFBFC8D8, false);

        if (midiTrackNames.length == 0) return;
        int ty = helpY + 20;
        g.drawString(font, "Lead Tracks  •  MIDI " + detectedMidiBpm + " BPM", tx, ty, 0xFFFFE6A8, false);
        // Track rows follow the same rule, between 1 and 7 rows in the space below the track
        // header.
        int maxTracks = Math.max(1, Math.min(7, (panelBottom - ty - 32) / 12));
        midiTrackScroll = Mth.clamp(midiTrackScroll, 0, Math.max(0, midiTrackNames.length - maxTracks));
        int trackStart = midiTrackScroll;
        for (int line = 0; line < maxTracks; line++) {
            int i = trackStart + line;
            if (i >= midiTrackNames.length) break;
            String mark = midiSelectedTracks[i] ? "[x] " : "[ ] ";
            int color = i == currentMidiTrack ? 0xFFFFFFFF : 0xFFBFC8D8;
            String text = mark + i + " " + midiTrackNames[i] + " (" + midiTrackNoteCounts[i] + ")";
            int maxChars = Math.max(12, (w - 18) / 6);
            if (text.length() > maxChars) text = text.substring(0, Math.max(4, maxChars - 1)) + "…";
            g.drawString(font, text, tx, ty + 13 + line * 12, color, false);
        }
        g.drawString(font, "Click or R to select lead, Enter maps.", tx, panelBottom - 15, 0xFFBFC8D8, false);
    }

    /**
     * Returns false over the toggle button or outside the open panel, so the grid receives the
     * scroll. Anywhere inside the panel it returns true, even when no list is under the cursor.
     */
    private boolean handleMidiScroll(double mouseX, double mouseY, double scrollY) {
        int toggleW = 78;
        int toggleX = width - toggleW - 10;
        int toggleY = 38;
        if (mouseX >= toggleX && mouseX <= toggleX + toggleW && mouseY >= toggleY && mouseY <= toggleY + 13) return false;
        if (!midiPanelOpen) return false;

        int x = midiPanelX();
        int y = midiPanelY();
        int w = midiPanelWidth();
        int panelBottom = Math.min(height - 48, midiTrackNames.length == 0 ? y + 128 : y + 218);
        if (mouseX < x || mouseX > x + w || mouseY < y || mouseY > panelBottom) return false;

        // Scrolling down moves a list forward by one row.
        int direction = scrollY < 0 ? 1 : -1;
        int maxFiles = Math.max(1, Math.min(6, (panelBottom - y - 64) / 12));
        int fileTop = y + 42;
        int fileBottom = fileTop + maxFiles * 12;
        if (midiTrackNames.length > 0) {
            int helpY = y + 42 + maxFiles * 12 + 4;
            int ty = helpY + 20;
            int maxTracks = Math.max(1, Math.min(7, (panelBottom - ty - 32) / 12));
            int trackTop = ty + 13;
            int trackBottom = trackTop + maxTracks * 12;
            if (mouseY >= trackTop && mouseY <= trackBottom) {
                midiTrackScroll = Mth.clamp(midiTrackScroll + direction, 0, Math.max(0, midiTrackNames.length - maxTracks));
                // Pulls the current track into the visible window, so pressing R toggles a row the
                // user can see.
                currentMidiTrack = Mth.clamp(currentMidiTrack, midiTrackScroll, Math.min(midiTrackNames.length - 1, midiTrackScroll + maxTracks - 1));
                status("Lead tracks " + (midiTrackScroll + 1) + "-" + Math.min(midiTrackNames.length, midiTrackScroll + maxTracks));
                return true;
            }
        }
        if (mouseY >= fileTop && mouseY <= fileBottom) {
            midiFileScroll = Mth.clamp(midiFileScroll + direction, 0, Math.max(0, midiFiles.size() - maxFiles));
            // Same rule for files: the selected file stays within the rows shown after scrolling.
            selectedMidiFile = Mth.clamp(selectedMidiFile, midiFileScroll, Math.min(Math.max(0, midiFiles.size() - 1), midiFileScroll + maxFiles - 1));
            status("MIDI files " + (midiFileScroll + 1) + "-" + Math.min(midiFiles.size(), midiFileScroll + maxFiles));
            return true;
        }
        return true;
    }

    /**
     * Left button only. Hit tests run in order: toggle button, Folder button, file rows, then
     * track rows. Any other click inside the panel is consumed.
     */
    private boolean handleMidiClick(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        int toggleW = 78;
        int toggleX = width - toggleW - 10;
        int toggleY = 38;
        if (mouseX >= toggleX && mouseX <= toggleX + toggleW && mouseY >= toggleY && mouseY <= toggleY + 13) {
            midiPanelOpen = !midiPanelOpen;
            status("MIDI menu " + (midiPanelOpen ? "shown" : "hidden"));
            return true;
        }
        if (!midiPanelOpen) return false;

        int x = midiPanelX();
        int y = midiPanelY();
        int w = midiPanelWidth();
        int panelBottom = Math.min(height - 48, midiTrackNames.length == 0 ? y + 128 : y + 218);
        if (mouseX < x || mouseX > x + w || mouseY < y || mouseY > panelBottom) return false;

        if (mouseX >= x + w - 66 && mouseX <= x + w - 8 && mouseY >= y + 6 && mouseY <= y + 20) {
            openMidiFolder();
            return true;
        }

        int maxFiles = Math.max(1, Math.min(6, (panelBottom - y - 64) / 12));
        midiFileScroll = Mth.clamp(midiFileScroll, 0, Math.max(0, midiFiles.size() - maxFiles));
        int fileStart = midiFileScroll;
        // floorDiv makes a click a few pixels above the first row give -1 instead of rounding to
        // row 0.
        int fileLine = Math.floorDiv((int) mouseY - (y + 42), 12);
        if (fileLine >= 0 && fileLine < maxFiles) {
            int idx = fileStart + fileLine;
            if (idx >= 0 && idx < midiFiles.size()) {
                selectedMidiFile = idx;
                ensureMidiFileVisible();
                // Clicking a file loads it right away; loading refreshes the folder list first.
                loadSelectedMidiFile();
                return true;
            }
        }

        if (midiTrackNames.length > 0) {
            int helpY = y + 42 + maxFiles * 12 + 4;
            int ty = helpY + 20;
            int maxTracks = Math.max(1, Math.min(7, (panelBottom - ty - 32) / 12));
            midiTrackScroll = Mth.clamp(midiTrackScroll, 0, Math.max(0, midiTrackNames.length - maxTracks));
            int trackStart = midiTrackScroll;
            int trackLine = Math.floorDiv((int) mouseY - (ty + 13), 12);
            if (trackLine >= 0 && trackLine < maxTracks) {
                int idx = trackStart + trackLine;
                if (idx >= 0 && idx < midiTrackNames.length) {
                    currentMidiTrack = idx;
                    ensureMidiTrackVisible();
                    // Clicking a track makes it current and flips its lead selection.
                    toggleMidiTrack();
                    return true;
                }
            }
        }
        return true;
    }

    private void updatePreview() {
        if (!preview) return;
        long elapsed = Util.getMillis() - previewStartMs;
        // Math.max guards against a zero step length.
        int currentBeat = (int) (elapsed / Math.max(1, beatMs));
        // Playback stops once the elapsed time passes the last grid step.
        if (currentBeat >= MAX_BEATS) { preview = false; status("Preview ended"); return; }
        if (currentBeat != lastPreviewBeat) {
            lastPreviewBeat = currentBeat;
            if (soundEnabled) {
                for (int row = 0; row < ROWS; row++) {
                    if (currentBeat >= 0 && currentBeat < MAX_BEATS && notes[currentBeat][row] != NONE) playPitchSound(pitches[currentBeat][row]);
                }
            }
            // Auto-scrolls when the playhead comes within 4 columns of the right edge, placing it
            // 4 columns from the left. With firstBeat 0 the view jumps to 56 when beat 60 is
            // reached.
            if (currentBeat >= firstBeat + VISIBLE_BEATS - 4 && currentBeat < MAX_BEATS - 4) firstBeat = Mth.clamp(currentBeat - 4, 0, MAX_BEATS - VISIBLE_BEATS);
        }
        long pulse = elapsed / HOLD_SOUND_STEP_MS;
        if (soundEnabled && pulse != lastPreviewPulse) {
            lastPreviewPulse = pulse;
            int windowStart = Math.max(0, currentBeat - ContestSong.MAX_HOLD_BEATS); // the longest hold may still sound
            // The window also looks 2 beats ahead of the current beat.
            int windowEnd = Math.min(MAX_BEATS - 1, currentBeat + 2);
            int currentMs = (int) elapsed;
            for (int b = windowStart; b <= windowEnd; b++) {
                for (int row = 0; row < ROWS; row++) {
                    if (notes[b][row] != NONE && holds[b][row] > 1) {
                        int start = b * beatMs;
                        int end = (b + holds[b][row]) * beatMs;
                        // Notes held longer than one beat re-sound on each pulse from 45 ms after
                        // their start until their end. With beatMs 125, a note at beat 4 with hold
                        // 2 sounds between 545 and 750 ms.
                        if (currentMs > start + 45 && currentMs < end) playPitchSound(pitches[b][row]);
                    }
                }
            }
        }
    }

    /**
     * The start time is set back by firstBeat × beatMs, so playback begins at the leftmost visible
     * beat. lastPreviewBeat is set one lower so that beat plays on the first frame.
     */
    private void togglePreview() { preview = !preview; if (preview) { previewStartMs = Util.getMillis() - (long) firstBeat * beatMs; lastPreviewBeat = firstBeat - 1; lastPreviewPulse = -1L; status("Preview playing"); } else status("Preview stopped"); }
    /**
     * Sends the name, step length, sound flag, instrument and encoded notes. The status is set
     * immediately, without waiting for any reply.
     */
    private void save() { ContestClientPackets.saveSong(new SaveContestSongPayload(songName, beatMs, soundEnabled, instrument, encodeNotes())); status("Saved " + songName + " to server storage"); }
    /**
     * Clears only the 64 visible beats, resetting all three arrays for each cell.
     */
    private void clearVisible() { for (int b = firstBeat; b < Math.min(MAX_BEATS, firstBeat + VISIBLE_BEATS); b++) for (int row = 0; row < ROWS; row++) { notes[b][row] = NONE; holds[b][row] = 0; pitches[b][row] = 0; } status("Cleared visible beats"); }

    /**
     * Emits one "beat,row,octave,pitch,hold" entry per filled cell in beat-then-row order, joined
     * with ";". An empty sheet gives an empty string. A note at beat 3, row 5, octave 1 with hold
     * 2 starts with "3,5,1," and ends with ",2".
     */
    private String encodeNotes() {
        List<String> out = new ArrayList<>();
        for (int b = 0; b < MAX_BEATS; b++) {
            for (int row = 0; row < ROWS; row++) {
                byte note = notes[b][row];
                if (note != NONE) {
                    int octave = octaveValue(note);
                    int pitch = pitches[b][row] > 0 ? ContestSong.clampPitch(pitches[b][row]) : ContestSong.pitchForRowOctave(row, octave);
                    out.add(b + "," + row + "," + octave + "," + pitch + "," + ContestSong.clampHoldBeats(holds[b][row]));
                }
            }
        }
        return String.join(";", out);
    }

    /**
     * Width is zero when the panel is closed, which gives the grid the freed space through cellW.
     */
    private int midiPanelWidth() { return midiPanelOpen ? Math.min(245, Math.max(205, width / 4)) : 0; }
    private int midiPanelX() { return width - midiPanelWidth() - 10; }
    private int midiPanelY() { return 49; }
    private int gridX() { return Math.max(82, Math.min(118, width / 9)); }
    private int gridY() { return 56; }
    /**
     * Fits 64 columns into the width left of the panel, clamped to 10..23 px. At width 1000, gridX
     * is 111 and the panel 245 px, leaving 620 px; 620 / 64 = 9, raised to 10.
     */
    private int cellW() { int available = width - gridX() - midiPanelWidth() - 24; return Math.max(10, Math.min(23, available / VISIBLE_BEATS)); }
    private int cellH() { return Math.max(10, Math.min(17, (height - 132) / ROWS)); }
    /**
     * Converts screen x to an absolute beat, or -1 left of the grid or past the 64th column. With
     * gridX 100, cellW 15, firstBeat 32 and mouseX 145, 45 / 15 = 3 gives beat 35.
     */
    private int beatAt(double mouseX) { int x = (int) mouseX - gridX(); if (x < 0) return -1; int b = x / cellW(); return (b >= 0 && b < VISIBLE_BEATS && firstBeat + b < MAX_BEATS) ? firstBeat + b : -1; }
    private int rowAt(double mouseY) { int y = (int) mouseY - gridY(); if (y < 0) return -1; int r = y / cellH(); return (r >= 0 && r < ROWS) ? r : -1; }

    /**
     * Moves the scroll as little as needed to show the selected file, then clamps it. With 6
     * visible rows, scroll 0 and file 9 selected, the scroll becomes 4.
     */
    private void ensureMidiFileVisible() {
        if (midiFiles.isEmpty()) { midiFileScroll = 0; return; }
        int visible = visibleMidiFileRows();
        if (selectedMidiFile < midiFileScroll) midiFileScroll = selectedMidiFile;
        if (selectedMidiFile >= midiFileScroll + visible) midiFileScroll = selectedMidiFile - visible + 1;
        midiFileScroll = Mth.clamp(midiFileScroll, 0, Math.max(0, midiFiles.size() - visible));
    }

    private void ensureMidiTrackVisible() {
        if (midiTrackNames.length == 0) { midiTrackScroll = 0; return; }
        int visible = visibleMidiTrackRows();
        if (currentMidiTrack < midiTrackScroll) midiTrackScroll = currentMidiTrack;
        if (currentMidiTrack >= midiTrackScroll + visible) midiTrackScroll = currentMidiTrack - visible + 1;
        midiTrackScroll = Mth.clamp(midiTrackScroll, 0, Math.max(0, midiTrackNames.length - visible));
    }

    /**
     * Repeats drawMidiPanel's row formula, so key-driven selection follows the same window as the
     * mouse.
     */
    private int visibleMidiFileRows() {
        int y = midiPanelY();
        int panelBottom = Math.min(height - 48, midiTrackNames.length == 0 ? y + 128 : y + 218);
        return Math.max(1, Math.min(6, (panelBottom - y - 64) / 12));
    }

    private int visibleMidiTrackRows() {
        int y = midiPanelY();
        int panelBottom = Math.min(height - 48, midiTrackNames.length == 0 ? y + 128 : y + 218);
        int maxFiles = visibleMidiFileRows();
        int helpY = y + 42 + maxFiles * 12 + 4;
        int ty = helpY + 20;
        return Math.max(1, Math.min(7, (panelBottom - ty - 32) / 12));
    }

    /**
     * Clamped so the window never passes MAX_BEATS. The status shows the inclusive range of
     * visible beats.
     */
    private void scroll(int amount) { firstBeat = Mth.clamp(firstBeat + amount, 0, MAX_BEATS - VISIBLE_BEATS); status(String.format(Locale.ROOT, "Viewing beats %d-%d", firstBeat, Math.min(MAX_BEATS - 1, firstBeat + VISIBLE_BEATS - 1))); }
    /**
     * Clamps the BPM first, then derives beatMs, keeping the two in step.
     */
    private void setTempoBpm(int value) { tempoBpm = ContestSong.clampBpm(value); beatMs = ContestSong.beatMsFromBpm(tempoBpm); status("Tempo: " + tempoBpm + " BPM"); }
    /**
     * Previews the new instrument with row 0 in the selected octave.
     */
    private void cycleInstrument(int direction) { instrument = ContestSong.nextInstrument(instrument, direction); status("Instrument: " + ContestSong.instrumentDisplayName(instrument)); if (soundEnabled) playPitchSound(ContestSong.pitchForRowOctave(0, selectedOctave)); }
    private void setSelectedOctave(int value) { selectedOctave = ContestSong.normalizeOctave(value); status("Selected " + ContestSong.octaveName(selectedOctave)); }
    private void setSelectedHold(int value) { selectedHoldBeats = ContestSong.clampHoldBeats(value); status("Hold length: " + selectedHoldBeats + " beat" + (selectedHoldBeats == 1 ? "" : "s")); }
    /**
     * Each new message resets the display time to 130 frames.
     */
    private void status(String text) { status = text; statusUntil = 130; }
    /**
     * A SoundEvent is built from the instrument id on every call. Any error is swallowed, so no
     * exception escapes into the input or render handlers.
     */
    private void playPitchSound(int pitchIndex) { if (!soundEnabled) return; try { SoundEvent event = SoundEvent.createVariableRangeEvent(ContestSong.instrumentSoundId(instrument)); Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(event, ContestSong.pitchForIndex(pitchIndex))); } catch (Throwable ignored) { } }

    /**
     * Falls back to the working directory when the game directory is null.
     */
    private File midiDirectory() { Minecraft mc = Minecraft.getInstance(); File gameDir = mc.gameDirectory == null ? new File(".") : mc.gameDirectory; return gameDir.toPath().resolve("config").resolve("companion_bonds").resolve("midi").toFile(); }
    /**
     * Creates the folder first so the location opened by the platform exists.
     */
    private void openMidiFolder() { try { File dir = midiDirectory(); Files.createDirectories(dir.toPath()); Util.getPlatform().openUri(dir.toURI()); status("Opened MIDI folder. Add .mid/.midi files, then press F."); } catch (Throwable t) { status("Could not open MIDI folder: " + t.getClass().getSimpleName()); } }
    /**
     * Creates the folder, deletes the fixed file names, then lists regular files ending in .mid or
     * .midi in any letter case, sorted by lower-cased name. Selection and scroll are clamped to
     * the new list size. In quiet mode neither errors nor the count are reported. A failure before
     * the list is cleared keeps the old list.
     */
    private void refreshMidiFolder(boolean quiet) { try { File dir = midiDirectory(); Files.createDirectories(dir.toPath()); cleanupLegacyStarterMidis(dir.toPath()); midiFiles.clear(); try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir.toPath(), candidate -> { String name = candidate.getFileName().toString().toLowerCase(Locale.ROOT); return Files.isRegularFile(candidate) && (name.endsWith(".mid") || name.endsWith(".midi")); })) { for (Path path : stream) midiFiles.add(path.toFile()); } midiFiles.sort(Comparator.comparing(file -> file.getName().toLowerCase(Locale.ROOT))); selectedMidiFile = Mth.clamp(selectedMidiFile, 0, Math.max(0, midiFiles.size() - 1)); midiFileScroll = Mth.clamp(midiFileScroll, 0, Math.max(0, midiFiles.size() - 1)); ensureMidiFileVisible(); if (!quiet) status("Found " + midiFiles.size() + " MIDI file" + (midiFiles.size() == 1 ? "" : "s")); } catch (Throwable t) { if (!quiet) status("Could not open MIDI folder: " + t.getClass().getSimpleName()); } }

    /**
     * Each deletion is attempted on its own, and a failure on one name does not stop the rest.
     */
    private void cleanupLegacyStarterMidis(Path dir) {
        for (String outputName : LEGACY_STARTER_MIDI_OUTPUT_NAMES) {
            try { Files.deleteIfExists(dir.resolve(outputName)); } catch (Throwable ignored) { }
        }
    }
    /**
     * Wraps at both ends: with 5 files, Shift+O from index 0 goes to 4.
     */
    private void cycleMidiFile(int direction) { refreshMidiFolder(true); if (midiFiles.isEmpty()) { status("Click Folder, add .mid files, then press F"); return; } selectedMidiFile = Math.floorMod(selectedMidiFile + direction, midiFiles.size()); ensureMidiFileVisible(); status("Selected MIDI: " + midiFiles.get(selectedMidiFile).getName()); }
    /**
     * Refreshes first so the index refers to the current list. Because the index is only clamped,
     * removing files can shift the selection onto a different file.
     */
    private void loadSelectedMidiFile() { refreshMidiFolder(true); if (midiFiles.isEmpty()) { status("No MIDI files found. Click Folder to add files."); return; } selectedMidiFile = Mth.clamp(selectedMidiFile, 0, midiFiles.size() - 1); File file = midiFiles.get(selectedMidiFile); try { Sequence sequence = MidiSystem.getSequence(file); readMidi(sequence, file.getName()); status("Loaded " + file.getName() + " at " + detectedMidiBpm + " BPM. Pick tracks, then Enter."); } catch (Throwable t) { status("Could not load MIDI: " + t.getClass().getSimpleName()); } }

    /**
     * Rebuilds every per-track array and midiNotes from the sequence, replacing any earlier file.
     */
    private void readMidi(Sequence sequence, String fileName) {
        midiNotes.clear();
        midiFileName = fileName;
        Track[] tracks = sequence.getTracks();
        midiTrackNames = new String[tracks.length];
        midiTrackNoteCounts = new int[tracks.length];
        midiSelectedTracks = new boolean[tracks.length];

        MidiTempoMap tempoMap = MidiTempoMap.from(sequence);
        detectedMidiBpm = tempoMap.initialBpm();
        // The editor's BPM counts grid steps, four per quarter note, so a 120 BPM file requests
        // 480 before clampBpm. The resulting beatMs is used below as the minimum note length and
        // later to round times to beats.
        setTempoBpm(detectedMidiBpm * MIDI_STEPS_PER_QUARTER);

        for (int i = 0; i < tracks.length; i++) {
            Track track = tracks[i];
            String name = "Track " + i;
            Map<Integer, ActiveMidiNote> active = new HashMap<>();
            for (int e = 0; e < track.size(); e++) {
                MidiEvent event = track.get(e);
                MidiMessage msg = event.getMessage();
                // A 0x03 meta event names the track, and the last such event wins.
                if (msg instanceof MetaMessage meta && meta.getType() == 0x03) {
                    try { name = new String(meta.getData()).trim(); } catch (Throwable ignored) { }
                }
                if (!(msg instanceof ShortMessage sm)) continue;
                int cmd = sm.getCommand();
                int note = sm.getData1();
                int velocity = sm.getData2();
                // The key combines channel and note number, so the same pitch on two channels is
                // tracked separately. A second note-on for the same key replaces the pending
                // start.
                int key = (sm.getChannel() << 8) | note;
                long timeMs = tempoMap.tickToMs(event.getTick());
                // A note-on with velocity 0 ends a note, the same as a note-off.
                if (cmd == ShortMessage.NOTE_ON && velocity > 0) {
                    active.put(key, new ActiveMidiNote(note, timeMs, velocity));
                } else if (cmd == ShortMessage.NOTE_OFF || (cmd == ShortMessage.NOTE_ON && velocity == 0)) {
                    ActiveMidiNote start = active.remove(key);
                    if (start != null) {
                        // Every note lasts at least one grid step.
                        int durationMs = (int) Math.max(beatMs, timeMs - start.timeMs);
                        midiNotes.add(new MidiLeadNote(i, start.note, (int) start.timeMs, durationMs, start.velocity));
                        midiTrackNoteCounts[i]++;
                    }
                }
            }
            // Notes still open at the end of the track run to the end of the whole sequence.
            long endMs = tempoMap.tickToMs(sequence.getTickLength());
            for (ActiveMidiNote start : active.values()) {
                midiNotes.add(new MidiLeadNote(i, start.note, (int) start.timeMs, (int) Math.max(beatMs, endMs - start.timeMs), start.velocity));
                midiTrackNoteCounts[i]++;
            }
            midiTrackNames[i] = (name == null || name.isBlank()) ? "Track " + i : name;
        }
        // The first track with notes becomes current and is preselected; track 0 is used when no
        // track has notes.
        currentMidiTrack = firstTrackWithNotes();
        midiTrackScroll = 0;
        ensureMidiTrackVisible();
        if (midiSelectedTracks.length > 0) midiSelectedTracks[currentMidiTrack] = true;
    }

    private int firstTrackWithNotes() { for (int i = 0; i < midiTrackNoteCounts.length; i++) if (midiTrackNoteCounts[i] > 0) return i; return 0; }
    /**
     * Wraps around the track list in either direction.
     */
    private void cycleMidiTrack(int direction) { if (midiTrackNames.length == 0) { status("Load a MIDI first"); return; } currentMidiTrack = Math.floorMod(currentMidiTrack + direction, midiTrackNames.length); ensureMidiTrackVisible(); status("MIDI track " + currentMidiTrack + ": " + midiTrackNames[currentMidiTrack]); }
    private void toggleMidiTrack() { if (midiSelectedTracks.length == 0) { status("Load a MIDI first"); return; } midiSelectedTracks[currentMidiTrack] = !midiSelectedTracks[currentMidiTrack]; status((midiSelectedTracks[currentMidiTrack] ? "Selected " : "Unselected ") + "lead track " + currentMidiTrack); }

    /**
     * Uses the ticked tracks, or only the current track if none are ticked. Each note is rounded
     * to the nearest step: with beatMs 125, a note at 1000 ms lands on beat 8. Notes landing in
     * the same beat and row compete: the louder wins, then the longer.
     */
    private void mapSelectedMidiTracks() {
        if (midiNotes.isEmpty()) { status("No MIDI notes loaded"); return; }
        boolean anySelected = false;
        for (boolean selected : midiSelectedTracks) if (selected) { anySelected = true; break; }
        Map<Integer, MidiLeadNote> bestByBeatRow = new HashMap<>();
        for (MidiLeadNote note : midiNotes) {
            if (note.track < 0 || note.track >= midiSelectedTracks.length) continue;
            if (anySelected ? !midiSelectedTracks[note.track] : note.track != currentMidiTrack) continue;
            int beat = Mth.clamp(Math.round((float) note.timeMs / Math.max(1, beatMs)), 0, MAX_BEATS - 1);
            int pitch = ContestSong.midiToNoteBlockPitch(note.midiPitch);
            int row = ContestSong.rowFromPitch(pitch);
            int key = beat * ROWS + row;
            MidiLeadNote existing = bestByBeatRow.get(key);
            if (existing == null || note.velocity > existing.velocity || (note.velocity == existing.velocity && note.durationMs > existing.durationMs)) bestByBeatRow.put(key, note);
        }
        // The sheet is cleared only once at least one note has mapped, so a failed map keeps the
        // current song.
        if (bestByBeatRow.isEmpty()) { status("Selected lead tracks have no notes"); return; }
        // Clears every beat, not only the visible window.
        for (int b = 0; b < MAX_BEATS; b++) for (int row = 0; row < ROWS; row++) { notes[b][row] = NONE; holds[b][row] = 0; pitches[b][row] = 0; }
        int placed = 0;
        int lastPitch = 0;
        for (Map.Entry<Integer, MidiLeadNote> entry : bestByBeatRow.entrySet()) {
            int beat = entry.getKey() / ROWS;
            MidiLeadNote note = entry.getValue();
            int pitchIndex = ContestSong.midiToNoteBlockPitch(note.midiPitch);
            int row = ContestSong.rowFromPitch(pitchIndex);
            int octave = ContestSong.octaveFromPitch(pitchIndex);
            // The hold is the rounded duration in steps, at least 1: 300 ms at 125 ms per step
            // gives 2.4, so 2.
            int hold = ContestSong.clampHoldBeats(Math.max(1, Math.round((float) note.durationMs / Math.max(1, beatMs))));
            setNoteWithPitch(beat, row, octave, pitchIndex, hold);
            selectedOctave = octave;
            lastPitch = pitchIndex;
            placed++;
        }
        firstBeat = 0;
        // The final octave comes from the last entry in HashMap iteration order, not from the
        // latest note in time.
        selectedOctave = ContestSong.octaveFromPitch(lastPitch);
        status("Mapped " + placed + " notes. Press S to save or P to play.");
    }

    /**
     * Reverses the +1 encoding and clamps to 0..3, so an empty cell yields 0.
     */
    private int octaveValue(byte note) { return Math.max(0, Math.min(3, note - 1)); }
    /**
     * Scales each RGB channel by 0.56 plus 0.14 per normalized octave and keeps alpha. At scale
     * 0.56 a channel of 255 becomes 142.
     */
    private int octaveColor(int color, int octave) { double scale = 0.56D + ContestSong.normalizeOctave(octave) * 0.14D; int a = color & 0xFF000000; int r = Math.min(255, (int) (((color >> 16) & 0xFF) * scale)); int green = Math.min(255, (int) (((color >> 8) & 0xFF) * scale)); int b = Math.min(255, (int) ((color & 0xFF) * scale)); return a | (r << 16) | (green << 8) | b; }
    private void drawCentered(GuiGraphics g, String text, int cx, int y, int color) { g.drawString(font, text, cx - font.width(text) / 2, y, color, false); }
    /**
     * Draws four 1 px edges inside the box, so the outline stays within w × h.
     */
    private void outline(GuiGraphics g, int x, int y, int w, int h, int color) { g.fill(x, y, x + w, y + 1, color); g.fill(x, y + h - 1, x + w, y + h, color); g.fill(x, y, x + 1, y + h, color); g.fill(x + w - 1, y, x + w, y + h, color); }
    private void button(GuiGraphics g, int bx, int by, int bw, int bh, String text, int fill, int color) { g.fill(bx, by, bx + bw, by + bh, fill); outline(g, bx, by, bw, bh, 0xFFDAC6FF); drawCentered(g, text, bx + bw / 2, by + Math.max(2, (bh - 8) / 2), color); }

    /**
     * A note-on waiting for its matching note-off, with its start already in milliseconds.
     */
    private record ActiveMidiNote(int note, long timeMs, int velocity) { }
    /**
     * A finished note with start and length in milliseconds, tagged with its track index for lead
     * selection.
     */
    private record MidiLeadNote(int track, int midiPitch, int timeMs, int durationMs, int velocity) { }

    /**
     * Tempo changes stored with the cumulative microseconds at each change, so any tick converts
     * to milliseconds across tempo changes.
     */
    private static final class MidiTempoMap {
        private final int resolution;
        private final List<TempoPoint> points;

        private MidiTempoMap(int resolution, List<TempoPoint> points) {
            // Resolution is forced to at least 1 for the division in tickToMs. An empty list
            // becomes a single 500000 µs-per-quarter point at tick 0.
            this.resolution = Math.max(1, resolution);
            this.points = points.isEmpty() ? List.of(new TempoPoint(0L, 500000, 0L)) : points;
        }

        static MidiTempoMap from(Sequence sequence) {
            List<RawTempo> raw = new ArrayList<>();
            // The seed tempo covers files with no tempo event.
            raw.add(new RawTempo(0L, 500000));
            try {
                for (Track track : sequence.getTracks()) {
                    for (int i = 0; i < track.size(); i++) {
                        MidiEvent event = track.get(i);
                        MidiMessage msg = event.getMessage();
                        // Type 0x51 meta events carry microseconds per quarter note as a 3-byte
                        // big-endian value.
                        if (msg instanceof MetaMessage meta && meta.getType() == 0x51) {
                            byte[] data = meta.getData();
                            if (data.length >= 3) {
                                int mpq = ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
                                if (mpq > 0) raw.add(new RawTempo(event.getTick(), mpq));
                            }
                        }
                    }
                }
            } catch (Throwable ignored) { }
            // List.sort is stable, so the seed stays ahead of a file tempo at tick 0, which then
            // replaces it through the same-tick branch.
            raw.sort(Comparator.comparingLong(RawTempo::tick));
            List<TempoPoint> points = new ArrayList<>();
            long lastTick = 0L;
            long micros = 0L;
            int mpq = 500000;
            for (RawTempo tempo : raw) {
                // A tempo at the same tick as the previous point overwrites that point instead of
                // adding a zero-length segment.
                if (!points.isEmpty() && tempo.tick == lastTick) { mpq = tempo.microsPerQuarter; points.set(points.size() - 1, new TempoPoint(tempo.tick, mpq, micros)); continue; }
                // Adds the time since the previous point at the previous tempo: 960 ticks at
                // 500000 µs with resolution 480 adds 1,000,000 µs.
                micros += Math.round((tempo.tick - lastTick) * ((double) mpq / Math.max(1, sequence.getResolution())));
                lastTick = tempo.tick;
                mpq = tempo.microsPerQuarter;
                points.add(new TempoPoint(lastTick, mpq, micros));
            }
            if (points.isEmpty()) points.add(new TempoPoint(0L, 500000, 0L));
            return new MidiTempoMap(sequence.getResolution(), points);
        }

        /**
         * Converts the first point's tempo to BPM: 500000 µs per quarter gives 120.
         */
        int initialBpm() { int mpq = points.get(0).microsPerQuarter; return ContestSong.clampBpm(Math.round(60_000_000f / Math.max(1, mpq))); }

        /**
         * Takes the last point at or before the tick, then extends linearly at that point's tempo.
         * From a point at tick 0 with 500000 µs and resolution 480, tick 240 gives 250000 µs,
         * which is 250 ms.
         */
        long tickToMs(long tick) {
            TempoPoint point = points.get(0);
            for (TempoPoint candidate : points) { if (candidate.tick > tick) break; point = candidate; }
            double extra = (tick - point.tick) * ((double) point.microsPerQuarter / resolution);
            return Math.round((point.microsAtTick + extra) / 1000.0D);
        }

        private record RawTempo(long tick, int microsPerQuarter) { }
        private record TempoPoint(long tick, int microsPerQuarter, long microsAtTick) { }
    }
}
