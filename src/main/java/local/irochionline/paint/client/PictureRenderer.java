/*
 * Draws a picture entity as a thin box centered on the entity. The front face shows the texture
 * from PictureTextures, and the back and four edges use the painting back texture. Registration
 * hooks the renderer to the picture entity type on the mod bus.
 */
package local.irochionline.paint.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import local.irochionline.paint.PaintRegistry;
import local.irochionline.paint.PictureEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

// 그림 엔티티 렌더.
public final class PictureRenderer extends EntityRenderer<PictureEntity> {
  private static final ResourceLocation BACK =
      ResourceLocation.withDefaultNamespace("textures/painting/back.png");

  PictureRenderer(EntityRendererProvider.Context context) {
    super(context);
  }

  @Override
  public void render(
      PictureEntity entity, float entityYaw, float partialTicks,
      PoseStack pose, MultiBufferSource buffer, int light) {
    pose.pushPose();
    // Turns the box to the entity's yaw so the front faces away from the wall.
    pose.mulPose(Axis.YP.rotationDegrees(180.0F - entityYaw));
    // Half sizes in blocks keep the box centered on the entity origin.
    float halfW = entity.blocksWide() / 2.0F;
    float halfH = entity.blocksHigh() / 2.0F;
    // Half the thickness; the box is 1/16 of a block deep.
    float depth = 1.0F / 32.0F;

    PoseStack.Pose last = pose.last();
    // 앞면 · 그림 텍스처.
    VertexConsumer face = buffer.getBuffer(RenderType.entitySolid(PictureTextures.texture(entity)));
    quad(face, last, light,
        halfW, halfH, -depth, 0, 0,
        halfW, -halfH, -depth, 0, 1,
        -halfW, -halfH, -depth, 1, 1,
        -halfW, halfH, -depth, 1, 0,
        0, 0, -1);
    // 뒷면.
    VertexConsumer back = buffer.getBuffer(RenderType.entitySolid(BACK));
    // Same corners as the front in mirrored order, at +depth with a +z normal, so the back faces
    // the other way.
    quad(back, last, light,
        -halfW, halfH, depth, 0, 0,
        -halfW, -halfH, depth, 0, 1,
        halfW, -halfH, depth, 1, 1,
        halfW, halfH, depth, 1, 0,
        0, 0, 1);
    // 옆 가장자리.
    quad(back, last, light,
        -halfW, halfH, -depth, 0, 0,
        -halfW, halfH, depth, 0, 1 / 16F,
        halfW, halfH, depth, 1, 1 / 16F,
        halfW, halfH, -depth, 1, 0,
        0, 1, 0);
    quad(back, last, light,
        halfW, -halfH, -depth, 0, 0,
        halfW, -halfH, depth, 0, 1 / 16F,
        -halfW, -halfH, depth, 1, 1 / 16F,
        -halfW, -halfH, -depth, 1, 0,
        0, -1, 0);
    quad(back, last, light,
        halfW, halfH, -depth, 0, 0,
        halfW, halfH, depth, 1 / 16F, 0,
        halfW, -halfH, depth, 1 / 16F, 1,
        halfW, -halfH, -depth, 0, 1,
        1, 0, 0);
    quad(back, last, light,
        -halfW, -halfH, -depth, 0, 0,
        -halfW, -halfH, depth, 1 / 16F, 0,
        -halfW, halfH, depth, 1 / 16F, 1,
        -halfW, halfH, -depth, 0, 1,
        -1, 0, 0);

    pose.popPose();
    // Runs after popPose, so any drawing in the base class uses the unrotated pose.
    super.render(entity, entityYaw, partialTicks, pose, buffer, light);
  }

  /**
   * Emits the four corners in the given order, which sets the face's winding.
   */
  private static void quad(
      VertexConsumer buffer, PoseStack.Pose pose, int light,
      float x0, float y0, float z0, float u0, float v0,
      float x1, float y1, float z1, float u1, float v1,
      float x2, float y2, float z2, float u2, float v2,
      float x3, float y3, float z3, float u3, float v3,
      float nx, float ny, float nz) {
    vertex(buffer, pose, light, x0, y0, z0, u0, v0, nx, ny, nz);
    vertex(buffer, pose, light, x1, y1, z1, u1, v1, nx, ny, nz);
    vertex(buffer, pose, light, x2, y2, z2, u2, v2, nx, ny, nz);
    vertex(buffer, pose, light, x3, y3, z3, u3, v3, nx, ny, nz);
  }

  private static void vertex(
      VertexConsumer buffer, PoseStack.Pose pose, int light,
      float x, float y, float z, float u, float v, float nx, float ny, float nz) {
    // White vertex color and no overlay leave the texture as it is, lit by the entity's light
    // value.
    buffer.addVertex(pose, x, y, z)
        .setColor(255, 255, 255, 255)
        .setUv(u, v)
        .setOverlay(OverlayTexture.NO_OVERLAY)
        .setLight(light)
        .setNormal(pose, nx, ny, nz);
  }

  @Override
  public ResourceLocation getTextureLocation(PictureEntity entity) {
    // Only the back texture is returned here; render() picks the front texture itself.
    return BACK;
  }

  @EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
  public static final class Registration {
    private Registration() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
      event.registerEntityRenderer(PaintRegistry.PICTURE_ENTITY.get(), PictureRenderer::new);
    }
  }
}
