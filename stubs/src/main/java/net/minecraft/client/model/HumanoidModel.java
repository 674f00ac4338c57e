// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel (host; not the real renderer).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * Each part is a fresh, unrelated ModelPart; the game takes them from a baked root part.
 */
public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart head = new ModelPart();
    public final ModelPart hat = new ModelPart();
    public final ModelPart body = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
    public final ModelPart rightLeg = new ModelPart();
    public final ModelPart leftLeg = new ModelPart();
}
