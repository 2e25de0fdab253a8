/* Stand-in for Epic Fight's Joint: one joint of an armature, its index and its rest transform to the model origin. */
package local.irochibattle.epicfight.api.animation;

import local.irochibattle.epicfight.api.utils.math.OpenMatrix4f;

public class Joint {
    private final String name;
    private final int id;
    private final OpenMatrix4f toOrigin;

    public Joint(String name, int id, OpenMatrix4f toOrigin) {
        this.name = name;
        this.id = id;
        this.toOrigin = toOrigin;
    }

    public String getName() {
        return name;
    }

    /** The joint's index into a pose's matrices. */
    public int getId() {
        return id;
    }

    public OpenMatrix4f getToOrigin() {
        return toOrigin;
    }
}
