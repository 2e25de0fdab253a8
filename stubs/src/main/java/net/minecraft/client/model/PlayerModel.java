/* Stand-in for Minecraft's PlayerModel: a player's head, body and arms, with slim or wide arms. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {

    /** Slim arms hang half a pixel lower. */
    public PlayerModel(boolean slim) {
        super(new ModelPart(-5, slim ? 2.5F : 2, 0), new ModelPart(5, slim ? 2.5F : 2, 0));
    }
}
