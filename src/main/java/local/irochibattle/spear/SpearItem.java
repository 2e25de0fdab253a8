/*
 * A tiered item driven by Kinetic: starting use begins a charge on the server, each server use
 * tick passes the remaining duration and hand slot to the item's Kinetic to damage entities, and
 * releasing stops it. Hits cost one durability, blocks can't be broken with it, and while in use
 * it allows sprinting at full speed.
 */
package local.irochibattle.spear;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Spear item.
 */
public class SpearItem extends TieredItem implements UseEffects {
    private final Kinetic kinetic;

    public SpearItem(final Tier tier, final Kinetic kinetic, final Properties properties) {
        super(tier, properties);
        this.kinetic = kinetic;
    }

    public Kinetic kinetic() {
        return kinetic;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player,
                                                  final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // Use starts on both sides, but Kinetic.start runs only on the server; the sound is made
        // on both.
        player.startUsingItem(hand);
        if (!level.isClientSide()) {
            Kinetic.start(player);
        }
        kinetic.makeSound(player);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(final ItemStack stack, final LivingEntity entity) {
        // 72000 ticks is an hour at 20 ticks per second, so use lasts until released.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(final ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void onUseTick(final Level level, final LivingEntity entity,
                          final ItemStack stack, final int remainingUseDuration) {
        // Only the server applies damage; the slot follows the hand the item is used from.
        if (level instanceof ServerLevel) {
            final EquipmentSlot slot =
                    entity.getUsedItemHand() == InteractionHand.OFF_HAND ?
                            EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
            kinetic.damageEntities(stack, remainingUseDuration, entity, slot);
        }
    }

    @Override
    public void onStopUsing(final ItemStack stack, final LivingEntity entity, final int timeLeft) {
        if (!entity.level().isClientSide()) {
            Kinetic.stop(entity);
        }
    }

    @Override
    public boolean hurtEnemy(final ItemStack stack, final LivingEntity target, final LivingEntity attacker) {
        // True reports the hit; durability is taken in postHurtEnemy.
        return true;
    }

    @Override
    public void postHurtEnemy(final ItemStack stack, final LivingEntity target, final LivingEntity attacker) {
        // The offhand is charged only when the offhand stack is this very object; otherwise the
        // main hand pays.
        stack.hurtAndBreak(1, attacker, attacker.getOffhandItem() == stack ?
                EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
    }

    @Override
    public boolean canAttackBlock(final BlockState state, final Level level,
                                  final BlockPos pos, final Player player) {
        // False keeps the holder from breaking blocks with this item.
        return false;
    }

    @Override
    public boolean canSprintWhileUsing() {
        // Unlike UseEffects.VANILLA, which forbids sprinting and slows use to 0.2, spears keep
        // sprinting and full speed.
        return true;
    }

    @Override
    public float useSpeedMultiplier() {
        return 1.0F;
    }
}
