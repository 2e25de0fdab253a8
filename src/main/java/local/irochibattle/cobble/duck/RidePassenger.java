package local.irochibattle.cobble.duck;

import net.minecraft.world.phys.Vec3;

/** Duck adding rider-specific orientation state to Minecraft entities. */
public interface RidePassenger {
    void cobblemon$setRideXRot(float xRot);

    float cobblemon$getRideXRot();

    void cobblemon$setRideYRot(float yRot);

    float cobblemon$getRideYRot();

    void cobblemon$setRideEyePos(Vec3 eyePos);

    Vec3 cobblemon$getRideEyePos();
}
