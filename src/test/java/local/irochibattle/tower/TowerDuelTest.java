/*
 * A duel in the tower from the host's commands: `duel Rival` brings a second player beside Dev and pairs them
 * (Duel.pair), so Tower.fights sees Dev in a fight and the two may hurt each other (the hit's knockback reaching Dev's
 * client); after `duel end` they may not.
 * The tower's balance and the 체력 stat raise Dev's max health, and the balance Dev's absorption.
 */
package local.irochibattle.tower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Main;
import host.Host;

import org.junit.jupiter.api.Test;

class TowerDuelTest {
    private static final Host HOST = Main.start();

    @Test
    void pairedPlayersHurtEachOtherInTheTower() {
        // Dev comes in unhurt, whatever the field fights before left him.
        HOST.server.player.setHealth(HOST.server.player.getMaxHealth());
        HOST.travel("pixelmon_server:tower_3");
        HOST.calls.get("duel").accept("Rival");
        assertTrue(Host.LOG.getLast().equals("[server] duel Dev and Rival: Dev fights true, may harm true"), Host.LOG.getLast());
        HOST.tick(20);
        float before = HOST.server.player.getHealth();
        HOST.calls.get("duel").accept("hit");
        assertTrue(HOST.server.player.getHealth() < before, Host.LOG.getLast());
        // The hurt is marked, so its knockback reaches Dev's client: his player moves away from the rival.
        HOST.tick(1);
        assertTrue(HOST.minecraft.player.getZ() < 0.5, "z " + HOST.minecraft.player.getZ());
        HOST.calls.get("duel").accept("end");
        // Past half of the hit's hurt cooldown, so only the duel's end keeps a new hit off.
        HOST.tick(10);
        HOST.calls.get("duel").accept("hit");
        assertTrue(Host.LOG.getLast().equals("[server] Rival hits Dev: no harm"), Host.LOG.getLast());
    }

    @Test
    void inTheOverworldEachHitKnocksAStillDevBackAlikeAndReachesHisClient() {
        if (HOST.server.level.dimension() != net.minecraft.world.level.Level.OVERWORLD) HOST.travel("minecraft:overworld");
        HOST.calls.get("duel").accept("Rival");
        HOST.tick(20);
        int from = Host.LOG.size();
        double z = HOST.minecraft.player.getZ();
        HOST.calls.get("duel").accept("hit");
        // His tracker sent the rival to Dev's client, so the hurt there names him.
        int rival = HOST.server.getPlayerList().players.getLast().getId();
        assertTrue(Host.LOG.contains("[net] S->C damage_event " + HOST.minecraft.player.getId() + " by " + rival), Host.LOG.subList(from, Host.LOG.size()).toString());
        // A second hit, no harder, in the same tick finds Dev in his hurt cooldown: it does nothing.
        HOST.calls.get("duel").accept("hit");
        assertEquals("[server] Rival hits Dev: no harm", Host.LOG.getLast());
        // Dev stands in the overworld's level from his join, so its chunk map sends the knockback to his client.
        HOST.tick(1);
        assertTrue(HOST.minecraft.player.getZ() < z, "z " + HOST.minecraft.player.getZ());
        // His server copy's movement step slows the motion away, so a second hit takes him from rest again.
        HOST.tick(20);
        HOST.calls.get("duel").accept("hit");
        var hits = Host.LOG.subList(from, Host.LOG.size()).stream().filter(line -> line.contains(", knocked back ")).map(line -> line.replaceAll(".*knocked", "knocked")).toList();
        assertEquals(2, hits.size(), hits.toString());
        assertEquals(hits.get(0), hits.get(1));
        HOST.calls.get("duel").accept("end");
        HOST.tick(20);
    }

    @Test
    void theBalanceAndTheHealthStatRaiseDevsMaxHealth() {
        HOST.calls.get("tower").accept("equip wooper");
        HOST.travel("pixelmon_server:tower_2");
        HOST.tick(20);
        // Balance.fit: the base 20 five times over (the tower's balance); the wooper essence adds 5 to 체력.
        assertEquals(105f, HOST.server.player.getMaxHealth(), 1e-3f);
        HOST.calls.get("tower").accept("equip");
        HOST.travel("minecraft:overworld");
    }

    @Test
    void absorptionInTheTowerIsRaisedByTheBalance() {
        HOST.travel("pixelmon_server:tower_3");
        HOST.tick(20);
        HOST.chat("/effect give Dev minecraft:absorption 30 0");
        // AbsorptionMixin: four points five times over (the tower's balance).
        assertEquals("[server] Applied effect absorption to Dev: absorption 20.0", Host.LOG.getLast());
        HOST.server.player.removeEffect(net.minecraft.world.effect.MobEffects.ABSORPTION);
        HOST.server.player.absorptionAmount = 0;
        HOST.travel("minecraft:overworld");
    }
    @Test
    void inTheTowerAStabUsesStaminaNotFoodAndFoodFeedsByAppetite() {
        HOST.calls.get("tower").accept("equip swinub");
        HOST.calls.get("tower").accept("mob nacli 10 5");
        HOST.calls.get("food").accept("10");
        HOST.calls.get("charge").accept("irochibattle:iron_spear 20 0.25");
        HOST.calls.get("eat").accept("5 6");
        // Outside, the stab's 0.1 exhaustion goes to his food, and the food (5 and 6) is eaten as it is.
        assertTrue(Host.LOG.getLast().matches("\\[server] Dev food 15 .* exhaustion 0.100"), Host.LOG.getLast());
        HOST.travel("pixelmon_server:tower_3");
        HOST.tick(20);
        HOST.calls.get("duel").accept("Lancer");
        HOST.calls.get("tower").accept("stamina wait");
        long before = Long.parseLong(Host.LOG.getLast().substring(28));
        HOST.calls.get("charge").accept("irochibattle:iron_spear 20 0.25");
        HOST.calls.get("tower").accept("stamina wait");
        // A second's hunger (0.05) and the stab (0.1) come off his stamina: 3 × 2250 ms more to wait.
        assertEquals(before + 6750, Long.parseLong(Host.LOG.getLast().substring(28)), 2);
        HOST.calls.get("food").accept("10");
        HOST.calls.get("eat").accept("5 6");
        // Inside, his exhaustion stays, and swinub's 식욕 11 makes the food 1.22 times as much: 6 (and 7.3 saturation).
        assertTrue(Host.LOG.getLast().matches("\\[server] Dev food 16 .* exhaustion 0.100"), Host.LOG.getLast());
        HOST.calls.get("duel").accept("end");
        HOST.calls.get("tower").accept("equip");
        HOST.travel("minecraft:overworld");
    }
}
