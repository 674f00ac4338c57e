// Stand-in for Minecraft's net.minecraft.client.gui.components.events.AbstractContainerEventHandler (host; not the real game): no child widgets, so no input is taken.
package net.minecraft.client.gui.components.events;

public abstract class AbstractContainerEventHandler {
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
