/*
 * Shows a read-only certificate for one party member from the fields of an
 * OpenShinyLeafCertificatePayload, drawing a 256x192 texture and its text in a local space that is
 * translated and uniformly scaled, never above 1, to fit the window. layout() recomputes that
 * origin and scale on init, every frame and before each left click, so toLocalX/toLocalY map the
 * mouse into the same space the buttons are drawn and hit-tested in. Switching party members does
 * not change this screen's data; it sends a "leafcertificate <slot>" command. Keyboard focus moves
 * over a list rebuilt from the party names, and the close control is always in it.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.network.OpenShinyLeafCertificatePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/*
 * Client-only certificate screen.
 *
 * The image is drawn at a fixed 256x192 coordinate system and scaled as a group if the
 * Minecraft window is smaller than that.
 */
public final class ShinyLeafCertificateScreen extends Screen {
    /**
     * Delimiter between entries of payload.partyNames(); entry i belongs to party slot i + 1.
     */
    private static final String SEP = "\u001F";
    private static final ResourceLocation TEXTURE = CompanionBonds.id("textures/gui/shiny_leaf_certificate.png");
    private static final int TEX_W = 256;
    private static final int TEX_H = 192;
    /**
     * Gap in window pixels kept on each side when working out how far the certificate must shrink.
     */
    private static final int SCREEN_MARGIN = 6;

    private static final String BODY = "Fighting together, walking together. Forging a bond that cannot be broken and will go on continually into eternity. This bond is illuminated here.";
    /**
     * Focus ids; FOCUS_NONE means no control is highlighted and the activation keys only pick the
     * first control.
     */
    private static final int FOCUS_NONE = -1;
    private static final int FOCUS_PREV = 0;
    private static final int FOCUS_NEXT = 1;
    private static final int FOCUS_CLOSE = 2;

    private static final int INK = 0xFF4D5338;
    private static final int MUTED_INK = 0xFF737657;
    private static final int MOSS = 0xFF667348;
    private static final int DEEP_MOSS = 0xFF435033;
    private static final int CREAM = 0xFFFFF3C8;
    private static final int GOLD = 0xFFD3A64F;

    private final OpenShinyLeafCertificatePayload payload;
    private int screenX;
    private int screenY;
    private float uiScale = 1.0F;
    /**
     * Can briefly hold a control that is not focusable; layout() resets it to FOCUS_NONE.
     */
    private int focusedControl = FOCUS_NONE;

    public ShinyLeafCertificateScreen(OpenShinyLeafCertificatePayload payload) {
        super(Component.literal("Shiny Leaf Certificate"));
        this.payload = payload;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        layout();
    }

    private void layout() {
        // Example: a 200x150 window leaves 188x138, giving scale min(1, 0.734, 0.71875) = 0.71875,
        // a 184x138 certificate and an origin at (8, 6).
        int availableW = Math.max(1, this.width - SCREEN_MARGIN * 2);
        int availableH = Math.max(1, this.height - SCREEN_MARGIN * 2);
        uiScale = Math.min(1.0F, Math.min(availableW / (float) TEX_W, availableH / (float) TEX_H));
        // Keeps the scale positive and finite for the pose scale and the mouse conversions.
        if (!Float.isFinite(uiScale) || uiScale <= 0.0F) uiScale = 0.01F;

        int scaledW = Math.max(1, Math.round(TEX_W * uiScale));
        int scaledH = Math.max(1, Math.round(TEX_H * uiScale));
        this.screenX = (this.width - scaledW) / 2;
        this.screenY = (this.height - scaledH) / 2;

        // Previous and next drop out of the focus list when fewer than two party names are
        // non-blank, so a stale focus on them is cleared here.
        if (focusedControl != FOCUS_NONE && !focusableControls().contains(focusedControl)) {
            focusedControl = FOCUS_NONE;
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Recomputed each frame so drawing and the hit tests in drawButtons use the current window
        // size.
        layout();
        renderBackground(g, mouseX, mouseY, partialTick);

        // The pose transform below affects drawing only, so the mouse is converted to certificate
        // coordinates by hand.
        double localMouseX = toLocalX(mouseX);
        double localMouseY = toLocalY(mouseY);

        g.pose().pushPose();
        g.pose().translate(screenX, screenY, 0.0F);
        g.pose().scale(uiScale, uiScale, 1.0F);
        g.blit(TEXTURE, 0, 0, 0.0F, 0.0F, TEX_W, TEX_H, TEX_W, TEX_H);

        // Lighten the text area so the certificate wording stays readable.
        g.fill(43, 26, 213, 151, 0x20FFF4CB);
        // Names are cut to 150 local pixels with an ellipsis so long names stay inside the
        // lightened area.
        drawCentered(g, trim(payload.playerName() + " and " + payload.pokemonName(), 150), 128, 34, 0xFF76643F);
        drawCenteredWrapped(g, BODY, 128, 52, 156, 0xFF5F573F);

        drawFriendshipPercent(g, 128, 103, payload.friendshipPercent());
        drawCentered(g, leafSummary(), 128, 121, MOSS);
        // The hint line is drawn only when a non-blank hint is present.
        if (payload.leafHint() != null && !payload.leafHint().isBlank()) {
            drawCentered(g, trim(payload.leafHint(), 150), 128, 136, MUTED_INK);
        }

        drawButtons(g, localMouseX, localMouseY);
        g.pose().popPose();
    }

    private void drawButtons(GuiGraphics g, double mouseX, double mouseY) {
        boolean canCycle = hasAnotherPartyMember();
        // These rectangles are repeated in mouseClicked and must stay in step with it.
        drawButton(g, 9, 166, 26, 18, "<", inside(mouseX, mouseY, 9, 166, 26, 18), focusedControl == FOCUS_PREV, canCycle);
        drawButton(g, 39, 166, 26, 18, ">", inside(mouseX, mouseY, 39, 166, 26, 18), focusedControl == FOCUS_NEXT, canCycle);
        drawButton(g, 226, 7, 21, 18, "X", inside(mouseX, mouseY, 226, 7, 21, 18), focusedControl == FOCUS_CLOSE, true);
        g.drawString(this.font, "Slot " + payload.slot(), 72, 171, MUTED_INK, false);
    }

    private void drawButton(GuiGraphics g, int bx, int by, int bw, int bh, String text,
                            boolean hovered, boolean focused, boolean enabled) {
        // Focus takes precedence over the disabled colour for the border, while the fill still
        // shows the disabled shade.
        int outer = focused ? GOLD : enabled ? DEEP_MOSS : 0xFF85887A;
        int inner = !enabled ? 0xFFDDD9BE : (hovered || focused ? 0xFFFFE6A4 : CREAM);
        int textColor = enabled ? INK : 0xFF898A80;

        g.fill(bx, by, bx + bw, by + bh, outer);
        g.fill(bx + 1, by + 1, bx + bw - 1, by + bh - 1, inner);
        if (focused) outline(g, bx - 1, by - 1, bw + 2, bh + 2, GOLD);
        drawCentered(g, text, bx + bw / 2, by + 5, textColor);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        // Layout is redone so the click is converted with the same origin and scale as the last
        // drawn frame.
        layout();
        double localX = toLocalX(mouseX);
        double localY = toLocalY(mouseY);

        if (inside(localX, localY, 226, 7, 21, 18)) {
            focusedControl = FOCUS_CLOSE;
            onClose();
            return true;
        }
        // Clicks on previous or next are consumed and set focus even when cycling is impossible;
        // layout() clears that focus on the next frame.
        if (inside(localX, localY, 9, 166, 26, 18)) {
            focusedControl = FOCUS_PREV;
            if (hasAnotherPartyMember()) cycle(-1);
            return true;
        }
        if (inside(localX, localY, 39, 166, 26, 18)) {
            focusedControl = FOCUS_NEXT;
            if (hasAnotherPartyMember()) cycle(1);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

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
        // Arrow keys cycle whatever control is focused.
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) {
            if (hasAnotherPartyMember()) cycle(keyCode == GLFW.GLFW_KEY_RIGHT ? 1 : -1);
            return true;
        }
        // With nothing focused, the first press only focuses a control, so a stray Space or Enter
        // does not close or switch.
        if (keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (focusedControl == FOCUS_NONE) moveFocus(1);
            else activateFocused();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void moveFocus(int direction) {
        List<Integer> controls = focusableControls();
        int index = controls.indexOf(focusedControl);
        // With no focus, index -1 or 0 makes the first step land on the first control (forward) or
        // the last (backward); with three controls, Tab from Close (index 2) gives floorMod(3, 3)
        // = 0, which is Previous.
        if (index < 0) index = direction > 0 ? -1 : 0;
        focusedControl = controls.get(Math.floorMod(index + direction, controls.size()));
    }

    private List<Integer> focusableControls() {
        ArrayList<Integer> controls = new ArrayList<>();
        if (hasAnotherPartyMember()) {
            controls.add(FOCUS_PREV);
            controls.add(FOCUS_NEXT);
        }
        controls.add(FOCUS_CLOSE);
        return controls;
    }

    private void activateFocused() {
        if (focusedControl == FOCUS_PREV) cycle(-1);
        else if (focusedControl == FOCUS_NEXT) cycle(1);
        else if (focusedControl == FOCUS_CLOSE) onClose();
    }

    /**
     * Walks up to six slots in the given direction, skipping slots past the list or with blank
     * names, and asks for the first named one. Example: slot 6 forward gives floorMod(5 + 1, 6) +
     * 1 = 1; slot 1 backward gives 6. At i = 6 the search wraps back to the current slot, which
     * callers avoid by checking hasAnotherPartyMember first.
     */
    private void cycle(int direction) {
        // Without a player connection nothing is sent and the click or key still counts as
        // handled.
        if (minecraft == null || minecraft.player == null || minecraft.player.connection == null) return;
        String[] party = split(payload.partyNames());
        int slot = payload.slot();
        for (int i = 1; i <= 6; i++) {
            int candidate = Math.floorMod(slot - 1 + direction * i, 6) + 1;
            if (candidate - 1 >= party.length || party[candidate - 1].isBlank()) continue;
            minecraft.player.connection.sendCommand("leafcertificate " + candidate);
            return;
        }
    }

    /**
     * Blank entries stand for empty slots and are not counted.
     */
    private boolean hasAnotherPartyMember() {
        int count = 0;
        for (String name : split(payload.partyNames())) if (!name.isBlank()) count++;
        return count > 1;
    }

    /**
     * A crown replaces the count; otherwise the larger of the set bits in the low five mask bits
     * and the clamped leaf count is shown. Example: mask 0b10110 (3 bits) with shinyLeaves 2 shows
     * 3/5.
     */
    private String leafSummary() {
        if (payload.shinyCrown()) return "\u2605 Shiny Leaf Crown earned";
        int maskCount = Integer.bitCount(payload.shinyLeafMask() & 0x1F);
        int count = Math.max(maskCount, Mth.clamp(payload.shinyLeaves(), 0, 5));
        return "Shiny Leaves " + count + "/5";
    }

    private void drawFriendshipPercent(GuiGraphics g, int centerX, int textY, int friendshipPercent) {
        int clamped = Mth.clamp(friendshipPercent, 0, 100);
        int pillW = 100;
        // The pill is 100 pixels wide and spans textY - 3 to textY + 12, the same 15-pixel box the
        // outline traces.
        g.fill(centerX - pillW / 2, textY - 3, centerX + pillW / 2, textY + 12, 0xB8FFF0BB);
        outline(g, centerX - pillW / 2, textY - 3, pillW, 15, 0xFF9CAA72);
        drawCentered(g, "Friendship " + clamped + "%", centerX, textY, MOSS);
    }

    private void drawCenteredWrapped(GuiGraphics g, String text, int centerX, int startY, int maxWidth, int color) {
        int lineY = startY;
        // font.split wraps at maxWidth; each line is centred on its own width and placed 10 pixels
        // below the previous one.
        for (FormattedCharSequence line : this.font.split(Component.literal(text), maxWidth)) {
            int lineWidth = this.font.width(line);
            g.drawString(this.font, line, centerX - lineWidth / 2, lineY, color, false);
            lineY += 10;
        }
    }

    /**
     * Dividing by at least 0.01 keeps local coordinates finite.
     */
    private double toLocalX(double mouseX) { return (mouseX - screenX) / Math.max(0.01F, uiScale); }
    private double toLocalY(double mouseY) { return (mouseY - screenY) / Math.max(0.01F, uiScale); }

    private String[] split(String raw) {
        // A null or blank string gives an empty array, so callers see no party; the -1 limit keeps
        // trailing empty entries so indices still match slots.
        return raw == null || raw.isBlank() ? new String[0] : raw.split(SEP, -1);
    }

    /**
     * Drops one character at a time from the end until the text plus ellipsis fits; if nothing
     * fits, only the ellipsis is returned.
     */
    private String trim(String text, int maxWidth) {
        if (text == null || maxWidth <= 0) return "";
        if (this.font.width(text) <= maxWidth) return text;
        String ellipsis = "\u2026";
        String value = text;
        while (!value.isEmpty() && this.font.width(value + ellipsis) > maxWidth) {
            value = value.substring(0, value.length() - 1);
        }
        return value + ellipsis;
    }

    /**
     * Right and bottom edges are excluded, so adjacent buttons never both match.
     */
    private boolean inside(double mouseX, double mouseY, int bx, int by, int bw, int bh) {
        return mouseX >= bx && mouseY >= by && mouseX < bx + bw && mouseY < by + bh;
    }

    private void drawCentered(GuiGraphics g, String text, int centerX, int textY, int color) {
        g.drawString(this.font, text, centerX - this.font.width(text) / 2, textY, color, false);
    }

    private void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Boxes of 1 pixel or less are skipped; otherwise four 1-pixel edges are drawn inside the
        // given bounds.
        if (w <= 1 || h <= 1) return;
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }
}
