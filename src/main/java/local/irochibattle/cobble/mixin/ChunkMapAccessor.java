/*
 * Exposes ChunkMap's int-keyed entityMap field through a Mixin-generated accessor, with values
 * typed as wildcards.
 */
package local.irochibattle.cobble.mixin;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.server.level.ChunkMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChunkMap.class)
public interface ChunkMapAccessor {
    @Accessor("entityMap")
    Int2ObjectMap<?> irochibattle$getEntityMap();
}
