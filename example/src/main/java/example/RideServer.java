/*
 * Riding in the example host: ride out <species> <x> <y> <z> sends a Pokémon of Dev's out into the
 * server's level (the client gets its copy, same id); interact <entity> is Dev's right click on an
 * entity, which reaches the server as an interact packet; the server pairs it with Dev's client. Each tick
 * the host plays the game's part for the Pokémon sent out so: the server's level ticks the mount (its
 * movement step) and its riders' ride ticks and its tracker sends its changes (its passengers among them), and places
 * reach the client, but for the mount Dev steers: his client moves it and sends where it stands; on the client the level ticks the copy (it plays its animation) and its riders their ride ticks; ride look
 * is Dev's mouse turning his view. ride guest <name> <entity> has another player join the server
 * (his client is elsewhere: what he is sent is logged) and right-click the entity.
 */
package example;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import host.Host;
import host.Server;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class RideServer {
    /** The Pokémon sent out with ride out, on the server. */
    public static final List<PixelmonEntity> OUT = new ArrayList<>();

    private RideServer() {
    }

    public static void register(Host host) {
        // The host is booted once per JVM: its tick listeners go on once.
        if (host.calls.containsKey("ride")) {
            return;
        }
        host.calls.put("ride", rest -> {
            String[] f = rest.strip().split("\\s+");
            switch (f[0]) {
                case "out" -> out(host, f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                // Dev's mouse turns his view; the server learns it with his next movement.
                case "look" -> host.minecraft.player.setYRot(Float.parseFloat(f[1]));
                case "guest" -> interact(host, guest(host, f[1]), Integer.parseInt(f[2]));
                default -> Host.log("[host] ride out <species> <x> <y> <z>, ride look <yaw>, ride guest <name> <entity>");
            }
        });
        host.calls.put("interact", rest -> interact(host, host.server.player, Integer.parseInt(rest.strip())));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> serverTick(host));
    }

    /** Dev's Pokémon of the species comes out at x, y, z, on the server and as the client's copy. */
    public static PixelmonEntity out(Host host, String species, double x, double y, double z) {
        ServerPlayer dev = host.server.player;
        if (!dev.level().players().contains(dev)) {
            dev.level().addFreshEntity(dev);
        }
        Pokemon pokemon = PokemonBuilder.builder().species(species).build();
        pokemon.setOwnerPlayerUUID(dev.getUUID());
        PixelmonEntity entity = new PixelmonEntity(dev.level(), pokemon);
        entity.setOwnerUUID(dev.getUUID());
        entity.moveTo(x, y, z);
        dev.level().addFreshEntity(entity);
        OUT.add(entity);
        FieldServer.mirror(host, entity);
        dev.serverLevel().getChunkSource().chunkMap.serverEntity(entity).addPairing(dev);
        Host.log("[server] Dev's " + species + " is out: entity " + entity.getId());
        return entity;
    }

    /** A player's right click on the entity: the interact packet, then the server's entity takes the use. */
    public static void interact(Host host, ServerPlayer player, int id) {
        Host.log("[net] C->S interact " + id + " main_hand" + (player == host.server.player ? "" : " from " + player.getScoreboardName()));
        Entity target = host.server.level.getEntities(null, new AABB(-3e7, -3e7, -3e7, 3e7, 3e7, 3e7), e -> e.getId() == id)
                .stream().findFirst().orElseThrow(() -> new IllegalArgumentException("no entity " + id + " on the server"));
        Host.log("[server] " + player.getScoreboardName() + " used entity " + id + ": " + target.interact(player, InteractionHand.MAIN_HAND));
        sync(host);
    }

    /** Another player on the server (made on first use, beside Dev), and his copy on Dev's client. */
    public static ServerPlayer guest(Host host, String name) {
        for (ServerPlayer player : host.server.getPlayerList().players) {
            if (player.getScoreboardName().equals(name)) return player;
        }
        ServerPlayer guest = new ServerPlayer(host.server.level, UUID.nameUUIDFromBytes(name.getBytes()), name);
        guest.server = host.server;
        new GuestConnection(host.server, guest);
        guest.moveTo(host.server.player.getX() + 1, host.server.player.getY(), host.server.player.getZ());
        host.server.level.addFreshEntity(guest);
        host.server.getPlayerList().players.add(guest);
        // The server sends him the Pokémon out around him: each tracker pairs with him.
        for (PixelmonEntity mount : OUT) {
            if (!mount.isRemoved() && mount.level() == guest.level()) host.server.level.getChunkSource().chunkMap.serverEntity(mount).addPairing(guest);
        }
        RemotePlayer copy = new RemotePlayer(host.minecraft.level, new GameProfile(guest.getUUID(), name));
        copy.setId(guest.getId());
        copy.moveTo(guest.getX(), guest.getY(), guest.getZ());
        host.minecraft.level.addEntity(copy);
        Host.log("[server] " + name + " joined: entity " + guest.getId());
        return guest;
    }

    /** A guest's end of the connection: his client is not in this JVM, so what he is sent is logged and dropped. */
    private static final class GuestConnection extends ServerGamePacketListenerImpl {
        GuestConnection(Server server, ServerPlayer player) {
            super(server, player);
        }

        @Override
        public void send(Packet<?> packet, PacketSendListener listener) {
            if (packet instanceof ClientboundCustomPayloadPacket custom) Host.log("[net] S->" + player.getScoreboardName() + " " + custom.payload().type().id());
        }
    }

    private static void serverTick(Host host) {
        sync(host);
    }

    /** Places and turns of the sent-out Pokémon reach the client (their trackers send their passengers). */
    private static void sync(Host host) {
        for (PixelmonEntity mount : OUT) {
            Entity copy = host.minecraft.level.getEntity(mount.getId());
            if (copy == null) continue;
            // The mount Dev steers is moved by his client, which tells the server where it stands.
            if (!copy.isControlledByLocalInstance()) {
                copy.setPos(mount.getX(), mount.getY(), mount.getZ());
                copy.setYRot(mount.getYRot());
                copy.setDeltaMovement(mount.getDeltaMovement());
                copy.setOnGround(mount.onGround());
            }
        }
    }
}
