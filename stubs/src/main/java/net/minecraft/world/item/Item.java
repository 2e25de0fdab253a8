/* Stand-in for Minecraft's Item: a kind of item, named by its description id (from its registry id when made from properties). */
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    private final String descriptionId;
    private final int maxStackSize;
    private final net.minecraft.world.item.component.ItemAttributeModifiers attributes;

    public Item(String descriptionId) {
        this.descriptionId = descriptionId;
        this.maxStackSize = 64;
        this.attributes = net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY;
    }

    public Item(Properties properties) {
        this.descriptionId = null;
        this.maxStackSize = properties.maxStackSize;
        this.attributes = properties.attributes;
    }

    public String getDescriptionId() {
        if (descriptionId != null) {
            return descriptionId;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** Right-click with the item: a plain item does nothing with it. */
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** How many ticks the item can be used for; a plain item is not used over time. */
    public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
        return 0;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    public void onUseTick(net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    public void onStopUsing(ItemStack stack, net.minecraft.world.entity.LivingEntity entity, int timeLeft) {
    }

    /** Struck a target: true when the item has a post-hit effect. */
    public boolean hurtEnemy(ItemStack stack, net.minecraft.world.entity.LivingEntity target, net.minecraft.world.entity.LivingEntity attacker) {
        return false;
    }

    public void postHurtEnemy(ItemStack stack, net.minecraft.world.entity.LivingEntity target, net.minecraft.world.entity.LivingEntity attacker) {
    }

    public boolean canAttackBlock(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player) {
        return true;
    }

    /** The attribute modifiers the item gives, from its properties. */
    public net.minecraft.world.item.component.ItemAttributeModifiers getDefaultAttributeModifiers() {
        return attributes;
    }

    /** What using the item on a block does; a plain item does nothing. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Adds the item's own lines to its tooltip; a plain item adds none. */
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    public static class Properties {
        int maxStackSize = 64;
        boolean fireResistant;
        net.minecraft.world.item.component.ItemAttributeModifiers attributes = net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY;

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }

        public Properties attributes(net.minecraft.world.item.component.ItemAttributeModifiers attributes) {
            this.attributes = attributes;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }

    /** Where a tooltip is built (the registries it may read); EMPTY has none. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }
}
