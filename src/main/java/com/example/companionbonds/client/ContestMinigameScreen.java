/*
 * Runs a client-side rhythm contest. Song notes from the payload are placed on a millisecond
 * timeline, scroll down four arrow lanes and are judged against arrow-key presses. Each render
 * frame first advances the match: it plays due note sounds, sweeps late misses, runs the simulated
 * opponent when not multiplayer, and checks for the end of the match. It then draws the header,
 * both performers, the stat multipliers, the lane track and the scores. Note objects carry mutable
 * judgement flags shared by the key handler, the miss sweep, the opponent sweep and the track
 * drawing. Scores are scaled by per-lane stats and a final Cool multiplier, and in multiplayer
 * only the player's own result is sent.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.contest.ContestSong;
import com.example.companionbonds.network.ContestMinigameResultPayload;
import com.example.companionbonds.network.OpenContestMinigamePayload;
import com.example.companionbonds.util.PokemonModelStackHelper;
import com.example.companionbonds.util.PokemonRenderData;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public final class ContestMinigameScreen extends Screen {
    /**
     * Half-width of the timing window in ms. A press within 170 ms either side of a note's time
     * can hit it, and an unhit note becomes a miss once more than 170 ms have passed.
     */
    private static final int HIT_WINDOW_MS = 170;
    /**
     * Bounds for how long a note takes to scroll from the top of the track to the target. The
     * travel time is four beats clamped to this range.
     */
    private static final int MIN_TRAVEL_MS = 950;
    private static final int MAX_TRAVEL_MS = 2400;
    /**
     * Interval between repeated sounds while a hold note longer than one beat is sounding.
     */
    private static final int HOLD_SOUND_STEP_MS = 65;
    /**
     * A start sound that comes due more than this late, for example after a frame stall, is marked
     * sounded but stays silent rather than playing out of time.
     */
    private static final int AUDIO_CATCH_UP_MS = 400;

    private static final Random RANDOM = new Random();

    private final OpenContestMinigamePayload payload;
    private final ItemStack playerModel;
    private final ItemStack opponentModel;
    private final List<ContestNote> notes = new ArrayList<>();
    /**
     * Indices into notes whose start sound has already been handled, so each note's start is
     * processed once.
     */
    private final Set<Integer> soundedNotes = new HashSet<>();
    private final int beatMs;
    private final int noteTravelMs;
    private final int matchLengthMs;

    /**
     * Epoch millis at which match time zero occurs; it stays -1 until init sets it.
     */
    private long startTime = -1L;
    /**
     * Raw point totals before the Cool multiplier. They can go negative from miss penalties and
     * are clamped to zero only in finalScore.
     */
    private double playerBaseScore;
    private double opponentBaseScore;
    private int combo;
    private int bestCombo;
    private int hitCount;
    private int missCount;
    private int lastJudgementTime;
    private String judgementText = "";
    /**
     * Animation offsets set on hits and eased back to zero each frame in drawPerformers.
     */
    private float playerSpin;
    private float playerTwist;
    private float opponentSpin;
    private boolean finished;
    /**
     * Guards submitResult so the result is reported at most once, whether the match ends or Escape
     * is pressed.
     */
    private boolean submitted;
    private boolean soundEnabled;

    public ContestMinigameScreen(OpenContestMinigamePayload payload) {
        super(Component.translatable("screen.companion_bonds.contest_minigame"));
        this.payload = payload;
        this.soundEnabled = payload.soundEnabled();
        this.beatMs = ContestSong.clampBeatMs(payload.beatMs());
        // Four beats of scroll time. For example, a 300 ms beat gives 1200 ms, and a 200 ms beat
        // gives 800, which is raised to 950.
        this.noteTravelMs = Mth.clamp(beatMs * 4, MIN_TRAVEL_MS, MAX_TRAVEL_MS);
        this.playerModel = PokemonModelStackHelper.createModelStack(payload.speciesId(), PokemonRenderData.decodeAspects(payload.aspects(), payload.shiny()), payload.shiny(), payload.pokemonName());
        this.opponentModel = PokemonModelStackHelper.createModelStack(payload.opponentSpeciesId(), PokemonRenderData.decodeAspects(payload.opponentAspects(), payload.opponentShiny()), payload.opponentShiny(), payload.opponentName());
        buildNotesFromSong();
        int last = 0;
        for (ContestNote note : notes) {
            last = Math.max(last, note.endTimeMs());
        }
        // The match runs 3.2 s past the end of the last note, including its hold, but never less
        // than 9 s.
        this.matchLengthMs = Math.max(9000, last + 3200);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // init runs again when the window is resized, so the start time is set only the first time
        // and the timeline stays fixed.
        if (startTime < 0L) {
            // Match time begins at -1600 ms, which gives a lead-in before any note can reach the
            // target.
            startTime = Util.getMillis() + 1600L;
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // State is advanced before drawing so the frame shows this tick's misses and opponent
        // results. These sweeps only run while the screen renders.
        int time = currentTime();
        playDueSongNotes(time);
        processMisses(time);
        if (!payload.multiplayer()) {
            processNpc(time);
        }
        // finished latches once, and later frames keep drawing the results box.
        if (!finished && time >= matchLengthMs) {
            finished = true;
            submitResult();
        }

        g.fill(0, 0, width, height, 0xD0000000);
        drawHeader(g);
        drawPerformers(g, partialTick);
        drawStats(g);
        drawTrack(g, time);
        drawScore(g);
        if (finished) {
            drawResults(g);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            submitResult(); // leaving a multiplayer match early still reports the performance so far
            onClose();
            return true;
        }
        // These keys close the screen only after the match ends. Before that they fall through to
        // the arrow mapping and then the superclass.
        if (finished && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE)) {
            onClose();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_M) {
            // Muting affects only future sounds. Notes that come due while muted are still marked
            // sounded and are not replayed.
            soundEnabled = !soundEnabled;
            return true;
        }

        Direction direction = Direction.fromKey(keyCode);
        if (direction != null) {
            // Arrow keys are consumed even after the match has finished; press ignores them then.
            press(direction);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void buildNotesFromSong() {
        List<ContestSong.SongNote> songNotes = ContestSong.parse(payload.notes());
        for (ContestSong.SongNote songNote : songNotes) {
            Direction direction = Direction.fromLane(songNote.lane());
            // Beat positions and hold lengths in beats become ms through the clamped beat length;
            // beat 8 at 250 ms is 2000 ms. The song row picks the arrow lane through fromLane.
            notes.add(new ContestNote(songNote.beat() * beatMs, direction, songNote.octave(), songNote.pitchIndex(), songNote.holdBeats() * beatMs));
        }

        // Built-in pattern used when the song has no notes.
        if (notes.isEmpty()) {
            // Fallback: 32 one-beat notes on every second beat from beat 2 to beat 64, cycling
            // through these eight rows at octave 1.
            int[] rows = {7, 0, 4, 10, 7, 2, 11, 5};
            for (int i = 0; i < 32; i++) {
                int row = rows[i % rows.length];
                Direction direction = Direction.fromLane(row);
                notes.add(new ContestNote((i * 2 + 2) * beatMs, direction, 1, ContestSong.defaultPitchForLane(row, 1), beatMs));
            }
        }
    }

    private int currentTime() {
        // Before init, time reads as -1600 so nothing is due. After init it is the elapsed ms
        // since startTime, narrowed to int.
        return startTime < 0L ? -1600 : (int) (Util.getMillis() - startTime);
    }

    private void press(Direction direction) {
        if (finished) {
            return;
        }
        int time = currentTime();
        // Chooses the closest unresolved note in the pressed lane, whether early or late. Notes
        // already hit or missed cannot be chosen.
        ContestNote best = null;
        int bestAbs = Integer.MAX_VALUE;
        for (ContestNote note : notes) {
            if (note.resolved || note.direction != direction) {
                continue;
            }
            int diff = Math.abs(note.timeMs - time);
            if (diff < bestAbs) {
                bestAbs = diff;
                best = note;
            }
        }

        // A press with no note within the window is a miss: the combo resets and 60 points are
        // lost, more than the 35 an unpressed note costs.
        if (best == null || bestAbs > HIT_WINDOW_MS) {
            combo = 0;
            playerBaseScore -= 60.0D;
            judgementText = "Miss";
            missCount++;
        } else {
            best.resolved = true;
            best.hit = true;
            combo++;
            bestCombo = Math.max(bestCombo, combo);
            hitCount++;
            // Worked example: a press 20 ms off at combo 4 gives precision 1-20/170=0.882 and a
            // timing factor of 0.75+0.25*0.882=0.971. The combo becomes 5, for a factor of 1.09,
            // so with a 500 tier and a stat multiplier of 1.0 the press adds about 529 points.
            double precision = 1.0D - (bestAbs / (double) HIT_WINDOW_MS);
            // Tiers: within 35 ms is Perfect for 500, within 85 ms is Good for 350, otherwise
            // Close for 190. The combo bonus stops growing at 40 hits, which gives x1.72.
            int base = bestAbs <= 35 ? 500 : bestAbs <= 85 ? 350 : 190;
            playerBaseScore += base * (0.75D + precision * 0.25D) * multiplier(direction, false) * (1.0D + Math.min(combo, 40) * 0.018D);
            judgementText = bestAbs <= 35 ? "Perfect" : bestAbs <= 85 ? "Good" : "Close";
            animatePlayer(direction);
            playNoteSound(best, 1.0F);
        }
        lastJudgementTime = time;
    }

    private void processMisses(int time) {
        for (ContestNote note : notes) {
            // Each unresolved note is swept once past the window. Only the player side is
            // affected, and hit stays false.
            if (!note.resolved && time - note.timeMs > HIT_WINDOW_MS) {
                note.resolved = true;
                combo = 0;
                missCount++;
                playerBaseScore -= 35.0D;
                judgementText = "Miss";
                lastJudgementTime = time;
            }
        }
    }

    private void processNpc(int time) {
        for (ContestNote note : notes) {
            // The simulated opponent judges each note once, as soon as its time arrives,
            // independently of the player's flags.
            if (note.opponentResolved || time < note.timeMs) {
                continue;
            }
            note.opponentResolved = true;
            double roll = RANDOM.nextDouble();
            // 85% of notes score as Perfect with a 0-35 ms error, 10% as Good with a 36-85 ms
            // error, and 5% lose 25 points. The opponent gets no combo bonus.
            if (roll < 0.85D) {
                int timingError = RANDOM.nextInt(36);
                int base = 500;
                // For example, a 17 ms error gives 500*(0.75+0.9*0.25)=487.5 before the stat
                // multiplier.
                opponentBaseScore += base * (0.75D + (1.0D - (timingError / (double) HIT_WINDOW_MS)) * 0.25D) * multiplier(note.direction, true);
                opponentSpin = note.direction == Direction.LEFT ? -18.0F : note.direction == Direction.RIGHT ? 18.0F : note.direction == Direction.DOWN ? 10.0F : -10.0F;
            } else if (roll < 0.95D) {
                int timingError = 36 + RANDOM.nextInt(50);
                int base = 350;
                opponentBaseScore += base * (0.75D + (1.0D - (timingError / (double) HIT_WINDOW_MS)) * 0.25D) * multiplier(note.direction, true);
                opponentSpin = note.direction == Direction.LEFT ? -14.0F : note.direction == Direction.RIGHT ? 14.0F : note.direction == Direction.DOWN ? 8.0F : -8.0F;
            } else {
                opponentBaseScore -= 25.0D;
            }
        }
    }

    private void playDueSongNotes(int time) {
        for (int i = 0; i < notes.size(); i++) {
            ContestNote note = notes.get(i);
            // Start sounds follow the timeline, not presses, so a note is heard when due even if
            // the player misses it. Set.add returns false after the first time, which keeps the
            // block one-shot per note.
            if (time >= note.timeMs && soundedNotes.add(i)) {
                if (soundEnabled && time - note.timeMs <= AUDIO_CATCH_UP_MS) {
                    playNoteSound(note, 1.0F);
                }
                // Schedules the first repeat one step after the note's start.
                note.nextHoldSoundTime = note.timeMs + HOLD_SOUND_STEP_MS;
            }
            // Only holds longer than one beat repeat, every 65 ms until the note's end. A 500 ms
            // hold plays roughly seven extra sounds, depending on frame timing.
            if (soundEnabled && note.holdMs > beatMs && time >= note.nextHoldSoundTime && time < note.endTimeMs()) {
                playNoteSound(note, 1.0F);
                note.nextHoldSoundTime = time + HOLD_SOUND_STEP_MS;
            }
        }
    }

    private void animatePlayer(Direction direction) {
        // Left and right tilt further than down and up, and the sign sets the roll direction.
        playerSpin = direction == Direction.LEFT ? -28.0F : direction == Direction.RIGHT ? 28.0F : direction == Direction.DOWN ? 16.0F : -16.0F;
        // The twist is added to the render scale, so vertical arrows briefly enlarge the model and
        // horizontal ones shrink it.
        playerTwist = direction == Direction.UP || direction == Direction.DOWN ? 0.18F : -0.18F;
    }

    private void submitResult() {
        if (submitted) {
            return;
        }
        submitted = true;
        // Single-player results are never sent; the winner is decided locally in drawResults.
        if (payload.multiplayer()) {
            // The score is rounded after the Cool multiplier, so it matches the Final number shown
            // on screen.
            ContestClientPackets.sendResult(new ContestMinigameResultPayload(payload.matchId(), (int) Math.round(finalScore(false)), hitCount, missCount, bestCombo));
        }
    }

    private double finalScore(boolean opponent) {
        double base = opponent ? opponentBaseScore : playerBaseScore;
        // Negative totals count as zero before Cool is applied.
        return Math.max(0.0D, base) * multiplierCool(opponent);
    }

    private double multiplier(Direction direction, boolean opponent) {
        // Each lane is scaled by its own stat: left by Cute, down by Tough, up by Beauty and right
        // by Smart.
        int value = switch (direction) {
            case LEFT -> opponent ? payload.opponentCute() : payload.cute();
            case DOWN -> opponent ? payload.opponentTough() : payload.tough();
            case UP -> opponent ? payload.opponentBeauty() : payload.beauty();
            case RIGHT -> opponent ? payload.opponentSmart() : payload.smart();
        };
        return statMultiplier(value);
    }

    private double multiplierCool(boolean opponent) {
        return statMultiplier(opponent ? payload.opponentCool() : payload.cool());
    }

    private double statMultiplier(int value) {
        int clamped = Mth.clamp(value, 0, 255);
        // Maps a stat to roughly value/100 with a floor of 1.0, and the 255 clamp caps it at 2.55.
        // For example, 150 gives 1.5x, 60 gives 1.0x and 400 gives 2.55x, so stats below 100 never
        // reduce a score.
        return Math.max(1.0D, Math.ceil((clamped / 100.0D) * 100.0D) / 100.0D);
    }

    private void drawHeader(GuiGraphics g) {
        drawCentered(g, payload.multiplayer() ? "Contest Match" : "Contest Minigame", width / 2, 12, 0xFFFFE6A8);
        drawCentered(g, "Song: " + payload.songName() + " • Tempo: " + ContestSong.tempoLabelFromBeatMs(beatMs)
                + " • Instrument: " + ContestSong.instrumentDisplayName(payload.instrument())
                + " • Sound [M]: " + (soundEnabled ? "on" : "muted"), width / 2, 25, 0xFFEFEFEF);
        drawCentered(g, "12 music rows map into arrows: ← low rows, ↓ lower-mid, ↑ upper-mid, → high rows  •  Cool multiplies final score", width / 2, 38, 0xFFBFC8D8);
    }

    private void drawPerformers(GuiGraphics g, float partialTick) {
        // Easing runs once per frame rather than per elapsed time, so the settle speed follows the
        // frame rate.
        playerSpin = Mth.lerp(0.22F, playerSpin, 0.0F);
        playerTwist = Mth.lerp(0.18F, playerTwist, 0.0F);
        opponentSpin = Mth.lerp(0.18F, opponentSpin, 0.0F);

        renderPokemon(g, playerModel, width / 4, height / 2 + 3, 5.0F + playerTwist, playerSpin);
        renderPokemon(g, opponentModel, width * 3 / 4, height / 2 + 3, 5.0F, opponentSpin);

        drawCentered(g, payload.pokemonName(), width / 4, height / 2 + 72, 0xFFB7F7FF);
        drawCentered(g, payload.opponentName(), width * 3 / 4, height / 2 + 72, 0xFFFFC7D8);
    }

    private void renderPokemon(GuiGraphics g, ItemStack stack, int cx, int cy, float scale, float spin) {
        g.pose().pushPose();
        try {
            // Moves to the performer's centre and forward in z so the model draws over the dimmed
            // background. Drawing the 16-pixel item at -8,-8 centres it on that point before
            // rotation and scaling.
            g.pose().translate(cx, cy, 280.0F);
            g.pose().mulPose(Axis.ZP.rotationDegrees(spin));
            g.pose().scale(scale, scale, 1.0F);
            g.renderItem(stack, -8, -8);
        } catch (Throwable ignored) {
            g.pose().popPose();
            drawFallbackPokemon(g, stack, cx, cy);
            return;
        }
        g.pose().popPose();
    }

    private void drawFallbackPokemon(GuiGraphics g, ItemStack stack, int cx, int cy) {
        int size = 52;
        int x = cx - size / 2;
        int y = cy - size / 2;
        g.fill(x, y, x + size, y + size, 0xFF16243A);
        outline(g, x, y, size, size, 0xFF7FC7FF);
        String name = stack.getHoverName().getString();
        // Shows the first letter of the stack's display name in upper case, or "?" when the name
        // is blank.
        String initial = name == null || name.isBlank() ? "?" : name.substring(0, 1).toUpperCase(Locale.ROOT);
        drawCentered(g, initial, cx, cy - 5, 0xFFFFFFFF);
    }

    private void drawStats(GuiGraphics g) {
        int y = height - 70;
        drawStatLine(g, "You", width / 4 - 90, y, payload.cool(), payload.beauty(), payload.cute(), payload.smart(), payload.tough());
        drawStatLine(g, payload.multiplayer() ? "Opponent" : "NPC", width * 3 / 4 - 90, y, payload.opponentCool(), payload.opponentBeauty(), payload.opponentCute(), payload.opponentSmart(), payload.opponentTough());
    }

    private void drawStatLine(GuiGraphics g, String label, int x, int y, int cool, int beauty, int cute, int smart, int tough) {
        g.drawString(font, label, x, y, 0xFFFFFFFF, false);
        g.drawString(font, String.format(Locale.ROOT, "Cool %.2fx", statMultiplier(cool)), x, y + 12, 0xFFFF7777, false);
        g.drawString(font, String.format(Locale.ROOT, "↑ Beauty %.2fx", statMultiplier(beauty)), x, y + 24, 0xFF7FC7FF, false);
        g.drawString(font, String.format(Locale.ROOT, "← Cute %.2fx", statMultiplier(cute)), x + 92, y + 12, 0xFFFF9BEA, false);
        g.drawString(font, String.format(Locale.ROOT, "→ Smart %.2fx", statMultiplier(smart)), x + 92, y + 24, 0xFF6CFF91, false);
        g.drawString(font, String.format(Locale.ROOT, "↓ Tough %.2fx", statMultiplier(tough)), x, y + 36, 0xFFFFC46A, false);
    }

    private void drawTrack(GuiGraphics g, int time) {
        int cx = width / 2;
        int targetY = height / 2 + 108;
        int laneW = 34;
        // Four 34-pixel lanes centred on the screen, so startX sits two lane widths left of
        // centre.
        int startX = cx - laneW * 2;

        g.fill(startX - 8, targetY - 8, startX + laneW * 4 + 8, targetY + 40, 0xAA07101D);
        for (Direction direction : Direction.values()) {
            int x = startX + direction.lane * laneW;
            g.fill(x, targetY, x + 28, targetY + 28, 0xFF1C2B44);
            outline(g, x, targetY, 28, 28, direction.color);
            drawCentered(g, direction.symbol, x + 14, targetY + 10, direction.color);
        }

        for (ContestNote note : notes) {
            // Hit notes vanish at once; other notes are drawn until 170 ms past their time.
            if (note.resolved && note.hit) {
                continue;
            }
            int dt = note.timeMs - time;
            // Only notes within one travel time ahead, or at most 170 ms past the target, are
            // drawn.
            if (dt < -HIT_WINDOW_MS || dt > noteTravelMs) {
                continue;
            }
            // A note with dt equal to noteTravelMs sits 170 px above the target and reaches it at
            // dt 0. With 1200 ms travel, dt 600 puts it 85 px above.
            int y = targetY - (int) Math.round((double) dt / noteTravelMs * 170.0D);
            int x = startX + note.direction.lane * laneW;
            int alpha = note.resolved ? 0x55000000 : 0xFF000000;
            int noteColor = octaveColor(note.direction.color, note.octave);
            if (note.holdMs > beatMs) {
                // The tail uses the same pixels-per-ms scale, is at least 12 px long, and extends
                // upward from the note's bottom edge, clipped at the top of the track.
                int holdPixels = Math.max(12, (int) Math.round((double) note.holdMs / noteTravelMs * 170.0D));
                int top = Math.max(targetY - 170, y + 16 - holdPixels);
                g.fill(x + 11, top, x + 17, y + 16, alpha | (noteColor & 0x00FFFFFF));
            }
            g.fill(x + 3, y + 3, x + 25, y + 25, alpha | (noteColor & 0x00FFFFFF));
            // The label shows the arrow and the octave counted from 1.
            drawCentered(g, note.direction.symbol + (note.octave + 1), x + 14, y + 10, 0xFFFFFFFF);
        }
    }

    private void drawScore(GuiGraphics g) {
        int y = 52;
        g.drawString(font, "Score: " + Math.round(finalScore(false)), 22, y, 0xFFB7F7FF, false);
        if (!payload.multiplayer()) {
            g.drawString(font, "NPC: " + Math.round(finalScore(true)), width - 120, y, 0xFFFFC7D8, false);
        } else {
            g.drawString(font, "Opponent score is revealed at the end", width - 210, y, 0xFFFFC7D8, false);
        }
        g.drawString(font, "Combo: " + combo + "   Best: " + bestCombo + "   Hits: " + hitCount + "   Misses: " + missCount, 22, y + 14, 0xFFFFFFFF, false);
        // Judgement text disappears 900 ms of match time after the last judgement.
        if (!judgementText.isBlank() && currentTime() - lastJudgementTime < 900) {
            drawCentered(g, judgementText, width / 2, height / 2 - 92, 0xFFFFE484);
        }
    }

    private void drawResults(GuiGraphics g) {
        int bw = 250;
        int bh = 86;
        int x = (width - bw) / 2;
        int y = (height - bh) / 2 - 15;
        g.fill(x, y, x + bw, y + bh, 0xF0162138);
        outline(g, x, y, bw, bh, 0xFFFFE484);
        if (payload.multiplayer()) {
            drawCentered(g, "Performance submitted", width / 2, y + 14, 0xFFB6FFE0);
            drawCentered(g, "Final: " + Math.round(finalScore(false)), width / 2, y + 33, 0xFFFFFFFF);
            drawCentered(g, "The server will announce the winner.", width / 2, y + 51, 0xFFBFC8D8);
        } else {
            // A tie counts as a player win.
            boolean won = finalScore(false) >= finalScore(true);
            drawCentered(g, won ? "You win the Contest!" : "The NPC wins this Contest.", width / 2, y + 14, won ? 0xFFB6FFE0 : 0xFFFFB6C6);
            drawCentered(g, "Final: " + Math.round(finalScore(false)) + "  vs  " + Math.round(finalScore(true)), width / 2, y + 33, 0xFFFFFFFF);
        }
        drawCentered(g, "Press Enter or Space to close.", width / 2, y + 68, 0xFFBFC8D8);
    }

    private void playNoteSound(ContestNote note, float pitchScale) {
        if (!soundEnabled) {
            return;
        }
        try {
            // Any failure while building or playing the sound is caught and ignored, so audio
            // errors do not stop the match.
            SoundEvent event = SoundEvent.createVariableRangeEvent(ContestSong.instrumentSoundId(payload.instrument()));
            float pitch = ContestSong.pitchForIndex(note.pitchIndex) * pitchScale;
            Minecraft mc = Minecraft.getInstance();
            // In a world the sound plays at the player's position on the records channel;
            // otherwise it falls back to a UI sound.
            if (mc.level != null && mc.player != null) {
                mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(), event, SoundSource.RECORDS, 3.0F, pitch, false);
            } else {
                mc.getSoundManager().play(SimpleSoundInstance.forUI(event, pitch));
            }
        } catch (Throwable ignored) {
        }
    }

    private int darker(int color) {
        int a = color & 0xFF000000;
        int r = (int) (((color >> 16) & 0xFF) * 0.58D);
        int g = (int) (((color >> 8) & 0xFF) * 0.58D);
        int b = (int) ((color & 0xFF) * 0.58D);
        return a | (r << 16) | (g << 8) | b;
    }

    private int octaveColor(int color, int octave) {
        // Brightness grows with octave: 0.56 plus 0.14 per normalized octave, so octave 2 gives
        // 0.84 of the lane colour. Each channel is capped at 255, and alpha is kept.
        double scale = 0.56D + ContestSong.normalizeOctave(octave) * 0.14D;
        int a = color & 0xFF000000;
        int r = Math.min(255, (int) (((color >> 16) & 0xFF) * scale));
        int g = Math.min(255, (int) (((color >> 8) & 0xFF) * scale));
        int b = Math.min(255, (int) ((color & 0xFF) * scale));
        return a | (r << 16) | (g << 8) | b;
    }

    private void drawCentered(GuiGraphics g, String text, int cx, int y, int color) {
        g.drawString(font, text, cx - font.width(text) / 2, y, color, false);
    }

    /**
     * Draws a 1-pixel border just inside the given rectangle.
     */
    private void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * The four arrow lanes. lane is the column index on the track and the value fromLane returns
     * for each constant.
     */
    private enum Direction {
        LEFT(0, "←", 0xFFFF9BEA),
        DOWN(1, "↓", 0xFFFFC46A),
        UP(2, "↑", 0xFF7FC7FF),
        RIGHT(3, "→", 0xFF6CFF91);

        final int lane;
        final String symbol;
        final int color;

        Direction(int lane, String symbol, int color) {
            this.lane = lane;
            this.symbol = symbol;
            this.color = color;
        }

        static Direction fromKey(int keyCode) {
            return switch (keyCode) {
                case GLFW.GLFW_KEY_UP -> UP;
                case GLFW.GLFW_KEY_DOWN -> DOWN;
                case GLFW.GLFW_KEY_LEFT -> LEFT;
                case GLFW.GLFW_KEY_RIGHT -> RIGHT;
                default -> null;
            };
        }

        static Direction fromLane(int lane) {
            // ContestSong first reduces a song row to an arrow column; any column other than 0-3
            // falls back to UP.
            return switch (ContestSong.arrowLaneForRow(lane)) {
                case 0 -> LEFT;
                case 1 -> DOWN;
                case 2 -> UP;
                case 3 -> RIGHT;
                default -> UP;
            };
        }
    }

    /**
     * One scheduled note with separate judgement state for the player (resolved, hit) and the
     * simulated opponent (opponentResolved).
     */
    private static final class ContestNote {
        final int timeMs;
        final Direction direction;
        final int octave;
        final int pitchIndex;
        final int holdMs;
        /**
         * Stays at MAX_VALUE until the note's start sound is handled, so a hold cannot repeat
         * before the note begins.
         */
        int nextHoldSoundTime = Integer.MAX_VALUE;
        /**
         * resolved becomes true once the player has hit or missed the note, and hit tells the two
         * apart.
         */
        boolean resolved;
        boolean hit;
        boolean opponentResolved;

        ContestNote(int timeMs, Direction direction, int octave, int pitchIndex, int holdMs) {
            this.timeMs = timeMs;
            this.direction = direction;
            this.octave = ContestSong.normalizeOctave(octave);
            this.pitchIndex = ContestSong.clampPitch(pitchIndex);
            // At least 1 ms, so endTimeMs is always after timeMs even for a zero-beat hold.
            this.holdMs = Math.max(1, holdMs);
        }

        int endTimeMs() {
            return timeMs + holdMs;
        }
    }
}
