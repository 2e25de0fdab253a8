/*
 * Stand-in for Minecraft's BlockRenderDispatcher: the host's blocks are plain cubes, so their
 * models hold no quads and renderBatched writes the cube's faces itself, each face one quad,
 * leaving out those a solid neighbour hides when asked to.
 */
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    /** The faces' outward normals. */
    private static final int[][] FACES = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
    private final BakedModel cube = new SimpleBakedModel(List.of(), null, ItemOverrides.EMPTY);

    public BakedModel getBlockModel(BlockState state) {
        return cube;
    }

    public void renderBatched(BlockState state, BlockPos pos, BlockGetter level, PoseStack poseStack, VertexConsumer consumer,
            boolean checkSides, RandomSource random, ModelData modelData, RenderType renderType) {
        for (int[] normal : FACES) {
            if (checkSides && level.getBlockState(new BlockPos(pos.getX() + normal[0], pos.getY() + normal[1], pos.getZ() + normal[2])).blocksMotion()) {
                continue;
            }
            face(poseStack.last(), consumer, normal);
        }
    }

    /** The fluid's surface: the top face of its block, placed within its section. */
    public void renderLiquid(BlockPos pos, BlockGetter level, VertexConsumer consumer, BlockState state, FluidState fluid) {
        PoseStack at = new PoseStack();
        at.translate(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
        face(at.last(), consumer, FACES[1]);
    }

    private static void face(PoseStack.Pose pose, VertexConsumer consumer, int[] normal) {
        int axis = normal[0] != 0 ? 0 : normal[1] != 0 ? 1 : 2;
        for (int corner = 0; corner < 4; corner++) {
            float[] at = new float[3];
            at[axis] = normal[axis] > 0 ? 1 : 0;
            at[(axis + 1) % 3] = corner == 1 || corner == 2 ? 1 : 0;
            at[(axis + 2) % 3] = corner >= 2 ? 1 : 0;
            consumer.addVertex(pose, at[0], at[1], at[2]).setColor(-1).setNormal(pose, normal[0], normal[1], normal[2]);
        }
    }
}
