/* Stand-in for Minecraft's MenuType: the kind of a menu, known to both sides by its network id. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    /** The types by network id, in the order they are made. */
    public static final List<MenuType<?>> BY_ID = new ArrayList<>();

    public static final MenuType<ChestMenu> GENERIC_9x1 = new MenuType<>("generic_9x1", ChestMenu::oneRow);
    public static final MenuType<ChestMenu> GENERIC_9x2 = new MenuType<>("generic_9x2", ChestMenu::twoRows);
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>("generic_9x3", ChestMenu::threeRows);
    public static final MenuType<ChestMenu> GENERIC_9x4 = new MenuType<>("generic_9x4", ChestMenu::fourRows);
    public static final MenuType<ChestMenu> GENERIC_9x5 = new MenuType<>("generic_9x5", ChestMenu::fiveRows);
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("generic_9x6", ChestMenu::sixRows);
    public static final MenuType<AnvilMenu> ANVIL = new MenuType<>("anvil", AnvilMenu::new);
    public static final MenuType<EnchantmentMenu> ENCHANTMENT = new MenuType<>("enchantment", EnchantmentMenu::new);

    public final ResourceLocation id;
    public final int networkId;
    /** Makes the type's menu on a side. */
    private final MenuSupplier<T> constructor;

    /** A menu of a type from its container id and the player's inventory. */
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }

    private MenuType(String name, MenuSupplier<T> constructor) {
        this.id = ResourceLocation.fromNamespaceAndPath("minecraft", name);
        this.constructor = constructor;
        this.networkId = BY_ID.size();
        BY_ID.add(this);
    }

    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
