/* Stand-in for Minecraft's PathNavigation: plans a mob's path (a straight line here) and follows it point by point. */
package net.minecraft.world.entity.ai.navigation;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public Path createPath(double x, double y, double z, int accuracy) {
        return new Path(List.of(new Vec3(x, y, z)), true);
    }

    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.getX(), entity.getY(), entity.getZ(), accuracy);
    }

    public boolean moveTo(double x, double y, double z, int accuracy, double speed) {
        return moveTo(createPath(x, y, z, accuracy), speed);
    }

    public boolean moveTo(Path path, double speed) {
        this.path = path;
        this.speedModifier = speed;
        return path != null;
    }

    public Path getPath() {
        return path;
    }

    /** Passes each point the mob has come within half its width of (0.75 less that for a narrow one), then hands the move control the next one. */
    public void tick() {
        double reach = mob.getBbWidth() > 0.75 ? mob.getBbWidth() / 2 : 0.75 - mob.getBbWidth() / 2;
        while (path != null && !path.isDone() && mob.position().distanceTo(path.getNextEntityPos(mob)) < reach) {
            path.advance();
        }
        if (isDone()) return;
        Vec3 next = path.getNextEntityPos(mob);
        mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public void stop() {
        path = null;
    }
}
