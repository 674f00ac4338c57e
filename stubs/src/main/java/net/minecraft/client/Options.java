// Stand-in for Minecraft's net.minecraft.client.Options (host; not the real game).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Holds only keyUse and the camera type; nothing is loaded from or saved to a file, unlike the
 * game's options.
 */
public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
