/* Stand-in for Minecraft's BlockGetter: reads blocks, and walks the blocks a segment passes through. */
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    /**
     * Visits the blocks the segment from..to passes through, in order from the start, and returns
     * the first non-null answer of visit; miss answers when none gives one.
     */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visit, Function<C, T> miss) {
        double[] start = {from.x, from.y, from.z}, delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3], step = new int[3];
        double[] next = new double[3], across = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            step[axis] = (int) Math.signum(delta[axis]);
            // next: the fraction of the segment at which it leaves the cell on this axis; across: one cell's worth
            across[axis] = step[axis] == 0 ? Double.MAX_VALUE : 1 / Math.abs(delta[axis]);
            next[axis] = step[axis] > 0 ? (cell[axis] + 1 - start[axis]) * across[axis]
                    : step[axis] < 0 ? (start[axis] - cell[axis]) * across[axis] : Double.MAX_VALUE;
        }
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        while (true) {
            T answer = visit.apply(context, at.set(cell[0], cell[1], cell[2]));
            if (answer != null) {
                return answer;
            }
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1) {
                return miss.apply(context);
            }
            cell[axis] += step[axis];
            next[axis] += across[axis];
        }
    }
}
