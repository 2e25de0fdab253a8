/*
 * Defines seven spears and their sounds: each spear call turns per-tier numbers given in seconds
 * into a Kinetic and a lazily built SpearItem with attack damage and speed modifiers. register
 * attaches the item and sound registers, Lunge's registers and a listener that places the spears
 * after the netherite sword in the combat tab.
 */
package local.irochibattle.spear;

import java.util.List;

import local.irochibattle.IrochiBattle;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.SimpleTier;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Spears!
 */
public final class Spears {

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("irochibattle");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "irochibattle");

    /**
     * By SimpleTier's argument order: blocks incorrect for stone tools, 190 uses, mining speed 5,
     * attack damage bonus 1, enchantability 13, repaired with copper ingots.
     */
    static final Tier COPPER = new SimpleTier(BlockTags.INCORRECT_FOR_STONE_TOOL,
            190, 5.0F, 1.0F,
            13, () -> Ingredient.of(Items.COPPER_INGOT));

    /**
     * A registry key only; this class registers no damage type under it.
     */
    public static final ResourceKey<DamageType> DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, IrochiBattle.id("spear"));

    public static final DeferredHolder<SoundEvent, SoundEvent> USE = sound("item.spear.use");
    public static final DeferredHolder<SoundEvent, SoundEvent> WOOD_USE = sound("item.spear_wood.use");
    public static final DeferredHolder<SoundEvent, SoundEvent> HIT = sound("item.spear.hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> WOOD_HIT = sound("item.spear_wood.hit");

    public static final DeferredItem<SpearItem> WOODEN;
    public static final DeferredItem<SpearItem> STONE;
    public static final DeferredItem<SpearItem> COPPER_SPEAR;
    public static final DeferredItem<SpearItem> IRON;
    public static final DeferredItem<SpearItem> GOLDEN;
    public static final DeferredItem<SpearItem> DIAMOND;
    public static final DeferredItem<SpearItem> NETHERITE;

    static {
        // Registers item.spear.lunge_1 to lunge_3 without keeping their holders.
        for (var i = 1; i <= 3; i++) {
            sound("item.spear.lunge_" + i);
        }
        // After the tier come attack speed in seconds per swing, kinetic scale, delay, then time
        // and speed pairs for the max attacker-speed, break attacker-speed and break
        // relative-speed conditions; wooden uses 14 for max attacker speed where netherite uses 7.
        WOODEN = spear("wooden_spear", Tiers.WOOD, 0.65f,
                0.70f, 0.75f, 5.0f,
                14.0f, 10.0f, 5.1f,
                15.0f, 4.6f);
        STONE = spear("stone_spear", Tiers.STONE, 0.75f,
                0.82f, 0.70f, 4.5f,
                10.0f, 9.0f, 5.1f,
                13.75f, 4.6f);
        COPPER_SPEAR = spear("copper_spear", COPPER, 0.85f,
                0.82f, 0.65f, 4.0f,
                9.0f, 8.25f, 5.1f,
                12.5f, 4.6f);
        IRON = spear("iron_spear", Tiers.IRON, 0.95f,
                0.95f, 0.60f, 2.5f,
                8.0f, 6.75f, 5.1f,
                11.25f, 4.6f);
        GOLDEN = spear("golden_spear", Tiers.GOLD, 0.95f,
                0.70f, 0.70f, 3.5f,
                10.0f, 8.5f, 5.1f,
                13.75f, 4.6f);
        DIAMOND = spear("diamond_spear", Tiers.DIAMOND, 1.05f,
                1.075f, 0.50f, 3.0f,
                7.5f, 6.5f, 5.1f,
                10.0f, 4.6f);
        NETHERITE = spear("netherite_spear", Tiers.NETHERITE, 1.15f,
                1.20f, 0.40f, 2.50f,
                7.0f, 5.5f, 5.1f,
                8.75f, 4.6f);
    }

    /**
     * Must follow the static block: static initializers run in text order, and earlier the item
     * fields would still be null and List.of would throw.
     */
    private static final List<DeferredItem<SpearItem>> ORDER = List.of(
            WOODEN, STONE, COPPER_SPEAR, IRON, GOLDEN, DIAMOND, NETHERITE);

    private Spears() {
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        SOUNDS.register(bus);
        Lunge.register(bus);
        bus.addListener(Spears::creativeTab);
    }

    private static DeferredHolder<SoundEvent, SoundEvent> sound(final String path) {
        // The path is both the registry name and the sound id of a variable-range event.
        return SOUNDS.register(path, () -> SoundEvent.createVariableRangeEvent(IrochiBattle.id(path)));
    }

    // Times are given in seconds and converted to ticks
    private static DeferredItem<SpearItem> spear(final String id,
                                                 final Tier tier,
                                                 final float attackSpeed,
                                                 final float kineticScale,
                                                 final float delay,
                                                 final float maxAttackerSpeedTime,
                                                 final float maxAttackerSpeed,
                                                 final float breakAttackerTime,
                                                 final float breakAttackerSpeed,
                                                 final float breakRelativeTime,
                                                 final float breakRelativeSpeed) {
        // Wooden spears get the wood sounds; every other tier shares the default pair.
        final boolean wood = tier == Tiers.WOOD;
        // Seconds become ticks by multiplying by 20 and truncating: wooden delay 0.75 gives 15
        // ticks, its 5 second time gives 100. The Kinetic is built once here and captured by the
        // item supplier.
        final Kinetic kinetic = new Kinetic(10,
                (int) (delay * 20.0f),
                Kinetic.Condition.ofAttackerSpeed((int) (maxAttackerSpeedTime * 20.0f), maxAttackerSpeed),
                Kinetic.Condition.ofAttackerSpeed((int) (breakAttackerTime * 20.0f), breakAttackerSpeed),
                Kinetic.Condition.ofRelativeSpeed((int) (breakRelativeTime * 20.0f), breakRelativeSpeed),
                0.38f,
                kineticScale,
                wood ? WOOD_USE : USE,
                wood ? WOOD_HIT : HIT);
        return ITEMS.register(id, () -> {
            // Damage is only the tier bonus, 1 for copper. With the base attack speed of 4 and no
            // other modifiers, speed ends at 1 divided by attackSpeed: wooden 0.65 gives a
            // modifier of about -2.46 and about 1.54 swings per second.
            final Item.Properties properties = new Item.Properties()
                    .attributes(ItemAttributeModifiers.builder()
                            .add(
                                    Attributes.ATTACK_DAMAGE,
                                    new AttributeModifier(
                                            Item.BASE_ATTACK_DAMAGE_ID,
                                            0.0F + tier.getAttackDamageBonus(),
                                            AttributeModifier.Operation.ADD_VALUE
                                    ),
                                    EquipmentSlotGroup.MAINHAND
                            )
                            .add(
                                    Attributes.ATTACK_SPEED,
                                    new AttributeModifier(
                                            Item.BASE_ATTACK_SPEED_ID,
                                            1.0F / attackSpeed - 4.0,
                                            AttributeModifier.Operation.ADD_VALUE
                                    ),
                                    EquipmentSlotGroup.MAINHAND
                            )
                            .build());
            // Netherite spears survive fire and lava as dropped items.
            if (tier == Tiers.NETHERITE) {
                properties.fireResistant();
            }
            return new SpearItem(tier, kinetic, properties);
        });
    }

    private static void creativeTab(final BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().location().equals(ResourceLocation.withDefaultNamespace("combat"))) {
            return;
        }
        // Each spear goes after the one before it, starting from the netherite sword, so the tab
        // shows them in ORDER right after it.
        ItemStack previous = new ItemStack(Items.NETHERITE_SWORD);
        for (var item : ORDER) {
            final ItemStack current = new ItemStack(item.get());
            event.insertAfter(previous, current, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            previous = current;
        }
    }
}
