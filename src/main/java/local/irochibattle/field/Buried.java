/*
 * Sets an entity's buried flag by casting it to this interface.
 */
package local.irochibattle.field;

import net.minecraft.world.entity.LivingEntity;

public interface Buried {
	void irochibattle$bury(boolean buried);

	static void set(LivingEntity entity, boolean buried) {
		((Buried) entity).irochibattle$bury(buried);
	}
}
