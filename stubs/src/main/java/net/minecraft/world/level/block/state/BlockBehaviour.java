/* Stand-in for Minecraft's BlockBehaviour: what a block is made from (its properties) and its outline shape, the whole cube unless a block says otherwise. */
package net.minecraft.world.level.block.state;

import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    private static final VoxelShape CUBE = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** A block's codec: makes the block anew from default properties. */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    protected abstract MapCodec<? extends Block> codec();

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return CUBE;
    }

    public static class Properties {
        public MapColor mapColor = MapColor.NONE;
        public float destroyTime;
        public float explosionResistance;
        public SoundType soundType = SoundType.STONE;
        public boolean canOcclude = true;
        public boolean hasCollision = true;

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            // Stores the resistance as given, even a negative one, unlike Minecraft, which clamps
            // explosion resistance to at least 0.
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }
    }
}
