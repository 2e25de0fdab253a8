/* Stand-in for Minecraft's ModelPart: a part of a model, placed at its pivot (in 1/16 blocks) and turned (radians). */
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;

    public ModelPart(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves the pose to the part's pivot and turns it as the part is turned. */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) {
            pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    /** Draws the part at its pivot, turned with it; the stand-in keeps no cubes, so the part is one square, a quarter block a side. */
    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay) {
        pose.pushPose();
        translateAndRotate(pose);
        for (int corner = 0; corner < 4; corner++) {
            float u = corner < 2 ? 0 : 1, v = corner == 1 || corner == 2 ? 1 : 0;
            consumer.addVertex(pose.last(), u / 4, v / 4, 0).setColor(1.0F, 1.0F, 1.0F, 1.0F).setUv(u, v).setOverlay(overlay).setLight(light);
        }
        pose.popPose();
    }
}
