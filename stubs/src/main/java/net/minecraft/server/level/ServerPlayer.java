/* Stand-in for Minecraft's ServerPlayer: the player on the integrated server and its connection. */
package net.minecraft.server.level;

import java.util.UUID;
import java.util.Arrays;
import java.util.UUID;

import host.Host;
import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;

public class ServerPlayer extends Player implements CommandSource {
    public ServerGamePacketListenerImpl connection;
    /** The server the player is on, set by the host's server. */
    public MinecraftServer server;
    /** Sends a menu's contents, or a slot's or the carried stack's change (slot -1 of container -1), to the client through the connection. */
    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, java.util.List<net.minecraft.world.item.ItemStack> items, net.minecraft.world.item.ItemStack carried) {
            connection.send(new ClientboundContainerSetContentPacket(menu.containerId, menu.incrementStateId(), items, carried));
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, net.minecraft.world.item.ItemStack stack) {
            connection.send(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), slot, stack));
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, net.minecraft.world.item.ItemStack stack) {
            connection.send(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(-1, menu.incrementStateId(), -1, stack));
        }
    };

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    @Override
    public boolean canHarmPlayer(Player other) {
        return serverLevel().pvp && super.canHarmPlayer(other);
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** A message on the player's action bar (overlay) or in his chat. */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    /** The line crosses to the player's client (system_chat; overlay: for the action bar), logged with its translation key and arguments. */
    public void sendSystemMessage(Component message, boolean overlay) {
        String line = message.getString();
        if (message.getContents() instanceof TranslatableContents contents) {
            line = contents.getKey() + Arrays.stream(contents.getArgs())
                    .map(arg -> arg instanceof Component component ? component.getString() : String.valueOf(arg))
                    .toList();
        }
        Host.log("[server] tells " + getScoreboardName() + (overlay ? " (action bar): " : ": ") + line);
        if (connection != null && connection.connection != null) connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    /** A menu opens for the player: from now on it sends its contents to the client. */
    public void initMenu(AbstractContainerMenu menu) {
        menu.setSynchronizer(containerSynchronizer);
    }

    /** The open menu closes and the player's own inventory menu is the open one again. */
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** The server's ride tick of its player (the player's own). */
    @Override
    public void rideTick() {
        super.rideTick();
    }

    /** Gets off the vehicle onto the place the vehicle leaves its passengers at. */
    @Override
    public void stopRiding() {
        net.minecraft.world.entity.Entity vehicle = getVehicle();
        super.stopRiding();
        if (vehicle != null) {
            net.minecraft.world.phys.Vec3 at = vehicle.getDismountLocationForPassenger(this);
            // His client is told where he landed.
            if (connection != null && connection.connection != null) connection.teleport(at.x, at.y, at.z, getYRot(), getXRot());
            else moveTo(at.x, at.y, at.z);
        }
    }

    /**
     * The player's tick on the server, as far as the host plays it: the open menu sends what changed, the item in use
     * counts down, the equipment check, and the living tick (its effects tick, and its movement step carries and slows the
     * motion the server gave it).
     */
    public void doTick() {
        containerMenu.broadcastChanges();
        updatingUsingItem();
        detectEquipmentUpdates();
        super.tick();
    }

    /** The server's own tick of its player (a passenger's ride tick runs it): its living tick runs once, in doTick. */
    @Override
    public void tick() {
    }

    /** The server's own movement step adds no fall to its player: his client's moves do (doCheckFallDamage). */
    @Override
    protected void checkFallDamage(double y, boolean onGround) {
    }

    /** The fall of a move his client reported (handleMovePlayer): it adds up, and hurts as he lands. */
    public void doCheckFallDamage(double movementX, double movementY, double movementZ, boolean onGround) {
        super.checkFallDamage(movementY, onGround);
    }

    /** The movement the player's client last reported (handleMovePlayer). */
    private net.minecraft.world.phys.Vec3 knownMovement = net.minecraft.world.phys.Vec3.ZERO;

    @Override
    public net.minecraft.world.phys.Vec3 getKnownMovement() {
        return knownMovement;
    }

    public void setKnownMovement(net.minecraft.world.phys.Vec3 movement) {
        knownMovement = movement;
    }

    /** An effect added on the server goes to the player's client (update_mob_effect), whose own player gets it too. */
    @Override
    protected void onEffectAdded(net.minecraft.world.effect.MobEffectInstance effect, net.minecraft.world.entity.Entity source) {
        super.onEffectAdded(effect, source);
        sendEffect(effect, true);
    }

    /** An effect that ended or was taken on the server is taken from the player's client too (remove_mob_effect). */
    @Override
    protected void onEffectRemoved(net.minecraft.world.effect.MobEffectInstance effect) {
        super.onEffectRemoved(effect);
        sendEffect(effect, false);
    }

    /** The effect's update (or its removal) crosses to the player's client, whose own player takes it. */
    public void sendEffect(net.minecraft.world.effect.MobEffectInstance effect, boolean update) {
        var client = net.minecraft.client.Minecraft.getInstance().player;
        if (connection == null || client == null || !client.getUUID().equals(getUUID())) {
            return;
        }
        String name = effect.getEffect().unwrapKey().map(key -> key.location().toString()).orElseGet(() -> String.valueOf(effect.getEffect().value()));
        if (update) {
            Host.log("[net] S->C update_mob_effect " + client.getId() + " " + name + " " + effect.getAmplifier());
            client.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect.getEffect(), effect.getDuration(), effect.getAmplifier(),
                    effect.isAmbient(), effect.isVisible(), effect.showIcon()));
        } else {
            Host.log("[net] S->C remove_mob_effect " + client.getId() + " " + name);
            client.removeEffectNoUpdate(effect.getEffect());
        }
    }

    public boolean hasDisconnected() {
        return connection == null;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }
}
