/* Stand-in for Minecraft's PlayerModel: a player's head, body and arms, with slim or wide arms. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head = new ModelPart(0, 0, 0);
    public final ModelPart body = new ModelPart(0, 0, 0);
    public final ModelPart rightArm;
    public final ModelPart leftArm;

    /** Slim arms hang half a pixel lower. */
    public PlayerModel(boolean slim) {
        rightArm = new ModelPart(-5, slim ? 2.5F : 2, 0);
        leftArm = new ModelPart(5, slim ? 2.5F : 2, 0);
    }
}
