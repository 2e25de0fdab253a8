/* Stand-in for Minecraft's CreativeModeTab: a creative tab with its title, icon and generator, and the real list of stacks it last built. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Keeps one list per tab and none for the search tab: every stack, whether from the generator or
 * from the event, lands in getDisplayItems whatever its visibility.
 */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ItemStack getIconItem() {
        // Calls the supplier on every call, whereas Minecraft's tab makes the icon once and keeps
        // it.
        return iconGenerator.get();
    }

    /** Runs the generator anew into the tab's list, then what the mods add through NeoForge's event. */
    public void buildContents(ItemDisplayParameters parameters) {
        displayItems.clear();
        displayItemsGenerator.accept(parameters, displayItems::add);
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB.getKey(this));
        displayItems.addAll(ModLoader.postEvent(new BuildCreativeModeTabContentsEvent(this, key)).entries);
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }

    /** Where an inserted stack shows. */
    public enum TabVisibility {
        /**
         * Minecraft also has parent-only and search-only values; this stub has just this one.
         */
        PARENT_AND_SEARCH_TABS
    }

    /** What a tab's contents are built for. */
    public record ItemDisplayParameters(boolean hasPermissions, HolderLookup.Provider holders) {
    }

    /** Where a generator puts the tab's stacks. */
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };

        public Builder title(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder icon(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItemsGenerator) {
            this.displayItemsGenerator = displayItemsGenerator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator);
        }
    }
}
