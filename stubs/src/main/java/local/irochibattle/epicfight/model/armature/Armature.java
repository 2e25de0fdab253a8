/* Stand-in for Epic Fight's Armature: the joints of a model, from its root. */
package local.irochibattle.epicfight.model.armature;

import local.irochibattle.epicfight.api.animation.Joint;

public class Armature {
    public final Joint rootJoint;

    public Armature(Joint rootJoint) {
        this.rootJoint = rootJoint;
    }
}
