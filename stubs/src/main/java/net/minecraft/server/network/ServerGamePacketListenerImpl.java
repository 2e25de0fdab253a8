/* Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end of the player's connection. */
package net.minecraft.server.network;

import java.util.Set;

import host.Host;
import host.Network;
import host.Server;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.RelativeMovement;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl implements net.neoforged.neoforge.common.extensions.ICommonPacketListener {
    public ServerPlayer player;
    private final Server server;

    public ServerGamePacketListenerImpl(Server server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    public void handleChatCommand(ServerboundChatCommandPacket packet) {
        server.performCommand(player, packet.command());
    }

    public void handleChat(ServerboundChatPacket packet) {
        server.chat(player, packet.message());
    }

    /** A click on the open menu's slot; a click meant for another menu is dropped. */
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        if (player.containerMenu.containerId == packet.getContainerId()) {
            player.containerMenu.clicked(packet.getSlotNum(), packet.getButtonNum(), packet.getClickType(), player);
            // The client has what it says it has; the menu sends what differs from that.
            packet.getChangedSlots().forEach(player.containerMenu::setRemoteSlot);
            player.containerMenu.setRemoteCarried(packet.getCarriedItem());
            player.containerMenu.broadcastChanges();
        }
    }

    /** The client closed its menu: the player's closes too. */
    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        Host.log("[server] " + player.getScoreboardName() + " closed menu " + packet.getContainerId());
        player.doCloseContainer();
    }

    /** The client selected a hotbar slot (0-8): the player's main hand is its stack; an item in use from the other slot is let go. */
    public void handleSetCarriedItem(net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket packet) {
        if (packet.getSlot() >= 0 && packet.getSlot() < 9) {
            if (player.getInventory().selected != packet.getSlot() && player.getUsedItemHand() == net.minecraft.world.InteractionHand.MAIN_HAND) {
                player.stopUsingItem();
            }
            player.getInventory().selected = packet.getSlot();
        }
    }

    /** An attack on an entity of the player's level, taken when its box is within the player's reach, else refused. */
    public void handleInteract(ServerboundInteractPacket packet) {
        Entity target = player.level().getEntity(packet.getEntityId());
        if (target == null) {
            return;
        }
        if (!player.canInteractWithEntity(target.getBoundingBox(), 1.0)) {
            Host.log("[server] " + player.getScoreboardName() + "'s attack on " + target.getId() + " is out of reach");
            return;
        }
        Host.log("[server] " + player.getScoreboardName() + " attacks " + target.getId());
        player.attack(target);
    }

    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        Host.log("[server] " + player.getScoreboardName() + " " + packet.getAction());
    }

    /** Sneak pressed or released; a riding jump reaches the jumping mount the player rides. */
    public void handlePlayerCommand(ServerboundPlayerCommandPacket packet) {
        switch (packet.getAction()) {
            case PRESS_SHIFT_KEY, RELEASE_SHIFT_KEY -> player.setShiftKeyDown(packet.getAction() == ServerboundPlayerCommandPacket.Action.PRESS_SHIFT_KEY);
            case START_SPRINTING, STOP_SPRINTING -> player.setSprinting(packet.getAction() == ServerboundPlayerCommandPacket.Action.START_SPRINTING);
            case START_RIDING_JUMP -> {
                if (player.getVehicle() instanceof PlayerRideableJumping mount) {
                    Host.log("[server] " + player.getScoreboardName() + " START_RIDING_JUMP " + packet.getData());
                    mount.onPlayerJump(packet.getData());
                    if (mount.canJump() && packet.getData() > 0) mount.handleStartJump(packet.getData());
                }
            }
            case STOP_RIDING_JUMP -> {
                if (player.getVehicle() instanceof PlayerRideableJumping mount) mount.handleStopJump();
            }
        }
    }

    /** The client moved its player: the server's player stands there too, and knows the step; not while a teleport waits for the client. */
    public void handleMovePlayer(net.minecraft.network.protocol.game.ServerboundMovePlayerPacket packet) {
        if (awaitingPositionFromClient != null) {
            return;
        }
        // A passenger's client tells only where he looks: his place is his seat's.
        if (player.isPassenger()) {
            player.absMoveTo(player.getX(), player.getY(), player.getZ(), packet.getYRot(player.getYRot()), packet.getXRot(player.getXRot()));
            return;
        }
        player.setKnownMovement(new net.minecraft.world.phys.Vec3(packet.getX() - player.getX(), packet.getY() - player.getY(), packet.getZ() - player.getZ()));
        player.setPos(packet.getX(), packet.getY(), packet.getZ());
        player.setOnGround(packet.isOnGround());
        player.doCheckFallDamage(player.getKnownMovement().x, player.getKnownMovement().y, player.getKnownMovement().z, packet.isOnGround());
    }

    /** The client moved the mount its player steers: the server's mount stands there too. */
    public void handleMoveVehicle(net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket packet) {
        Entity vehicle = player.getRootVehicle();
        if (vehicle != player && vehicle.getControllingPassenger() == player) {
            vehicle.absMoveTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
            vehicle.setOnGround(packet.onGround());
        }
    }

    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        Network.send(packet.payload(), false);
    }

    /** The client registered the payload: both sides share the host's registrations. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return Network.REGISTERED.containsKey(type.id());
    }

    public void disconnect(Component reason) {
        connection.disconnect(reason);
    }

    /** Where the last teleport put the player, until his client confirms it; and that teleport's id. */
    private net.minecraft.world.phys.Vec3 awaitingPositionFromClient;
    private int awaitingTeleport;

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        teleport(x, y, z, yRot, xRot, Set.of());
    }

    /** Moves the player, the parts named relative added to where it is and faces, and sends his client the teleport. */
    public void teleport(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relative) {
        player.moveTo(relative.contains(RelativeMovement.X) ? player.getX() + x : x,
                relative.contains(RelativeMovement.Y) ? player.getY() + y : y,
                relative.contains(RelativeMovement.Z) ? player.getZ() + z : z,
                relative.contains(RelativeMovement.Y_ROT) ? player.getYRot() + yRot : yRot,
                relative.contains(RelativeMovement.X_ROT) ? player.getXRot() + xRot : xRot);
        awaitingPositionFromClient = player.position();
        if (++awaitingTeleport == Integer.MAX_VALUE) awaitingTeleport = 0;
        Host.log(String.format("[net] S->C teleport %s to %.2f %.2f %.2f", player.getScoreboardName(), player.getX(), player.getY(), player.getZ()));
        send(new net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket(x, y, z, yRot, xRot, relative, awaitingTeleport));
    }

    /** The client took the teleport: the player stands where it put him, and the client's moves count again. */
    public void handleAcceptTeleportPacket(net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket packet) {
        if (awaitingPositionFromClient != null && packet.id() == awaitingTeleport) {
            player.absMoveTo(awaitingPositionFromClient.x, awaitingPositionFromClient.y, awaitingPositionFromClient.z, player.getYRot(), player.getXRot());
            awaitingPositionFromClient = null;
        }
    }

    /** The client registered the payload of this id. */
    public boolean hasChannel(net.minecraft.resources.ResourceLocation id) {
        return Network.REGISTERED.containsKey(id);
    }
}
