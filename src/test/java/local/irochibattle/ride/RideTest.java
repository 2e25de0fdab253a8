/* Riding through the host: ride data reload and sync, mounting by a right click, flying on driver input, turning, dismounting, packets and poses. */
package local.irochibattle.ride;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import example.Main;
import example.RideServer;
import host.Host;
import local.irochibattle.cobble.ride.RideHooks;
import local.irochibattle.cobble.ride.RideRegistry;

import org.junit.jupiter.api.Test;

class RideTest {
    private static final Host HOST = Main.start();

    private static void run(String lines) throws Exception {
        HOST.run(new ByteArrayInputStream((lines + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void devMountsHisPidgeotByARightClick() throws Exception {
        PixelmonEntity mount = RideServer.out(HOST, "pidgeot", 0.5, 64, 3.5);
        run("tick\ninteract " + mount.getId() + "\ntick 2");
        System.out.println("DEBUG vehicle " + HOST.server.player.getVehicle() + " client " + HOST.minecraft.player.getVehicle());
        run("key w down\nkey space down\ntick 10");
        System.out.println("DEBUG pos " + mount.position() + " delta " + mount.getDeltaMovement() + " onGround " + mount.onGround() + " grav " + mount.getDefaultGravity());
        run("key space up\nkey w up\ntick\nride turn 90\ntick");
        System.out.println("DEBUG yaw " + mount.getYRot() + " " + ((local.irochibattle.cobble.OrientationControllable) mount).getOrientationController().getActive());
        run("key left_shift down\ntick 3\nkey left_shift up\ntick 40\nkey left_shift down\ntick 3\nkey left_shift up\ntick");
        System.out.println("DEBUG pos " + mount.position() + " rider " + HOST.server.player.position() + " vehicle " + HOST.server.player.getVehicle());
        Host.LOG.stream().filter(l -> l.contains("ride/") || l.contains("passengers") || l.contains("teleport") || l.contains("failed")).forEach(l -> System.out.println("DEBUG " + l));
    }
}
