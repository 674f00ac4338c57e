/*
 * Draws a client-side contest tracker for one party member from a single OpenContestScreenPayload
 * snapshot and turns clicks and keys into server requests. layout() recomputes all panel,
 * party-area and scroll-viewport geometry into fields on init, on every render, on left clicks and
 * on wheel scrolling. The draw methods and the hit tests in mouseClicked then read the same fields
 * and offsets, so both must change together. The overview, stats and preferences cards are stacked
 * in one scrolled, scissored viewport offset by contentScroll. Choosing a party slot sends a chat
 * command, while aura and toggle changes update local fields and send payloads; keyboard focus
 * walks the ordered list built by focusableControls.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.contest.ContestEffect;
import com.example.companionbonds.contest.ContestStat;
import com.example.companionbonds.network.OpenContestScreenPayload;
import com.example.companionbonds.network.SelectContestEffectPayload;
import com.example.companionbonds.network.ToggleContestMessagesPayload;
import com.example.companionbonds.network.TogglePettingPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class ContestStatsScreen extends Screen {
    // Separator between per-slot entries in the packed party strings of the payload.
    private static final String SEP = "\u001F";
    /**
     * Small icon drawn beside the ribbon line when isSpecialRibbon matches and the overview card
     * is at least 170 px wide.
     */
    private static final ResourceLocation SHINY_LEAF_ICON = CompanionBonds.id("textures/gui/shiny_leaf_icon.png");

    private static final int SCREEN_MARGIN = 6;
    private static final int MAX_PANEL_W = 456;
    private static final int MAX_PANEL_H = 336;
    private static final int HEADER_H = 38;
    private static final int SECTION_GAP = 6;
    private static final int OVERVIEW_H = 88;
    private static final int STATS_H = 104;
    private static final int PREFERENCES_H = 72;
    /**
     * Total height of the scrolled content: 88 + 6 + 104 + 6 + 72 = 276 px; maxContentScroll is
     * this minus the viewport height.
     */
    private static final int CONTENT_H = OVERVIEW_H + SECTION_GAP + STATS_H + SECTION_GAP + PREFERENCES_H;

    /**
     * Focus codes for keyboard navigation; a wide-layout party row uses FOCUS_PARTY_SLOT + row
     * index, so rows occupy 10 to 15 and must stay clear of the other codes.
     */
    private static final int FOCUS_NONE = -1;
    private static final int FOCUS_PARTY_PREV = 1;
    private static final int FOCUS_PARTY_NEXT = 2;
    private static final int FOCUS_PARTY_SLOT = 10;
    private static final int FOCUS_AURA_PREV = 20;
    private static final int FOCUS_AURA_NEXT = 21;
    private static final int FOCUS_MESSAGES = 22;
    private static final int FOCUS_PETTING = 23;
    private static final int FOCUS_CLOSE = 30;

    /**
     * Opaque ARGB colours; values without the 0xFF alpha byte, such as stat accents, are ORed with
     * 0xFF000000 before drawing.
     */
    private static final int INK = 0xFF26352C;
    private static final int MUTED_INK = 0xFF667064;
    private static final int PARCHMENT = 0xFFF3E8C8;
    private static final int PAPER = 0xFFFFF7DD;
    private static final int PAPER_ALT = 0xFFF8EDCF;
    private static final int MOSS = 0xFF49654D;
    private static final int DEEP_MOSS = 0xFF304637;
    private static final int SAGE = 0xFF91A77F;
    private static final int GOLD = 0xFFD7AA53;
    private static final int FOCUS = 0xFFFFD77A;

    /**
     * Snapshot the screen reads but never changes; the shown slot always comes from
     * payload.slot(), even after a slot switch is requested.
     */
    private final OpenContestScreenPayload payload;
    /**
     * Local copies seeded from the payload and flipped by the controls, so the screen shows the
     * new choice at once.
     */
    private String selectedEffectId;
    private boolean messagesMuted;
    private boolean pettingDisabled;

    /**
     * Panel rectangle plus the vertical band below the header where the party area and viewport
     * sit.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int bodyTop;
    private int bodyBottom;

    /**
     * Party area and scroll viewport rectangles; their placement depends on wideLayout.
     */
    private int partyX;
    private int partyY;
    private int partyW;
    private int partyH;
    private int scrollX;
    private int scrollY;
    private int scrollW;
    private int scrollH;

    /**
     * Content offset in pixels, always kept within 0..maxContentScroll by the clamps in layout,
     * scrolling and focus handling.
     */
    private int contentScroll;
    private int maxContentScroll;
    private boolean wideLayout;
    private boolean draggingScroll;
    private int focusedControl = FOCUS_NONE;

    /**
     * Normalizes the stored effect against the payload's custom list so an unknown or stale id
     * falls back to "auto", and pushes the petting flag to PettingClientState before the first
     * frame.
     */
    public ContestStatsScreen(OpenContestScreenPayload payload) {
        super(Component.translatable("screen.companion_bonds.contest_tracker"));
        this.payload = payload;
        this.selectedEffectId = normalizeSelectedEffect(payload.selectedEffect());
        this.messagesMuted = payload.messagesMuted();
        this.pettingDisabled = payload.pettingDisabled();
        PettingClientState.setEnabled(!pettingDisabled);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        layout();
    }

    /**
     * Fits the panel inside the screen with a 6 px margin, capped at 456x336 and never below 1.
     * For a 480x270 screen, panelW = 456 and panelH = min(336, 258) = 258, which selects the wide
     * layout. For a 400x240 screen, panelW = 388, which is below 410, so the compact layout is
     * used.
     */
    private void layout() {
        panelW = Math.max(1, Math.min(MAX_PANEL_W, width - SCREEN_MARGIN * 2));
        panelH = Math.max(1, Math.min(MAX_PANEL_H, height - SCREEN_MARGIN * 2));
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        // The min/max pair keeps bodyTop inside the panel and bodyBottom at least one pixel below
        // it, even on a tiny screen.
        bodyTop = Math.min(panelY + panelH - 2, panelY + HEADER_H + 10);
        bodyBottom = Math.max(bodyTop + 1, panelY + panelH - 9);
        wideLayout = panelW >= 410 && panelH >= 228;

        // Wide layout uses a 132 px party sidebar over the full body height, with the viewport 8
        // px to its right.
        if (wideLayout) {
            partyX = panelX + 10;
            partyY = bodyTop;
            partyW = 132;
            partyH = Math.max(1, bodyBottom - bodyTop);
            scrollX = partyX + partyW + 8;
            scrollY = bodyTop;
            scrollW = Math.max(1, panelX + panelW - 10 - scrollX);
            scrollH = Math.max(1, bodyBottom - scrollY);
        } else {
            partyX = panelX + 10;
            partyY = bodyTop;
            partyW = Math.max(1, panelW - 20);
            partyH = 36;
            scrollX = partyX;
            scrollY = Math.min(bodyBottom - 1, partyY + partyH + 5);
            scrollW = partyW;
            scrollH = Math.max(1, bodyBottom - scrollY);
        }

        // With a 200 px viewport, maxContentScroll = 276 - 200 = 76; the clamp keeps an old offset
        // valid after a resize.
        maxContentScroll = Math.max(0, CONTENT_H - scrollH);
        contentScroll = Mth.clamp(contentScroll, 0, maxContentScroll);
        // Moving between layouts changes which party controls exist, so a focus code that is no
        // longer in the list is dropped.
        if (focusedControl != FOCUS_NONE && !focusableControls().contains(focusedControl)) {
            focusedControl = FOCUS_NONE;
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Layout runs every frame so a resized window is picked up before anything is drawn or
        // hit-tested.
        layout();
        g.fill(0, 0, width, height, 0x660B120D);
        drawShell(g);
        drawHeader(g, mouseX, mouseY);

        if (wideLayout) {
            drawPartySidebar(g, mouseX, mouseY);
        } else {
            drawCompactPartyPicker(g, mouseX, mouseY);
        }

        // The cards are clipped to the viewport; the scrollbar is drawn after disableScissor so it
        // stays visible.
        g.enableScissor(scrollX, scrollY, scrollX + scrollW, scrollY + scrollH);
        // Each card starts at the viewport top minus the scroll offset, at the same fixed offsets
        // mouseClicked and ensureFocusedVisible use.
        int sectionY = scrollY - contentScroll;
        drawOverview(g, scrollX, sectionY, contentCardWidth());
        sectionY += OVERVIEW_H + SECTION_GAP;
        drawStats(g, scrollX, sectionY, contentCardWidth());
        sectionY += STATS_H + SECTION_GAP;
        drawPreferences(g, scrollX, sectionY, contentCardWidth(), mouseX, mouseY, partialTick);
        g.disableScissor();

        drawScrollbar(g);
    }

    private void drawShell(GuiGraphics g) {
        // A translucent shadow 3 px lower, then a 2 px dark border, the parchment body and a gold
        // outline inset by 3 px.
        g.fill(panelX - 2, panelY + 3, panelX + panelW + 2, panelY + panelH + 3, 0x66000000);
        g.fill(panelX - 2, panelY - 2, panelX + panelW + 2, panelY + panelH + 2, DEEP_MOSS);
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, PARCHMENT);
        outline(g, panelX + 3, panelY + 3, panelW - 6, panelH - 6, GOLD);
    }

    private void drawHeader(GuiGraphics g, int mouseX, int mouseY) {
        int hx = panelX + 7;
        int hy = panelY + 7;
        int hw = Math.max(1, panelW - 14);
        g.fill(hx, hy, hx + hw, hy + 33, MOSS);
        outline(g, hx, hy, hw, 33, 0xFFC7D2A5);

        // The close button position must match the hit test at the top of mouseClicked.
        int closeX = panelX + panelW - 31;
        int closeY = panelY + 11;
        drawCentered(g, trim(tr("gui.companion_bonds.perfect_partners_title"), panelW - 74), panelX + panelW / 2, panelY + 11, 0xFFFFF8DF);
        drawCentered(g, trim(localizedTitleLine(payload.titleLine()), panelW - 70), panelX + panelW / 2, panelY + 25, 0xFFE4EDCE);
        drawButton(g, closeX, closeY, 20, 20, tr("gui.companion_bonds.close"), inside(mouseX, mouseY, closeX, closeY, 20, 20), focusedControl == FOCUS_CLOSE, true);
    }

    /**
     * Always draws six rows, one per party slot. Row height is (partyH - 20) / 6 clamped to
     * 20..30; partyH 200 gives 30 and partyH 140 gives 20. The second line, with the maxed count
     * and effect, is drawn only when rows are at least 25 px tall.
     */
    private void drawPartySidebar(GuiGraphics g, int mouseX, int mouseY) {
        g.fill(partyX, partyY, partyX + partyW, partyY + partyH, PAPER_ALT);
        outline(g, partyX, partyY, partyW, partyH, SAGE);
        g.drawString(font, tr("gui.companion_bonds.party").toUpperCase(Locale.ROOT), partyX + 7, partyY + 6, MOSS, false);

        String[] names = split(payload.partyNames());
        String[] maxed = split(payload.partyMaxed());
        String[] effects = split(payload.partyEffects());
        int rowH = Math.max(20, Math.min(30, (partyH - 20) / 6));
        int rowY = partyY + 18;
        for (int i = 0; i < 6; i++) {
            // A slot counts as filled only when its name entry exists and is not blank; empty rows
            // get no hover highlight.
            boolean filled = i < names.length && !names[i].isBlank();
            boolean selected = payload.slot() == i + 1;
            boolean hovered = filled && inside(mouseX, mouseY, partyX + 4, rowY, partyW - 8, rowH - 2);
            boolean focused = focusedControl == FOCUS_PARTY_SLOT + i;
            int fill = selected ? 0xFFE0E7C4 : hovered ? 0xFFEDF2D7 : PAPER;
            g.fill(partyX + 4, rowY, partyX + partyW - 4, rowY + rowH - 2, fill);
            // Focus colour takes priority over the gold selected colour for the row border.
            outline(g, partyX + 4, rowY, partyW - 8, rowH - 2, focused ? FOCUS : selected ? GOLD : 0xFFBBC6A2);
            g.drawString(font, String.valueOf(i + 1), partyX + 8, rowY + 4, selected ? 0xFF9A6B22 : MUTED_INK, false);
            if (filled) {
                g.drawString(font, trim(names[i], partyW - 30), partyX + 20, rowY + 3, INK, false);
                if (rowH >= 25) {
                    // Blank or missing entries fall back to "0" and the localized "none" short
                    // name.
                    String meta = safe(maxed, i, "0") + "/5 • " + safe(effects, i, effectShortName("none"));
                    g.drawString(font, trim(meta, partyW - 30), partyX + 20, rowY + 14, MUTED_INK, false);
                }
            } else {
                g.drawString(font, tr("gui.companion_bonds.empty"), partyX + 20, rowY + 4, 0xFF949A8A, false);
            }
            rowY += rowH;
        }
    }

    /**
     * Shows only the current slot, with arrows that step to the next filled slot. The arrows are
     * drawn disabled with fewer than two members, but clicks still reach cycleParty, which then
     * comes back to the current slot and sends nothing.
     */
    private void drawCompactPartyPicker(GuiGraphics g, int mouseX, int mouseY) {
        g.fill(partyX, partyY, partyX + partyW, partyY + partyH, PAPER_ALT);
        outline(g, partyX, partyY, partyW, partyH, SAGE);
        int prevX = partyX + 6;
        int nextX = partyX + partyW - 30;
        int buttonY = partyY + 8;
        boolean canCycle = hasAnotherPartyMember();
        drawButton(g, prevX, buttonY, 24, 20, "<", inside(mouseX, mouseY, prevX, buttonY, 24, 20), focusedControl == FOCUS_PARTY_PREV, canCycle);
        drawButton(g, nextX, buttonY, 24, 20, ">", inside(mouseX, mouseY, nextX, buttonY, 24, 20), focusedControl == FOCUS_PARTY_NEXT, canCycle);

        String[] names = split(payload.partyNames());
        String[] maxed = split(payload.partyMaxed());
        String[] effects = split(payload.partyEffects());
        // Slot numbers are 1-based; the clamp keeps the array index at 0..5 even for an
        // out-of-range slot.
        int index = Mth.clamp(payload.slot() - 1, 0, 5);
        int centerX = partyX + partyW / 2;
        int centerW = Math.max(20, partyW - 74);
        drawCentered(g, trim(safe(names, index, payload.pokemonName()), centerW), centerX, partyY + 6, INK);
        // The effect fallback here is the locally selected aura, not "none" as in the sidebar.
        String meta = "Slot " + payload.slot() + " • " + safe(maxed, index, "0") + "/5 • "
                + safe(effects, index, effectShortName(selectedEffectId));
        drawCentered(g, trim(meta, centerW), centerX, partyY + 19, MUTED_INK);
    }

    /**
     * Title, mastery count and effect come from the packed per-slot strings at the current slot.
     * Name, friendship, ribbon and bracelet come straight from the payload fields.
     */
    private void drawOverview(GuiGraphics g, int ox, int oy, int ow) {
        g.fill(ox, oy, ox + ow, oy + OVERVIEW_H, PAPER);
        outline(g, ox, oy, ow, OVERVIEW_H, SAGE);
        g.fill(ox + 1, oy + 1, ox + ow - 1, oy + 16, 0xFFE4E9CB);
        g.drawString(font, "PARTNER OVERVIEW", ox + 7, oy + 5, MOSS, false);

        String[] titles = split(payload.partyTitles());
        String[] maxed = split(payload.partyMaxed());
        String[] effects = split(payload.partyEffects());
        int index = Mth.clamp(payload.slot() - 1, 0, 5);
        // Falls back to the payload's single title line when the per-slot title is blank or
        // missing.
        String title = localizedTitleLine(safe(titles, index, payload.titleLine()));
        int textW = Math.max(8, ow - 16);
        g.drawString(font, trim(payload.pokemonName(), textW), ox + 8, oy + 20, INK, false);
        g.drawString(font, trim(title, textW), ox + 8, oy + 31, 0xFF52624F, false);
        g.drawString(font, trim(friendshipOverview(), textW), ox + 8, oy + 44, INK, false);

        String ribbon = localizedFooterLine(payload.ribbonLine());
        int ribbonColor = ribbonAccent(ribbon);
        // The icon takes 14 px of the text width, so the ribbon text is shifted right and trimmed
        // to match.
        if (isSpecialRibbon(ribbon) && ow >= 170) {
            g.blit(SHINY_LEAF_ICON, ox + 7, oy + 56, 0.0F, 0.0F, 11, 11, 11, 11);
            g.drawString(font, trim(ribbon, textW - 14), ox + 21, oy + 57, ribbonColor, false);
        } else {
            g.drawString(font, trim(ribbon, textW), ox + 8, oy + 57, ribbonColor, false);
        }
        g.drawString(font, trim(localizedFooterLine(payload.braceletLine()), textW), ox + 8, oy + 69, 0xFF52624F, false);

        String mastery = "Contest mastery " + safe(maxed, index, "0") + "/5 • Active "
                + safe(effects, index, effectShortName(selectedEffectId));
        g.drawString(font, trim(mastery, textW), ox + 8, oy + 80, MUTED_INK, false);
    }

    /**
     * Five stat rows 16 px apart starting 19 px down; the last row ends at 19 + 64 + 15 = 98,
     * inside the 104 px card.
     */
    private void drawStats(GuiGraphics g, int sx, int sy, int sw) {
        g.fill(sx, sy, sx + sw, sy + STATS_H, PAPER_ALT);
        outline(g, sx, sy, sw, STATS_H, SAGE);
        g.drawString(font, tr("gui.companion_bonds.contest_stats").toUpperCase(Locale.ROOT), sx + 7, sy + 5, MOSS, false);
        int rowY = sy + 19;
        drawStat(g, ContestStat.COOL, payload.cool(), sx + 5, rowY, sw - 10);
        drawStat(g, ContestStat.BEAUTY, payload.beauty(), sx + 5, rowY + 16, sw - 10);
        drawStat(g, ContestStat.CUTE, payload.cute(), sx + 5, rowY + 32, sw - 10);
        drawStat(g, ContestStat.SMART, payload.smart(), sx + 5, rowY + 48, sw - 10);
        drawStat(g, ContestStat.TOUGH, payload.tough(), sx + 5, rowY + 64, sw - 10);
    }

    /**
     * Clamps the value to 0..255, where 255 counts as maxed and shows a star instead of the
     * number. The bar starts 66 px in and is sw - 116 wide, leaving room for the label and value,
     * and is skipped below 8 px. For sw = 200 and value 128, barW = 84 and fillW = round(84 * 128
     * / 255) = 42.
     */
    private void drawStat(GuiGraphics g, ContestStat stat, int value, int sx, int sy, int sw) {
        int clamped = Mth.clamp(value, 0, 255);
        boolean maxed = clamped >= 255;
        g.fill(sx, sy, sx + sw, sy + 15, maxed ? 0xFFF2E3B4 : PAPER);
        int accent = 0xFF000000 | stat.accentColor;
        g.drawString(font, stat.symbol + " " + tr(stat.translatableKey()), sx + 4, sy + 3, accent, false);
        String valueText = maxed ? "★" : clamped + "/255";
        g.drawString(font, valueText, sx + sw - font.width(valueText) - 4, sy + 3, maxed ? 0xFF9A6B22 : INK, false);
        int barX = sx + 66;
        int barW = Math.max(0, sw - 116);
        if (barW >= 8) {
            int fillW = Math.round(barW * clamped / 255.0F);
            g.fill(barX, sy + 11, barX + barW, sy + 14, 0xFFD5D4BD);
            g.fill(barX, sy + 11, barX + fillW, sy + 14, accent);
        }
    }

    /**
     * The offsets used here (aura row at +18, toggles at +45, arrows at +8 and pw - 32) are
     * repeated in mouseClicked and ensureFocusedVisible. The two toggles split the width less a 6
     * px gap; pw = 300 gives (300 - 16 - 6) / 2 = 139 each.
     */
    private void drawPreferences(GuiGraphics g, int px, int py, int pw, int mouseX, int mouseY, float partialTick) {
        g.fill(px, py, px + pw, py + PREFERENCES_H, PAPER);
        outline(g, px, py, pw, PREFERENCES_H, SAGE);
        g.drawString(font, "AURA & PREFERENCES", px + 7, py + 5, MOSS, false);

        int prevX = px + 8;
        int nextX = px + pw - 32;
        int auraY = py + 18;
        // Hover uses insideViewport so a button scrolled under the clipped edge does not light up.
        drawButton(g, prevX, auraY, 24, 20, "<", insideViewport(mouseX, mouseY, prevX, auraY, 24, 20), focusedControl == FOCUS_AURA_PREV, true);
        drawButton(g, nextX, auraY, 24, 20, ">", insideViewport(mouseX, mouseY, nextX, auraY, 24, 20), focusedControl == FOCUS_AURA_NEXT, true);
        String aura = tr("gui.companion_bonds.aura", effectShortName(selectedEffectId));
        drawCentered(g, trim(aura, Math.max(12, pw - 76)), px + pw / 2, py + 24, INK);
        drawAuraParticles(g, px + pw / 2, py + 36, partialTick);

        int toggleY = py + 45;
        int gap = 6;
        int buttonW = Math.max(20, (pw - 16 - gap) / 2);
        int messagesX = px + 8;
        int pettingX = messagesX + buttonW + gap;
        drawButton(g, messagesX, toggleY, buttonW, 20,
                tr(messagesMuted ? "gui.companion_bonds.messages_off" : "gui.companion_bonds.messages_on"),
                insideViewport(mouseX, mouseY, messagesX, toggleY, buttonW, 20), focusedControl == FOCUS_MESSAGES, true);
        drawButton(g, pettingX, toggleY, buttonW, 20,
                tr(pettingDisabled ? "gui.companion_bonds.pet_off" : "gui.companion_bonds.pet_on"),
                insideViewport(mouseX, mouseY, pettingX, toggleY, buttonW, 20), focusedControl == FOCUS_PETTING, true);
    }

    /**
     * Draws nothing for "none". Otherwise four 1-px dots 90 degrees apart orbit on an ellipse 14
     * px wide and 3 px tall. The angle grows 0.06 rad per tick, with partialTick smoothing between
     * ticks, so one orbit takes about 105 ticks.
     */
    private void drawAuraParticles(GuiGraphics g, int centerX, int centerY, float partialTick) {
        if ("none".equals(normalizeSelectedEffect(selectedEffectId))) {
            return;
        }
        // Without a loaded level the tick count is 0, so the dots stay still apart from
        // partialTick.
        int tick = screenTicks();
        int color = 0xFF000000 | effectAccentColor(selectedEffectId);
        // Four dots orbiting on a flat ellipse under the aura label.
        for (int i = 0; i < 4; i++) {
            double angle = (tick + partialTick) * 0.06D + i * Math.PI / 2.0D;
            int px = centerX + (int) Math.round(Math.cos(angle) * 14.0D);
            int py = centerY + (int) Math.round(Math.sin(angle) * 3.0D);
            g.fill(px, py, px + 1, py + 1, color);
        }
    }

    /**
     * Hidden when nothing overflows or the viewport is 4 px or less. The thumb is scaled by the
     * visible share of the content, at least 16 px. With scrollH 200: thumbH = round(200 * 200 /
     * 276) = 145, range = 55, and contentScroll 38 of 76 puts the thumb round(27.5) = 28 px down.
     */
    private void drawScrollbar(GuiGraphics g) {
        if (maxContentScroll <= 0 || scrollH <= 4) {
            return;
        }
        int trackX = scrollX + scrollW - 4;
        g.fill(trackX, scrollY, trackX + 3, scrollY + scrollH, 0xFFD0C7AA);
        int thumbH = Math.max(16, Math.round(scrollH * (scrollH / (float) CONTENT_H)));
        thumbH = Math.min(scrollH, thumbH);
        int range = Math.max(1, scrollH - thumbH);
        int thumbY = scrollY + Math.round(range * (contentScroll / (float) maxContentScroll));
        g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, draggingScroll ? GOLD : MOSS);
    }

    /**
     * Handles the left button only, after a fresh layout. Checks run in order: close, scrollbar
     * strip, party controls, aura arrows, then toggles, and the first hit consumes the click.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        layout();

        int closeX = panelX + panelW - 31;
        int closeY = panelY + 11;
        if (inside(mouseX, mouseY, closeX, closeY, 20, 20)) {
            focusedControl = FOCUS_CLOSE;
            onClose();
            return true;
        }

        // The clickable strip is the rightmost 6 px of the viewport, wider than the 3 px track,
        // and a click jumps the thumb to the cursor.
        if (maxContentScroll > 0 && inside(mouseX, mouseY, scrollX + scrollW - 6, scrollY, 6, scrollH)) {
            draggingScroll = true;
            setScrollFromMouse(mouseY);
            return true;
        }

        // Row geometry here must match drawPartySidebar. A click on an empty row is still consumed
        // but does nothing.
        if (wideLayout) {
            String[] names = split(payload.partyNames());
            int rowH = Math.max(20, Math.min(30, (partyH - 20) / 6));
            int rowY = partyY + 18;
            for (int i = 0; i < 6; i++) {
                if (inside(mouseX, mouseY, partyX + 4, rowY, partyW - 8, rowH - 2)) {
                    if (i < names.length && !names[i].isBlank()) {
                        focusedControl = FOCUS_PARTY_SLOT + i;
                        selectPartySlot(i + 1);
                    }
                    return true;
                }
                rowY += rowH;
            }
        } else {
            int buttonY = partyY + 8;
            if (inside(mouseX, mouseY, partyX + 6, buttonY, 24, 20)) {
                focusedControl = FOCUS_PARTY_PREV;
                cycleParty(-1);
                return true;
            }
            if (inside(mouseX, mouseY, partyX + partyW - 30, buttonY, 24, 20)) {
                focusedControl = FOCUS_PARTY_NEXT;
                cycleParty(1);
                return true;
            }
        }

        // Rebuilds the preferences card top exactly as render does, including the scroll offset.
        int prefsY = scrollY - contentScroll + OVERVIEW_H + SECTION_GAP + STATS_H + SECTION_GAP;
        int prefsW = contentCardWidth();
        int prevX = scrollX + 8;
        int nextX = scrollX + prefsW - 32;
        int auraY = prefsY + 18;
        if (insideViewport(mouseX, mouseY, prevX, auraY, 24, 20)) {
            focusedControl = FOCUS_AURA_PREV;
            selectAura(cycleAura(-1));
            return true;
        }
        if (insideViewport(mouseX, mouseY, nextX, auraY, 24, 20)) {
            focusedControl = FOCUS_AURA_NEXT;
            selectAura(cycleAura(1));
            return true;
        }

        int toggleY = prefsY + 45;
        int gap = 6;
        int toggleW = Math.max(20, (prefsW - 16 - gap) / 2);
        int messagesX = scrollX + 8;
        int pettingX = messagesX + toggleW + gap;
        if (insideViewport(mouseX, mouseY, messagesX, toggleY, toggleW, 20)) {
            focusedControl = FOCUS_MESSAGES;
            toggleMessages();
            return true;
        }
        if (insideViewport(mouseX, mouseY, pettingX, toggleY, toggleW, 20)) {
            focusedControl = FOCUS_PETTING;
            togglePetting();
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging keeps moving the thumb while a drag started on the scrollbar, even if the
        // cursor leaves the strip.
        if (button == 0 && draggingScroll) {
            setScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingScroll) {
            draggingScroll = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Only vertical wheel movement is handled, and only over the panel. Wheel down (negative
     * amount) moves the content 24 px down, clamped to the scroll range.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollXAmount, double scrollYAmount) {
        if (scrollYAmount == 0.0D) {
            return super.mouseScrolled(mouseX, mouseY, scrollXAmount, scrollYAmount);
        }
        layout();
        if (inside(mouseX, mouseY, scrollX, scrollY, scrollW, scrollH) || inside(mouseX, mouseY, panelX, panelY, panelW, panelH)) {
            int direction = scrollYAmount < 0.0D ? 1 : -1;
            contentScroll = Mth.clamp(contentScroll + direction * 24, 0, maxContentScroll);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollXAmount, scrollYAmount);
    }

    /**
     * Escape closes the screen. Tab, Shift+Tab, Up and Down move focus. Enter or Space activates
     * the focused control, or focuses the first one when nothing is focused. Page keys, Home and
     * End scroll. Left and Right cycle the party when a party control has focus and the aura
     * otherwise. 0 resets the aura to "none".
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            moveFocus(Screen.hasShiftDown() ? -1 : 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DOWN || keyCode == GLFW.GLFW_KEY_UP) {
            moveFocus(keyCode == GLFW.GLFW_KEY_DOWN ? 1 : -1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE) {
            if (focusedControl == FOCUS_NONE) {
                moveFocus(1);
            } else {
                activateFocusedControl();
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_PAGE_UP || keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
            int direction = keyCode == GLFW.GLFW_KEY_PAGE_DOWN ? 1 : -1;
            // A page step is the viewport height less 20 px of overlap, but never less than 24 px.
            contentScroll = Mth.clamp(contentScroll + direction * Math.max(24, scrollH - 20), 0, maxContentScroll);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_HOME || keyCode == GLFW.GLFW_KEY_END) {
            contentScroll = keyCode == GLFW.GLFW_KEY_HOME ? 0 : maxContentScroll;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) {
            int direction = keyCode == GLFW.GLFW_KEY_RIGHT ? 1 : -1;
            if (focusedControl == FOCUS_PARTY_PREV || focusedControl == FOCUS_PARTY_NEXT
                    || (focusedControl >= FOCUS_PARTY_SLOT && focusedControl < FOCUS_PARTY_SLOT + 6)) {
                cycleParty(direction);
            } else {
                selectAura(cycleAura(direction));
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_0 || keyCode == GLFW.GLFW_KEY_KP_0) {
            selectAura("none");
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * With no current focus, forward starts from index -1 so it lands on the first control, and
     * backward starts from 0 so floorMod wraps to the last. Both ends wrap around.
     */
    private void moveFocus(int direction) {
        List<Integer> controls = focusableControls();
        if (controls.isEmpty()) {
            focusedControl = FOCUS_NONE;
            return;
        }
        int index = controls.indexOf(focusedControl);
        if (index < 0) {
            index = direction > 0 ? -1 : 0;
        }
        focusedControl = controls.get(Math.floorMod(index + direction, controls.size()));
        ensureFocusedVisible();
    }

    /**
     * Sets the Tab order: filled party rows (wide) or the two arrows (compact, only with another
     * member), then the aura arrows, the two toggles and close. The list is never empty.
     */
    private List<Integer> focusableControls() {
        ArrayList<Integer> controls = new ArrayList<>();
        if (wideLayout) {
            String[] names = split(payload.partyNames());
            for (int i = 0; i < 6; i++) {
                if (i < names.length && !names[i].isBlank()) {
                    controls.add(FOCUS_PARTY_SLOT + i);
                }
            }
        } else if (hasAnotherPartyMember()) {
            controls.add(FOCUS_PARTY_PREV);
            controls.add(FOCUS_PARTY_NEXT);
        }
        controls.add(FOCUS_AURA_PREV);
        controls.add(FOCUS_AURA_NEXT);
        controls.add(FOCUS_MESSAGES);
        controls.add(FOCUS_PETTING);
        controls.add(FOCUS_CLOSE);
        return controls;
    }

    /**
     * Only the aura arrows and toggles live in the scrolled content, so other focus targets return
     * early. Content-local tops are 88 + 6 + 104 + 6 + 18 = 222 for the arrows and 249 for the
     * toggles. With scrollH 200 and scroll 0, focusing the messages toggle (bottom 269) sets
     * scroll to 69.
     */
    private void ensureFocusedVisible() {
        int localTop;
        int localBottom;
        if (focusedControl == FOCUS_AURA_PREV || focusedControl == FOCUS_AURA_NEXT) {
            localTop = OVERVIEW_H + SECTION_GAP + STATS_H + SECTION_GAP + 18;
            localBottom = localTop + 20;
        } else if (focusedControl == FOCUS_MESSAGES || focusedControl == FOCUS_PETTING) {
            localTop = OVERVIEW_H + SECTION_GAP + STATS_H + SECTION_GAP + 45;
            localBottom = localTop + 20;
        } else {
            return;
        }
        if (localTop < contentScroll) {
            contentScroll = localTop;
        } else if (localBottom > contentScroll + scrollH) {
            contentScroll = localBottom - scrollH;
        }
        contentScroll = Mth.clamp(contentScroll, 0, maxContentScroll);
    }

    private void activateFocusedControl() {
        if (focusedControl == FOCUS_CLOSE) {
            onClose();
        } else if (focusedControl == FOCUS_PARTY_PREV) {
            cycleParty(-1);
        } else if (focusedControl == FOCUS_PARTY_NEXT) {
            cycleParty(1);
        } else if (focusedControl >= FOCUS_PARTY_SLOT && focusedControl < FOCUS_PARTY_SLOT + 6) {
            selectPartySlot(focusedControl - FOCUS_PARTY_SLOT + 1);
        } else if (focusedControl == FOCUS_AURA_PREV) {
            selectAura(cycleAura(-1));
        } else if (focusedControl == FOCUS_AURA_NEXT) {
            selectAura(cycleAura(1));
        } else if (focusedControl == FOCUS_MESSAGES) {
            toggleMessages();
        } else if (focusedControl == FOCUS_PETTING) {
            togglePetting();
        }
    }

    /**
     * Centres the thumb on the cursor. With scrollH 200, thumbH 145 and range 55, a cursor 100 px
     * below the viewport top gives (100 - 72.5) / 55 = 0.5, so scroll becomes round(76 * 0.5) =
     * 38.
     */
    private void setScrollFromMouse(double mouseY) {
        if (maxContentScroll <= 0) {
            contentScroll = 0;
            return;
        }
        int thumbH = Math.max(16, Math.round(scrollH * (scrollH / (float) CONTENT_H)));
        thumbH = Math.min(scrollH, thumbH);
        int range = Math.max(1, scrollH - thumbH);
        float amount = (float) ((mouseY - scrollY - thumbH / 2.0D) / range);
        contentScroll = Mth.clamp(Math.round(maxContentScroll * amount), 0, maxContentScroll);
    }

    /**
     * Sends a "contest N" chat command for slots 1 to 6 other than the current one. It changes no
     * local state, since the shown slot always comes from the payload.
     */
    private void selectPartySlot(int slot) {
        if (slot < 1 || slot > 6 || slot == payload.slot()) {
            return;
        }
        if (minecraft != null && minecraft.player != null && minecraft.player.connection != null) {
            minecraft.player.connection.sendCommand("contest " + slot);
        }
    }

    /**
     * Steps up to six times in the given direction with wrap-around and selects the first slot
     * with a non-blank name. From slot 1 going back, the order is 6, 5, 4 and so on. With no other
     * member the loop ends on the current slot, which selectPartySlot ignores.
     */
    private void cycleParty(int direction) {
        String[] names = split(payload.partyNames());
        int slot = payload.slot();
        for (int i = 1; i <= 6; i++) {
            int next = Math.floorMod(slot - 1 + direction * i, 6) + 1;
            if (next - 1 < names.length && !names[next - 1].isBlank()) {
                selectPartySlot(next);
                return;
            }
        }
    }

    /**
     * Counts non-blank names; entries past six are counted too.
     */
    private boolean hasAnotherPartyMember() {
        String[] names = split(payload.partyNames());
        int count = 0;
        for (String name : names) {
            if (!name.isBlank()) {
                count++;
            }
        }
        return count > 1;
    }

    /**
     * A selection missing from the list is treated as index 0 ("auto"). With entries [auto, none,
     * custom:1, cool], stepping forward from none gives custom:1 and stepping back from auto wraps
     * to cool.
     */
    private String cycleAura(int direction) {
        List<String> entries = auraEntries();
        String selected = normalizeSelectedEffect(selectedEffectId);
        int index = entries.indexOf(selected);
        if (index < 0) {
            index = 0;
        }
        return entries.get(Math.floorMod(index + direction, entries.size()));
    }

    /**
     * Order is auto, none, each non-blank custom entry by its 1-based position in the packed list
     * (blanks keep their numbers), then unlocked enum effects in declaration order.
     */
    private List<String> auraEntries() {
        ArrayList<String> entries = new ArrayList<>();
        entries.add("auto");
        entries.add("none");
        String[] custom = split(payload.customEffects());
        for (int i = 0; i < custom.length; i++) {
            if (!custom[i].isBlank()) {
                entries.add("custom:" + (i + 1));
            }
        }
        for (ContestEffect effect : ContestEffect.values()) {
            if (effect == ContestEffect.AUTO || effect == ContestEffect.NONE) {
                continue;
            }
            if (isUnlocked(effect)) {
                entries.add(effect.id);
            }
        }
        return entries;
    }

    /**
     * Null or blank becomes "auto"; other input is trimmed and lowercased. "custom:N" stays only
     * if N parses and points at a non-blank custom entry. Since split never returns an empty
     * array, a null custom list gives one blank entry and falls back to "auto". Any other id must
     * resolve through ContestEffect.selectedEffectFromId.
     */
    private String normalizeSelectedEffect(String raw) {
        String key = raw == null || raw.isBlank() ? "auto" : raw.trim().toLowerCase(Locale.ROOT);
        if (key.startsWith("custom:")) {
            String[] custom = split(payload.customEffects());
            try {
                int index = Integer.parseInt(key.substring("custom:".length()));
                if (index < 1 || index > custom.length || custom[index - 1].isBlank()) {
                    return "auto";
                }
                return "custom:" + index;
            } catch (NumberFormatException ignored) {
                return "auto";
            }
        }
        ContestEffect effect = ContestEffect.selectedEffectFromId(key);
        return effect == null ? "auto" : effect.id;
    }

    private boolean isUnlocked(ContestEffect effect) {
        if (effect == ContestEffect.AUTO || effect == ContestEffect.NONE) {
            return true;
        }
        // The master effect needs all five stats at 255.
        if (effect == ContestEffect.MASTER) {
            return payload.cool() >= 255 && payload.beauty() >= 255 && payload.cute() >= 255
                    && payload.smart() >= 255 && payload.tough() >= 255;
        }
        if (effect == ContestEffect.INK) {
            return payload.inkEffectUnlocked();
        }
        if (effect == ContestEffect.ELLIE) {
            return payload.ellieEffectUnlocked();
        }
        // A stat effect unlocks when its own stat reaches 255; any other effect not handled above
        // stays locked.
        return switch (effect) {
            case COOL -> payload.cool() >= 255;
            case BEAUTY -> payload.beauty() >= 255;
            case CUTE -> payload.cute() >= 255;
            case SMART -> payload.smart() >= 255;
            case TOUGH -> payload.tough() >= 255;
            default -> false;
        };
    }

    /**
     * Stores the normalized id first and sends that id, so the server never gets unnormalized
     * input from here.
     */
    private void selectAura(String effectId) {
        selectedEffectId = normalizeSelectedEffect(effectId);
        if (minecraft != null && minecraft.player != null) {
            ContestClientPackets.send(new SelectContestEffectPayload(payload.slot(), selectedEffectId));
        }
    }

    /**
     * The flag flips locally for display. The payload carries only the slot, not the new value.
     */
    private void toggleMessages() {
        messagesMuted = !messagesMuted;
        PacketDistributor.sendToServer(new ToggleContestMessagesPayload(payload.slot()));
    }

    private void togglePetting() {
        pettingDisabled = !pettingDisabled;
        // Client petting state is updated at once, in step with the flipped flag.
        PettingClientState.setEnabled(!pettingDisabled);
        PacketDistributor.sendToServer(new TogglePettingPayload(payload.slot()));
    }

    /**
     * A bond of 0 or less shows a dash. Otherwise it is clamped to 255 and shown with a rounded
     * percentage: 200 gives round(78.43) = 78%.
     */
    private String friendshipOverview() {
        int bond = payload.bond();
        if (bond <= 0) {
            return "Friendship: —";
        }
        int clamped = Mth.clamp(bond, 0, 255);
        int percent = Math.round(clamped * 100.0F / 255.0F);
        return "Friendship: " + clamped + "/255 (" + percent + "%)";
    }

    private int contentCardWidth() {
        // Leaves 6 px on the right of the viewport for the scrollbar track drawn 4 px in from the
        // edge.
        return Math.max(1, scrollW - 6);
    }

    /**
     * Matches substrings of the already localized, lowercased ribbon line. The goopy and ink
     * checks run before the generic "perfect partner" check, so their colour wins when several
     * match.
     */
    private int ribbonAccent(String ribbon) {
        String lower = ribbon == null ? "" : ribbon.toLowerCase(Locale.ROOT);
        if (lower.contains("goopy partner") || lower.contains("ink's partner")) {
            return 0xFF735C9B;
        }
        if (lower.contains("ellie partner")) {
            return 0xFFA34F68;
        }
        if (lower.contains("perfect partner") || lower.contains("custom title")) {
            return 0xFF9A6B22;
        }
        return 0xFF78652E;
    }

    /**
     * Any line containing "partner" or "custom title" gets the icon.
     */
    private boolean isSpecialRibbon(String ribbon) {
        String lower = ribbon == null ? "" : ribbon.toLowerCase(Locale.ROOT);
        return lower.contains("custom title") || lower.contains("partner");
    }

    /**
     * Returns RGB without alpha; drawAuraParticles adds the alpha byte.
     */
    private int effectAccentColor(String effectId) {
        String key = normalizeSelectedEffect(effectId);
        if (key.startsWith("custom:")) {
            return 0xE7C8FF;
        }
        ContestEffect effect = ContestEffect.selectedEffectFromId(key);
        return effect == null ? 0xF8F8FF : effect.accentColor;
    }

    /**
     * Shows a plain "Custom" when the packed custom list has at most one entry; otherwise shows
     * "Custom:" with the number. A non-numeric suffix also gives "Custom".
     */
    private String customEffectShortName(String effectId) {
        if (effectId == null || !effectId.startsWith("custom:")) {
            return "Custom";
        }
        String[] custom = split(payload.customEffects());
        try {
            int index = Integer.parseInt(effectId.substring("custom:".length()));
            return custom.length <= 1 ? "Custom" : "Custom:" + index;
        } catch (NumberFormatException ignored) {
            return "Custom";
        }
    }

    /**
     * Reformats lines shaped like "X — Y's Partner" through a translation key, giving name X and
     * owner Y. The " — " separator is 3 characters long and must not start the line. Any other
     * line is returned unchanged.
     */
    private String localizedTitleLine(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        int separator = raw.indexOf(" — ");
        String suffix = "'s Partner";
        if (separator <= 0 || !raw.endsWith(suffix)) {
            return raw;
        }
        String pokemonName = raw.substring(0, separator);
        String ownerName = raw.substring(separator + 3, raw.length() - suffix.length());
        return tr("gui.companion_bonds.partner_title", pokemonName, ownerName);
    }

    /**
     * Custom ids use customEffectShortName. Unknown or null ids show the "none" short name, and
     * stat-bound effects use their stat's name.
     */
    private String effectShortName(String effectId) {
        if (effectId != null && effectId.startsWith("custom:")) {
            return customEffectShortName(effectId);
        }
        ContestEffect effect = ContestEffect.selectedEffectFromId(effectId);
        if (effect == null) {
            return tr("contest.companion_bonds.effect.none.short");
        }
        if (effect.stat != null) {
            return tr(effect.stat.translatableKey());
        }
        return tr(effect.shortNameKey());
    }

    /**
     * Exact known lines map to translation keys first. Otherwise a "Mark: " or "Bracelet: " prefix
     * is stripped and the rest is wrapped in the matching key. Anything else passes through
     * unchanged.
     */
    private String localizedFooterLine(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        return switch (raw) {
            case "Mark: None" -> tr("gui.companion_bonds.mark_none");
            case "Mark: Contest Memory Ribbon" -> tr("gui.companion_bonds.mark", tr("contest.companion_bonds.ribbon.contest_memory"));
            case "Mark: Contest Master Ribbon" -> tr("gui.companion_bonds.mark", tr("contest.companion_bonds.ribbon.companion_master"));
            case "Bracelet: Friendship Bracelet" -> tr("gui.companion_bonds.bracelet", tr("item.companion_bonds.friendship_bracelet"));
            case "Bracelet: None" -> tr("gui.companion_bonds.bracelet_none");
            default -> raw.startsWith("Mark: ")
                    ? tr("gui.companion_bonds.mark", localizeKnownMark(raw.substring("Mark: ".length())))
                    : raw.startsWith("Bracelet: ")
                    ? tr("gui.companion_bonds.bracelet", raw.substring("Bracelet: ".length()))
                    : raw;
        };
    }

    /**
     * Lowercases the mark and turns spaces into underscores, so "Cool Contest Ribbon" matches
     * cool_contest_ribbon. Unmatched marks are returned as given.
     */
    private String localizeKnownMark(String mark) {
        if (mark == null) {
            return "";
        }
        String normalized = mark.toLowerCase(Locale.ROOT).replace(' ', '_');
        return switch (normalized) {
            case "cool_contest_ribbon" -> tr("contest.companion_bonds.ribbon.cool");
            case "beauty_contest_ribbon" -> tr("contest.companion_bonds.ribbon.beauty");
            case "cute_contest_ribbon" -> tr("contest.companion_bonds.ribbon.cute");
            case "smart_contest_ribbon" -> tr("contest.companion_bonds.ribbon.smart");
            case "tough_contest_ribbon" -> tr("contest.companion_bonds.ribbon.tough");
            case "contest_memory_ribbon" -> tr("contest.companion_bonds.ribbon.contest_memory");
            case "contest_master_ribbon" -> tr("contest.companion_bonds.ribbon.companion_master");
            case "custom_title" -> tr("mark.companion_bonds.custom_title");
            case "goopy_partner_ribbon", "ink's_partner_ribbon", "inks_partner_ribbon" -> tr("mark.companion_bonds.inks_partner");
            default -> mark;
        };
    }

    /**
     * Focus overrides the border colour and adds a second outline 1 px outside the button.
     * Disabled buttons get grey fill and text but still draw hover and focus state. Text sits (bh
     * - 8) / 2 px down, so 6 px for a 20 px button.
     */
    private void drawButton(GuiGraphics g, int bx, int by, int bw, int bh, String text, boolean hovered, boolean focused, boolean enabled) {
        int outer = focused ? FOCUS : enabled ? DEEP_MOSS : 0xFF8A8D80;
        int inner = !enabled ? 0xFFE0DDCB : hovered || focused ? 0xFFFFE7A7 : 0xFFE5EDCF;
        int textColor = enabled ? INK : 0xFF878A80;
        g.fill(bx, by, bx + bw, by + bh, outer);
        g.fill(bx + 1, by + 1, bx + bw - 1, by + bh - 1, inner);
        if (focused) {
            outline(g, bx - 1, by - 1, bw + 2, bh + 2, FOCUS);
        }
        drawCentered(g, trim(text, Math.max(1, bw - 6)), bx + bw / 2, by + (bh - 8) / 2, textColor);
    }

    /**
     * Also requires the point to lie in the viewport, so buttons hidden by the scissor neither
     * highlight nor take clicks.
     */
    private boolean insideViewport(double mouseX, double mouseY, int bx, int by, int bw, int bh) {
        return inside(mouseX, mouseY, bx, by, bw, bh)
                && mouseX >= scrollX && mouseX < scrollX + scrollW
                && mouseY >= scrollY && mouseY < scrollY + scrollH;
    }

    /**
     * Half-open bounds, so a 20 px button covers x to x + 19.
     */
    private boolean inside(double mouseX, double mouseY, int bx, int by, int bw, int bh) {
        return mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + bh;
    }

    /**
     * The -1 limit keeps trailing empty entries, so indexes stay aligned with party slots; null
     * becomes one empty entry.
     */
    private String[] split(String value) {
        return (value == null ? "" : value).split(SEP, -1);
    }

    /**
     * Blank entries count as missing and return the fallback, as do out-of-range indexes.
     */
    private String safe(String[] values, int index, String fallback) {
        return values == null || index < 0 || index >= values.length || values[index].isBlank() ? fallback : values[index];
    }

    /**
     * Returns text unchanged if it fits. Otherwise it drops one character at a time until the text
     * plus an ellipsis fits, and returns empty when even the ellipsis is too wide.
     */
    private String trim(String value, int maxWidth) {
        if (value == null || maxWidth <= 0) {
            return "";
        }
        if (font.width(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "…";
        if (font.width(ellipsis) > maxWidth) {
            return "";
        }
        String result = value;
        while (!result.isEmpty() && font.width(result + ellipsis) > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + ellipsis;
    }

    private String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    private void drawCentered(GuiGraphics g, String text, int centerX, int textY, int color) {
        // Integer division can shift odd-width text half a pixel to the left.
        g.drawString(font, text, centerX - font.width(text) / 2, textY, color, false);
    }

    private void outline(GuiGraphics g, int ox, int oy, int ow, int oh, int color) {
        // Rectangles 1 px or less in either direction are skipped, which guards the degenerate
        // sizes layout can produce.
        if (ow <= 1 || oh <= 1) {
            return;
        }
        g.fill(ox, oy, ox + ow, oy + 1, color);
        g.fill(ox, oy + oh - 1, ox + ow, oy + oh, color);
        g.fill(ox, oy, ox + 1, oy + oh, color);
        g.fill(ox + ow - 1, oy, ox + ow, oy + oh, color);
    }

    private int screenTicks() {
        // Level game time is cast to int and only drives the aura animation.
        return minecraft != null && minecraft.level != null ? (int) minecraft.level.getGameTime() : 0;
    }
}
