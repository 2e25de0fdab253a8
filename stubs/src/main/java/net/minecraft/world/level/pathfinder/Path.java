/* Stand-in for Minecraft's Path: the points a mob walks through to its target, and whether it gets there. */
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Vec3> nodes;
    private final boolean reached;
    private int next;

    public Path(List<Vec3> nodes, boolean reached) {
        this.nodes = nodes;
        this.reached = reached;
    }

    public boolean isDone() {
        return next >= nodes.size();
    }

    public void advance() {
        next++;
    }

    public Vec3 getNextEntityPos(Entity entity) {
        return nodes.get(next);
    }

    public boolean canReach() {
        return reached;
    }
}
