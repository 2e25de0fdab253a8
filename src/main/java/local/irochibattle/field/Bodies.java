/*
 * Supplies oriented hit boxes and search areas for strikes, deferring to the client strike code on
 * the client side.
 */
package local.irochibattle.field;

import java.util.List;

import local.irochibattle.client.FieldStrikes;
import local.irochibattle.epicfight.api.collider.OBBCollider;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class Bodies {
	private Bodies() {}

	public static List<OBBCollider> of(Entity entity) {
		if (entity.level().isClientSide()) {
			return FieldStrikes.bodies(entity);
		}
		// On the server, entities Field treats as enemies yield no boxes, and any other entity
		// yields one box from its bounding box.
		return Field.enemy(entity) ? List.of() : List.of(new OBBCollider(entity.getBoundingBox()));
	}

	public static AABB reach(AABB aabb, Level level) {
		// Only client-side queries are widened, by 12 blocks on every side.
		return level.isClientSide() ? aabb.inflate(12) : aabb;
	}
}
