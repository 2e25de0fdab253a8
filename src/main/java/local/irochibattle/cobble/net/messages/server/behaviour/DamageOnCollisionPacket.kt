/*
 * Driver to server: the mount hit something hard, losing this much velocity.
 */
package local.irochibattle.cobble.net.messages.server.behaviour

import local.irochibattle.cobble.api.net.NetworkPacket
import local.irochibattle.cobble.net.messages.readVec
import local.irochibattle.cobble.net.messages.writeVec
import local.irochibattle.cobble.rideNetResource

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.world.phys.Vec3

/**
 * There is no entity id, because the server uses the sender's current vehicle. Only the vector's
 * length counts: a length of 0.5 gives 0.5 × 10 − 3 = 2 damage, and a length of 0.3 or less gives
 * none.
 */
class DamageOnCollisionPacket(val impactVec: Vec3) : NetworkPacket<DamageOnCollisionPacket> {
    override val id = ID

    /**
     * Written as three doubles with no flag or length.
     */
    override fun encode(buffer: RegistryFriendlyByteBuf) = buffer.writeVec(impactVec)

    companion object {
        val ID = rideNetResource("collision_damage")

        fun decode(buffer: RegistryFriendlyByteBuf) = DamageOnCollisionPacket(buffer.readVec())
    }
}
