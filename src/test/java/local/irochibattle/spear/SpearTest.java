/*
 * Spears from the host's commands: the combat tab of the creative inventory lists the 7 spears after the netherite
 * sword, and a charged use (`charge`, Kinetic) stabs the duel rival in reach with the spear's damage type; the stab's
 * hit event reaches Dev's client (SpearHitEventMixin); a raised spear's arm pose moves the arm of Dev's model
 * (SpearClient.poseArm).
 */
package local.irochibattle.spear;

import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Main;
import host.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SpearTest {
    private static final Host HOST = Main.start();

    @AfterEach
    void tidy() {
        // The spear leaves Dev's main hand (his selected slot on both sides), so later tests find it empty.
        HOST.server.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        HOST.hold("none");
    }

    @Test
    void theCombatTabListsTheSpearsAndAChargeStabs() {
        HOST.creative("minecraft:combat");
        String frame = HOST.frame();
        int at = frame.indexOf("\"1 minecraft:netherite_sword\"");
        for (String tier : new String[] {"wooden", "stone", "copper", "iron", "golden", "diamond", "netherite"}) {
            int next = frame.indexOf("\"1 irochibattle:" + tier + "_spear\"");
            assertTrue(next > at, tier);
            at = next;
        }
        HOST.key("escape");
        HOST.calls.get("duel").accept("Lancer");
        HOST.calls.get("charge").accept("irochibattle:iron_spear 20 0.25");
        HOST.calls.get("duel").accept("health");
        ServerPlayer lancer = HOST.server.getPlayerList().players.stream().filter(p -> p.getScoreboardName().equals("Lancer")).findFirst().orElseThrow();
        assertTrue(lancer.getHealth() < lancer.getMaxHealth(), Host.LOG.getLast());
        HOST.calls.get("duel").accept("end");
    }

    @Test
    void aStabTellsDevsClientWhichPlaysTheHitSound() {
        HOST.calls.get("raise").accept("irochibattle:iron_spear");
        HOST.calls.get("duel").accept("Lancer");
        int from = Host.LOG.size();
        // Fast enough (7 blocks a second) to knock the rival back: the motion goes out on his connection first.
        HOST.calls.get("charge").accept("irochibattle:iron_spear 20 0.35");
        var log = Host.LOG.subList(from, Host.LOG.size());
        assertTrue(log.contains("[net] S->C entity_event " + HOST.minecraft.player.getId() + " 2"), String.join("\n", log));
        assertTrue(log.contains("[sound] irochibattle:item.spear.hit pitch 1.0 volume 1.0"), "Kinetic.onHitEvent");
        HOST.calls.get("duel").accept("end");
        HOST.calls.get("raise").accept("none");
    }

    @Test
    void aLungeSpearJabPushesDevForward() {
        HOST.calls.get("charge").accept("irochibattle:iron_spear 1 0");
        HOST.calls.get("enchant").accept("irochibattle:lunge 2");
        HOST.calls.get("jab").accept("");
        assertTrue(Host.LOG.getLast().equals("[server] Dev jabbed and moved 0.75 blocks"), Host.LOG.getLast());
    }

    @Test
    void aRaisedSpearTakesTheSpearArmPose() {
        // A spear put in the selected hotbar slot is in the main hand.
        HOST.hold("none");
        HOST.calls.get("give").accept("0 irochibattle:iron_spear");
        assertTrue(HOST.frame().contains("arm pose main_hand ITEM off_hand EMPTY\n"));
        HOST.calls.get("raise").accept("irochibattle:iron_spear");
        // HumanoidModel.setupAnim hands the spear's pose to SpearClient.poseArm: the arm is raised, charging raises it
        // further, and late in the charge it sways; lowered, the spear is held in the item pose.
        assertTrue(HOST.frame().contains("arm pose main_hand IROCHIBATTLE_SPEAR off_hand EMPTY\narms right -44.2/-5.7/0.0 left 0.0/0.0/0.0\n"));
        HOST.tick(5);
        assertTrue(HOST.frame().contains("arms right -77.5/-5.7/0.0 left 0.0/0.0/0.0\n"));
        HOST.tick(170);
        assertTrue(HOST.frame().contains("arms right -51.8/-3.7/-2.0 left 0.0/0.0/0.0\n"));
        HOST.calls.get("raise").accept("none");
        assertTrue(HOST.frame().contains("arm pose main_hand ITEM off_hand EMPTY\narms right -18.0/0.0/0.0 left 0.0/0.0/0.0\n"));
    }

    @Test
    void aChargingSpearIsDrawnMovedAndTurnedInTheThirdPerson() {
        HOST.key("294");
        HOST.calls.get("raise").accept("irochibattle:iron_spear");
        HOST.tick(5);
        String frame = HOST.frame();
        assertTrue(frame.contains("THIRD_PERSON_RIGHT_HAND hand item.irochibattle.iron_spear, at -0.08,-1.67,4.06 turned 47.2\n"), frame);
        HOST.calls.get("raise").accept("none");
        assertTrue(HOST.frame().contains("THIRD_PERSON_RIGHT_HAND hand item.irochibattle.iron_spear, at 0.00,-1.62,4.00 turned 0.0\n"));
        HOST.key("294");
        HOST.key("294");
        HOST.tick(1);
    }
}
