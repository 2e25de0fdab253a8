/* Stand-in for Minecraft's ClientPacketListener: the client's play connection, the players the server lists, and the server's menus. */
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Map;
import java.util.UUID;

import host.Host;
import host.Network;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ClientPacketListener extends ClientCommonPacketListenerImpl implements ClientGamePacketListener {
    /** The Tab list by player id, as the server's player info updates fill it. */
    public final Map<UUID, PlayerInfo> listedPlayers = new LinkedHashMap<>();
    /** The server's levels the client knows of; the host has the overworld. */
    private final Set<ResourceKey<Level>> levels = new LinkedHashSet<>(Set.of(Level.OVERWORLD));

    public Set<ResourceKey<Level>> levels() {
        return levels;
    }

    public Collection<PlayerInfo> getListedOnlinePlayers() {
        return listedPlayers.values();
    }

    /** The server registered the payload: both sides share the host's registrations. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return Network.REGISTERED.containsKey(type.id());
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return listedPlayers.get(id);
    }

    @Override
    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        MenuScreens.create(packet.getType(), Minecraft.getInstance(), packet.getContainerId(), packet.getTitle());
    }

    @Override
    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        AbstractContainerMenu menu = menu(packet.getContainerId());
        if (menu != null) {
            menu.initializeContents(packet.getStateId(), packet.getItems(), packet.getCarriedItem());
        }
    }

    @Override
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        if (packet.getContainerId() == -1) {
            Minecraft.getInstance().player.containerMenu.setCarried(packet.getItem());
        }
        AbstractContainerMenu menu = menu(packet.getContainerId());
        if (menu != null && packet.getSlot() >= 0 && packet.getSlot() < menu.slots.size()) {
            menu.setItem(packet.getSlot(), packet.getStateId(), packet.getItem());
        }
    }

    @Override
    public void handleContainerSetData(ClientboundContainerSetDataPacket packet) {
        AbstractContainerMenu menu = menu(packet.getContainerId());
        if (menu != null) {
            menu.setData(packet.getId(), packet.getValue());
        }
    }

    @Override
    public void handleContainerClose(ClientboundContainerClosePacket packet) {
        Minecraft.getInstance().player.clientSideCloseContainer();
    }

    /** The host's client keeps no entities from the server: the entity is logged. */
    @Override
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        Host.log("[host] entity " + packet.getId() + " added at " + packet.getX() + " " + packet.getY() + " " + packet.getZ());
    }

    /** The player's open menu or its inventory menu (id 0) with this id, or null. */
    private AbstractContainerMenu menu(int containerId) {
        LocalPlayer player = Minecraft.getInstance().player;
        return containerId == 0 ? player.inventoryMenu : containerId == player.containerMenu.containerId ? player.containerMenu : null;
    }

    public Connection getConnection() {
        return connection;
    }

    public void sendCommand(String command) {
        send(new ServerboundChatCommandPacket(command));
    }

    public void sendChat(String message) {
        send(new ServerboundChatPacket(message));
    }

    /** The server registered the payload of this id. */
    public boolean hasChannel(net.minecraft.resources.ResourceLocation id) {
        return Network.REGISTERED.containsKey(id);
    }
}
