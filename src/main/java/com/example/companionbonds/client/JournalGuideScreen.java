/*
 * Splits the server's guide text into pages once, when the screen is built, then lays out a
 * centred panel sized to the window in init and rewraps every page into fixed-height views. The
 * player turns through these views, not through the raw pages. init runs again on each resize, so
 * the view list is rebuilt each time and the current index is kept and clamped. render draws the
 * current view and the footer and close buttons, and mouseClicked repeats their rectangles by
 * hand, so the two must change together. Clicks, the scroll wheel and keys all go through turn.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.network.OpenJournalGuidePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/*
 * Client-only journal guide: pages through the guide text the server sends.
 *
 * Pages are separated by U+001E and lines by '\n'. A page longer than the panel
 * continues on the next view, so small windows lose nothing.
 */
public final class JournalGuideScreen extends Screen {
    private static final String PAGE_SEP = "\u001E";
    private static final int PANEL_W = 280;
    private static final int PANEL_H = 210;
    private static final int HEADER_H = 24;
    private static final int FOOTER_H = 26;
    private static final int LINE_H = 10;

    private static final int PAPER = 0xFFF8EFD9;
    private static final int BORDER = 0xFF8D704E;
    private static final int MOSS = 0xFF637D52;
    private static final int DEEP_MOSS = 0xFF49613D;
    private static final int INK = 0xFF3E3428;
    private static final int MUTED_INK = 0xFF6C5E4D;
    private static final int CREAM = 0xFFFFF4D6;
    private static final int GOLD = 0xFFD5A946;

    private final String[] pages;
    private final List<List<FormattedCharSequence>> views = new ArrayList<>();
    private int view;
    private int x;
    private int y;
    private int w;
    private int h;

    public JournalGuideScreen(OpenJournalGuidePayload payload) {
        super(Component.translatable("screen.companion_bonds.journal_guide"));
        // The limit of -1 keeps trailing empty strings, so a separator at the end still yields one
        // more, empty page, and that page gets a blank view of its own.
        this.pages = payload.pages().split(PAGE_SEP, -1);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // Leaves a 6 px margin on each side but never exceeds 280 px. For example, a 200 px window
        // gives min(280, 188) = 188. The floor of 60 takes priority on very small windows.
        w = Math.max(60, Math.min(PANEL_W, width - 12));
        // The floor is 24 + 26 + 30 = 80 px, which always leaves room for the header, the footer
        // and three text lines.
        h = Math.max(HEADER_H + FOOTER_H + LINE_H * 3, Math.min(PANEL_H, height - 12));
        x = (width - w) / 2;
        y = (height - h) / 2;

        // With the full 210 px panel this is (210 - 24 - 26 - 8) / 10 = 15 lines per view. The 8
        // px covers the 6 px gap above the text plus a small margin below it.
        int linesPerView = Math.max(1, (h - HEADER_H - FOOTER_H - 8) / LINE_H);
        // Clearing is needed because init runs again after a resize and would otherwise append a
        // second copy of every view.
        views.clear();
        for (String page : pages) {
            List<FormattedCharSequence> lines = new ArrayList<>();
            for (String paragraph : page.split("\n", -1)) {
                // An empty paragraph is replaced by a space so a blank line in the guide still
                // takes up a row. The wrap width of w - 24 matches the 12 px text inset used in
                // render, on both sides.
                lines.addAll(font.split(Component.literal(paragraph.isEmpty() ? " " : paragraph), w - 24));
            }
            // Cuts the wrapped lines into chunks of linesPerView. For example, 32 lines at 15 per
            // view give views of 15, 15 and 2 lines. The start == 0 test makes even an empty line
            // list produce one empty view.
            for (int start = 0; start < lines.size() || start == 0; start += linesPerView) {
                // subList returns a view backed by the per-page list, which is not modified after
                // this loop, so the chunks stay valid.
                views.add(lines.subList(start, Math.min(lines.size(), start + linesPerView)));
            }
        }
        // Keeps the reader's place across a re-layout. If the new window produces fewer views, the
        // index drops to the last one.
        view = Math.max(0, Math.min(view, views.size() - 1));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        // A translucent black frame 3 px wider than the panel, drawn before the paper so the paper
        // covers its centre.
        g.fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xB8000000);
        g.fill(x, y, x + w, y + h, PAPER);
        outline(g, x, y, w, h, BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + HEADER_H, MOSS);
        // Overdraws the bottom 3 px of the header with the darker green to form a rule under the
        // title.
        g.fill(x + 1, y + HEADER_H - 3, x + w - 1, y + HEADER_H, DEEP_MOSS);
        drawCentered(g, title.getString(), x + w / 2, y + 8, CREAM);

        if (!views.isEmpty()) {
            int lineY = y + HEADER_H + 6;
            for (FormattedCharSequence line : views.get(view)) {
                g.drawString(font, line, x + 12, lineY, INK, false);
                lineY += LINE_H;
            }
        }

        // The footer button row. mouseClicked computes the same y, so both must change together.
        int by = y + h - FOOTER_H + 4;
        drawButton(g, x + 8, by, 26, 18, "<", mouseX, mouseY, view > 0);
        // The next button is enabled only when a later view exists. The previous button above uses
        // the matching test against 0.
        drawButton(g, x + w - 34, by, 26, 18, ">", mouseX, mouseY, view < views.size() - 1);
        // Math.max keeps the counter from ever reading "Page 1/0".
        drawCentered(g, "Page " + (view + 1) + "/" + Math.max(1, views.size()), x + w / 2, by + 5, MUTED_INK);
        // The close button sits inside the header. Its rectangle is repeated in mouseClicked.
        drawButton(g, x + w - 23, y + 3, 20, 16, "X", mouseX, mouseY, true);
    }

    private void drawButton(GuiGraphics g, int bx, int by, int bw, int bh, String text, int mouseX, int mouseY, boolean enabled) {
        // A disabled button never shows a hover state, even when the mouse is over it.
        boolean hovered = enabled && inside(mouseX, mouseY, bx, by, bw, bh);
        g.fill(bx, by, bx + bw, by + bh, enabled ? DEEP_MOSS : 0xFF85887A);
        g.fill(bx + 1, by + 1, bx + bw - 1, by + bh - 1, !enabled ? 0xFFDDD9BE : hovered ? 0xFFFFE6A4 : CREAM);
        if (hovered) outline(g, bx - 1, by - 1, bw + 2, bh + 2, GOLD);
        drawCentered(g, text, bx + bw / 2, by + (bh - 8) / 2, enabled ? INK : 0xFF898A80);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here. A click on a disabled arrow still calls turn, but
        // the clamp there leaves the view unchanged.
        if (button == 0) {
            int by = y + h - FOOTER_H + 4;
            if (inside(mouseX, mouseY, x + w - 23, y + 3, 20, 16)) {
                onClose();
                return true;
            }
            if (inside(mouseX, mouseY, x + 8, by, 26, 18)) {
                turn(-1);
                return true;
            }
            if (inside(mouseX, mouseY, x + w - 34, by, 26, 18)) {
                turn(1);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling down moves to the next view and scrolling up to the previous one. The event is
        // always reported as handled, even when scrollY is 0.
        if (scrollY != 0) turn(scrollY < 0 ? 1 : -1);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape is handled here, before super, so it always closes the screen through onClose.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_PAGE_UP) {
            turn(-1);
            return true;
        }
        // Right arrow, Page Down and Space all advance one view, just as Left and Page Up go back
        // one.
        if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_PAGE_DOWN || keyCode == GLFW.GLFW_KEY_SPACE) {
            turn(1);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void turn(int direction) {
        // Clamps to 0..views.size() - 1. If views were ever empty, the min would give -1 and the
        // max would lift it back to 0.
        view = Math.max(0, Math.min(views.size() - 1, view + direction));
    }

    private boolean inside(double mouseX, double mouseY, int bx, int by, int bw, int bh) {
        // The rectangle is half-open: the right and bottom edges lie outside, matching the fill
        // coordinates used when drawing.
        return mouseX >= bx && mouseY >= by && mouseX < bx + bw && mouseY < by + bh;
    }

    private void drawCentered(GuiGraphics g, String text, int centerX, int textY, int color) {
        // Centring uses integer halving, so text of odd width sits one pixel left of true centre.
        g.drawString(font, text, centerX - font.width(text) / 2, textY, color, false);
    }

    private void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }
}
