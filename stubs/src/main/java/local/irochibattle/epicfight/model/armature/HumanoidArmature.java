/* Stand-in for Epic Fight's HumanoidArmature: a humanoid armature, with the joints the mods place things on. */
package local.irochibattle.epicfight.model.armature;

import local.irochibattle.epicfight.api.animation.Joint;

public class HumanoidArmature extends Armature {
    public final Joint head;
    public final Joint chest;
    public final Joint handL;
    public final Joint handR;

    public HumanoidArmature(Joint rootJoint, Joint head, Joint chest, Joint handL, Joint handR) {
        super(rootJoint);
        this.head = head;
        this.chest = chest;
        this.handL = handL;
        this.handR = handR;
    }
}
