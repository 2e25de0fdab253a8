/*
 * Lets a player hang a picture item on the side of a block as a picture entity. useOn builds the
 * entity with placement, checks it with fits, and on the server records the hanging player, asks
 * PaintNet.server for approval, spawns the entity and uses up one item. placement and fits are
 * public and static because the client preview runs the same checks. The tooltip shows the
 * picture's size and signer.
 */
package local.irochionline.paint;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

// 그림 아이템 · 벽면에 그림 엔티티로 건다.
public final class PictureItem extends Item {
  /**
   * Stored as given and only read back through finished(); nothing in this class branches on it.
   */
  private final boolean finished;

  public PictureItem(boolean finished, Properties properties) {
    super(properties);
    this.finished = finished;
  }

  public boolean finished() {
    return finished;
  }

  @Override
  public InteractionResult useOn(UseOnContext context) {
    ItemStack stack = context.getItemInHand();
    Player player = context.getPlayer();
    PictureEntity entity =
        placement(context.getLevel(), context.getClickedPos(), context.getClickedFace(), stack);
    // Both sides run the same checks, so the client refuses right away on a side where the server
    // would also refuse.
    if (entity == null || !fits(entity, player, stack)) return InteractionResult.FAIL;
    Level level = context.getLevel();
    if (!level.isClientSide) {
      // The owner is set before the server hook and before the entity is added, so both see it.
      if (player != null) entity.hungBy(player.getUUID());
      // 서버가 걸기를 거부하면 설치하지 않는다.
      PaintNet.Server server = PaintNet.server;
      // When PaintNet.server is null or the player is not a ServerPlayer, this approval step is
      // skipped.
      if (server != null && player instanceof ServerPlayer serverPlayer
          && !server.hang(serverPlayer, entity)) return InteractionResult.FAIL;
      entity.playPlacementSound();
      level.gameEvent(player, GameEvent.ENTITY_PLACE, entity.position());
      level.addFreshEntity(entity);
      // One item is used up only after the entity is added on the server.
      stack.shrink(1);
    }
    return InteractionResult.sidedSuccess(level.isClientSide);
  }

  // 아이템이 붙일 그림 엔티티 · 옆면에만 걸린다 · 클라이언트 예고에도 쓴다.
  public static PictureEntity placement(
      Level level, BlockPos clicked, Direction face, ItemStack stack) {
    PictureData data = PictureData.of(stack);
    // Returns null for a stack with no picture data or for a top or bottom face, so floors and
    // ceilings never take a picture.
    if (data == null || face.getAxis().isVertical()) return null;
    return new PictureEntity(level, clicked.relative(face), face, data);
  }

  // 붙이기 가능 여부 · 놓을 권한이 있고, 엔티티가 그 자리에 버틸 수 있어야 한다.
  public static boolean fits(PictureEntity entity, Player player, ItemStack stack) {
    // A null player skips the permission check, and only survives() decides.
    if (player != null && !player.mayUseItemAt(entity.getPos(), entity.getDirection(), stack))
      return false;
    return entity.survives();
  }

  @Override
  public void appendHoverText(
      ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    PictureData data = PictureData.of(stack);
    if (data == null) return;
    // Shows the size, for example "16×16" for a 16 by 16 picture.
    tooltip.add(Component.literal(data.width() + "×" + data.height())
        .withStyle(ChatFormatting.GRAY));
    if (!data.signer().isEmpty()) {
      tooltip.add(
          Component.literal("서명 · " + data.signer()).withStyle(ChatFormatting.GRAY));
    }
  }
}
