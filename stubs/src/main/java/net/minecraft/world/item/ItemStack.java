/*
 * Stand-in for Minecraft's ItemStack: a count of an item with its components; a stack made without an item names none,
 * and a stack of air or of no items is empty. Its codecs carry the item's id and the count (JSON {"id", "count"}; on
 * the wire a varint count, then the id), not the components.
 */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

/**
 * Item, count, damage and a component map sit in plain fields; item behaviour is delegated to
 * getItem(), while the codecs, hashing and matching read item and components directly.
 */
public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    /** A stack or the empty stack, as {"id": "minecraft:paper", "count": 2} (count 1 when left out). */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(ItemStack::toJson, ItemStack::fromJson);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                buffer.writeVarInt(stack.isEmpty() ? 0 : stack.count);
                if (!stack.isEmpty()) {
                    // The item goes as its id string and no components follow, unlike Minecraft,
                    // which writes the item as a registry id and then the stack's component
                    // changes.
                    buffer.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString());
                }
            },
            buffer -> {
                int count = buffer.readVarInt();
                return count <= 0 ? EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(buffer.readUtf())), count);
            });
    /** As OPTIONAL_STREAM_CODEC, but an empty stack may not cross. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                OPTIONAL_STREAM_CODEC.encode(buffer, stack);
            },
            buffer -> {
                ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buffer);
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                return stack;
            });

    private int count;
    private Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    private int damage;

    public ItemStack() {
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(ItemLike item) {
        this(item.asItem(), 1);
    }

    public int getUseDuration(net.minecraft.world.entity.LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public boolean hurtEnemy(net.minecraft.world.entity.LivingEntity target, net.minecraft.world.entity.player.Player attacker) {
        return getItem().hurtEnemy(this, target, attacker);
    }

    public void postHurtEnemy(net.minecraft.world.entity.LivingEntity target, net.minecraft.world.entity.player.Player attacker) {
        getItem().postHurtEnemy(this, target, attacker);
    }

    /** Wears the stack by the amount (creative players wear nothing). */
    public void hurtAndBreak(int amount, net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.entity.EquipmentSlot slot) {
        if (entity instanceof net.minecraft.world.entity.player.Player player && player.isCreative()) return;
        // Damage only grows here: unlike Minecraft, wear is not skipped for undamageable items,
        // and a stack whose damage reaches its maximum never breaks or shrinks.
        damage += amount;
    }

    public int getDamageValue() {
        return damage;
    }

    /** Each attribute modifier the item gives in the slot. */
    public void forEachModifier(net.minecraft.world.entity.EquipmentSlot slot,
            java.util.function.BiConsumer<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>, net.minecraft.world.entity.ai.attributes.AttributeModifier> action) {
        // Only the item's defaults are read: an ATTRIBUTE_MODIFIERS component on the stack and
        // enchantment modifiers, which Minecraft also applies, are ignored.
        for (var entry : getItem().getDefaultAttributeModifiers().modifiers()) {
            if (entry.slot().test(slot)) action.accept(entry.attribute(), entry.modifier());
        }
    }

    public boolean is(Item item) {
        return this.item == item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public Item getItem() {
        return item;
    }

    /** The name, then the item's own lines. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        if (item != null) {
            item.appendHoverText(this, context, lines, flag);
        }
        return lines;
    }

    @Override
    public String toString() {
        return count + " " + (item == null ? "air" : BuiltInRegistries.ITEM.getKey(item));
    }

    public Component getHoverName() {
        // A CUSTOM_NAME component on the stack is ignored here, while Minecraft shows it in place
        // of the item's name.
        return Component.translatable(item == null ? "" : item.getDescriptionId());
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** A copy of the stack; an empty one's is EMPTY. */
    public ItemStack copy() {
        return isEmpty() ? EMPTY : copyWithCount(count);
    }

    public boolean isEmpty() {
        return count <= 0 || item == Items.AIR;
    }

    /** The glint shows only where a component asks for it: a stand-in stack holds no enchantments. */
    public boolean hasFoil() {
        return Boolean.TRUE.equals(get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return 31 * Objects.hashCode(stack.item) + stack.components.hashCode();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item && a.components.equals(b.components);
    }

    /** Same item, components and count; empty stacks match each other. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.isEmpty() && b.isEmpty() || a.count == b.count && isSameItemSameComponents(a, b);
    }

    private static JsonElement toJson(ItemStack stack) {
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.isEmpty() ? Items.AIR : stack.item).toString());
        json.addProperty("count", stack.isEmpty() ? 0 : stack.count);
        return json;
    }

    private static ItemStack fromJson(JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(object.get("id").getAsString()));
        ItemStack stack = new ItemStack(item, object.has("count") ? object.get("count").getAsInt() : 1);
        return stack.isEmpty() ? EMPTY : stack;
    }
}
