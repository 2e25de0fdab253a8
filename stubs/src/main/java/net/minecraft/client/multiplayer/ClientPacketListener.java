/* Stand-in for Minecraft's ClientPacketListener: the client's play connection, the players the server lists, and the server's menus. */
package net.minecraft.client.multiplayer;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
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
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.Vec3;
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

    /** The server teleported the player: he stands there (a part named relative is added to where he is, looks and moves, the others' motion stops), and the client confirms it. */
    @Override
    public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        LocalPlayer player = Minecraft.getInstance().player;
        Set<RelativeMovement> relative = packet.relativeArguments();
        Vec3 motion = player.getDeltaMovement();
        player.setDeltaMovement(relative.contains(RelativeMovement.X) ? motion.x : 0, relative.contains(RelativeMovement.Y) ? motion.y : 0,
                relative.contains(RelativeMovement.Z) ? motion.z : 0);
        player.moveTo(relative.contains(RelativeMovement.X) ? player.getX() + packet.x() : packet.x(),
                relative.contains(RelativeMovement.Y) ? player.getY() + packet.y() : packet.y(),
                relative.contains(RelativeMovement.Z) ? player.getZ() + packet.z() : packet.z(),
                relative.contains(RelativeMovement.Y_ROT) ? player.getYRot() + packet.yRot() : packet.yRot(),
                relative.contains(RelativeMovement.X_ROT) ? player.getXRot() + packet.xRot() : packet.xRot());
        send(new ServerboundAcceptTeleportationPacket(packet.id()));
    }

    /** A server message: on the action bar (overlay), else a chat line. */
    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        if (packet.overlay()) {
            Minecraft.getInstance().gui.setOverlayMessage(packet.content(), false);
        } else {
            Minecraft.getInstance().gui.getChat().addMessage(packet.content());
        }
    }

    /** The vehicle's riders now: those no longer among them get off its copy, the new ones get on. */
    @Override
    public void handleSetEntityPassengersPacket(ClientboundSetPassengersPacket packet) {
        ClientLevel level = Minecraft.getInstance().level;
        Entity vehicle = level.getEntity(packet.getVehicle());
        if (vehicle == null) {
            return;
        }
        List<Entity> riders = Arrays.stream(packet.getPassengers()).mapToObj(level::getEntity).filter(Objects::nonNull).toList();
        for (Entity left : List.copyOf(vehicle.getPassengers())) {
            if (!riders.contains(left)) left.stopRiding();
        }
        for (Entity rider : riders) {
            if (rider.getVehicle() != vehicle) rider.startRiding(vehicle);
        }
    }

    /** A sound the server played near the player: the client's level plays it there. */
    @Override
    public void handleSoundEvent(ClientboundSoundPacket packet) {
        Minecraft.getInstance().level.playLocalSound(packet.x(), packet.y(), packet.z(), packet.sound(), packet.source(), packet.volume(), packet.pitch(), false);
    }

    /** Particles the server sent: the client's level adds them, spread around the place (none to spread: one, moving by the distances). */
    @Override
    public void handleParticleEvent(ClientboundLevelParticlesPacket packet) {
        ClientLevel level = Minecraft.getInstance().level;
        Host.log(String.format("[net] S->C level_particles %s %d at %.2f %.2f %.2f", packet.particle().getType().id(), packet.count(), packet.x(), packet.y(), packet.z()));
        if (packet.count() == 0) {
            level.addParticle(packet.particle(), packet.overrideLimiter(), packet.x(), packet.y(), packet.z(),
                    packet.maxSpeed() * packet.xDist(), packet.maxSpeed() * packet.yDist(), packet.maxSpeed() * packet.zDist());
            return;
        }
        RandomSource random = level.getRandom();
        for (int i = 0; i < packet.count(); i++) {
            level.addParticle(packet.particle(), packet.overrideLimiter(), packet.x() + random.nextGaussian() * packet.xDist(),
                    packet.y() + random.nextGaussian() * packet.yDist(), packet.z() + random.nextGaussian() * packet.zDist(),
                    random.nextGaussian() * packet.maxSpeed(), random.nextGaussian() * packet.maxSpeed(), random.nextGaussian() * packet.maxSpeed());
        }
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
