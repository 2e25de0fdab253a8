/*
 * Gives other code read access to the transient entity section manager's entityStorage lookup, and
 * so to the entities it tracks.
 */
package local.irochibattle.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityLookup;
import net.minecraft.world.level.entity.TransientEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TransientEntitySectionManager.class)
public interface TransientEntitySectionManagerAccessor {
	@Accessor("entityStorage")
	EntityLookup<Entity> irochiBattle$lookup();
}
