/*
 * Declares the mod's picture entity type, the canvas and picture items, and the easel block with
 * its block item, all as deferred holders under the "irochionline" namespace. None of them exist
 * in the game until register is given the mod event bus. That call attaches the three registers
 * and the creative tab listener, and the holders' get() works only once registration has run.
 */
package local.irochionline.paint;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Entity · 두 아이템 · Easel 을 한 곳에서 등록. */
public final class PaintRegistry {

    private PaintRegistry() {}

    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "irochionline");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("irochionline");
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("irochionline");

    /**
     * A half-block hitbox with a tracking range of 10. The update interval of Integer.MAX_VALUE
     * means the tracker practically never resends the position of an entity that stays where it
     * was hung.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PictureEntity>> PICTURE_ENTITY =
            ENTITIES.register("picture", () -> EntityType.Builder
                    .<PictureEntity>of(PictureEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(10)
                    .updateInterval(Integer.MAX_VALUE)
                    .build("picture"));

    /**
     * Both items stack to 16 and differ only in the boolean. PictureData.stack picks PICTURE for
     * finished data and CANVAS otherwise.
     */
    public static final DeferredItem<PictureItem> CANVAS =
            ITEMS.register("canvas", () -> new PictureItem(false, new Item.Properties().stacksTo(16)));
    public static final DeferredItem<PictureItem> PICTURE =
            ITEMS.register("picture", () -> new PictureItem(true, new Item.Properties().stacksTo(16)));

    public static final DeferredBlock<EaselBlock> EASEL = BLOCKS.register("easel",
            () -> new EaselBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD).noOcclusion()));
    /**
     * Block item under the same "easel" name; it places the EASEL block.
     */
    public static final DeferredItem<BlockItem> EASEL_ITEM = ITEMS.registerSimpleBlockItem(EASEL);

    public static void register(IEventBus mod) {
        ENTITIES.register(mod);
        BLOCKS.register(mod);
        ITEMS.register(mod);
        mod.addListener(PaintRegistry::creativeTab);
    }

    /**
     * Adds only the easel item, and only to the vanilla functional blocks tab; this listener puts
     * the canvas and picture items in no tab.
     */
    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().location().equals(
                ResourceLocation.withDefaultNamespace("functional_blocks"))) {
            event.accept(EASEL_ITEM);
        }
    }
}
