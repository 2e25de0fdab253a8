/*
 * The game server's container menus, as the host plays them: a chest menu of a type and rows that
 * takes the mods' menu requests (MenuRequest.Target) and logs each request and click; the host's
 * `menu` call opens one for Dev with a JSON title, fills its slots, retitles and closes it, and
 * UiWarmup.opener reopens the last one; `menu titans` opens the Titans addon's purchase confirmation instead.
 */
package example;

import dev.iamspin.titans.ui.ShopConfirmationMenu;
import host.Host;
import io.netty.buffer.Unpooled;
import local.irochionline.screen.MenuRequest;
import local.irochionline.screen.lifecycle.UiSessionServer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public final class MenuServer {
    /** A chest menu that takes the mods' requests. */
    public static final class Menu extends ChestMenu implements MenuRequest.Target {
        final String type;
        final int rows;
        Component title;

        Menu(MenuType<?> type, int id, ServerPlayer player, int rows, Component title) {
            super(type, id, player.getInventory(), new SimpleContainer(rows * 9), rows);
            this.type = type.id.getPath();
            this.rows = rows;
            this.title = title;
        }

        @Override
        public void request(MenuRequest r) {
            Host.log("[server] menu request slot " + r.slot() + " button " + r.button() + " shift " + r.shift()
                    + " query " + r.query());
        }

        @Override
        public void clicked(int slot, int button, ClickType type, Player player) {
            Host.log("[server] menu click slot " + slot + " button " + button + " " + type);
            super.clicked(slot, button, type, player);
        }
    }

    private int ids;
    public Menu menu;
    /** The menu open for Dev: the last opened, or a Titans one. */
    AbstractContainerMenu shown;

    /** `open <type> <rows> <title json>`, `titans <rows> <title json>`, `item <slot> <item id> [count]`, `data <id> <value>`, `title <title json>`, `close`. */
    public void call(ServerPlayer player, String line) {
        String[] f = line.split(" ", 4);
        switch (f[0]) {
            case "open" -> open(player, f[1], Integer.parseInt(f[2]), title(f[3]));
            case "titans" -> {
                int rows = Integer.parseInt(f[1]);
                ids = ids % 100 + 1;
                show(player, new ShopConfirmationMenu(type("generic_9x" + rows), ids, player.getInventory(),
                        new SimpleContainer(rows * 9), rows), title(line.split(" ", 3)[2]));
            }
            case "item" -> {
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(f[2])),
                        f.length > 3 ? Integer.parseInt(f[3]) : 1);
                shown.getSlot(Integer.parseInt(f[1])).set(stack);
                shown.broadcastChanges();
            }
            // A data value of the menu (an enchanting offer's level, the anvil's cost) reaches the client.
            case "data" -> {
                shown.setData(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
                player.connection.send(new ClientboundContainerSetDataPacket(shown.containerId, Integer.parseInt(f[1]), Integer.parseInt(f[2])));
            }
            case "title" -> UiSessionServer.update(player, menu, menu.title = title(line.substring(6)));
            case "close" -> {
                player.connection.send(new ClientboundContainerClosePacket(shown.containerId));
                player.doCloseContainer();
            }
            default -> Host.log("[host] menu open <type> <rows> <title json> | titans <rows> <title json> | item <slot> <item> [count] | data <id> <value> | title <json> | close");
        }
    }

    /** Opens a menu as the server's openMenu does: the screen packet, then the menu's contents; a type not a chest's makes its own menu. */
    public void open(ServerPlayer player, String type, int rows, Component title) {
        ids = ids % 100 + 1;
        MenuType<?> kind = type(type);
        show(player, type.startsWith("generic_") ? (menu = new Menu(kind, ids, player, rows, title)) : kind.create(ids, player.getInventory()), title);
    }

    private void show(ServerPlayer player, AbstractContainerMenu opened, Component title) {
        shown = opened;
        // The host delivers at once, so the menu is Dev's before the client's first answer (the probe) comes back.
        player.containerMenu = opened;
        player.connection.send(new ClientboundOpenScreenPacket(opened.containerId, opened.getType(), title));
        player.initMenu(opened);
    }

    private static MenuType<?> type(String path) {
        return MenuType.BY_ID.stream().filter(t -> t.id.getPath().equals(path)).findFirst().orElseThrow();
    }

    /** UiWarmup.opener: the last menu opens again. */
    public boolean reopen(ServerPlayer player) {
        if (menu == null) {
            return false;
        }
        open(player, menu.type, menu.rows, menu.title);
        return true;
    }

    /** A title as JSON text, read as the client reads it off the wire. */
    static Component title(String json) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buffer.writeUtf(json);
        return ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer);
    }
}
