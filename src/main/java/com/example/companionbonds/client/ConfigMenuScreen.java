/*
 * Shows a pausing-free client screen that edits server settings sent as tab-separated text in an
 * OpenConfigScreenPayload. The screen parses the entries into options grouped by category. A
 * category list sits on the left, or becomes an arrow selector in a narrow panel. Options fill a
 * scrolling list on the right, each with an ON/OFF pill or a −/+ stepper. Layout fields are
 * rebuilt from the window size on every frame and before mouse hit tests. Drawing and click
 * handling share the row geometry, so the two must be changed together. Each edit updates the
 * option's value locally and passes its key and new text to ConfigMenuUpdateSender.send, while
 * reload swaps in fresh entries and keeps the user's place.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.network.OpenConfigScreenPayload;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Mouse, wheel and keyboard handlers all change the same selection and scroll fields, and the draw
 * methods read those fields. Each handler clamps the indices after changing them, so the drawing
 * code can index lists without further checks.
 */
public final class ConfigMenuScreen extends Screen {
    /**
     * These are upper bounds: layout shrinks the panel to fit smaller windows but never grows it
     * past them.
     */
    private static final int PANEL_W = 430;
    private static final int PANEL_H = 270;
    /**
     * The tall row height is used when the panel is at least 190 high, and the compact one below
     * that.
     */
    private static final int OPTION_ROW_H = 30;
    private static final int COMPACT_OPTION_ROW_H = 26;
    private static final int CATEGORY_ROW_H = 20;
    /**
     * Scrollbar widths also reserve space: when a bar is shown, row content stops this many pixels
     * plus a gap before the panel edge.
     */
    private static final int OPTIONS_SCROLLBAR_W = 6;
    private static final int CATEGORY_SCROLLBAR_W = 5;

    private static final int COLOR_PANEL = 0xFFF5E8CA;
    private static final int COLOR_PANEL_INNER = 0xFFEAD9B5;
    private static final int COLOR_HEADER = 0xFF637D52;
    private static final int COLOR_HEADER_DARK = 0xFF49613D;
    private static final int COLOR_CARD = 0xFFF8EFD9;
    private static final int COLOR_CARD_ALT = 0xFFF2E5C8;
    private static final int COLOR_CARD_HOVER = 0xFFFFF7E5;
    private static final int COLOR_CARD_SELECTED = 0xFFE3EDCD;
    private static final int COLOR_BORDER = 0xFF8D704E;
    private static final int COLOR_BORDER_SOFT = 0xFFC2A477;
    private static final int COLOR_TEXT = 0xFF3E3428;
    private static final int COLOR_TEXT_SOFT = 0xFF6C5E4D;
    private static final int COLOR_CREAM = 0xFFFFF4D6;
    private static final int COLOR_GOLD = 0xFFD5A946;
    private static final int COLOR_GREEN = 0xFF54775A;
    private static final int COLOR_GREEN_LIGHT = 0xFFE4F2D5;
    private static final int COLOR_OFF = 0xFF91665E;
    private static final int COLOR_OFF_LIGHT = 0xFFFFE3DA;
    private static final int COLOR_CONTROL = 0xFFDFCCAA;
    private static final int COLOR_CONTROL_HOVER = 0xFFF0DCB7;

    /**
     * Comes from the payload, and reload updates it. When false, clicks and keys still move focus,
     * but every value-changing path returns early.
     */
    private boolean canEdit;
    /**
     * Options are kept in the order the payload lists them, across all categories; visibleOptions
     * filters this list by the selected category name.
     */
    private final List<Option> options = new ArrayList<>();
    /**
     * Distinct category names, in order of first appearance; parse leaves at least one entry here.
     */
    private final List<String> categories = new ArrayList<>();

    /**
     * Index into categories; currentCategory clamps it again before use.
     */
    private int categoryIndex;
    /**
     * First category row shown in the side list; it is forced to 0 in compact layout, where no
     * list is drawn.
     */
    private int categoryScroll;
    /**
     * Index of the first shown row within visibleOptions, not within options.
     */
    private int scroll;
    /**
     * Position within visibleOptions, so it has to be reset or clamped whenever the category or
     * the entries change.
     */
    private int focusedOptionIndex;
    /**
     * Chooses which list the keyboard drives: true for the option rows, false for the categories.
     * It also decides which panel gets the gold outline.
     */
    private boolean optionsFocused;
    /**
     * Panel rectangle in screen pixels, written by layout from the current window size.
     */
    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * Header and footer heights and the band between them are also recomputed by layout; the side
     * panels fill contentTop to contentBottom.
     */
    private int headerH;
    private int footerH;
    private int contentTop;
    private int contentBottom;
    /**
     * True when the panel is narrower than 344, which swaps the category list for a one-line arrow
     * selector placed above the options.
     */
    private boolean compactLayout;
    /**
     * Set by a left click on a scrollbar and cleared on release; while one is set, drag events
     * move that list instead of going to the parent.
     */
    private boolean draggingOptionsScrollbar;
    private boolean draggingCategoryScrollbar;

    /**
     * Layout is not computed here; init and render do that once the screen has a size.
     */
    public ConfigMenuScreen(OpenConfigScreenPayload payload) {
        super(Component.translatable("screen.companion_bonds.config"));
        this.canEdit = payload.canEdit();
        parse(payload.serializedEntries());
    }

    /**
     * Replaces every option with a fresh payload while keeping the selected category, the scroll
     * positions and the focused row where it can. The focus is kept by position, not by key, so it
     * lands on whatever option now sits at that index.
     */
    public void reload(OpenConfigScreenPayload payload) {
        String previousCategory = currentCategory();
        int previousCategoryIndex = categoryIndex;
        int previousScroll = scroll;
        int previousCategoryScroll = categoryScroll;
        int previousFocusedOptionIndex = focusedOptionIndex;

        this.canEdit = payload.canEdit();
        this.options.clear();
        this.categories.clear();
        parse(payload.serializedEntries());

        // The category is matched by name, so it survives reordering. If the name is gone, the old
        // index is clamped instead; for example index 4 with only 3 categories left becomes 2.
        int restoredCategoryIndex = categories.indexOf(previousCategory);
        if (restoredCategoryIndex >= 0) {
            categoryIndex = restoredCategoryIndex;
        } else {
            categoryIndex = Math.max(0, Math.min(previousCategoryIndex, categories.size() - 1));
        }

        // The old offsets are restored first and then clamped, because the new entries may hold
        // fewer rows than before.
        scroll = previousScroll;
        categoryScroll = previousCategoryScroll;
        focusedOptionIndex = previousFocusedOptionIndex;

        clampScroll();
        clampCategoryScroll();
        clampFocusedOption();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // Layout must run first, because every clamp below reads the panel sizes it computes.
        layout();
        clampScroll();
        ensureSelectedCategoryVisibleWithoutRecursion(); // on open and resize; scrolling the list may then leave it
        clampFocusedOption();
    }

    /**
     * Fits the panel to the window and splits it into header, content band and footer. For a
     * 480x300 window: margin 6, w 430, h 270, x 25, y 15, not compact, header 38, footer 24,
     * contentTop 58 and contentBottom 256.
     */
    private void layout() {
        // Tiny windows get a 2 pixel margin so that most of the space still goes to the panel.
        int margin = width >= 96 && height >= 96 ? 6 : 2;
        w = Math.max(1, Math.min(PANEL_W, width - margin * 2));
        h = Math.max(1, Math.min(PANEL_H, height - margin * 2));
        x = (width - w) / 2;
        y = (height - h) / 2;
        // Below this width, a category list beside the options would leave the option rows too
        // narrow.
        compactLayout = w < 344;

        // Short panels get a thinner header and then a thinner footer, and the footer disappears
        // below a height of 128.
        headerH = h < 150 ? 26 : 38;
        footerH = h < 128 ? 0 : h < 180 ? 18 : 24;
        // The min and max keep contentTop no lower than contentBottom, so panel heights cannot go
        // negative on tiny panels.
        contentTop = Math.min(y + h, y + headerH + 5);
        contentBottom = Math.max(contentTop, y + h - footerH - 5);
        clampCategoryScroll();
        clampScroll();
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        // Layout is redone every frame, so a resize takes effect even before init runs again.
        layout();
        renderBackground(g, mx, my, partialTick);
        g.fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xB8000000);
        g.fill(x, y, x + w, y + h, COLOR_PANEL);
        outline(g, x, y, w, h, COLOR_BORDER);
        if (w > 8 && h > 8) {
            outline(g, x + 3, y + 3, w - 6, h - 6, COLOR_BORDER_SOFT);
        }

        // The description tooltip is drawn last so that it lies over the rows and the footer.
        drawHeader(g);
        drawCategories(g, mx, my);
        drawOptions(g, mx, my);
        drawFooter(g);
        drawHoveredDescription(g, mx, my);
    }

    /**
     * The title is drawn in cream on the green band, with a darker 3 pixel strip along its bottom
     * edge.
     */
    private void drawHeader(GuiGraphics g) {
        if (headerH <= 0 || w <= 2) return;
        int headerBottom = Math.min(y + h, y + headerH);
        g.fill(x + 1, y + 1, x + w - 1, headerBottom, COLOR_HEADER);
        g.fill(x + 1, Math.max(y + 1, headerBottom - 3), x + w - 1, headerBottom, COLOR_HEADER_DARK);

        // headerH is always 26 or 38 after layout, so the title is always drawn and this check
        // only matters if those values change.
        if (headerH >= 15) {
            String headerTitle = trim(title.getString(), Math.max(20, w - 30));
            drawCentered(g, headerTitle, x + w / 2, y + 7, COLOR_CREAM);
        }

        // The subtitle needs the 38 pixel header, so it only shows when the panel is at least 150
        // high.
        if (headerH >= 34) {
            String subtitle = canEdit
                    ? "Server settings • Changes save immediately"
                    : "Read only • Operator permission required";
            drawCentered(g, trim(subtitle, Math.max(20, w - 24)), x + w / 2, y + 21, canEdit ? 0xFFE7F4D8 : 0xFFFFDDD4);
        }
    }

    /**
     * Draws the side list of categories, or hands off to the compact selector. The outline is gold
     * while the categories have keyboard focus.
     */
    private void drawCategories(GuiGraphics g, int mx, int my) {
        if (compactLayout) {
            drawCompactCategorySelector(g, mx, my);
            return;
        }

        int px = categoryPanelX();
        int py = categoryPanelY();
        int pw = categoryPanelWidth();
        int ph = categoryPanelHeight();
        if (pw <= 1 || ph <= 1) return;

        g.fill(px, py, px + pw, py + ph, COLOR_PANEL_INNER);
        outline(g, px, py, pw, ph, optionsFocused ? COLOR_BORDER_SOFT : COLOR_GOLD);

        int maxRows = maxVisibleCategoryRows();
        if (maxRows <= 0) return;
        // The clamp here covers list changes made since the last layout, such as a reload.
        clampCategoryScroll();

        boolean needsScrollbar = categories.size() > maxRows;
        // With a scrollbar, the rows stop short of it so that the bar and its 2 pixel hit margin
        // do not overlap them.
        int contentRight = needsScrollbar ? px + pw - CATEGORY_SCROLLBAR_W - 5 : px + pw - 3;

        for (int row = 0; row < maxRows; row++) {
            // Row positions follow from categoryScroll; mouseClicked repeats this geometry and has
            // to match it.
            int categoryAt = categoryScroll + row;
            if (categoryAt >= categories.size()) break;

            int ry = py + 4 + row * CATEGORY_ROW_H;
            boolean selected = categoryAt == categoryIndex;
            boolean hovered = inside(mx, my, px + 3, ry, contentRight - px - 3, CATEGORY_ROW_H - 2);
            // Fill priority: selected beats hovered, which beats the alternating stripe.
            int fill = selected ? COLOR_CARD_SELECTED : hovered ? COLOR_CARD_HOVER : row % 2 == 0 ? COLOR_CARD : COLOR_CARD_ALT;
            g.fill(px + 3, ry, contentRight, ry + CATEGORY_ROW_H - 2, fill);
            if (selected) {
                outline(g, px + 3, ry, contentRight - px - 3, CATEGORY_ROW_H - 2, optionsFocused ? COLOR_BORDER_SOFT : COLOR_GREEN);
            }
            g.drawString(font, trim(categories.get(categoryAt), Math.max(12, contentRight - px - 13)), px + 7, ry + 5, selected ? COLOR_GREEN : COLOR_TEXT, false);
        }

        drawCategoryScrollbar(g, mx, my, maxRows);
    }

    /**
     * The compact selector is a single bar at most 20 high, with ‹ and › buttons and the current
     * category name centred between them.
     */
    private void drawCompactCategorySelector(GuiGraphics g, int mx, int my) {
        int px = categoryPanelX();
        int py = categoryPanelY();
        int pw = categoryPanelWidth();
        int ph = Math.min(20, Math.max(0, contentBottom - py));
        if (pw <= 1 || ph <= 1) return;

        g.fill(px, py, px + pw, py + ph, COLOR_PANEL_INNER);
        outline(g, px, py, pw, ph, optionsFocused ? COLOR_BORDER_SOFT : COLOR_GOLD);

        // Buttons are a sixth of the bar, held between 16 and 24; a 300 wide bar gives 50, which
        // is capped to 24.
        int buttonW = Math.min(24, Math.max(16, pw / 6));
        boolean leftHovered = inside(mx, my, px + 2, py + 2, buttonW, ph - 4);
        boolean rightHovered = inside(mx, my, px + pw - buttonW - 2, py + 2, buttonW, ph - 4);
        drawSmallButton(g, px + 2, py + 2, buttonW, ph - 4, "‹", leftHovered, false, true);
        drawSmallButton(g, px + pw - buttonW - 2, py + 2, buttonW, ph - 4, "›", rightHovered, false, true);

        String current = currentCategory();
        // The name is trimmed to the gap between the two buttons, with 8 pixels of padding on each
        // side.
        drawCentered(g, trim(current, Math.max(12, pw - buttonW * 2 - 16)), px + pw / 2, py + Math.max(3, (ph - 8) / 2), COLOR_TEXT);
    }

    /**
     * The thumb size reflects the visible share of the list, and its position reflects
     * categoryScroll against the largest possible scroll.
     */
    private void drawCategoryScrollbar(GuiGraphics g, int mx, int my, int maxRows) {
        if (categories.size() <= maxRows || maxRows <= 0) return;

        int sx = categoryScrollbarX();
        int sy = categoryScrollbarY();
        int sh = categoryScrollbarHeight();
        if (sh <= 2) return;
        int maxCatScroll = Math.max(1, categories.size() - maxRows);
        // For 30 categories, 9 visible rows and a track of 190: 190*9/30 is 57, which lies between
        // the minimum of 12 and the track height, so the thumb is 57 high.
        int thumbH = Math.min(sh, Math.max(12, sh * maxRows / categories.size()));
        int thumbY = sy + (sh - thumbH) * categoryScroll / maxCatScroll;
        boolean hovered = inside(mx, my, sx - 2, sy, CATEGORY_SCROLLBAR_W + 4, sh);
        g.fill(sx, sy, sx + CATEGORY_SCROLLBAR_W, sy + sh, 0xFFCCB58C);
        outline(g, sx, sy, CATEGORY_SCROLLBAR_W, sh, COLOR_BORDER_SOFT);
        g.fill(sx + 1, thumbY + 1, sx + CATEGORY_SCROLLBAR_W - 1, thumbY + thumbH - 1, draggingCategoryScrollbar || hovered ? COLOR_GREEN : 0xFF82966A);
    }

    /**
     * Draws the visible slice of the selected category's options: each row has its label on the
     * left and its control on the right.
     */
    private void drawOptions(GuiGraphics g, int mx, int my) {
        int px = optionsPanelX();
        int py = optionsPanelY();
        int pw = optionsPanelWidth();
        int ph = optionsPanelHeight();
        if (pw <= 1 || ph <= 1) return;

        g.fill(px, py, px + pw, py + ph, COLOR_PANEL_INNER);
        outline(g, px, py, pw, ph, optionsFocused ? COLOR_GOLD : COLOR_BORDER_SOFT);

        List<Option> visible = visibleOptions();
        int maxRows = maxVisibleOptionRows();
        if (maxRows <= 0) return;
        // This clamps inline every frame, so a shorter list after a reload or a category change
        // never leaves blank rows at the bottom.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, visible.size() - maxRows)));
        clampFocusedOption();

        boolean needsScrollbar = visible.size() > maxRows;
        // When the bar is shown, 6 pixels of gap plus its width are kept clear of the rows.
        int contentRight = needsScrollbar ? px + pw - OPTIONS_SCROLLBAR_W - 6 : px + pw - 3;
        int optionRowH = optionRowHeight();

        for (int row = 0; row < maxRows; row++) {
            int optionAt = scroll + row;
            if (optionAt >= visible.size()) break;

            Option option = visible.get(optionAt);
            int ry = py + 4 + row * optionRowH;
            int rowLeft = px + 3;
            int rowRight = contentRight;
            boolean hovered = inside(mx, my, rowLeft, ry, rowRight - rowLeft, optionRowH - 2);
            // The focus highlight only shows while the options have keyboard focus; hover alone
            // just lightens the row.
            boolean selected = optionsFocused && optionAt == focusedOptionIndex;
            int fill = selected ? COLOR_CARD_SELECTED : hovered ? COLOR_CARD_HOVER : row % 2 == 0 ? COLOR_CARD : COLOR_CARD_ALT;
            g.fill(rowLeft, ry, rowRight, ry + optionRowH - 2, fill);
            if (selected) {
                outline(g, rowLeft, ry, rowRight - rowLeft, optionRowH - 2, COLOR_GREEN);
            }

            // The control is placed first so the label can be trimmed to end 6 pixels before it.
            ControlLayout control = controlLayout(option, rowLeft, rowRight, ry, optionRowH);
            int textRight = control.x - 6;
            g.drawString(font, trim(option.label, Math.max(12, textRight - rowLeft - 8)), rowLeft + 7, ry + Math.max(4, (optionRowH - 10) / 2), COLOR_TEXT, false);

            drawOptionControl(g, option, control, mx, my, selected);
        }

        // The message is skipped when the panel is under 18 high, because it would not fit.
        if (visible.isEmpty() && ph >= 18) {
            g.drawString(font, "No settings in this section.", px + 9, py + 8, COLOR_TEXT_SOFT, false);
        }

        drawOptionsScrollbar(g, mx, my, visible.size(), maxRows);
    }

    /**
     * Draws a coloured ON/OFF pill for a boolean, and for any other type a − button, the formatted
     * value and a + button. In read-only mode the controls are shown greyed out.
     */
    private void drawOptionControl(GuiGraphics g, Option option, ControlLayout control, int mx, int my, boolean selected) {
        if (control.w <= 2 || control.h <= 2) return;

        if (option.type.equals("bool")) {
            boolean value = option.booleanValue();
            boolean hovered = inside(mx, my, control.x, control.y, control.w, control.h);
            int fill = value ? COLOR_GREEN : COLOR_OFF;
            // The hover colour only applies when editing is allowed, so read-only pills do not
            // look clickable.
            if (hovered && canEdit) fill = value ? 0xFF648C69 : 0xFFA8786E;
            g.fill(control.x, control.y, control.x + control.w, control.y + control.h, canEdit ? fill : 0xFF938B7C);
            outline(g, control.x, control.y, control.w, control.h, selected ? COLOR_GOLD : COLOR_BORDER);
            drawCentered(g, value ? "ON" : "OFF", control.x + control.w / 2, control.y + Math.max(3, (control.h - 8) / 2), value ? COLOR_GREEN_LIGHT : COLOR_OFF_LIGHT);
            return;
        }

        // The stepper splits the control width into two side buttons of sideW and a centre field,
        // with 2 pixel gaps. mouseClicked uses the same minus and plus rectangles.
        int minusX = control.x;
        int plusX = control.x + control.w - control.sideW;
        int centerX = control.x + control.sideW + 2;
        int centerW = Math.max(8, control.w - control.sideW * 2 - 4);
        boolean minusHovered = inside(mx, my, minusX, control.y, control.sideW, control.h);
        boolean plusHovered = inside(mx, my, plusX, control.y, control.sideW, control.h);

        drawSmallButton(g, minusX, control.y, control.sideW, control.h, "−", minusHovered, selected, canEdit);
        g.fill(centerX, control.y, centerX + centerW, control.y + control.h, 0xFFFFF8E8);
        outline(g, centerX, control.y, centerW, control.h, selected ? COLOR_GOLD : COLOR_BORDER_SOFT);
        drawCentered(g, trim(option.displayValue(), Math.max(8, centerW - 5)), centerX + centerW / 2, control.y + Math.max(3, (control.h - 8) / 2), COLOR_TEXT);
        drawSmallButton(g, plusX, control.y, control.sideW, control.h, "+", plusHovered, selected, canEdit);
    }

    /**
     * Disabled buttons use a fixed grey fill whatever their hover state. selected only changes the
     * border to gold.
     */
    private void drawSmallButton(GuiGraphics g, int bx, int by, int bw, int bh, String label, boolean hovered, boolean selected, boolean enabled) {
        if (bw <= 1 || bh <= 1) return;
        int fill = !enabled ? 0xFFC5B9A2 : hovered ? COLOR_CONTROL_HOVER : COLOR_CONTROL;
        g.fill(bx, by, bx + bw, by + bh, fill);
        outline(g, bx, by, bw, bh, selected ? COLOR_GOLD : COLOR_BORDER_SOFT);
        drawCentered(g, label, bx + bw / 2, by + Math.max(2, (bh - 8) / 2), enabled ? COLOR_TEXT : 0xFF82796B);
    }

    /**
     * Mirrors the category scrollbar. For 10 options, 6 rows and a track of 190: the thumb is 114
     * high, the largest scroll is 4, and scroll 2 puts the thumb 38 below the top of the track.
     */
    private void drawOptionsScrollbar(GuiGraphics g, int mx, int my, int totalOptions, int maxRows) {
        if (totalOptions <= maxRows || maxRows <= 0) return;

        int sx = optionsScrollbarX();
        int sy = optionsScrollbarY();
        int sh = optionsScrollbarHeight();
        if (sh <= 2) return;
        int maxOptionScroll = Math.max(1, totalOptions - maxRows);
        int thumbH = Math.min(sh, Math.max(14, sh * maxRows / totalOptions));
        int thumbY = sy + (sh - thumbH) * scroll / maxOptionScroll;
        boolean hovered = inside(mx, my, sx - 2, sy, OPTIONS_SCROLLBAR_W + 4, sh);
        g.fill(sx, sy, sx + OPTIONS_SCROLLBAR_W, sy + sh, 0xFFCCB58C);
        outline(g, sx, sy, OPTIONS_SCROLLBAR_W, sh, COLOR_BORDER_SOFT);
        g.fill(sx + 1, thumbY + 1, sx + OPTIONS_SCROLLBAR_W - 1, thumbY + thumbH - 1, draggingOptionsScrollbar || hovered ? COLOR_GREEN : 0xFF82966A);
    }

    /**
     * The footer is skipped entirely when layout gave it no height.
     */
    private void drawFooter(GuiGraphics g) {
        if (footerH <= 0 || w <= 2) return;
        int fy = y + h - footerH;
        g.fill(x + 1, fy, x + w - 1, y + h - 1, 0xFFE3D0A9);
        g.fill(x + 1, fy, x + w - 1, fy + 1, COLOR_BORDER_SOFT);

        // The count covers only the selected category, not every option in the payload.
        String info = visibleOptions().size() + " settings";
        int infoW = font.width(info);
        // Wide panels show a key hint on the left and the count on the right; narrower ones centre
        // the category name and the count.
        if (w >= 170) {
            String hint = optionsFocused
                    ? "↑↓ move • ←→ change • Tab sections • Esc close"
                    : "↑↓ sections • Tab settings • Esc close";
            g.drawString(font, trim(hint, Math.max(12, w - infoW - 28)), x + 10, fy + Math.max(4, (footerH - 9) / 2), COLOR_TEXT_SOFT, false);
            g.drawString(font, info, x + w - infoW - 10, fy + Math.max(4, (footerH - 9) / 2), COLOR_GREEN, false);
        } else {
            drawCentered(g, trim(currentCategory() + " • " + info, Math.max(12, w - 16)), x + w / 2, fy + Math.max(4, (footerH - 9) / 2), COLOR_TEXT_SOFT);
        }
    }

    /**
     * Shows the option's label and wrapped description next to the mouse. If no row is under the
     * mouse and the options have focus, it shows them below the focused row instead, so keyboard
     * users see them too.
     */
    private void drawHoveredDescription(GuiGraphics g, int mx, int my) {
        if (width < 80 || height < 60) return;
        Option option = hoveredOption(mx, my);
        int pointerX = mx;
        int pointerY = my;
        // The anchor point is the middle of the panel, one row height below the focused row's top.
        // Math.max keeps it from going above the list.
        if (option == null && optionsFocused) {
            option = focusedOption();
            int visibleRow = focusedOptionIndex - scroll;
            pointerX = optionsPanelX() + optionsPanelWidth() / 2;
            pointerY = optionsPanelY() + 4 + Math.max(0, visibleRow) * optionRowHeight() + optionRowHeight();
        }
        // Options with no description get no tooltip, not even the label alone.
        if (option == null || option.description == null || option.description.isBlank()) return;

        // Width is capped at 280 and at the window minus 20, but never below 24.
        int maxTooltipWidth = Math.max(24, Math.min(280, width - 20));
        List<String> lines = new ArrayList<>();
        lines.add(trim(option.label, maxTooltipWidth));
        lines.addAll(wrap(option.description, maxTooltipWidth));
        int lineW = 0;
        for (String line : lines) lineW = Math.max(lineW, font.width(line));
        // Each line is 10 high plus 8 of padding, so a label with two wrapped lines gives a box 38
        // high; the width gets 12 added for side padding.
        lineW = Math.min(maxTooltipWidth, lineW) + 12;
        int lineH = 8 + lines.size() * 10;
        int tx = pointerX + 12;
        int ty = pointerY + 10;
        // When the box would cross the right or bottom edge, it flips to the other side of the
        // anchor.
        if (tx + lineW > width - 4) tx = pointerX - lineW - 12;
        if (ty + lineH > height - 4) ty = pointerY - lineH - 10;
        // The final clamp keeps a 4 pixel margin on every side, even when the box is bigger than
        // the window.
        tx = Math.max(4, Math.min(tx, Math.max(4, width - lineW - 4)));
        ty = Math.max(4, Math.min(ty, Math.max(4, height - lineH - 4)));
        g.fill(tx, ty, tx + lineW, ty + lineH, 0xF9FFF7E3);
        outline(g, tx, ty, lineW, lineH, COLOR_BORDER);
        for (int i = 0; i < lines.size(); i++) {
            int color = i == 0 ? COLOR_GREEN : COLOR_TEXT;
            g.drawString(font, lines.get(i), tx + 6, ty + 5 + i * 10, color, false);
        }
    }

    /**
     * Finds the option row under the mouse with the same row geometry as drawOptions, and returns
     * null outside the rows or when nothing is visible.
     */
    private Option hoveredOption(double mx, double my) {
        int px = optionsPanelX();
        int py = optionsPanelY();
        int pw = optionsPanelWidth();
        int maxRows = maxVisibleOptionRows();
        if (maxRows <= 0) return null;
        List<Option> visible = visibleOptions();
        boolean needsScrollbar = visible.size() > maxRows;
        int contentRight = needsScrollbar ? px + pw - OPTIONS_SCROLLBAR_W - 6 : px + pw - 3;
        int optionRowH = optionRowHeight();

        for (int row = 0; row < maxRows; row++) {
            int optionAt = scroll + row;
            if (optionAt >= visible.size()) break;
            int ry = py + 4 + row * optionRowH;
            if (inside(mx, my, px + 3, ry, contentRight - px - 3, optionRowH - 2)) {
                return visible.get(optionAt);
            }
        }
        return null;
    }

    /**
     * Breaks text into lines no wider than maxWidth, measured with the font. Newlines start new
     * lines, and runs of whitespace count as single spaces.
     */
    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isBlank()) return lines;
        // The -1 limit keeps trailing empty paragraphs, but they add no lines because current
        // stays empty.
        for (String paragraph : text.split("\\n", -1)) {
            String current = "";
            for (String word : paragraph.trim().split("\\s+")) {
                if (word.isEmpty()) continue;
                String next = current.isEmpty() ? word : current + " " + word;
                if (font.width(next) <= maxWidth) {
                    current = next;
                } else {
                    if (!current.isEmpty()) lines.add(current);
                    current = word;
                    // A word still too wide on its own is cut into chunks that fit with a trailing
                    // "…". Each chunk keeps at least one character, so the loop always ends, and
                    // the last piece stays in current so later words can join it.
                    while (font.width(current) > maxWidth && current.length() > 1) {
                        int split = current.length() - 1;
                        while (split > 1 && font.width(current.substring(0, split) + "…") > maxWidth) split--;
                        lines.add(current.substring(0, split) + "…");
                        current = current.substring(split);
                    }
                }
            }
            // Flushes the last partial line of each paragraph.
            if (!current.isEmpty()) lines.add(current);
        }
        return lines;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return super.mouseClicked(mx, my, button);
        // Layout is refreshed so hit tests use the same rectangles as the last frame drawn.
        layout();

        if (!compactLayout) {
            // The scrollbar is tested before the rows, so a click on it starts a drag instead of
            // choosing a category.
            if (insideCategoryScrollbar(mx, my)) {
                draggingCategoryScrollbar = true;
                draggingOptionsScrollbar = false;
                setCategoryScrollFromScrollbar(my);
                optionsFocused = false;
                return true;
            }

            int px = categoryPanelX();
            int py = categoryPanelY();
            int pw = categoryPanelWidth();
            int maxRows = maxVisibleCategoryRows();
            boolean needsScrollbar = categories.size() > maxRows;
            int contentRight = needsScrollbar ? px + pw - CATEGORY_SCROLLBAR_W - 5 : px + pw - 3;
            for (int row = 0; row < maxRows; row++) {
                int categoryAt = categoryScroll + row;
                if (categoryAt >= categories.size()) break;
                int ry = py + 4 + row * CATEGORY_ROW_H;
                if (inside(mx, my, px + 3, ry, contentRight - px - 3, CATEGORY_ROW_H - 2)) {
                    selectCategory(categoryAt);
                    optionsFocused = false;
                    return true;
                }
            }
        } else {
            // In compact mode the arrows wrap around through moveCategory. A click elsewhere in
            // the bar only moves keyboard focus to the categories.
            int px = categoryPanelX();
            int py = categoryPanelY();
            int pw = categoryPanelWidth();
            int ph = Math.min(20, Math.max(0, contentBottom - py));
            int buttonW = Math.min(24, Math.max(16, pw / 6));
            if (inside(mx, my, px + 2, py + 2, buttonW, ph - 4)) {
                moveCategory(-1);
                optionsFocused = false;
                return true;
            }
            if (inside(mx, my, px + pw - buttonW - 2, py + 2, buttonW, ph - 4)) {
                moveCategory(1);
                optionsFocused = false;
                return true;
            }
            if (inside(mx, my, px, py, pw, ph)) {
                optionsFocused = false;
                return true;
            }
        }

        // A click on the track jumps the list so that the thumb centres on the pointer, and the
        // drag continues from there.
        if (insideOptionsScrollbar(mx, my)) {
            draggingOptionsScrollbar = true;
            draggingCategoryScrollbar = false;
            setScrollFromScrollbar(my);
            optionsFocused = true;
            return true;
        }

        int px = optionsPanelX();
        int py = optionsPanelY();
        int pw = optionsPanelWidth();
        int maxRows = maxVisibleOptionRows();
        List<Option> visible = visibleOptions();
        boolean needsScrollbar = visible.size() > maxRows;
        int contentRight = needsScrollbar ? px + pw - OPTIONS_SCROLLBAR_W - 6 : px + pw - 3;
        int optionRowH = optionRowHeight();

        // Any click inside a row focuses that row. The control rectangles are rebuilt with the
        // same inputs drawOptions used.
        for (int row = 0; row < maxRows; row++) {
            int optionAt = scroll + row;
            if (optionAt >= visible.size()) break;
            int ry = py + 4 + row * optionRowH;
            int rowLeft = px + 3;
            if (!inside(mx, my, rowLeft, ry, contentRight - rowLeft, optionRowH - 2)) continue;

            focusedOptionIndex = optionAt;
            optionsFocused = true;
            Option option = visible.get(optionAt);
            // Read-only users can still focus rows, which also shows the description, but nothing
            // is changed.
            if (!canEdit) return true;

            ControlLayout control = controlLayout(option, rowLeft, contentRight, ry, optionRowH);
            // A boolean only toggles when the click is on the pill; a click elsewhere in its row
            // only selects it.
            if (option.type.equals("bool")) {
                if (inside(mx, my, control.x, control.y, control.w, control.h)) {
                    toggleBoolean(option);
                }
                return true;
            }

            // For numeric options, only the side buttons change the value, by one step each click.
            if (inside(mx, my, control.x, control.y, control.sideW, control.h)) {
                changeNumber(option, -1);
                return true;
            }
            int plusX = control.x + control.w - control.sideW;
            if (inside(mx, my, plusX, control.y, control.sideW, control.h)) {
                changeNumber(option, 1);
                return true;
            }

            // Clicking elsewhere in the row only selects it.
            return true;
        }

        // Clicks outside every panel part go to the parent screen.
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (button == 0 && draggingOptionsScrollbar) {
            setScrollFromScrollbar(my);
            return true;
        }
        if (button == 0 && draggingCategoryScrollbar) {
            setCategoryScrollFromScrollbar(my);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0 && (draggingOptionsScrollbar || draggingCategoryScrollbar)) {
            draggingOptionsScrollbar = false;
            draggingCategoryScrollbar = false;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (scrollY == 0) return super.mouseScrolled(mx, my, scrollX, scrollY);
        layout();
        // Wheel down gives a negative scrollY, which moves one row further down the list.
        int delta = scrollY < 0 ? 1 : -1;
        // In compact mode the wheel over the selector bar changes the category, wrapping at the
        // ends.
        if (compactLayout && inside(mx, my, categoryPanelX(), categoryPanelY(), categoryPanelWidth(), 20)) {
            moveCategory(delta);
            optionsFocused = false;
            return true;
        }
        // Over the side list the wheel only scrolls the list; the selected category stays as it
        // is.
        if (!compactLayout && inside(mx, my, categoryPanelX(), categoryPanelY(), categoryPanelWidth(), categoryPanelHeight())) {
            categoryScroll = Math.max(0, Math.min(maxCategoryScroll(), categoryScroll + delta));
            return true;
        }
        // Any other pointer position scrolls the options, even outside their panel, and the event
        // is always consumed.
        int nextScroll = scroll + delta;
        int maxScroll = maxOptionScroll();
        scroll = Math.max(0, Math.min(maxScroll, nextScroll));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_TAB) { // switches between section list and setting list.
            optionsFocused = !optionsFocused;
            // On gaining focus, the focused row is clamped and scrolled into view; returning to
            // the categories brings the selected category back into view.
            if (optionsFocused) {
                clampFocusedOption();
                ensureFocusedOptionVisible();
            } else {
                ensureSelectedCategoryVisible();
            }
            return true;
        }
        // In the categories, Up and Down wrap around through moveCategory; in the options they
        // stop at either end.
        if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) {
            int delta = keyCode == GLFW.GLFW_KEY_DOWN ? 1 : -1;
            if (optionsFocused) {
                moveFocusedOption(delta);
            } else {
                moveCategory(delta);
            }
            return true;
        }
        // In the options, Right raises a number or sets a boolean ON and Left does the opposite.
        // In the categories they behave like Down and Up.
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) {
            int direction = keyCode == GLFW.GLFW_KEY_RIGHT ? 1 : -1;
            if (optionsFocused) {
                changeFocusedOption(direction);
            } else {
                moveCategory(direction);
            }
            return true;
        }
        // The first Enter or Space moves focus into the options; after that each press activates
        // the focused option.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_SPACE) {
            if (!optionsFocused) {
                optionsFocused = true;
                clampFocusedOption();
                ensureFocusedOptionVisible();
            } else {
                activateFocusedOption();
            }
            return true;
        }
        // Moves by one page of visible rows, and by at least one row when none fit.
        if (optionsFocused && (keyCode == GLFW.GLFW_KEY_PAGE_UP || keyCode == GLFW.GLFW_KEY_PAGE_DOWN)) { // in option list.
            moveFocusedOption((keyCode == GLFW.GLFW_KEY_PAGE_DOWN ? 1 : -1) * Math.max(1, maxVisibleOptionRows()));
            return true;
        }
        // Home and End jump to the first or last item of the focused list; an empty option list
        // gives index 0.
        if (keyCode == GLFW.GLFW_KEY_HOME || keyCode == GLFW.GLFW_KEY_END) {
            if (optionsFocused) {
                List<Option> visible = visibleOptions();
                focusedOptionIndex = keyCode == GLFW.GLFW_KEY_HOME ? 0 : Math.max(0, visible.size() - 1);
                ensureFocusedOptionVisible();
            } else {
                selectCategory(keyCode == GLFW.GLFW_KEY_HOME ? 0 : Math.max(0, categories.size() - 1));
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Wraps around with floorMod: index 0 with delta -1 and 5 categories gives 4.
     */
    private void moveCategory(int delta) {
        if (categories.isEmpty()) return;
        int next = Math.floorMod(categoryIndex + delta, categories.size());
        selectCategory(next);
    }

    /**
     * Scroll and focus reset only when the category actually changes, so picking the current one
     * again keeps the user's place.
     */
    private void selectCategory(int next) {
        if (categories.isEmpty()) return;
        next = Math.max(0, Math.min(next, categories.size() - 1));
        if (next != categoryIndex) {
            categoryIndex = next;
            scroll = 0;
            focusedOptionIndex = 0;
        }
        ensureSelectedCategoryVisible();
        clampFocusedOption();
    }

    /**
     * Clamps at both ends without wrapping, then scrolls so the new row is visible.
     */
    private void moveFocusedOption(int delta) {
        List<Option> visible = visibleOptions();
        if (visible.isEmpty()) {
            focusedOptionIndex = 0;
            return;
        }
        focusedOptionIndex = Math.max(0, Math.min(visible.size() - 1, focusedOptionIndex + delta));
        ensureFocusedOptionVisible();
    }

    /**
     * Booleans are set to a fixed value, so pressing Right on a row that is already ON sends
     * nothing.
     */
    private void changeFocusedOption(int direction) {
        if (!canEdit) return;
        Option option = focusedOption();
        if (option == null) return;
        if (option.type.equals("bool")) {
            setBoolean(option, direction > 0);
        } else {
            changeNumber(option, direction);
        }
    }

    /**
     * Numbers only step upward here; Left and Right handle both directions.
     */
    private void activateFocusedOption() {
        if (!canEdit) return;
        Option option = focusedOption();
        if (option == null) return;
        if (option.type.equals("bool")) {
            toggleBoolean(option);
        } else {
            changeNumber(option, 1);
        }
    }

    private void toggleBoolean(Option option) {
        setBoolean(option, !option.booleanValue());
    }

    /**
     * An unchanged value returns early, so nothing is sent for a no-op.
     */
    private void setBoolean(Option option, boolean value) {
        if (option == null || !option.type.equals("bool") || option.booleanValue() == value) return;
        option.value = Boolean.toString(value);
        ConfigMenuUpdateSender.send(option.key, option.value);
    }

    /**
     * Steps the value by one step, clamps it to the range and rounds it for int options. Moves
     * that would not change the value are dropped. An int at 5 with step 2 and max 6 goes to 6;
     * the next press gives 8, which is clamped back to 6 and sends nothing.
     */
    private void changeNumber(Option option, int delta) {
        if (option == null || option.type.equals("bool") || delta == 0) return;
        double current = option.number();
        double next = current + (delta > 0 ? option.step : -option.step);
        next = Math.max(option.min, Math.min(option.max, next));
        // The clamp happens before rounding, so a fractional bound on an int option can still be
        // rounded across by half a unit.
        if (option.type.equals("int")) next = Math.round(next);
        // The tolerance absorbs floating point noise, so a value pinned at a bound does not
        // resend.
        if (Math.abs(next - current) < 0.0000001) return;
        // Decimal values are stored with four places under Locale.ROOT, so the separator is always
        // a dot whatever the user's locale; stepping 0.5 by 0.25 stores 0.7500.
        option.value = option.type.equals("int")
                ? Integer.toString((int) Math.round(next))
                : String.format(Locale.ROOT, "%.4f", next);
        ConfigMenuUpdateSender.send(option.key, option.value);
    }

    private int categoryPanelX() {
        return x + 8;
    }

    private int categoryPanelY() {
        return contentTop;
    }

    /**
     * In the normal layout the side list is a quarter of the panel, held between 88 and 112; a 430
     * wide panel gives 107.
     */
    private int categoryPanelWidth() {
        if (compactLayout) return Math.max(0, w - 16);
        return Math.min(112, Math.max(88, w / 4));
    }

    private int categoryPanelHeight() {
        return Math.max(0, contentBottom - categoryPanelY());
    }

    private int optionsPanelX() {
        // Compact layout gives the options the full width; otherwise they start 8 pixels right of
        // the category list.
        return compactLayout ? x + 8 : categoryPanelX() + categoryPanelWidth() + 8;
    }

    private int optionsPanelY() {
        // In compact layout the options start 25 pixels lower, below the 20 high selector bar.
        return compactLayout ? Math.min(contentBottom, contentTop + 25) : contentTop;
    }

    private int optionsPanelWidth() {
        return Math.max(0, x + w - 8 - optionsPanelX());
    }

    private int optionsPanelHeight() {
        return Math.max(0, contentBottom - optionsPanelY());
    }

    /**
     * The threshold matches the one used for the header and footer sizing, so short panels fit
     * more rows.
     */
    private int optionRowHeight() {
        return h < 190 ? COMPACT_OPTION_ROW_H : OPTION_ROW_H;
    }

    /**
     * The 8 pixels are the top and bottom padding of the panel. In the 480x300 example: 198 minus
     * 8 is 190, divided by 30 gives 6 rows.
     */
    private int maxVisibleOptionRows() {
        int availableH = optionsPanelHeight() - 8;
        if (availableH <= 0) return 0;
        return availableH / optionRowHeight();
    }

    private int maxVisibleCategoryRows() {
        int availableH = categoryPanelHeight() - 8;
        // Compact layout has no category rows, and this zero is what makes the scrollbar and
        // visibility helpers skip their work.
        if (compactLayout || availableH <= 0) return 0;
        return availableH / CATEGORY_ROW_H;
    }

    /**
     * The largest valid scroll, so that the last option sits in the bottom visible row; it is 0
     * when everything fits.
     */
    private int maxOptionScroll() {
        return Math.max(0, visibleOptions().size() - maxVisibleOptionRows());
    }

    private int maxCategoryScroll() {
        return Math.max(0, categories.size() - maxVisibleCategoryRows());
    }

    private int optionsScrollbarX() {
        return optionsPanelX() + optionsPanelWidth() - OPTIONS_SCROLLBAR_W - 3;
    }

    private int optionsScrollbarY() {
        return optionsPanelY() + 4;
    }

    private int optionsScrollbarHeight() {
        return Math.max(0, optionsPanelHeight() - 8);
    }

    private int categoryScrollbarX() {
        return categoryPanelX() + categoryPanelWidth() - CATEGORY_SCROLLBAR_W - 3;
    }

    private int categoryScrollbarY() {
        return categoryPanelY() + 4;
    }

    private int categoryScrollbarHeight() {
        return Math.max(0, categoryPanelHeight() - 8);
    }

    private boolean insideOptionsScrollbar(double mx, double my) {
        // Returns false when there is nothing to scroll, matching drawOptionsScrollbar, which
        // draws no bar then. The hit area is 2 pixels wider than the bar on each side.
        if (maxVisibleOptionRows() <= 0 || maxOptionScroll() <= 0) return false;
        return inside(mx, my, optionsScrollbarX() - 2, optionsScrollbarY(), OPTIONS_SCROLLBAR_W + 4, optionsScrollbarHeight());
    }

    private boolean insideCategoryScrollbar(double mx, double my) {
        if (compactLayout || maxVisibleCategoryRows() <= 0 || maxCategoryScroll() <= 0) return false;
        return inside(mx, my, categoryScrollbarX() - 2, categoryScrollbarY(), CATEGORY_SCROLLBAR_W + 4, categoryScrollbarHeight());
    }

    /**
     * The inverse of the thumb position in drawOptionsScrollbar. With a track of 190, a thumb of
     * 114 and a largest scroll of 4, the travel is 76; a pointer 95 below the track top gives (95
     * - 57) / 76 = 0.5, so scroll 2.
     */
    private void setScrollFromScrollbar(double my) {
        List<Option> visible = visibleOptions();
        int maxRows = maxVisibleOptionRows();
        int maxScroll = Math.max(0, visible.size() - maxRows);
        if (maxScroll <= 0 || maxRows <= 0) {
            scroll = 0;
            return;
        }
        int sy = optionsScrollbarY();
        int sh = optionsScrollbarHeight();
        int thumbH = Math.min(sh, Math.max(14, sh * maxRows / visible.size()));
        int travel = Math.max(1, sh - thumbH);
        double ratio = (my - sy - thumbH / 2.0) / travel;
        scroll = Math.max(0, Math.min(maxScroll, (int) Math.round(ratio * maxScroll)));
    }

    /**
     * Uses the same mapping as the options bar, but with the category thumb minimum of 12.
     */
    private void setCategoryScrollFromScrollbar(double my) {
        int maxRows = maxVisibleCategoryRows();
        int maxScroll = Math.max(0, categories.size() - maxRows);
        if (maxScroll <= 0 || maxRows <= 0) {
            categoryScroll = 0;
            return;
        }
        int sy = categoryScrollbarY();
        int sh = categoryScrollbarHeight();
        int thumbH = Math.min(sh, Math.max(12, sh * maxRows / categories.size()));
        int travel = Math.max(1, sh - thumbH);
        double ratio = (my - sy - thumbH / 2.0) / travel;
        categoryScroll = Math.max(0, Math.min(maxScroll, (int) Math.round(ratio * maxScroll)));
    }

    /**
     * Scrolls the list by as little as needed to show the selection. With 9 rows, scroll 0 and
     * category 12, it becomes 12 - 9 + 1 = 4, which shows categories 4 to 12.
     */
    private void ensureSelectedCategoryVisible() {
        if (compactLayout) {
            categoryScroll = 0;
            return;
        }
        int maxRows = maxVisibleCategoryRows();
        if (maxRows <= 0) return;
        if (categoryIndex < categoryScroll) categoryScroll = categoryIndex;
        if (categoryIndex >= categoryScroll + maxRows) categoryScroll = categoryIndex - maxRows + 1;
        clampCategoryScroll();
    }

    /**
     * Uses the same minimal-scroll rule as the category list, applied to the option rows.
     */
    private void ensureFocusedOptionVisible() {
        int maxRows = maxVisibleOptionRows();
        if (maxRows <= 0) return;
        if (focusedOptionIndex < scroll) scroll = focusedOptionIndex;
        if (focusedOptionIndex >= scroll + maxRows) scroll = focusedOptionIndex - maxRows + 1;
        clampScroll();
    }

    /**
     * Needs layout to have run, because the largest scroll depends on the panel height.
     */
    private void clampScroll() {
        scroll = Math.max(0, Math.min(scroll, maxOptionScroll()));
    }

    /**
     * Compact layout pins the category scroll to 0, since no list is drawn.
     */
    private void clampCategoryScroll() {
        if (compactLayout) {
            categoryScroll = 0;
            return;
        }
        categoryScroll = Math.max(0, Math.min(categoryScroll, maxCategoryScroll()));
    }

    /**
     * Does what ensureSelectedCategoryVisible does, with the clamp written inline. In compact
     * layout it leaves categoryScroll alone, because zero rows make it return early.
     */
    private void ensureSelectedCategoryVisibleWithoutRecursion() {
        int maxRows = maxVisibleCategoryRows();
        if (maxRows <= 0) return;
        if (categoryIndex < categoryScroll) categoryScroll = categoryIndex;
        if (categoryIndex >= categoryScroll + maxRows) categoryScroll = categoryIndex - maxRows + 1;
        categoryScroll = Math.max(0, Math.min(categoryScroll, maxCategoryScroll()));
    }

    /**
     * An empty list pins the focus to 0, so focusedOption returns null for it.
     */
    private void clampFocusedOption() {
        int visibleCount = visibleOptions().size();
        if (visibleCount <= 0) {
            focusedOptionIndex = 0;
        } else {
            focusedOptionIndex = Math.max(0, Math.min(focusedOptionIndex, visibleCount - 1));
        }
    }

    /**
     * Builds a new filtered list on each call by exact category name, in payload order. Every
     * index held in scroll and focusedOptionIndex refers to this list.
     */
    private List<Option> visibleOptions() {
        String category = currentCategory();
        List<Option> out = new ArrayList<>();
        for (Option option : options) {
            if (option.category.equals(category)) out.add(option);
        }
        return out;
    }

    /**
     * Returns null when the category is empty, so the key actions do nothing there.
     */
    private Option focusedOption() {
        List<Option> visible = visibleOptions();
        if (focusedOptionIndex < 0 || focusedOptionIndex >= visible.size()) return null;
        return visible.get(focusedOptionIndex);
    }

    /**
     * The index is clamped here as well, so a stale categoryIndex cannot throw while a reload is
     * in progress.
     */
    private String currentCategory() {
        if (categories.isEmpty()) return "";
        int safeIndex = Math.max(0, Math.min(categoryIndex, categories.size() - 1));
        return categories.get(safeIndex);
    }

    /**
     * Sizes a control to sit at the right end of a row, vertically centred. For a 120 wide numeric
     * row: the desired 102 is capped by 120 - 48 = 72, so the width is 72, the side buttons are 20
     * each, and a 30 high row gives a control 20 high, 4 below the row top.
     */
    private ControlLayout controlLayout(Option option, int rowLeft, int rowRight, int ry, int rowH) {
        int rowW = Math.max(1, rowRight - rowLeft);
        int desiredControlW = option.type.equals("bool") ? 64 : 102;
        int minimumControlW = option.type.equals("bool") ? 46 : 54;
        int maxControlW = rowW - 48;
        int cw = Math.max(minimumControlW, Math.min(desiredControlW, maxControlW));
        // The second clamp keeps the control inside very narrow rows, even below the type's
        // minimum width.
        cw = Math.max(12, Math.min(cw, rowW - 8));
        int ch = Math.max(10, rowH - 10);
        int cx = rowRight - cw - 4;
        int cy = ry + Math.max(3, (rowH - 2 - ch) / 2);
        // Booleans get no side buttons, and drawOptionControl and mouseClicked never read sideW
        // for them.
        int sideW = option.type.equals("bool") ? 0 : Math.min(20, Math.max(12, (cw - 24) / 2));
        return new ControlLayout(cx, cy, cw, ch, sideW);
    }

    /**
     * Reads one option per line from tab-separated fields: key, category, label, description,
     * type, value, min, max, step. It appends to options and categories and does not clear them
     * first, so reload clears them before calling it.
     */
    private void parse(String raw) {
        LinkedHashSet<String> catSet = new LinkedHashSet<>();
        if (raw == null) raw = "";
        String[] lines = raw.split("\\n");
        for (String line : lines) {
            if (line.isBlank()) continue;
            String[] fields = line.split("\\t", -1);
            // The -1 limit keeps trailing empty fields, so a line still counts as complete when
            // its last columns are blank. Lines with fewer than nine fields are skipped without
            // notice.
            if (fields.length < 9) continue;
            Option option = new Option(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], parseDouble(fields[6]), parseDouble(fields[7]), parseDouble(fields[8]));
            options.add(option);
            catSet.add(option.category);
        }
        // The LinkedHashSet drops repeated categories but keeps the order in which they first
        // appear.
        categories.addAll(catSet);
        // With no valid lines there is still one category, so the side list and the footer have a
        // name to show.
        if (categories.isEmpty()) categories.add("General");
    }

    /**
     * Any unparsable number becomes 0.0; for step, the Option constructor then turns that into
     * 1.0.
     */
    private static double parseDouble(String val) {
        try {
            return Double.parseDouble(val);
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Draws a one pixel border inside the given box as four fills. Boxes 1 pixel or less across
     * draw nothing.
     */
    private void outline(GuiGraphics g, int ox, int oy, int ow, int oh, int color) {
        if (ow <= 1 || oh <= 1) return;
        g.fill(ox, oy, ox + ow, oy + 1, color);
        g.fill(ox, oy + oh - 1, ox + ow, oy + oh, color);
        g.fill(ox, oy, ox + 1, oy + oh, color);
        g.fill(ox + ow - 1, oy, ox + ow, oy + oh, color);
    }

    /**
     * Half-open test: the left and top edges count as inside and the right and bottom edges do
     * not. Boxes with no width or height never match.
     */
    private boolean inside(double mx, double my, int ox, int oy, int ow, int oh) {
        return ow > 0 && oh > 0 && mx >= ox && my >= oy && mx < ox + ow && my < oy + oh;
    }

    /**
     * Centres with integer division, so odd widths sit half a pixel to the right.
     */
    private void drawCentered(GuiGraphics g, String text, int cx, int yy, int color) {
        if (text == null) text = "";
        g.drawString(font, text, cx - font.width(text) / 2, yy, color, false);
    }

    /**
     * Cuts characters off the end until the text plus "…" fits. When even that fails, it returns
     * "…" alone, which can still be wider than maxW.
     */
    private String trim(String text, int maxW) {
        if (text == null || maxW <= 0) return "";
        if (font.width(text) <= maxW) return text;
        String out = text;
        while (!out.isEmpty() && font.width(out + "…") > maxW) out = out.substring(0, out.length() - 1);
        return out + "…";
    }

    /**
     * Screen rectangle of one option's control; sideW is the width of each stepper button and is 0
     * for booleans.
     */
    private record ControlLayout(int x, int y, int w, int h, int sideW) {}

    /**
     * One setting parsed from the payload. Only value changes after construction; the edits write
     * to it so the new value shows before any reload.
     */
    private static final class Option {
        final String key;
        final String category;
        final String label;
        final String description;
        final String type;
        /**
         * Kept as text in the payload's form: "true" or "false" for booleans, and a number string
         * for the other types.
         */
        String value;
        final double min;
        final double max;
        final double step;

        Option(String key, String category, String label, String description, String type, String value, double min, double max, double step) {
            this.key = key;
            this.category = category;
            this.label = label;
            this.description = description;
            this.type = type;
            this.value = value;
            this.min = min;
            this.max = max;
            // A step that is zero or negative falls back to 1.0, so the steppers always move.
            this.step = step <= 0.0 ? 1.0 : step;
        }

        /**
         * Any text other than "true", ignoring case, reads as OFF.
         */
        boolean booleanValue() {
            return value.equalsIgnoreCase("true");
        }

        /**
         * Unparsable text reads as the minimum, so stepping starts from the bottom of the range.
         */
        double number() {
            try {
                return Double.parseDouble(value);
            } catch (Exception ignored) {
                return min;
            }
        }

        /**
         * int options show as whole numbers. Other numbers get as many decimals as the step needs;
         * with step 1.0 and value 0.75 the step needs none, but the fractional value forces 2, so
         * it shows 0.75.
         */
        String displayValue() {
            if (type.equals("bool")) return booleanValue() ? "ON" : "OFF";
            if (type.equals("int")) return Integer.toString((int) Math.round(number()));
            int decimals = decimalPlaces(step);
            if (decimals == 0 && Math.abs(number() - Math.rint(number())) > 0.0000001) decimals = 2;
            return String.format(Locale.ROOT, "%." + decimals + "f", number());
        }

        /**
         * Counts how many times the step must be multiplied by 10 to become whole, up to 4. For
         * 0.25: 2.5 after one, 25 after two, so 2 places.
         */
        private static int decimalPlaces(double step) {
            double scaled = Math.abs(step);
            int places = 0;
            while (places < 4 && Math.abs(scaled - Math.rint(scaled)) > 0.0000001) {
                scaled *= 10.0;
                places++;
            }
            return places;
        }
    }
}
