// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart (host; not the real renderer): a part's rotation only.
package net.minecraft.client.model.geom;

public final class ModelPart {
    public float xRot;
    public float yRot;
    public float zRot;

    public void copyFrom(ModelPart other) {
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
    }
}
