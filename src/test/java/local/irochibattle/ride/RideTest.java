/* Riding through the host: ride data reload and sync, mounting by a right click, flying on driver keys, dismounting, a left mount coming to rest, packets, poses, camera, water, the riding jump, a landing's fall damage and stepping up. */
package local.irochibattle.ride;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import example.Main;
import example.RideServer;
import host.Host;
import host.Network;
import io.netty.buffer.Unpooled;
import local.irochibattle.cobble.CobblemonRideSettings;
import local.irochibattle.cobble.OrientationControllable;
import local.irochibattle.cobble.api.orientation.OrientationController;
import local.irochibattle.cobble.api.riding.behaviour.RidingController;
import local.irochibattle.cobble.client.RidePoses;
import local.irochibattle.cobble.duck.PlayerDuck;
import local.irochibattle.cobble.duck.RideHolder;
import local.irochibattle.cobble.duck.RidePassenger;
import local.irochibattle.cobble.net.messages.client.data.RideSettingsSyncPacket;
import local.irochibattle.cobble.net.messages.client.orientation.ClientboundUpdateDriverInputPacket;
import local.irochibattle.cobble.net.messages.client.orientation.ClientboundUpdateOrientationPacket;
import local.irochibattle.cobble.net.messages.client.pokemon.update.ClientboundUpdateRidingStatePacket;
import local.irochibattle.cobble.net.messages.server.behaviour.DamageOnCollisionPacket;
import local.irochibattle.cobble.net.messages.server.orientation.ServerboundUpdateOrientationPacket;
import local.irochibattle.cobble.net.messages.server.pokemon.update.ServerboundUpdateRidingStatePacket;
import local.irochibattle.cobble.net.messages.server.riding.DismountPokemonPacket;
import local.irochibattle.cobble.net.messages.server.riding.ServerboundUpdateRiderRotationPacket;
import local.irochibattle.cobble.ride.RidePropertiesSyncPacket;
import local.irochibattle.cobble.ride.RideRegistry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix3f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Each test takes its own x for the pidgeot it rides (0.5, 10.5, 20.5 and so on), so mounts left
 * behind by earlier tests stay out of its way.
 */
class RideTest {
    /**
     * One host is shared by every test here. Its log, world, blocks and Dev's riding carry from
     * one test to the next, so tests start by dismounting Dev or by moving to fresh ground.
     */
    private static final Host HOST = Main.start();

    /**
     * Feeds the host a script of commands, one per line, with a newline added after the last one
     * too.
     */
    private static void run(String lines) throws Exception {
        HOST.run(new ByteArrayInputStream((lines + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Host.LOG is static and the shown code never clears it, so a match may come from an earlier
     * test. Tests that need only new lines take a subList from a size they saved first.
     */
    private static boolean logged(String start) {
        return Host.LOG.stream().anyMatch(line -> line.startsWith(start));
    }

    /**
     * Runs the given encoder into an empty unpooled buffer and copies out exactly what it wrote.
     * readableBytes is the writer index less the reader index, which here is the whole encoding.
     */
    private static byte[] bytes(Consumer<RegistryFriendlyByteBuf> encode) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        encode.accept(buffer);
        byte[] out = new byte[buffer.readableBytes()];
        buffer.readBytes(out);
        return out;
    }

    /**
     * Wraps the array without copying it, so a decoder can read back what bytes() produced.
     */
    private static RegistryFriendlyByteBuf buffer(byte[] bytes) {
        return new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
    }

    /** Dev gets off whatever he rides, then his pidgeot comes out at x and he right-clicks it. */
    private static PixelmonEntity mounted(double x) throws Exception {
        // A previous test may have left Dev on a mount, and interacting while already riding would
        // not seat him on the new one.
        if (HOST.server.player.getVehicle() != null) {
            HOST.server.player.stopRiding();
            // One tick lets the dismount reach the client before the new mount comes out.
            run("tick");
        }
        // Sends the pidgeot out at (x, 64, 3.5), three blocks from Dev's z.
        PixelmonEntity mount = RideServer.out(HOST, "pidgeot", x, 64, 3.5);
        // The first tick lets the client learn of the new entity. The interact is the right click,
        // and the last tick carries the seating back to the client.
        run("tick\ninteract " + mount.getId() + "\ntick");
        return mount;
    }

    /**
     * Runs once after the last test in this class.
     */
    @AfterAll
    static void getOff() throws Exception {
        // The test classes after this one find Dev on foot.
        HOST.server.player.stopRiding();
        // Lets the dismount reach Dev's client as well.
        run("tick");
    }

    @Test
    void inWaterALooseMountFloatsARiderStaysOnAndTheRidingJumpReachesTheRide() throws Exception {
        // Fills a column of four water blocks at (80, 64..67, 3); the pidgeot at 80.5 and 3.5 sits
        // at the centre of that column.
        run("block 80 64 3 water\nblock 80 65 3 water\nblock 80 66 3 water\nblock 80 67 3 water");
        PixelmonEntity loose = RideServer.out(HOST, "pidgeot", 80.5, 64, 3.5);
        double y = loose.getY();
        // The loose mount has no rider, so only its own tick can raise its y within these three
        // ticks.
        run("tick 3");
        assertTrue(loose.getY() > y, "Pixelmon's tick floats it");
        // Takes the floating pidgeot away so the ridden one is alone in the column.
        loose.discard();
        PixelmonEntity mount = mounted(80.5);
        run("tick 5");
        // PixelmonEntityRideMixin: the ride keeps Dev on though his eyes are under water (dismountsUnderwater).
        assertTrue(HOST.server.player.isUnderWater() && HOST.server.player.getVehicle() == mount);
        // Space is held for three ticks and then let go. The riding jump is reported when the key
        // goes up.
        run("key space down\ntick 3\nkey space up\ntick");
        // reduce keeps the last RIDING_JUMP line in the shared log, so a jump logged by an earlier
        // test can't satisfy this.
        assertEquals("[server] Dev START_RIDING_JUMP 30", Host.LOG.stream().filter(line -> line.contains("RIDING_JUMP")).reduce((a, b) -> b).orElseThrow());
        // PixelmonEntityRideMixin hands the jump to RideHooks, which keeps it for the ride's next step.
        assertEquals(30, ((RideHolder) mount).irochibattle$rideData().getJumpInputStrength());
        // Puts the column back to air for the tests after this one.
        run("block 80 64 3 air\nblock 80 65 3 air\nblock 80 66 3 air\nblock 80 67 3 air");
    }

    @Test
    void aLandingHurtsPastTheRidesSafeFallAndADrivenMountStepsUpABlock() throws Exception {
        // Dev stands within the sound's 16 blocks.
        HOST.server.player.stopRiding();
        // The pidgeot lands at (90.5, 64, 3.5), three blocks from Dev. Falling from y 74, it is
        // about 10.4 blocks away, so he is in range of the sound throughout.
        HOST.chat("/tp Dev 90.5 64 0.5");
        // Sent out at y 74, it falls ten blocks to the ground at 64.
        PixelmonEntity loose = RideServer.out(HOST, "pidgeot", 90.5, 74, 3.5);
        float health = loose.getHealth();
        run("tick 20");
        // Entity.move's fall check lands it: RideHooks.landingFallDamage takes 10 blocks less its 5 safe ones (the plain rule would take 7).
        assertEquals(health - 5, loose.getHealth());
        assertTrue(logged("[sound] minecraft:entity.generic.big_fall pitch 1.0 volume 1.0"));
        loose.discard();
        // A single block lies ahead of the mount in +z, at z 6, on its way forward.
        run("block 90 64 6 grass_block");
        PixelmonEntity mount = mounted(90.5);
        // Twelve ticks of W drive the mount south, toward the block.
        run("key w down\ntick 12");
        // Steered by Dev it steps a whole block, and travelRidden on his client gave it the ride's speed.
        assertEquals(65, mount.getY(), 1e-9, "on the block at z " + mount.getZ());
        // The client's copy is checked because travelRidden moves the mount on the client of the
        // player who steers it.
        PixelmonEntity copy = (PixelmonEntity) copy(mount);
        var state = ((RideHolder) copy).irochibattle$rideData().getRidingController().getContext().getState();
        // The copy's speed must equal the length of its ride velocity vector.
        assertEquals(state.getRideVelocity().get().length(), copy.getSpeed(), 1e-6);
        run("key w up\ntick\nblock 90 64 6 air");
    }

    /**
     * Looks up the entity by the same id in the client level. It returns null if the client has
     * not received it yet.
     */
    private static Entity copy(Entity mount) {
        return HOST.minecraft.level.getEntity(mount.getId());
    }

    @Test
    void theReloadedRideDataReachesTheClientUnchanged() throws Exception {
        // The join sends both sync packets. The log lines are checked before the round trip is
        // tested by hand.
        run("join");
        assertTrue(logged("[net] S->C irochibattle:ride/properties_sync") && logged("[net] S->C irochibattle:ride/settings_sync"));
        assertTrue(RideRegistry.INSTANCE.all().containsKey("pidgeot"));
        RidePropertiesSyncPacket properties = new RidePropertiesSyncPacket(RideRegistry.INSTANCE.all());
        byte[] sent = bytes(properties::encode);
        // Decodes from a fresh wrap of the sent bytes, so nothing is shared with the sent packet's
        // object.
        RidePropertiesSyncPacket received = RidePropertiesSyncPacket.Companion.decode(buffer(sent));
        assertEquals("seat_1", received.getProperties().get("pidgeot").getSeats().get(0).getLocator());
        // Compares only the first behaviour of each map's values, taken in each map's own
        // iteration order.
        var sentBird = RideRegistry.INSTANCE.all().get("pidgeot").getBehaviours().values().iterator().next();
        var receivedBird = received.getProperties().get("pidgeot").getBehaviours().values().iterator().next();
        assertEquals(sentBird.getKey(), receivedBird.getKey());
        assertEquals(sentBird.getStats(), receivedBird.getStats());
        // Only the lengths are compared for the properties, while the settings below are compared
        // byte for byte.
        assertEquals(sent.length, bytes(received::encode).length, "the decoded properties encode to as many bytes");
        byte[] settings = bytes(new RideSettingsSyncPacket(CobblemonRideSettings.INSTANCE.getBird())::encode);
        assertArrayEquals(settings, bytes(RideSettingsSyncPacket.Companion.decode(buffer(settings))::encode));
    }

    @Test
    void devMountsHisPidgeotByARightClick() throws Exception {
        // This is the first mount at x 0.5.
        PixelmonEntity mount = mounted(0.5);
        // The interact must have succeeded on the server, not merely been sent.
        assertTrue(logged("[server] Dev used entity " + mount.getId() + ": SUCCESS"));
        assertSame(mount, HOST.server.player.getVehicle());
        // The client's vehicle is its own copy of the mount, found by id, and not the server
        // entity.
        assertSame(copy(mount), HOST.minecraft.player.getVehicle(), "the client seats Dev on its copy");
        assertSame(HOST.server.player, mount.getControllingPassenger());
        run("tick");
        // After one more tick, Dev's client position is within a block of the copy.
        assertTrue(HOST.minecraft.player.position().distanceTo(copy(mount).position()) < 1, "the client's Dev sits on the copy");
    }

    @Test
    void driverKeysFlyItAndTheOrientationTurnsAndResets() throws Exception {
        PixelmonEntity mount = mounted(10.5);
        double x = mount.getX();
        double z = mount.getZ();
        // Saves the log size so the packet check below sees only lines written from here on.
        int logged = Host.LOG.size();
        run("key w down\nkey space down\nkey a down\ntick 10");
        // ClientRide took Dev's movement input (left, up, forward) as his driver input and sent it, x to the right.
        Vector3f input = ((PlayerDuck) HOST.server.player).getDriverInput();
        // A gives x -1 because x counts to the right; space gives y 1 and W gives z 1.
        assertTrue(input.x == -1 && input.y == 1 && input.z == 1, "on the server: " + input);
        // Dev's client moves the mount he steers and sends its live ride state to the server.
        assertTrue(Host.LOG.subList(logged, Host.LOG.size()).stream().anyMatch(line -> line.startsWith("[net] C->S irochibattle:ride/riding_state_update")));
        // Facing south, A steers it to Dev's left, east, as it walks him on foot.
        assertTrue(mount.getY() > 65 && mount.getZ() > z + 1 && mount.getX() > x + 1, "up, forward and left: " + mount.position());
        assertEquals(0.0, mount.getDefaultGravity(), "the bird has no gravity");
        var state = ((RideHolder) mount).irochibattle$rideData().getRidingController().getContext().getState();
        // Stamina stays at exactly 1 because Ctrl was never pressed.
        assertEquals(1f, state.getStamina().get(), "not sprinting: stamina stays full");
        run("key a up\nkey space up\nkey w up\ntick");
        // A rotation of -90 degrees about Y should read back as a yaw of 90. The call passes false
        // here and true below, matching serverbound and clientbound packets in every call shown.
        Network.send(new ServerboundUpdateOrientationPacket(mount.getId(), new Matrix3f().rotationY((float) Math.toRadians(-90))), false);
        OrientationController orientation = ((OrientationControllable) mount).getOrientationController();
        assertTrue(orientation.getActive() && Math.abs(orientation.getYaw() - 90) < 1, "turned: " + orientation.getYaw());
        // Sixty ticks pass before the shift because shift only gets Dev off once the mount is on
        // the ground, as the air-and-ground test shows.
        run("tick 60\nkey left_shift down\ntick 2\nkey left_shift up\ntick");
        assertNull(HOST.server.player.getVehicle());
        // Dismounting clears the orientation to null, not just deactivating it.
        assertTrue(!orientation.getActive() && orientation.getOrientation() == null, "reset on dismount");
    }

    @Test
    void aMountLeftMovingOnTheGroundComesToRest() throws Exception {
        PixelmonEntity mount = mounted(30.5);
        // It climbs for 5 ticks, then has 80 ticks to settle. W then drives it for 5 ticks and Dev
        // gets off while it still moves. W is released with the shift, so the mount keeps only the
        // motion it already had.
        run("key space down\ntick 5\nkey space up\ntick 80\nkey w down\ntick 5\nkey left_shift down\ntick\nkey left_shift up\nkey w up\ntick 5");
        assertNull(HOST.server.player.getVehicle());
        // Its z is taken after five loose ticks, and it may move at most 0.05 over the next 20.
        double z = mount.getZ();
        run("tick 20");
        assertEquals(z, mount.getZ(), 0.05, "the ground's friction stops it");
    }

    @Test
    void devsEffectsTickOnceAStepWhileHeRides() throws Exception {
        mounted(100.5);
        // Two seconds of effect is 40 ticks at 20 ticks a second, so after 30 it must still be
        // there.
        run("chat /effect give Dev minecraft:poison 2\ntick 30");
        assertTrue(HOST.server.player.hasEffect(net.minecraft.world.effect.MobEffects.POISON), "poison for 2 s lasts 40 ticks on a mount too");
        run("tick 10");
        // Ten ticks later, 40 in all, it is gone; ticking twice a step would have ended it by tick
        // 20.
        assertNull(HOST.server.player.getEffect(net.minecraft.world.effect.MobEffects.POISON));
    }

    @Test
    void anIdleMountOnTheGroundSendsNoRidingState() throws Exception {
        // Called directly to get Dev off any mount without spawning a new one.
        getOff();
        // It starts half a block up, at 64.5, so the ten ticks before the interact let it land.
        PixelmonEntity mount = RideServer.out(HOST, "pidgeot", 110.5, 64.5, 3.5);
        // It lands before Dev gets on, and he drives it a little; at rest there, its ride velocity eases to zero and stays
        // zero, the same vector to RidingState.set each tick, and the ground holds it as its last motion down dies away.
        run("tick 10\ninteract " + mount.getId() + "\nkey w down\ntick 5\nkey w up\ntick 200");
        int from = Host.LOG.size();
        run("tick 20");
        // On failure, the lines from the window are printed so any stray packet shows.
        assertTrue(Host.LOG.subList(from, Host.LOG.size()).stream().noneMatch(line -> line.contains("riding_state_update")), String.join("\n", Host.LOG.subList(from, Host.LOG.size())));
    }

    @Test
    void shiftInTheAirStaysAndOnTheGroundDismountsBesideIt() throws Exception {
        PixelmonEntity mount = mounted(20.5);
        // Five ticks of climbing leave it in the air when shift is pressed.
        run("key space down\ntick 5\nkey space up\nkey left_shift down\ntick 2\nkey left_shift up\ntick");
        assertSame(mount, HOST.server.player.getVehicle(), "no dismount in the air");
        // Sixty ticks bring it down before the second shift.
        run("tick 60\nkey left_shift down\ntick 2\nkey left_shift up\ntick");
        assertTrue(mount.onGround());
        Vec3 at = HOST.server.player.position();
        double side = Math.hypot(at.x - mount.getX(), at.z - mount.getZ());
        // Side by side, the bounding boxes just touch, so the centres lie half of each width
        // apart. With Dev's 0.6, a mount 1.4 wide gives 1.0, measured flat in x and z only.
        assertEquals((mount.getBbWidth() + HOST.server.player.getBbWidth()) / 2, side, 0.01, "got off beside it at " + at);
        assertNull(HOST.minecraft.player.getVehicle());
        // The client's position must match the server's exactly, within 1e-9.
        assertEquals(0, at.distanceTo(HOST.minecraft.player.position()), 1e-9, "the client puts Dev there too");
    }

    @Test
    void eachRidingPacketReachesItsHandler() throws Exception {
        PixelmonEntity mount = mounted(30.5);
        Entity copy = copy(mount);
        var serverState = ((RideHolder) mount).irochibattle$rideData().getRidingController().getContext().getState();
        var clientState = ((RideHolder) copy).irochibattle$rideData().getRidingController().getContext().getState();
        // Stamina is set to 0.25 for the snapshot and put back to 1, so a reading of 0.25 later
        // can only come from the packet.
        serverState.getStamina().set(0.25f, true);
        byte[] state = RidingController.Companion.bytes(serverState);
        serverState.getStamina().set(1f, true);
        Network.send(new ServerboundUpdateRidingStatePacket(mount.getId(), state), false);
        assertEquals(0.25f, serverState.getStamina().get());
        Network.send(new ClientboundUpdateDriverInputPacket(HOST.minecraft.player.getId(), new Vector3f(0, 0, 1)), true);
        assertEquals(new Vector3f(0, 0, 1), ((PlayerDuck) HOST.minecraft.player).getDriverInput());
        // The second argument, 20, is the one that must come back as the rider's y rotation.
        Network.send(new ServerboundUpdateRiderRotationPacket(10, 20, Vec3.ZERO), false);
        assertEquals(20f, ((RidePassenger) HOST.server.player).cobblemon$getRideYRot());
        // Only the log line is checked for this packet; no damage is asserted.
        Network.send(new DamageOnCollisionPacket(new Vec3(0, 0, 2)), false);
        assertTrue(logged("[net] C->S irochibattle:ride/collision_damage"));
        Network.send(new DismountPokemonPacket(), false);
        // The dismount packet takes a tick to apply and then to reach the client.
        run("tick");
        assertTrue(logged("[net] C->S irochibattle:ride/dismount"));
        assertNull(HOST.server.player.getVehicle());
        assertNull(HOST.minecraft.player.getVehicle());
        assertTrue(logged("[net] S->C irochibattle:ride/pose_sync") && logged("[net] S->C irochibattle:ride/entity_sync"));
        // The state and orientation the server relays are for a mount the client does not steer itself.
        Network.send(new ClientboundUpdateRidingStatePacket(mount.getId(), state), true);
        assertEquals(0.25f, clientState.getStamina().get());
        Network.send(new ClientboundUpdateOrientationPacket(mount.getId(), new Matrix3f()), true);
        // Any matrix, even the identity, is enough to make the copy's controller active.
        assertTrue(((OrientationControllable) copy).getOrientationController().getActive());
    }

    @Test
    void theClientPicksItsPoseFromTheMolangConditions() throws Exception {
        PixelmonEntity mount = mounted(40.5);
        PixelmonEntity copy = (PixelmonEntity) copy(mount);
        // Fifteen ticks of climbing put the copy in the air for the fly pose.
        run("key space down\ntick 15");
        assertEquals("fly", RidePoses.animationName(copy));
        assertTrue(RidePoses.describe(copy).startsWith("fly"), RidePoses.describe(copy));
        // Releasing space and waiting 150 ticks lets it come back down to idle.
        run("key space up\ntick 150");
        assertEquals("idle", RidePoses.animationName(copy));
    }

    @Test
    void theCameraRollsWithTheRideAsDevTurns() throws Exception {
        PixelmonEntity mount = mounted(50.5);
        // Five ticks of climbing lift it before Dev turns his look to a yaw of 30.
        run("key space down\ntick 5\nride look 30\ntick");
        assertEquals(30f, HOST.server.player.getYRot(), "his client's movement tells the server where he looks");
        String frame = HOST.frame();
        assertTrue(frame.contains("yaw 30.0 pitch 0.0") && frame.contains("roll -30.0"), frame);
        // (?s) lets .* cross newlines. The model's pitch may be any negative decimal, while yaw
        // and roll are exact.
        assertTrue(frame.matches("(?s).*model of " + mount.getId() + " turned yaw -180\\.0 pitch -[\\d.]+ roll 30\\.0\n.*"), frame);
        // Turning back is a turn too: the ride rolls the other way for that tick, then flies level.
        run("ride look 0\ntick");
        // On the tick Dev turns back, the roll of 30 shows with a shift of zero.
        assertTrue(HOST.frame().contains("shift 0.000 roll 30.0"), "turning back");
        run("tick");
        frame = HOST.frame();
        // One tick after that, no roll of 30 is left anywhere in the frame.
        assertTrue(frame.contains("roll 0.0") && !frame.contains("roll 30.0"), "heading with the ride: level again");
        run("key space up");
    }

    @Test
    void sprintingWidensTheViewAndSpendsStamina() throws Exception {
        PixelmonEntity mount = mounted(70.5);
        // The mount climbs first, then sprints with W and Ctrl held for three ticks.
        run("key space down\ntick 5\nkey space up\nkey w down\nkey left_control down\ntick 3");
        // 70 × 1.2 = 84.
        assertTrue(HOST.frame().contains("fov 84.0"), "the ride's 1.2 of 70");
        var state = ((RideHolder) mount).irochibattle$rideData().getRidingController().getContext().getState();
        assertTrue(state.getStamina().get() < 1f, "sprinting spends stamina");
        assertTrue(HOST.server.player.isSprinting(), "the client told the server");
        // The sprint lasts while W is held; the client's mount steps before its rider reads his keys: it sees the let-go W a tick later.
        run("key left_control up\ntick 2");
        assertTrue(HOST.frame().contains("fov 84.0"));
        run("key w up\ntick 2");
        // Two ticks after W goes up, both the wide view and the server's sprint flag are gone.
        assertTrue(HOST.frame().contains("fov 70.0") && !HOST.server.player.isSprinting());
    }

    @Test
    void anotherPlayerTakesTheFreeSeat() throws Exception {
        PixelmonEntity mount = mounted(60.5);
        // The guest joins directly onto Dev's mount, in its free seat.
        run("ride guest Alex " + mount.getId() + "\ntick");
        Entity alex = RideServer.guest(HOST, "Alex");
        // Paired with Alex as he joined: ServerEntityRideMixin sent him the ride's pose and stamina.
        int joined = Host.LOG.indexOf("[server] Alex joined: entity " + alex.getId());
        // The pose and entity syncs must be the two lines right before the join, in this order.
        assertEquals(java.util.List.of("[net] S->Alex irochibattle:ride/pose_sync", "[net] S->Alex irochibattle:ride/entity_sync"), java.util.List.copyOf(Host.LOG.subList(joined - 2, joined)));
        // The passenger list gives Dev first and Alex second, so Dev stays in the driver's seat.
        assertTrue(logged("[net] S->C set_passengers " + mount.getId() + " [" + HOST.minecraft.player.getId() + ", " + alex.getId() + "]"));
        assertSame(HOST.server.player, mount.getControllingPassenger(), "Dev still drives");
        assertSame(copy(mount), copy(alex).getVehicle(), "Dev's client sees Alex on the copy");
        // Alex is taken off so the @AfterAll dismount of Dev leaves the mount empty.
        alex.stopRiding();
    }
}
