/*
 * Builds resource ids in the irochibattle namespace, prefixing every path with ride/.
 */
package local.irochibattle.cobble

import kotlin.jvm.JvmStatic

import local.irochibattle.cobble.api.net.ClientNetworkPacketHandler
import local.irochibattle.cobble.api.net.Encodable
import local.irochibattle.cobble.api.net.NetworkPacket
import local.irochibattle.cobble.api.net.ServerNetworkPacketHandler
import local.irochibattle.cobble.client.net.data.RideSettingsSyncHandler
import local.irochibattle.cobble.client.net.orientation.ClientboundUpdateOrientationHandler
import local.irochibattle.cobble.client.net.pokemon.update.ClientboundUpdateRidingStateHandler
import local.irochibattle.cobble.client.net.riding.ClientboundUpdateDriverInputHandler
import local.irochibattle.cobble.net.messages.client.data.RideSettingsSyncPacket
import local.irochibattle.cobble.net.messages.client.orientation.ClientboundUpdateDriverInputPacket
import local.irochibattle.cobble.net.messages.client.orientation.ClientboundUpdateOrientationPacket
import local.irochibattle.cobble.net.messages.client.pokemon.update.ClientboundUpdateRidingStatePacket
import local.irochibattle.cobble.net.messages.server.behaviour.DamageOnCollisionPacket
import local.irochibattle.cobble.net.messages.server.orientation.ServerboundUpdateOrientationPacket
import local.irochibattle.cobble.net.messages.server.pokemon.update.ServerboundUpdateRidingStatePacket
import local.irochibattle.cobble.net.messages.server.riding.DismountPokemonPacket
import local.irochibattle.cobble.net.messages.server.riding.ServerboundUpdateDriverInputPacket
import local.irochibattle.cobble.net.messages.server.riding.ServerboundUpdateRiderRotationPacket
import local.irochibattle.cobble.net.serverhandling.behaviour.DamageOnCollisionPacketHandler
import local.irochibattle.cobble.net.serverhandling.orientation.ServerboundUpdateOrientationHandler
import local.irochibattle.cobble.net.serverhandling.pokemon.update.ServerboundUpdateRidingStateHandler
import local.irochibattle.cobble.net.serverhandling.riding.DismountPokemonPacketHandler
import local.irochibattle.cobble.net.serverhandling.riding.DriverInputPacketHandler
import local.irochibattle.cobble.net.serverhandling.riding.ServerboundUpdateRiderRotationHandler
import local.irochibattle.cobble.ride.RideEntitySyncPacket
import local.irochibattle.cobble.ride.RidePoseSyncPacket
import local.irochibattle.cobble.ride.RidePropertiesSyncPacket
import local.irochibattle.cobble.util.server

import net.minecraft.client.Minecraft
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.PacketDistributor
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.network.handling.IPayloadContext
import net.neoforged.neoforge.network.registration.PayloadRegistrar

fun rideNetResource(path: String): ResourceLocation =
    ResourceLocation.fromNamespaceAndPath("irochibattle", "ride/$path")

/*
 * Registers this mod's custom play-phase payloads with NeoForge and gives the rest of the code
 * helpers to send them. Two tables pair each packet ID with a decoder and a handler. register
 * walks both tables, building a stream codec per entry and a callback that passes each decoded
 * packet to a client handler with the Minecraft instance, or to a server handler with the sending
 * player. The send helpers first check that the peer has the channel, and silently drop the packet
 * if it does not.
 */
object CobblemonNetwork {
    /**
     * Version string handed to the registrar in register, so every payload below is registered
     * under it.
     */
    const val VERSION = "cobble-ride-1"

    /**
     * The handler is a function, not an object, so the handler is only reached when a packet
     * arrives on the client, never while this table is built.
     */
    private class ClientEntry<T : NetworkPacket<T>>(
        val id: ResourceLocation,
        val decoder: (RegistryFriendlyByteBuf) -> T,
        val handler: () -> ClientNetworkPacketHandler<T>,
    )

    /**
     * Server handlers are stored directly and are reached as soon as the table is built.
     */
    private class ServerEntry<T : NetworkPacket<T>>(
        val id: ResourceLocation,
        val decoder: (RegistryFriendlyByteBuf) -> T,
        val handler: ServerNetworkPacketHandler<T>,
    )

    /**
     * Every entry becomes a playToClient payload; list order only sets registration order.
     */
    private val clientbound: List<ClientEntry<*>> = listOf(
        ClientEntry(RideSettingsSyncPacket.ID, RideSettingsSyncPacket::decode) { RideSettingsSyncHandler },
        ClientEntry(ClientboundUpdateOrientationPacket.ID, ClientboundUpdateOrientationPacket::decode) { ClientboundUpdateOrientationHandler },
        ClientEntry(ClientboundUpdateRidingStatePacket.ID, ClientboundUpdateRidingStatePacket::decode) { ClientboundUpdateRidingStateHandler },
        ClientEntry(ClientboundUpdateDriverInputPacket.ID, ClientboundUpdateDriverInputPacket::decode) { ClientboundUpdateDriverInputHandler },
        ClientEntry(RidePropertiesSyncPacket.ID, RidePropertiesSyncPacket::decode) { RidePropertiesSyncPacket.Handler },
        ClientEntry(RideEntitySyncPacket.ID, RideEntitySyncPacket::decode) { RideEntitySyncPacket.Handler },
        ClientEntry(RidePoseSyncPacket.ID, RidePoseSyncPacket::decode) { RidePoseSyncPacket.Handler },
    )

    /**
     * Every entry becomes a playToServer payload, decoded with its decoder and passed to its
     * handler.
     */
    private val serverbound: List<ServerEntry<*>> = listOf(
        ServerEntry(ServerboundUpdateOrientationPacket.ID, ServerboundUpdateOrientationPacket::decode, ServerboundUpdateOrientationHandler),
        ServerEntry(ServerboundUpdateRidingStatePacket.ID, ServerboundUpdateRidingStatePacket::decode, ServerboundUpdateRidingStateHandler),
        ServerEntry(DismountPokemonPacket.ID, DismountPokemonPacket::decode, DismountPokemonPacketHandler),
        ServerEntry(ServerboundUpdateDriverInputPacket.ID, ServerboundUpdateDriverInputPacket::decode, DriverInputPacketHandler),
        ServerEntry(ServerboundUpdateRiderRotationPacket.ID, ServerboundUpdateRiderRotationPacket::decode, ServerboundUpdateRiderRotationHandler),
        ServerEntry(DamageOnCollisionPacket.ID, DamageOnCollisionPacket::decode, DamageOnCollisionPacketHandler),
    )

    /**
     * Encoding casts the packet to Encodable, so every registered packet type must implement it or
     * sending throws; decoding defers to the entry's decoder.
     */
    private fun <T : NetworkPacket<T>> codec(
        decoder: (RegistryFriendlyByteBuf) -> T,
    ): StreamCodec<RegistryFriendlyByteBuf, T> = StreamCodec.of(
        { buffer: RegistryFriendlyByteBuf, packet: T -> (packet as Encodable).encode(buffer) },
        { buffer: RegistryFriendlyByteBuf -> decoder(buffer) },
    )

    @JvmStatic
    fun register(event: RegisterPayloadHandlersEvent) {
        // optional() lets a connection go ahead when the peer lacks these payloads, which is why
        // canReceive and serverCanReceive are checked before every send.
        val registrar = event.registrar(VERSION).optional()
        for (entry in clientbound) registerClient(registrar, entry)
        for (entry in serverbound) registerServer(registrar, entry)
    }

    private fun <T : NetworkPacket<T>> registerClient(
        registrar: PayloadRegistrar,
        entry: ClientEntry<T>,
    ) {
        // The callback calls entry.handler() for every packet, resolving the handler each time;
        // the payload context is ignored on this side.
        registrar.playToClient(
            CustomPacketPayload.Type(entry.id),
            codec(entry.decoder),
        ) { packet: T, _: IPayloadContext ->
            entry.handler().handle(packet, Minecraft.getInstance())
        }
    }

    private fun <T : NetworkPacket<T>> registerServer(
        registrar: PayloadRegistrar,
        entry: ServerEntry<T>,
    ) {
        registrar.playToServer(
            CustomPacketPayload.Type(entry.id),
            codec(entry.decoder),
        ) { packet: T, context: IPayloadContext ->
            val player = context.player() as? ServerPlayer ?: return@playToServer
            entry.handler.handle(packet, player.server, player)
        }
    }

    /**
     * Only the ClientboundUpdateRidingStatePacket channel is probed, and it stands for the whole
     * set registered with it; a missing connection gives false.
     */
    @JvmStatic
    fun canReceive(player: ServerPlayer): Boolean =
        player.connection?.hasChannel(ClientboundUpdateRidingStatePacket.ID) ?: false

    /**
     * The client-side counterpart probes the ServerboundUpdateRidingStatePacket channel, and gives
     * false when the client has no connection, such as outside a world.
     */
    @JvmStatic
    fun serverCanReceive(): Boolean =
        Minecraft.getInstance().connection?.hasChannel(ServerboundUpdateRidingStatePacket.ID) ?: false

    fun sendPacketToPlayer(player: ServerPlayer, packet: NetworkPacket<*>) {
        if (canReceive(player)) {
            // The packet must also be a CustomPacketPayload, or this cast throws.
            PacketDistributor.sendToPlayer(player, packet as CustomPacketPayload)
        }
    }

    /**
     * Each player is checked on its own, so players without the channel are skipped while the rest
     * still receive the packet.
     */
    fun sendPacketToPlayers(players: Iterable<ServerPlayer>, packet: NetworkPacket<*>) {
        for (player in players) {
            sendPacketToPlayer(player, packet)
        }
    }

    /**
     * Returns null when there is no server or no player list, and Unit otherwise, so a caller can
     * tell whether a broadcast was tried; each player is still filtered by canReceive.
     */
    fun sendToAllPlayers(packet: NetworkPacket<*>): Unit? {
        val server = server() ?: return null
        return (server.playerList ?: return null).players?.let { players ->
            for (player in players) {
                sendPacketToPlayer(player, packet)
            }
        }
    }

    /**
     * Does nothing when the server lacks the channel or the client is not connected.
     */
    fun sendToServer(packet: NetworkPacket<*>) {
        if (serverCanReceive()) {
            PacketDistributor.sendToServer(packet as CustomPacketPayload)
        }
    }

    /**
     * Declared inside the object, this extension can only be called where CobblemonNetwork is in
     * scope as a receiver.
     */
    fun ServerPlayer.sendPacket(packet: NetworkPacket<*>) = sendPacketToPlayer(this, packet)
}
