// Stand-in for Minecraft's net.minecraft.client.model.PlayerModel (host; not the real renderer).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * No slim-arm flag, cape or ear part, which the game's model has.
 */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve = new ModelPart();
    public final ModelPart rightSleeve = new ModelPart();
    public final ModelPart leftPants = new ModelPart();
    public final ModelPart rightPants = new ModelPart();
    public final ModelPart jacket = new ModelPart();
}
