/*
 * Block entity type whose validity check accepts every block state, so the validBlocks set passed
 * to the constructor never limits where this type counts as valid.
 */
package local.irochibattle.epicfight.world.level.block.entity;

import com.mojang.datafixers.types.Type;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class UniversalBlockEntityType<T extends BlockEntity> extends BlockEntityType<T> {
	public UniversalBlockEntityType(BlockEntitySupplier<T> factory, Set<Block> validBlocks, Type<?> dataType) {
		super(factory, validBlocks, dataType);
	}
	
	@Override
	public boolean isValid(BlockState state) {
		// Returning true unconditionally bypasses the parent's membership test against
		// validBlocks.
		return true;
	}
}
