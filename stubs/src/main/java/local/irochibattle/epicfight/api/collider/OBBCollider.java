/* Stand-in for Epic Fight's OBBCollider: an oriented box from its centre, three unit axes and half sizes along them. */
package local.irochibattle.epicfight.api.collider;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class OBBCollider {
    public final Vec3 center;
    public final Vec3 xAxis;
    public final Vec3 yAxis;
    public final Vec3 zAxis;
    public final Vec3 halfSize;

    public OBBCollider(Vec3 center, Vec3 xAxis, Vec3 yAxis, Vec3 zAxis, Vec3 halfSize) {
        this.center = center;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.zAxis = zAxis;
        this.halfSize = halfSize;
    }

    /** The box's own axes are the world's. */
    public OBBCollider(AABB box) {
        this(box.getCenter(), new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1),
                new Vec3(box.getXsize() / 2, box.getYsize() / 2, box.getZsize() / 2));
    }
}
