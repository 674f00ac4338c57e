/*
 * Client-side Minecraft screen that shows a two-sided trainer card built from a server-sent
 * payload, shrunk to fit the window. Each frame it recomputes the layout. It then draws the front
 * or back texture, its text and the buttons in a 240x160 local space under one translate-and-scale
 * transform. Mouse input is mapped back into that space with the same offset and scale, so hit
 * boxes line up with what was drawn. Flipping the card changes only local state. Moving to another
 * party member sends a "trainercard <slot>" command and leaves it to the server to provide the new
 * card.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.network.OpenTrainerCardScreenPayload;
import com.example.companionbonds.util.PokemonModelStackHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public final class TrainerCardScreen extends Screen {
    /**
     * Delimiter between party names in the payload's partyNames string; split keeps empty entries,
     * so array index i is always party slot i + 1.
     */
    private static final String SEP = "\u001F";

    private static final ResourceLocation FRONT = CompanionBonds.id("textures/gui/trainer_card_front.png");
    private static final ResourceLocation BACK = CompanionBonds.id("textures/gui/trainer_card_back.png");
    private static final ResourceLocation SHINY_LEAF_ICON = CompanionBonds.id("textures/gui/shiny_leaf_icon.png");
    private static final ResourceLocation LEAF_CROWN_ICON = CompanionBonds.id("textures/gui/leaf_crown_icon.png");
    /**
     * Size of both card textures and of the local coordinate space that every draw call and hit
     * test below uses.
     */
    private static final int TEX_W = 240;
    private static final int TEX_H = 160;
    private static final int SCREEN_MARGIN = 6;
    /**
     * Focus ids; FOCUS_NONE means nothing has keyboard focus, and the other four are ordered as
     * the tab order built in focusableControls.
     */
    private static final int FOCUS_NONE = -1;
    private static final int FOCUS_PREV = 0;
    private static final int FOCUS_FLIP = 1;
    private static final int FOCUS_NEXT = 2;
    private static final int FOCUS_CLOSE = 3;

    /**
     * Opaque ARGB colours shared by the text and button drawing.
     */
    private static final int INK = 0xFF2D3D32;
    private static final int MUTED_INK = 0xFF607164;
    private static final int MOSS = 0xFF49654D;
    private static final int DEEP_MOSS = 0xFF304637;
    private static final int CREAM = 0xFFFFF3CF;
    private static final int GOLD = 0xFFD8AD55;

    private final OpenTrainerCardScreenPayload payload;
    /**
     * Which side is shown; held only in this screen, so a newly opened screen starts on the front.
     */
    private boolean showBack;
    private int screenX;
    private int screenY;
    private float uiScale = 1.0F;
    private int focusedControl = FOCUS_NONE;

    public TrainerCardScreen(OpenTrainerCardScreenPayload payload) {
        super(Component.literal("Trainer Card"));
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

    /**
     * Fits the card inside a 6-pixel margin without ever enlarging it. Example for a 200x120
     * window: the available area is 188x108 and the ratios are 0.783 and 0.675, so the scale is
     * 0.675. The scaled card is 162x108, placed at x = (200-162)/2 = 19 and y = (120-108)/2 = 6.
     */
    private void layout() {
        int availableW = Math.max(1, this.width - SCREEN_MARGIN * 2);
        int availableH = Math.max(1, this.height - SCREEN_MARGIN * 2);
        this.uiScale = Math.min(1.0F, Math.min(availableW / (float)TEX_W, availableH / (float)TEX_H));
        // Falls back to a tiny positive scale so the coordinate conversions never divide by zero
        // or by NaN.
        if (!Float.isFinite(this.uiScale) || this.uiScale <= 0.0F)
            this.uiScale = 0.01F;
        int scaledW = Math.max(1, Math.round(TEX_W * this.uiScale));
        int scaledH = Math.max(1, Math.round(TEX_H * this.uiScale));
        this.screenX = (this.width - scaledW) / 2;
        this.screenY = (this.height - scaledH) / 2;
        // Drops focus from a control that is no longer offered, such as the previous or next
        // button once the party has fewer than two named members.
        if (this.focusedControl != FOCUS_NONE && !this.focusableControls().contains(this.focusedControl))
            this.focusedControl = FOCUS_NONE;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Layout is redone every frame, so drawing and the hover tests below always use the
        // current window size.
        this.layout();
        this.renderBackground(g, mouseX, mouseY, partialTick);
        // The mouse is converted before the pose is pushed, because drawButtons compares it
        // against the same local rectangles it draws.
        double localMouseX = this.toLocalX(mouseX);
        double localMouseY = this.toLocalY(mouseY);

        g.pose().pushPose();
        g.pose().translate(this.screenX, this.screenY, 0.0F);
        g.pose().scale(this.uiScale, this.uiScale, 1.0F);

        g.blit(this.showBack ? BACK : FRONT, 0, 0, 0.0F, 0.0F, TEX_W, TEX_H, TEX_W, TEX_H);
        if (this.showBack)
            this.renderBack(g);
        else
            this.renderFront(g);
        this.drawButtons(g, localMouseX, localMouseY);
        g.pose().popPose();
    }

    private void renderFront(GuiGraphics g) {
        // fill takes corner coordinates while outline takes width and height, so 10..139 here
        // matches width 129 below.
        g.fill(10, 16, 139, 113, 0xB8FFF6D8);
        g.fill(143, 18, 230, 131, 0x99EFF3D3);
        outline(g, 10, 16, 129, 97, 0xFF90A57B);
        outline(g, 143, 18, 87, 113, 0xFF90A57B);

        this.drawCentered(g, "TRAINER CARD", 76, 7, 0xFF173B35);
        this.drawField(g, "NAME", this.trim(payload.playerName(), 67), 22);
        if (payload.shinyCrown())
            g.drawString(font, "\u2605", 128, 22, 0xFFB07920, false);
        // floorMod keeps any id, including a negative one, in 0..99999 before zero-padding. For
        // example, 123 gives "00123" and -1 gives "99999".
        String id = String.format("%05d", Math.floorMod(payload.trainerId(), 100_000));
        this.drawField(g, "ID NO.", id, 38);
        this.drawField(g, "MONEY", this.trim("$" + payload.money(), 67), 54);
        this.drawField(g, "POKÉDEX", String.valueOf(payload.dexCount()), 70);
        this.drawField(g, "PLAY TIME", String.format("%d:%02d", payload.playHours(), payload.playMinutes()), 86);
        this.drawField(g, "BADGES", payload.badgeCount() + "/8", 102);
        // Only the icons are clamped to 0..8; the BADGES text above shows the raw count.
        for (int i = 0; i < Mth.clamp(payload.badgeCount(), 0, 8); i++) {
            int badgeX = 16 + i * 14;
            g.fill(badgeX, 117, badgeX + 9, 126, 0xFFC18A31);
            g.fill(badgeX + 1, 118, badgeX + 8, 125, 0xFFFFD66F);
        }

        this.drawCentered(g, this.trim(payload.pokemonName(), 78), 186, 101, 0xFF355D4B);
        this.drawCentered(g, "Friendship " + Mth.clamp(payload.friendshipPercent(), 0, 100) + "%", 186, 115, MOSS);
        // The model stack is rebuilt from the name on every frame and drawn at double size from
        // local (166, 30).
        ItemStack stack = PokemonModelStackHelper.createNamedModel(payload.pokemonName());
        g.pose().pushPose();
        g.pose().translate(166.0F, 30.0F, 0.0F);
        g.pose().scale(2.0F, 2.0F, 1.0F);
        g.renderItem(stack, 0, 0);
        g.pose().popPose();
    }

    private void renderBack(GuiGraphics g) {
        g.fill(10, 22, 230, 136, 0xC8FFF6D8);
        outline(g, 10, 22, 220, 114, 0xFF90A57B);
        this.drawCentered(g, this.trim(payload.playerName() + "'s TRAINER CARD", 156), 120, 8, 0xFFEFF8E3);

        this.drawRecord(g, "FIRST PARTNER", payload.firstPartner(), 31);
        this.drawRecord(g, "FIRST CROWN", payload.firstCrown(), 49);
        this.drawRecord(g, "BEST FRIENDS", payload.bestFriends(), 67);
        this.drawRecord(g, "MASTER RIBBONS", payload.masterCount(), 85);
        this.drawRecord(g, "SELECTED PARTNER", payload.pokemonName(), 106);

        g.drawString(font, "LEAF STATUS", 16, 124, MUTED_INK, false);
        this.drawLeafStatus(g, 118, 120);
        // The hint is drawn only when it is present and not blank.
        if (payload.leafHint() != null && !payload.leafHint().isBlank())
            g.drawString(font, this.trim(payload.leafHint(), 108), 118, 152, INK, false); // the line below the slot label
    }

    private void drawField(GuiGraphics g, String label, String value, int rowY) {
        g.drawString(font, label, 15, rowY, MUTED_INK, false);
        g.drawString(font, value, 64, rowY, INK, false);
    }

    private void drawRecord(GuiGraphics g, String label, String value, int rowY) {
        g.drawString(font, label, 16, rowY, MUTED_INK, false);
        g.drawString(font, this.trim(value, 105), 118, rowY, INK, false);
    }

    private void drawLeafStatus(GuiGraphics g, int iconX, int iconY) {
        if (payload.shinyCrown()) {
            g.blit(LEAF_CROWN_ICON, iconX, iconY, 0.0F, 0.0F, 31, 18, 31, 18);
            g.drawString(font, "CROWN", iconX + 36, iconY + 5, 0xFF8B6B22, false);
            return;
        }
        // With no explicit mask, a positive leaf count lights the lowest bits instead. For
        // example, 3 leaves gives (1<<3)-1 = 0b111, so A, B and C are lit; the count is clamped to
        // 5, so at most all five are lit.
        int mask = payload.shinyLeafMask();
        if (mask == 0 && payload.shinyLeaves() > 0)
            mask = (1 << Mth.clamp(payload.shinyLeaves(), 0, 5)) - 1;
        String letters = "ABCDE";
        for (int i = 0; i < 5; i++) {
            boolean collected = (mask & (1 << i)) != 0;
            // Uncollected leaves are drawn at 28% alpha, and the colour is reset straight away so
            // the letter and later draws are not faded.
            g.setColor(1.0F, 1.0F, 1.0F, collected ? 1.0F : 0.28F);
            g.blit(SHINY_LEAF_ICON, iconX + i * 16, iconY + 1, 0.0F, 0.0F, 15, 15, 15, 15);
            g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            this.drawCentered(g, String.valueOf(letters.charAt(i)), iconX + i * 16 + 7, iconY + 5, collected ? 0xFFFFFFFF : 0xFF77756A);
        }
    }

    private void drawButtons(GuiGraphics g, double mouseX, double mouseY) {
        // The arrow buttons are greyed out unless at least two party names are non-blank.
        boolean canCycle = this.hasAnotherPartyMember();
        this.drawButton(g, 6, 137, 24, 18, "<", this.inside(mouseX, mouseY, 6, 137, 24, 18), this.focusedControl == FOCUS_PREV, canCycle);
        this.drawButton(g, 34, 137, 48, 18, this.showBack ? "FRONT" : "BACK", this.inside(mouseX, mouseY, 34, 137, 48, 18), this.focusedControl == FOCUS_FLIP, true);
        this.drawButton(g, 86, 137, 24, 18, ">", this.inside(mouseX, mouseY, 86, 137, 24, 18), this.focusedControl == FOCUS_NEXT, canCycle);
        this.drawButton(g, 216, 6, 18, 18, "X", this.inside(mouseX, mouseY, 216, 6, 18, 18), this.focusedControl == FOCUS_CLOSE, true);
        g.drawString(font, "Slot " + payload.slot(), 116, 142, 0xFFEAF3DD, false);
    }

    private void drawButton(GuiGraphics g, int bx, int by, int bw, int bh, String text, boolean hovered, boolean focused, boolean enabled) {
        // Focus takes precedence for the border colour, while a disabled state takes precedence
        // over hover or focus for the fill.
        int outer = focused ? GOLD : enabled ? DEEP_MOSS : 0xFF7D8179;
        int inner = !enabled ? 0xFFD8D8C8 : hovered || focused ? 0xFFFFE4A0 : CREAM;
        int textColor = enabled ? INK : 0xFF858780;
        g.fill(bx, by, bx + bw, by + bh, outer);
        g.fill(bx + 1, by + 1, bx + bw - 1, by + bh - 1, inner);
        if (focused)
            outline(g, bx - 1, by - 1, bw + 2, bh + 2, GOLD);
        this.drawCentered(g, text, bx + bw / 2, by + 5, textColor);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go to the default handling.
        if (button != 0)
            return super.mouseClicked(mouseX, mouseY, button);
        // Layout is refreshed first, so the local conversion uses the same offset and scale the
        // last frame was drawn with.
        this.layout();
        double localX = this.toLocalX(mouseX);
        double localY = this.toLocalY(mouseY);
        if (this.inside(localX, localY, 216, 6, 18, 18)) {
            this.focusedControl = FOCUS_CLOSE;
            this.onClose();
            return true;
        }
        if (this.inside(localX, localY, 34, 137, 48, 18)) {
            this.focusedControl = FOCUS_FLIP;
            this.showBack = !this.showBack;
            return true;
        }
        // A disabled arrow still takes the click and focus but does nothing else; the next layout
        // pass clears that focus because the control is not focusable.
        if (this.inside(localX, localY, 6, 137, 24, 18)) {
            this.focusedControl = FOCUS_PREV;
            if (this.hasAnotherPartyMember())
                this.cycle(-1);
            return true;
        }
        if (this.inside(localX, localY, 86, 137, 24, 18)) {
            this.focusedControl = FOCUS_NEXT;
            if (this.hasAnotherPartyMember())
                this.cycle(1);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes the screen directly rather than falling through to the default key
        // handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            this.moveFocus(Screen.hasShiftDown() ? -1 : 1);
            return true;
        }
        // Arrow keys are consumed even when there is no other member to move to.
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) {
            if (this.hasAnotherPartyMember())
                this.cycle(keyCode == GLFW.GLFW_KEY_RIGHT ? 1 : -1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_F || keyCode == GLFW.GLFW_KEY_B) {
            this.showBack = !this.showBack;
            this.focusedControl = FOCUS_FLIP;
            return true;
        }
        // With nothing focused, Space or Enter acts like the flip button and then focuses it.
        if (keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (this.focusedControl == FOCUS_NONE) {
                this.showBack = !this.showBack;
                this.focusedControl = FOCUS_FLIP;
            } else {
                this.activateFocused();
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Moves focus one step with wraparound. When nothing is focused, forward lands on the first
     * control and backward on the last. For example, with [FLIP, CLOSE] and Shift+Tab, the index
     * is 0 and floorMod(0-1, 2) = 1, which selects CLOSE.
     */
    private void moveFocus(int direction) {
        List<Integer> controls = this.focusableControls();
        int index = controls.indexOf(this.focusedControl);
        if (index < 0)
            index = direction > 0 ? -1 : 0;
        this.focusedControl = controls.get(Math.floorMod(index + direction, controls.size()));
    }

    /**
     * List order is the tab order. FLIP and CLOSE are always present, so the list is never empty
     * and the modulo in moveFocus is well defined.
     */
    private List<Integer> focusableControls() {
        ArrayList<Integer> controls = new ArrayList<>();
        if (this.hasAnotherPartyMember())
            controls.add(FOCUS_PREV);
        controls.add(FOCUS_FLIP);
        if (this.hasAnotherPartyMember())
            controls.add(FOCUS_NEXT);
        controls.add(FOCUS_CLOSE);
        return controls;
    }

    /**
     * FOCUS_NONE matches no branch and does nothing.
     */
    private void activateFocused() {
        if (this.focusedControl == FOCUS_PREV)
            this.cycle(-1);
        else if (this.focusedControl == FOCUS_FLIP)
            this.showBack = !this.showBack;
        else if (this.focusedControl == FOCUS_NEXT)
            this.cycle(1);
        else if (this.focusedControl == FOCUS_CLOSE)
            this.onClose();
    }

    /**
     * Slots run from 1 to 6. It steps up to six places in the given direction with wraparound and
     * asks the server for the first slot with a non-blank name; nothing changes locally until a
     * new card arrives. For example, slot 6 going forward gives floorMod(5+1, 6)+1 = 1, and slot 1
     * going back gives floorMod(-1, 6)+1 = 6.
     */
    private void cycle(int direction) {
        if (this.minecraft == null || this.minecraft.player == null || this.minecraft.player.connection == null)
            return;
        String[] party = this.split(payload.partyNames());
        int slot = payload.slot();
        for (int i = 1; i <= 6; i++) {
            int next = Math.floorMod(slot - 1 + direction * i, 6) + 1;
            // Slots past the end of the name list count as empty.
            if (next - 1 < party.length && !party[next - 1].isBlank()) {
                this.minecraft.player.connection.sendCommand("trainercard " + next);
                return;
            }
        }
    }

    /**
     * Blank entries are not counted, so one member among empty slots still disables cycling.
     */
    private boolean hasAnotherPartyMember() {
        int count = 0;
        for (String name : this.split(payload.partyNames()))
            if (!name.isBlank())
                count++;
        return count > 1;
    }

    /**
     * Undoes the translate and scale applied in render; the max guard repeats the lower bound that
     * layout enforces.
     */
    private double toLocalX(double mouseX) {
        return (mouseX - this.screenX) / Math.max(0.01F, this.uiScale);
    }

    private double toLocalY(double mouseY) {
        return (mouseY - this.screenY) / Math.max(0.01F, this.uiScale);
    }

    private void drawCentered(GuiGraphics g, String text, int centerX, int textY, int color) {
        g.drawString(font, text, centerX - font.width(text) / 2, textY, color, false);
    }

    /**
     * Half-open rectangle: the right and bottom edges fall outside.
     */
    private boolean inside(double mouseX, double mouseY, int bx, int by, int bw, int bh) {
        return mouseX >= bx && mouseY >= by && mouseX < bx + bw && mouseY < by + bh;
    }

    /**
     * Removes one character at a time until the text plus an ellipsis fits. A null text gives an
     * empty string, and if not even the ellipsis fits, the ellipsis alone is returned.
     */
    private String trim(String text, int maxWidth) {
        if (text == null || maxWidth <= 0)
            return "";
        if (font.width(text) <= maxWidth)
            return text;
        String ellipsis = "…";
        String value = text;
        while (!value.isEmpty() && font.width(value + ellipsis) > maxWidth)
            value = value.substring(0, value.length() - 1);
        return value + ellipsis;
    }

    private String[] split(String raw) {
        // A limit of -1 keeps trailing empty strings, so empty final slots keep their positions;
        // null or blank input gives an empty array.
        return raw == null || raw.isBlank() ? new String[0] : raw.split(SEP, -1);
    }

    /**
     * Draws four one-pixel edges inside the w-by-h box, and skips boxes too small to have an
     * inside.
     */
    private void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        if (w <= 1 || h <= 1)
            return;
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }
}
