/*
 * Registers one elevator block and its block item under the irochionline namespace and puts the
 * item in the vanilla functional blocks creative tab. The block has no behaviour beyond its
 * properties and a hover tooltip. register must be given the mod event bus, because that is what
 * attaches both deferred registers and the tab listener.
 */
package local.irochionline.block;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {

    /**
     * Both registers only collect suppliers; nothing exists in the game registries until
     * register() attaches them to the mod bus.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("irochionline");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("irochionline");

    /**
     * Strength 1.0 is the hardness, which sets mining time. 6.0 is the blast resistance.
     */
    public static final DeferredBlock<Block> ELEVATOR = BLOCKS.register("elevator", () -> new Block(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.0F, 6.0F)
                    .sound(SoundType.METAL)) {
        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                    TooltipFlag flag) {
            // The two keybind components fill the translation's placeholders with whatever keys
            // the player has bound to jump and sneak.
            tooltip.add(Component.translatable("block.irochionline.elevator.hint",
                    Component.keybind("key.jump"), Component.keybind("key.sneak"))
                    .withStyle(ChatFormatting.GRAY));
        }
    });
    /**
     * The item reuses the block's registry name, so ELEVATOR must be registered first, as it is on
     * the line above.
     */
    public static final DeferredItem<BlockItem> ELEVATOR_ITEM = ITEMS.registerSimpleBlockItem(ELEVATOR);

    private ModBlocks() {
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        // Fires once per creative tab as tab contents are built.
        modBus.addListener(ModBlocks::creativeTab);
    }

    private static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the vanilla functional_blocks tab matches, so the item appears in that one tab.
        if (event.getTabKey().location().equals(ResourceLocation.withDefaultNamespace("functional_blocks"))) {
            event.accept(ELEVATOR_ITEM);
        }
    }
}
