/* Stand-in for Minecraft's ClipContext: a ray through blocks, from..to, and what stops it. */
package net.minecraft.world.level;

import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    /** A ray asked for a shape context rather than an entity. */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext context) {
        this(from, to, block, fluid, (Entity) null);
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public Block block() {
        return block;
    }

    /** Which block shapes stop the ray; the stand-in's blocks have one shape, so each kind stops at it. */
    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL
    }

    /** Which fluids stop the ray; the host's level holds no fluid. */
    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY
    }
}
