/* Stand-in for Minecraft's MenuType: the kind of a menu, known to both sides by its network id. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class MenuType<T extends AbstractContainerMenu> {
    /** The types by network id, in the order they are made. */
    public static final List<MenuType<?>> BY_ID = new ArrayList<>();

    public static final MenuType<ChestMenu> GENERIC_9x1 = new MenuType<>("generic_9x1");
    public static final MenuType<ChestMenu> GENERIC_9x2 = new MenuType<>("generic_9x2");
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>("generic_9x3");
    public static final MenuType<ChestMenu> GENERIC_9x4 = new MenuType<>("generic_9x4");
    public static final MenuType<ChestMenu> GENERIC_9x5 = new MenuType<>("generic_9x5");
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("generic_9x6");

    public final ResourceLocation id;
    public final int networkId;

    private MenuType(String name) {
        this.id = ResourceLocation.fromNamespaceAndPath("minecraft", name);
        this.networkId = BY_ID.size();
        BY_ID.add(this);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
