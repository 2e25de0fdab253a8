/*
 * Returns the level's own entity storage object, so lookups made through it see the client's live
 * entity sections.
 */
package local.irochibattle.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.TransientEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the client level's entity storage. */
@Mixin(ClientLevel.class)
public interface ClientLevelAccessor {

    @Accessor("entityStorage")
    TransientEntitySectionManager<Entity> irochiBattle$entityStorage();
}
