/*
 * Shows a line box in the world where the held picture would hang, drawn white when it fits and
 * red when it does not. Both render hooks call current(), which builds a trial entity through
 * PictureItem.placement and tests it with PictureItem.fits. The result is cached in static fields
 * by block, face, stack and game tick. When there is a preview, the normal block outline is
 * cancelled so only the preview box shows.
 */
package local.irochionline.paint.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import local.irochionline.paint.PictureEntity;
import local.irochionline.paint.PictureItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

// 클라이언트 · 들고 있는 그림을 걸 자리를 선으로 예고한다 · 흰선은 걸 수 있음 · 적선은 걸 수 없음.
// 판정은 PictureItem.fits와 같은 검사를 쓴다.
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class HangPreview {
  // 윤곽선이 그림 면과 겹치지 않게 상자를 살짝 키운다.
  private static final double LIFT = 0.002;

  /**
   * Includes the game tick, so a cached result is reused within one tick and rebuilt on the next
   * one.
   */
  private record Key(BlockPos pos, Direction face, ItemStack stack, long tick) {}
  private record Shown(AABB box, boolean fits) {}

  /**
   * Shared by the outline and world hooks, which both run for the same frame and hit the cache on
   * the second call.
   */
  private static Key lastKey;
  private static Shown last;

  private HangPreview() {}

  // 지금 걸 자리의 예고 상자 · 같은 틱 · 자리 · 아이템이면 지난 결과를 다시 쓴다.
  private static Shown current() {
    Minecraft minecraft = Minecraft.getInstance();
    // Spectators get no preview.
    if (minecraft.player == null || minecraft.level == null || minecraft.player.isSpectator()) {
      return null;
    }
    if (!(minecraft.hitResult instanceof BlockHitResult result)
        || result.getType() != HitResult.Type.BLOCK) return null;
    ItemStack stack = held(minecraft);
    if (stack == null) return null;
    Key key = new Key(
        result.getBlockPos(), result.getDirection(), stack, minecraft.level.getGameTime());
    // Example: outline() and world() in one frame at tick 500 with the same block and face: the
    // second call returns last without building a new entity.
    if (key.equals(lastKey)) return last;
    PictureEntity entity =
        PictureItem.placement(minecraft.level, result.getBlockPos(), result.getDirection(), stack);
    // A null result is cached too, so a top face clicked during that tick keeps the normal outline
    // and draws no box.
    last = entity == null ? null : new Shown(
        entity.getBoundingBox().inflate(LIFT),
        PictureItem.fits(entity, minecraft.player, stack));
    lastKey = key;
    return last;
  }

  private static ItemStack held(Minecraft minecraft) {
    // Takes the first picture found in InteractionHand order, so the main hand is checked before
    // the off hand.
    for (var hand : InteractionHand.values()) {
      ItemStack stack = minecraft.player.getItemInHand(hand);
      if (stack.getItem() instanceof PictureItem) return stack;
    }
    return null;
  }

  // 예고가 있으면 기본 블록 윤곽선은 없앤다 · 예고 선이 그 자리를 대신한다.
  @SubscribeEvent
  public static void outline(RenderHighlightEvent.Block event) {
    if (current() != null) event.setCanceled(true);
  }

  @SubscribeEvent
  public static void world(RenderLevelStageEvent event) {
    // Draws only at this one stage, so the box is drawn once per frame.
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
    Shown shown = current();
    if (shown == null) return;
    Vec3 camera = event.getCamera().getPosition();
    PoseStack pose = event.getPoseStack();
    pose.pushPose();
    // The box is in world coordinates, so moving by minus the camera position puts it in the
    // camera-relative space the pose expects.
    pose.translate(-camera.x, -camera.y, -camera.z);
    MultiBufferSource.BufferSource buffer = Minecraft.getInstance().renderBuffers().bufferSource();
    VertexConsumer lines = buffer.getBuffer(RenderType.lines());
    if (shown.fits()) {
      LevelRenderer.renderLineBox(pose, lines, shown.box(), 1f, 1f, 1f, 0.9f);
    } else {
      LevelRenderer.renderLineBox(pose, lines, shown.box(), 1f, 0.25f, 0.25f, 0.95f);
    }
    // Flushes the line batch right away, while the translated pose is still pushed.
    buffer.endBatch(RenderType.lines());
    pose.popPose();
  }
}
