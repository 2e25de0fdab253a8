/*
 * Routes riding behaviour for Pixelmon entities through static hooks, each of which first checks
 * for a riding controller and otherwise returns a neutral value (false, null, the passed-in
 * default or NOT_HANDLED). Movement hooks ask the active ride behaviour, via ifRidingAvailable and
 * ifRidingAvailableSupply, for velocity, inertia, speed, gravity, pose and rotation, falling back
 * to fixed defaults when no behaviour is available. Passenger hooks run in pairs around adding and
 * removing riders. The add pair loads stamina into rideData and then copies it into the ride state
 * for the first rider; the remove pair saves it back and resets state when the last rider leaves.
 */
package local.irochibattle.cobble.ride

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity
import local.irochibattle.cobble.CobbleRideConfig
import local.irochibattle.cobble.CobblemonNetwork
import local.irochibattle.cobble.OrientationControllable
import local.irochibattle.cobble.api.riding.events.SelectDriverEvent
import local.irochibattle.cobble.client.MountedCameraTypeHandler
import local.irochibattle.cobble.entity.PoseType
import local.irochibattle.cobble.entity.pokemon.delegate
import local.irochibattle.cobble.entity.pokemon.ifRidingAvailable
import local.irochibattle.cobble.entity.pokemon.ifRidingAvailableSupply
import local.irochibattle.cobble.entity.pokemon.jumpInputStrength
import local.irochibattle.cobble.entity.pokemon.occupiedSeats
import local.irochibattle.cobble.entity.pokemon.ridingAnimationData
import local.irochibattle.cobble.entity.pokemon.ridingController
import local.irochibattle.cobble.entity.pokemon.rideData
import local.irochibattle.cobble.entity.pokemon.rideSoundManager
import local.irochibattle.cobble.entity.pokemon.seats
import local.irochibattle.cobble.mixin.EntityInvoker
import local.irochibattle.cobble.net.messages.server.behaviour.DamageOnCollisionPacket
import local.irochibattle.cobble.util.math.geometry.toRadians
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.tags.EntityTypeTags
import net.minecraft.util.Mth
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.HumanoidArm
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.MoverType
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.vehicle.DismountHelper
import net.minecraft.world.phys.Vec3
import net.neoforged.neoforge.common.CommonHooks
import org.joml.Vector3f
import kotlin.math.PI

object RideHooks {
    @JvmField
    val NOT_HANDLED = Any()

    /**
     * Fall distance subtracted before fall damage is computed, so falls of this height or less
     * deal no damage.
     */
    private const val COBBLEMON_SAFE_FALL_DISTANCE = 5f

    @JvmStatic fun handled(entity: PixelmonEntity) = entity.ridingController != null
    /**
     * Unlike handled, this also requires the entity's form to be registered as rideable, and it
     * reads the controller through rideData.
     */
    @JvmStatic fun rideable(entity: PixelmonEntity) = RideRegistry.rideable(entity.form) && entity.rideData.ridingController != null

    @JvmStatic
    fun postTick(entity: PixelmonEntity) {
        // update runs first, so the controller check below sees this tick's data.
        val data = entity.rideData
        data.update()

        // With no controller, only any leftover client-side ride sound is stopped; nothing else is
        // ticked.
        if (data.ridingController == null) {
            if (data.hasSoundManager && entity.level().isClientSide) {
                entity.rideSoundManager.stop()
            }
            return
        }

        if (entity.passengers.isNotEmpty() && entity.level().isClientSide) {
            entity.rideSoundManager.tick()
            entity.ridingAnimationData.update()
        } else if (entity.passengers.isEmpty() && entity.level().isClientSide && data.hasSoundManager) {
            entity.rideSoundManager.stop()
        }

        entity.ridingController?.tick()
        if (entity.level().isClientSide) {
            entity.delegate.tick(entity)
        }

        // Snapshot of the ride state taken after this tick's controller update and stored for the
        // next tick; copy keeps later changes to the live state out of it.
        data.previousRidingState = entity.ridingController?.context?.state?.copy()
    }

    @JvmStatic
    fun travel(entity: PixelmonEntity, movementInput: Vec3): Boolean {
        if (!handled(entity)) return false

        val riders = entity.passengers.filterIsInstance<LivingEntity>()
        if (riders.isEmpty() || entity.controllingPassenger == null) return false

        // The behaviour's velocity is in the mount's local frame, and Vec3.ZERO is used when no
        // behaviour is available.
        val inp = ifRidingAvailableSupply(entity, Vec3.ZERO) { behaviour, settings, state ->
            behaviour.velocity(settings, state, entity, (entity.controllingPassenger as Player), entity.deltaMovement)
        }
        val f = Mth.sin(toRadians(entity.yRot))
        val g = Mth.cos(toRadians(entity.yRot))
        // Rotates the local input by the mount's yaw. At yRot 0 (f=0, g=1) v equals inp; at yRot
        // 90 (f=1, g=0) v becomes (-inp.z, inp.y, inp.x).
        val v = Vec3(inp.x * g - inp.z * f, inp.y, inp.z * g + inp.x * f)
        val diff = v.subtract(entity.deltaMovement)
        val inertia = ifRidingAvailableSupply(entity, 0.5) { behaviour, settings, state ->
            behaviour.inertia(settings, state, entity)
        }
        // Moves current velocity toward the target by the inertia fraction. With deltaMovement.x
        // 0, target x 1 and the default 0.5, x becomes 0.5 this tick.
        entity.deltaMovement = entity.deltaMovement.add(diff.scale(inertia))

        // Kept so the movement lost to collision can be measured after move() clips deltaMovement.
        val triedMovement = entity.deltaMovement
        entity.move(MoverType.SELF, entity.deltaMovement)
        entity.calculateEntityAnimation(false)

        // Only the side that controls the entity checks collision damage, and it reports the hit
        // to the server by packet.
        if (entity.horizontalCollision && entity.isControlledByLocalInstance) {
            ifRidingAvailable(entity) { behaviour, settings, state ->
                val delta = triedMovement.subtract(entity.deltaMovement)
                if (behaviour.damageOnCollision(settings, state, entity, delta)) {
                    DamageOnCollisionPacket(delta).sendToServer()
                    entity.passengers.forEach { it.deltaMovement = entity.deltaMovement }
                    // Zeroes the stored horizontal ride velocity and keeps its vertical part, so
                    // the mount does not keep pushing into the obstacle.
                    state.rideVelocity.set(state.rideVelocity.get().multiply(0.0, 1.0, 0.0))
                }
            }
        }

        return true
    }

    @JvmStatic
    fun flyingModel(entity: Any): Boolean? {
        val pokemon = entity as? PixelmonEntity ?: return null
        // Reports a flying model only while a controlling passenger rides a handled entity; every
        // other case, including non-Pixelmon entities, yields null.
        if (pokemon.passengers.isNotEmpty() && handled(pokemon) && pokemon.hasControllingPassenger()) {
            return PoseType.FLYING_POSES.contains(pokemon.rideData.poseType)
        }
        return null
    }

    @JvmStatic
    fun preMove(entity: PixelmonEntity) {
        if (!handled(entity)) return
        val isRiding = entity.controllingPassenger != null || entity.passengers.filterIsInstance<LivingEntity>().isNotEmpty()
        if (!isRiding) return

        // While the mount is not descending fast (y above -0.5), accumulated fall distance is
        // capped at 1. For example, y -0.3 with fallDistance 4 drops it to 1.
        if (entity.deltaMovement.y > -0.5 && entity.fallDistance > 1f) {
            entity.fallDistance = 1f
        }
    }

    @JvmStatic
    fun tickRidden(entity: PixelmonEntity, driver: Player, movementInput: Vec3): Boolean {
        if (!handled(entity)) return false
        ifRidingAvailable(entity) { behaviour, settings, state ->
            behaviour.tick(settings, state, entity, driver, movementInput)

            // -1 marks infinite stamina (set in preAddPassenger from config), so stamina is
            // refilled to full every ridden tick.
            if (entity.rideData.rideStamina == -1f) {
                state.stamina.set(1f, true)
            }
            // Pose is chosen only on the server; the client gets it through rideData.
            if (!entity.level().isClientSide) {
                val pose = behaviour.pose(settings, state, entity)
                if (pose != entity.rideData.poseType) {
                    entity.rideData.poseType = pose
                }
            }

            // The previous yaw is recorded before the new rotation is applied, so old and new yaw
            // differ across this tick.
            entity.yRotO = entity.yRot
            if (entity is OrientationControllable && !entity.orientationController.isActive) {
                val rotation = behaviour.rotation(settings, state, entity, driver)
                // Kotlin % keeps the sign, so 370 becomes 10 and -370 becomes -10.
                entity.yRot = rotation.y % 360f
                entity.xRot = 0f
            }

            entity.yHeadRot = entity.yRot
            entity.yBodyRot = entity.yRot

            if (behaviour.isActive(settings, state, entity) && behaviour.canJump(settings, state, entity, driver)) {
                if (entity.jumpInputStrength > 0) {
                    // Converts yaw to radians and mirrors it about PI so the jump force vector,
                    // built in local space, turns to match the mount's facing.
                    val f = PI.toFloat() - (entity.yRot * PI.toFloat() / 180F)
                    val velocity = behaviour.jumpForce(settings, state, entity, driver, entity.jumpInputStrength).yRot(f)
                    entity.addDeltaMovement(velocity)
                    entity.hasImpulse = true
                    entity.setJumping(false)
                }
                // Input strength is cleared whenever a jump was possible, even with zero strength,
                // so a stored press is spent once.
                entity.jumpInputStrength = 0
            }
        }
        return true
    }

    @JvmStatic
    fun riddenInput(entity: PixelmonEntity, controller: Player, movementInput: Vec3): Vec3? {
        if (!handled(entity)) return null
        return ifRidingAvailableSupply(entity, Vec3.ZERO) { behaviour, settings, state ->
            behaviour.velocity(settings, state, entity, controller, movementInput)
        }
    }

    @JvmStatic
    fun riddenSpeed(entity: PixelmonEntity, controller: Player): Float? {
        if (!handled(entity)) return null
        // 0.05f is the speed used when no ride behaviour is available.
        return ifRidingAvailableSupply(entity, 0.05f) { behaviour, settings, state ->
            behaviour.speed(settings, state, entity, controller)
        }
    }

    @JvmStatic
    fun maxUpStep(entity: PixelmonEntity): Float? {
        if (!handled(entity)) return null
        return ifRidingAvailableSupply<Float?>(entity, null) { behaviour, settings, state ->
            behaviour.maxUpStep(settings, state, entity)
        }
    }

    @JvmStatic
    fun onPlayerJump(entity: PixelmonEntity, strength: Int): Boolean {
        if (!handled(entity)) return false
        // Negative jump strengths are clamped to 0 so tickRidden never triggers a jump from them.
        entity.jumpInputStrength = if (strength < 0) 0 else strength
        return true
    }

    @JvmStatic
    fun canJump(entity: PixelmonEntity): Boolean? = if (handled(entity)) true else null

    @JvmStatic
    fun handleStartJump(entity: PixelmonEntity): Boolean {
        if (!handled(entity)) return false
        entity.setJumping(true)
        return true
    }

    @JvmStatic
    fun handleStopJump(entity: PixelmonEntity): Boolean {
        if (!handled(entity)) return false
        entity.setJumping(false)
        return true
    }

    @JvmStatic
    fun isAffectedByFluids(entity: PixelmonEntity): Boolean? {
        if (!handled(entity)) return null
        // A mount is affected by fluids only while it has no controlling passenger.
        return !entity.hasControllingPassenger()
    }

    @JvmStatic
    fun onGroundOverride(entity: PixelmonEntity): Boolean? {
        if (entity.passengers.isEmpty() || !handled(entity)) return null
        // Overrides on-ground to false only when the behaviour asks to turn it off; a false or
        // missing answer gives null.
        return if (ifRidingAvailableSupply<Boolean?>(entity, null) { behaviour, settings, state ->
                behaviour.turnOffOnGround(settings, state, entity)
            } == true) false else null
    }

    @JvmStatic
    fun dismountsUnderwater(entity: PixelmonEntity): Boolean? = if (handled(entity)) false else null

    @JvmStatic
    fun canStandOnFluid(entity: PixelmonEntity): Boolean? {
        if (!handled(entity)) return null
        val isRiding = entity.passengers.filterIsInstance<LivingEntity>().isNotEmpty() && entity.controllingPassenger != null
        return if (isRiding) false else null
    }

    @JvmStatic
    fun gravity(entity: PixelmonEntity, regularGravity: Double): Double {
        if (entity.passengers.isEmpty() || !handled(entity)) return regularGravity
        // Gravity is changed only while there are passengers; otherwise the regular value passes
        // through.
        return ifRidingAvailableSupply(entity, regularGravity) { behaviour, settings, state ->
            behaviour.gravity(settings, state, entity, regularGravity)
        }
    }

    @JvmStatic
    fun controllingPassenger(entity: PixelmonEntity): Any? {
        if (!handled(entity)) return NOT_HANDLED
        val riders = entity.passengers.filterIsInstance<LivingEntity>()
        if (riders.isEmpty()) {
            // With no living riders the ride state is reset here, so a driverless mount starts
            // fresh on the next mount.
            entity.ridingController?.context?.state?.reset()
            return null
        }
        val event = SelectDriverEvent(riders.toSet())
        // The owner, if riding, is suggested as driver with priority 0; the event result makes the
        // final choice.
        riders.find { it.uuid == entity.ownerUUID }?.let { event.suggest(it, 0) }
        return event.result()
    }

    @JvmStatic fun canAddPassenger(entity: PixelmonEntity, passenger: Entity): Boolean? =
        if (entity.rideData.ridingController != null && RideRegistry.rideable(entity.form)) {
            // A new passenger fits only while passengers are fewer than seats; with zero seats
            // none can be added.
            entity.passengers.size < entity.seats.size
        } else null

    @JvmStatic fun couldAcceptPassenger(entity: PixelmonEntity): Boolean? =
        if (entity.rideData.ridingController != null && RideRegistry.rideable(entity.form)) {
            entity.seats.isNotEmpty()
        } else null

    @JvmStatic
    fun preAddPassenger(entity: PixelmonEntity, passenger: Entity) {
        val data = entity.rideData
        data.update()

        if (data.ridingController == null) return

        if (passenger is ServerPlayer) {
            // Stamina is loaded only for the first server-side player. A value of -1 stands for
            // infinite stamina and is later read by tickRidden, and broadcast sends it to that
            // player.
            if (entity.passengers.isEmpty()) {
                data.rideStamina = if (CobbleRideConfig.infiniteRideStamina) -1f else RideStamina.load(entity)
                data.rideBoosts = RideStamina.loadBoosts(entity)
                RideStamina.broadcast(entity, passenger)
            }
        } else if (entity.level().isClientSide) {
            MountedCameraTypeHandler.handleMount(passenger, entity)
        }

        val seats = entity.occupiedSeats
        // Puts the passenger in the first empty seat slot. If every slot is taken, occupiedSeats
        // is left unchanged.
        seats.indexOfFirst { it == null }.takeIf { it != -1 }?.let { seats[it] = passenger }
    }

    @JvmStatic
    fun postAddPassenger(entity: PixelmonEntity, passenger: Entity) {
        if (entity.rideData.ridingController == null) return
        // Runs after the passenger is added, so size 1 means the first rider. Their stamina,
        // loaded in preAddPassenger, is copied into the ride state.
        if (entity.passengers.size == 1) {
            ifRidingAvailable(entity) { _, _, state ->
                state.stamina.set(entity.rideData.rideStamina)
            }
        }
    }

    @JvmStatic
    fun preRemovePassenger(entity: PixelmonEntity, passenger: Entity) {
        if (entity.rideData.ridingController == null) return

        val seats = entity.occupiedSeats
        // Frees the passenger's seat slot if they held one; a passenger with no slot leaves the
        // list unchanged.
        seats.indexOf(passenger).takeIf { it != -1 }?.let { seats[it] = null }

        if (entity.level().isClientSide) {
            MountedCameraTypeHandler.handleDismount(passenger, entity)
        }
    }

    @JvmStatic
    fun postRemovePassenger(entity: PixelmonEntity, passenger: Entity) {
        if (entity.rideData.ridingController == null) return

        // Cleanup runs only when the last passenger has left.
        if (entity.passengers.isEmpty()) {
            entity.rideData.ridingController?.let { ride ->
                ride.context?.state?.let { state ->
                    if (!entity.level().isClientSide) {
                        // Stamina is saved on the server before reset(), which would otherwise
                        // discard it.
                        RideStamina.save(entity, state.stamina.get())
                    }
                }
                ride.context?.state?.reset()
            }
            entity.ridingAnimationData.clear()
            if (entity is OrientationControllable) {
                entity.orientationController.reset()
            }
        }
    }

    @JvmStatic
    fun positionRider(entity: PixelmonEntity, passenger: Entity, positionUpdater: Entity.MoveFunction): Boolean {
        if (!handled(entity)) return false

        if (entity.hasPassenger(passenger)) {
            if (entity.level().isClientSide) {
                entity.delegate.positionRider(passenger, positionUpdater)
            } else {
                serverPositionRider(entity, passenger, positionUpdater)
            }

            if (passenger is LivingEntity) {
                ifRidingAvailable(entity) { behaviour, settings, state ->
                    behaviour.updatePassengerRotation(settings, state, entity, passenger)
                }
            }
        }
        // Returns true for any handled entity, even when the passenger is not on it and nothing
        // was positioned.
        return true
    }

    private fun serverPositionRider(entity: PixelmonEntity, passenger: Entity, positionUpdater: Entity.MoveFunction) {
        // Seat index follows the passenger's order in passengers, not occupiedSeats; an entity not
        // riding is ignored.
        val index = entity.passengers.indexOf(passenger).takeIf { it >= 0 } ?: return
        val seat = RideLocators.seatMatrix(entity, index, 1f).getTranslation(Vector3f())
        positionUpdater.accept(
            passenger,
            entity.x + seat.x,
            entity.y + seat.y - (passenger.bbHeight / 2),
            entity.z + seat.z
        )
    }

    @JvmStatic
    fun shouldRenderAtSqrDistance(entity: PixelmonEntity, distance: Double): Boolean? {
        if (entity.passengers.isEmpty() || !handled(entity)) return null
        // Average bounding-box size times ten, with a NaN size falling back to 1.
        var d = entity.boundingBox.size * 10.0
        if (d.isNaN()) d = 1.0
        val scale = 64.0 * Entity.getViewScale()
        // Compares the squared distance with d times scale squared. For size 2 and view scale 1
        // the limit is 20 × 4096 = 81920, about 286 blocks.
        return distance < d * scale * scale
    }

    @JvmStatic
    fun dismountLocation(entity: PixelmonEntity, passenger: LivingEntity): Vec3? {
        if (!handled(entity)) return null

        // First tries the side of the passenger's main arm (yRot + 90 for right-handed), then the
        // opposite side, and finally falls back to the mount's own position.
        val vec3 = EntityInvoker.`irochibattle$getCollisionHorizontalEscapeVector`(
            entity.bbWidth.toDouble(),
            passenger.bbWidth.toDouble(),
            entity.yRot + (if (passenger.mainArm == HumanoidArm.RIGHT) 90f else -90f)
        )
        getDismountLocationInDirection(entity, vec3, passenger)?.let { return it }

        val vec32 = EntityInvoker.`irochibattle$getCollisionHorizontalEscapeVector`(
            entity.bbWidth.toDouble(),
            passenger.bbWidth.toDouble(),
            entity.yRot + (if (passenger.mainArm == HumanoidArm.LEFT) 90f else -90f)
        )
        return getDismountLocationInDirection(entity, vec32, passenger) ?: entity.position()
    }

    private fun getDismountLocationInDirection(entity: PixelmonEntity, direction: Vec3, passenger: LivingEntity): Vec3? {
        val d = entity.x + direction.x
        val e = entity.boundingBox.minY
        val f = entity.z + direction.z
        val mutableBlockPos = BlockPos.MutableBlockPos()
        // Each dismount pose is tried in order, and each scans upward from the mount's bottom.
        for (pose in passenger.dismountPoses) {
            mutableBlockPos.set(d, e, f)
            // Upper limit of the scan: 0.75 above the top of the mount's bounding box.
            val g = entity.boundingBox.maxY + 0.75
            while (true) {
                val h = entity.level().getBlockFloorHeight(mutableBlockPos)
                // Stops once the floor found would lie above the scan limit.
                if (mutableBlockPos.y.toDouble() + h > g) break
                if (DismountHelper.isBlockFloorValid(h)) {
                    val aABB = passenger.getLocalBoundsForPose(pose)
                    val vec3 = Vec3(d, mutableBlockPos.y.toDouble() + h, f)
                    if (DismountHelper.canDismountTo(entity.level(), passenger, aABB.move(vec3))) {
                        // The pose that fit is applied to the passenger, so it leaves the mount in
                        // a pose matching the space found.
                        passenger.pose = pose
                        return vec3
                    }
                }
                mutableBlockPos.move(Direction.UP)
                if (!((mutableBlockPos.y.toDouble() < g))) {
                    break
                }
            }
        }
        return null
    }

    @JvmStatic
    fun cobblemonCauseFallDamage(entity: PixelmonEntity, fallDistance: Float, damageMultiplier: Float, source: DamageSource): Boolean {
        // A null result from CommonHooks.onLivingFall ends with no damage; otherwise result[0] is
        // the distance and result[1] the multiplier used below.
        val result = CommonHooks.onLivingFall(entity, fallDistance, damageMultiplier) ?: return false
        if (entity.type.`is`(EntityTypeTags.FALL_DAMAGE_IMMUNE)) return false

        // Damage is ceil((distance − 5) × multiplier). Distance 8 at ×1 gives 3 and a small-fall
        // sound, 10.5 gives 6 and a big-fall sound, and 5 or less gives none.
        val damage = Mth.ceil((result[0] - COBBLEMON_SAFE_FALL_DISTANCE).toDouble() * result[1])
        if (damage <= 0) return false
        entity.playSound(
            if (damage > 4) SoundEvents.GENERIC_BIG_FALL else SoundEvents.GENERIC_SMALL_FALL,
            1f, 1f
        )
        entity.hurt(source, damage.toFloat())
        return true
    }

    @JvmStatic
    fun landingFallDamage(entity: PixelmonEntity, fallDistance: Float, damageMultiplier: Float, source: DamageSource): Boolean? {
        if (!handled(entity)) return null

        val result = CommonHooks.onLivingFall(entity, fallDistance, damageMultiplier) ?: return false
        if (entity.type.`is`(EntityTypeTags.FALL_DAMAGE_IMMUNE)) return false

        // Passengers take fall damage from the full distance before the mount's safe distance is
        // applied, even when the mount itself takes none.
        entity.passengers.forEach {
            it.causeFallDamage(result[0], result[1], source)
        }

        val damage = Mth.ceil((result[0] - COBBLEMON_SAFE_FALL_DISTANCE).toDouble() * result[1])
        if (damage <= 0) return false
        entity.playSound(
            if (damage > 4) SoundEvents.GENERIC_BIG_FALL else SoundEvents.GENERIC_SMALL_FALL,
            1f, 1f
        )
        entity.hurt(source, damage.toFloat())
        return true
    }

    @JvmStatic
    fun tryRideAsPassenger(entity: PixelmonEntity, player: Player): Boolean {
        // Only a server player may join. The player must not be the owner and must not already be
        // riding, and someone must already be on the mount.
        if (player.level().isClientSide || player !is ServerPlayer) return false
        if (!handled(entity) || !RideRegistry.rideable(entity.form)) return false
        if (player.isPassenger || player.uuid == entity.ownerUUID || entity.passengers.isEmpty()) return false
        if (!CobblemonNetwork.canReceive(player)) return false

        val active = ifRidingAvailableSupply(entity, false) { behaviour, settings, state ->
            behaviour.isActive(settings, state, entity)
        }
        // The ride must be active and a seat free, the same seat rule as canAddPassenger.
        if (!active || entity.passengers.size >= entity.seats.size) return false

        // The sneaking flag is cleared before startRiding is called.
        player.isShiftKeyDown = false
        return player.startRiding(entity)
    }
}
