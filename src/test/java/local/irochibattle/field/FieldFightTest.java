/*
 * A field boss fight from the host's `field start pidgeot`: the boss stands beside Dev, FieldState reaches FieldView,
 * ticks run the fight, hurt through Field.hurt the boss falls, and the fight ends with its outcome and the banner.
 * With Pixelmon's moves and Dev's partner out: the client knows both and draws the partner's plate, the boss casts and its ground mark is drawn,
 * an Epic Fight strike and an arrow hurt it, and the command wheel's order reaches the fight.
 */
package local.irochibattle.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.Gson;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import example.Main;
import host.Host;
import local.irochibattle.client.FieldView;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class FieldFightTest {
    private static final Host HOST = Main.start();

    @Test
    void theBossStandsAndFallsWithTheOutcomeAndTheBanner() throws Exception {
        HOST.calls.get("field").accept("start pidgeot");
        assertTrue(Host.LOG.contains("[server] field start true"));
        PixelmonEntity boss = (PixelmonEntity) HOST.server.level.getEntities(null, new AABB(-50, 0, -50, 50, 200, 50),
                entity -> Field.boss(entity) && !entity.isRemoved()).get(0);
        assertEquals(boss.getId(), view("boss"));
        HOST.tick(60);
        assertTrue(local.irochibattle.field.Field.active(HOST.server.player) && boss.isAlive());
        assertTrue(local.irochionline.hud.HudNotices.hasBar("pidgeot"), "the boss's bar reaches Dev's client");
        assertTrue(local.irochibattle.field.Field.hurt(boss, HOST.server.level.damageSources().mobAttack(HOST.server.player), 10000f));
        HOST.tick(100);
        assertFalse(local.irochibattle.field.Field.active(HOST.server.player));
        assertFalse(local.irochionline.hud.HudNotices.hasBar("pidgeot"));
        assertTrue(Host.LOG.contains("[net] S->C irochionline:banner (34 bytes)"));
        assertEquals(false, view("on"));
        HOST.calls.get("field").accept("outcome");
        assertTrue(Host.LOG.getLast().startsWith("[server] field outcome [1, "), Host.LOG.getLast());
    }

    @Test
    void theBossAndDevsPartnerStandAndTheClientKnowsBoth() throws Exception {
        PixelmonEntity boss = begin();
        HOST.tick(1);
        assertEquals(boss.getId(), view("boss"));
        assertEquals(partner(), view("partner"));
        end(boss);
    }

    @Test
    void devsPartnerKnowsMovesAndItsPlateDraws() throws Exception {
        PixelmonEntity boss = begin();
        HOST.tick(1);
        assertFalse(PlayerPartyStorage.of(HOST.server.player).get(0).getMoveset().isEmpty(), "a party Pokémon knows moves");
        assertTrue(HOST.frame().contains("\"irochibattle:battle/plate_own\""), "FieldView draws the partner's plate from the client's party");
        end(boss);
    }

    @Test
    void theBossCastsAndItsGroundMarkIsDrawn() throws Exception {
        PixelmonEntity boss = beginMarked();
        int from = Host.LOG.size();
        assertFalse(HOST.frame().contains("mesh "));
        // The partner's own moves may cut a cast short: the frames after the boss's mark are looked at until one draws it.
        boolean drawn = false;
        for (int i = 0; i < 200 && !drawn; i++) {
            HOST.tick(1);
            drawn = sent(from, "[net] S->C irochibattle:field_area (") && HOST.frame().contains("mesh ");
        }
        assertTrue(drawn);
        HOST.tick(40);
        assertTrue(sent(from, "[net] S->C irochibattle:field_move ("));
        end(boss);
    }

    @Test
    void anEpicFightStrikeHurtsTheBoss() throws Exception {
        PixelmonEntity boss = begin();
        int hp = fight().boss.hp();
        int from = Host.LOG.size();
        HOST.calls.get("field").accept("strike " + boss.getId());
        // The packet's size is not looked at: the ids it carries take more bytes once the earlier tests made 128 entities.
        assertTrue(sent(from, "[net] C->S irochibattle:field_strike ("));
        assertTrue(fight().boss.hp() < hp);
        end(boss);
    }

    @Test
    void anArrowHurtsTheBoss() throws Exception {
        PixelmonEntity boss = begin();
        int hp = fight().boss.hp();
        int from = Host.LOG.size();
        // At the boss's head, 1.8 blocks up: the client's copy is as big as the server's body (its scale came with it), so the arrow meets it.
        HOST.calls.get("field").accept("arrow " + boss.getId() + " 1.8");
        // FieldArrowMixin: the client's arrow flies through the boss (its hit test passes it by), so FieldView reports it.
        HOST.tick(1);
        assertTrue(sent(from, "[net] C->S irochibattle:field_shot ("));
        assertTrue(fight().boss.hp() < hp);
        // An arrow at a wild Pokémon behind Dev starts four and a half blocks short of it: its second tick hits it, and no
        // field_shot goes.
        HOST.calls.get("summon").accept(String.format(java.util.Locale.ROOT, "Pikachu %.2f %.2f %.2f",
                HOST.server.player.getX(), HOST.server.player.getY(), HOST.server.player.getZ() - 4));
        String wild = Host.LOG.getLast().replaceAll("\\D+", "");
        from = Host.LOG.size();
        HOST.calls.get("field").accept("arrow " + wild);
        HOST.tick(1);
        assertFalse(sent(from, "[net] S->C damage_event " + wild + " "));
        HOST.tick(1);
        assertTrue(sent(from, "[net] S->C damage_event " + wild + " ") && !sent(from, "[net] C->S irochibattle:field_shot ("));
        HOST.server.level.getEntity(Integer.parseInt(wild)).discard();
        end(boss);
    }

    @Test
    void f3AndBDrawTheBossesModelBoxesForItsHitbox() throws Exception {
        PixelmonEntity boss = begin();
        // F3+B before the model loads: the first frame's boxes are its bounding box, kept for that tick only (ModelBox), so the
        // boss's client ticks bring the model's boxes once it has loaded.
        HOST.run(new java.io.ByteArrayInputStream(("tick\nkey 292 down\nkey b\nkey 292 up\nmodel " + boss.getId()
                + " pixelmon:models/pokemon/pidgeot.smd\nframe\nwait 300\n").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        HOST.frame();
        // HitboxViewMixin: the lines are ModelBox's boxes of the boss's model, not its bounding box.
        List<MultiBufferSource.Vertex> lines = HOST.minecraft.renderBuffers().bufferSource().drawn.get(RenderType.lines());
        double top = lines.stream().mapToDouble(v -> v.y).max().orElseThrow(), bottom = lines.stream().mapToDouble(v -> v.y).min().orElseThrow();
        assertTrue(Math.abs(top - bottom - HOST.minecraft.level.getEntity(boss.getId()).getBoundingBox().getYsize()) > 1e-3, top - bottom + "");
        HOST.key("292", "down");
        HOST.key("b");
        HOST.key("292", "up");
        end(boss);
    }

    @Test
    void thePartnerTakesTheOrderFromTheCommandWheel() throws Exception {
        PixelmonEntity boss = begin();
        // Twice in a row: the wheel's screen lets go of the held key, so the next press opens it again.
        for (int time = 0; time < 2; time++) {
            HOST.key("t", "down");
            HOST.tick(1);
            HOST.scroll(480, 330, 0);
            assertTrue(HOST.frame().contains("공격하지 마"), "wheel " + time);
            HOST.key("t", "up");
            assertTrue(Host.LOG.getLast().equals("[net] C->S irochibattle:field_order (1 bytes)"), Host.LOG.getLast());
        }
        java.lang.reflect.Field order = Fight.class.getDeclaredField("order");
        order.setAccessible(true);
        assertEquals(Field.HOLD, order.get(fight()));
        end(boss);
    }

    @Test
    void thePartnerWalksToItsDistanceAndUsesItsMoveWhileTheBossWalks() throws Exception {
        PixelmonEntity boss = begin();
        PixelmonEntity partner = PlayerPartyStorage.of(HOST.server.player).get(0).getEntity();
        net.minecraft.world.phys.Vec3 partnerAt = partner.position(), bossAt = boss.position();
        int from = Host.LOG.size();
        String hit = "[net] S->C damage_event " + boss.getId() + " by " + partner.getId();
        for (int i = 0; i < 600 && !Host.LOG.subList(from, Host.LOG.size()).contains(hit); i++) {
            tickUnhurt();
        }
        // Earthquake is no contact move: the partner said it and used it from its distance, and the move hurt the boss.
        assertTrue(Host.LOG.subList(from, Host.LOG.size()).contains("[net] S->C irochibattle:field_say (113 bytes)"));
        assertTrue(Host.LOG.subList(from, Host.LOG.size()).contains(hit));
        assertTrue(partner.position().distanceTo(partnerAt) > 0.5 && boss.position().distanceTo(bossAt) > 0.5);
        // The trackers sent the places to the client's copies.
        assertEquals(boss.getX(), HOST.minecraft.level.getEntity(boss.getId()).getX(), 1e-9);
        end(boss);
    }

    @Test
    void theBossesPushMovesDevOnHisClientAndTheServer() throws Exception {
        PixelmonEntity boss = begin();
        FieldRules.Pattern tail = FieldRules.load().patterns.stream().filter(p -> p.push > 0 && p.knockUp > 0).findFirst().orElseThrow();
        net.minecraft.world.phys.Vec3 at = HOST.server.player.position();
        Enemy.shove(HOST.server.player, boss.position(), net.minecraft.world.phys.Vec3.ZERO, tail, 1.0);
        // The hurtMarked motion reaches Dev's client, whose player moves by it and tells the server where it stands.
        double top = 0;
        for (int i = 0; i < 10; i++) {
            HOST.tick(1);
            top = Math.max(top, HOST.minecraft.player.getY());
        }
        assertTrue(top > at.y + 0.2, "Dev rose to " + top);
        assertTrue(Math.abs(HOST.minecraft.player.getZ() - at.z) > 0.5, "pushed away from the boss");
        assertEquals(HOST.minecraft.player.getZ(), HOST.server.player.getZ(), 1e-9);
        HOST.server.player.moveTo(at.x, at.y, at.z);
        HOST.minecraft.player.moveTo(at.x, at.y, at.z);
        end(boss);
    }

    @Test
    void thePartnerStepsOutOfTheBossesMark() throws Exception {
        PixelmonEntity boss = beginMarked();
        PixelmonEntity partner = PlayerPartyStorage.of(HOST.server.player).get(0).getEntity();
        for (int i = 0; i < 200 && fight().boss.casting().now() == null; i++) {
            HOST.tick(1);
        }
        Casting.Cast cast = fight().boss.casting().now();
        // The partner stands in the mark, beside the boss.
        partner.moveTo(boss.getX() + 1.5, boss.getY(), boss.getZ());
        assertTrue(fight().boss.casting().threatens(cast, partner.getBoundingBox()));
        for (int i = 0; i < 20 && fight().boss.casting().now() == cast && fight().boss.casting().threatens(cast, partner.getBoundingBox()); i++) {
            HOST.tick(1);
        }
        assertFalse(fight().boss.casting().threatens(cast, partner.getBoundingBox()), "it stepped out");
        end(boss);
    }

    @Test
    void aPatFromAfarBringsThePartnerToDevThenItAttacksAgain() throws Exception {
        PixelmonEntity boss = begin();
        PixelmonEntity partner = PlayerPartyStorage.of(HOST.server.player).get(0).getEntity();
        for (int i = 0; i < 300 && partner.distanceTo(HOST.server.player) < 4; i++) {
            tickUnhurt();
        }
        fight().order(3);
        java.lang.reflect.Field petting = Fight.class.getDeclaredField("petting");
        petting.setAccessible(true);
        for (int i = 0; i < 300 && (boolean) petting.get(fight()); i++) {
            tickUnhurt();
        }
        assertFalse((boolean) petting.get(fight()));
        assertTrue(partner.distanceTo(HOST.server.player) < 2.5, "it walked up to Dev for the pat");
        int from = Host.LOG.size();
        for (int i = 0; i < 400 && !Host.LOG.subList(from, Host.LOG.size()).contains("[net] S->C irochibattle:field_say (113 bytes)"); i++) {
            tickUnhurt();
        }
        assertTrue(Host.LOG.subList(from, Host.LOG.size()).contains("[net] S->C irochibattle:field_say (113 bytes)"), "back at work");
        end(boss);
    }

    @Test
    void aFieldBodyFarFromPlayersStaysWhereAWildPokemonDespawns() throws Exception {
        PixelmonEntity boss = begin();
        PixelmonEntity wild = new PixelmonEntity(HOST.server.level, com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder.builder().species("pidgeot").build());
        wild.moveTo(150.5, 64, 150.5);
        HOST.server.level.addFreshEntity(wild);
        boss.moveTo(150.5, 64, 152.5);
        HOST.tick(1);
        assertTrue(wild.isRemoved() && !boss.isRemoved());
        end(boss);
    }

    @AfterAll
    static void partnerLeaves() {
        // The test classes after this one find Dev's party empty, not with the partner and the moves it learned here.
        PlayerPartyStorage.of(HOST.server.player).retrieveAll("test");
        PlayerPartyStorage.of(HOST.server.player).party.clear();
        ClientStorageManager.party().party.clear();
    }

    /** Pixelmon's moves of the default rules, Dev's partner sent out, and the fight started: its boss. */
    @Test
    void devsHitReachesTheBossFartherThanAWildPokemon() {
        PixelmonEntity boss = begin();
        double x = boss.getX(), y = boss.getY(), z = boss.getZ();
        // 6.5 blocks from each: beyond a plain box's reach (3 blocks and 1 of leeway), within the boss's widened box.
        HOST.chat("/tp Dev " + x + " " + y + " " + (z - 6.5));
        HOST.calls.get("summon").accept("pidgeot " + x + " " + y + " " + (z - 13));
        int wild = Integer.parseInt(Host.LOG.getLast().replaceAll("\\D+", " ").trim().split(" ")[0]);
        int hp = fight().boss.hp();
        HOST.calls.get("field").accept("hit " + boss.getId());
        assertTrue(Host.LOG.contains("[server] Dev attacks " + boss.getId()) && fight().boss.hp() < hp);
        HOST.calls.get("field").accept("hit " + wild);
        assertTrue(Host.LOG.contains("[server] Dev's attack on " + wild + " is out of reach"));
        HOST.chat("/tp Dev " + x + " " + y + " " + (z - 9.5));
        HOST.calls.get("field").accept("hit " + wild);
        assertTrue(Host.LOG.contains("[server] Dev attacks " + wild));
        HOST.server.level.getEntity(wild).discard();
        HOST.chat("/tp Dev " + x + " " + y + " " + (z - 3));
        end(boss);
    }

    /** A fight under rules with one pattern, a marked Earthquake around the boss, so each cast telegraphs its area. */
    private static PixelmonEntity beginMarked() throws Exception {
        FieldRules rules = FieldRules.load();
        rules.patterns.removeIf(p -> !"Earthquake".equals(p.move) || p.phase != 1);
        Path file = FMLPaths.CONFIGDIR.get().resolve("irochibattle").resolve("field_boss.json");
        Files.writeString(file, new Gson().toJson(rules));
        PixelmonEntity boss = begin();
        Files.delete(file);
        return boss;
    }

    private static PixelmonEntity begin() {
        for (String move : List.of("Dragon_Claw dragon physical 80 contact", "Earthquake ground physical 100")) {
            HOST.calls.get("field").accept("move " + move);
        }
        HOST.calls.get("field").accept("partner");
        // Dev and his partner come in unhurt, whatever the fights before left them: hurt, one boss's hit ends the fight.
        HOST.server.player.setHealth(HOST.server.player.getMaxHealth());
        PlayerPartyStorage.of(HOST.server.player).get(0).setHealth(PlayerPartyStorage.of(HOST.server.player).get(0).getMaxHealth());
        HOST.calls.get("field").accept("start pidgeot");
        return fight().boss.body;
    }

    /** A tick with Dev kept unhurt: by the boss all along, its hits would end the fight (lost) before the partner's turn. */
    private static void tickUnhurt() {
        HOST.tick(1);
        HOST.server.player.setHealth(HOST.server.player.getMaxHealth());
    }

    private static boolean sent(int from, String start) {
        return Host.LOG.subList(from, Host.LOG.size()).stream().anyMatch(line -> line.startsWith(start));
    }

    private static Fight fight() {
        try {
            java.lang.reflect.Field fights = Field.class.getDeclaredField("FIGHTS");
            fights.setAccessible(true);
            return ((java.util.Map<?, Fight>) fights.get(null)).values().iterator().next();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int partner() {
        return PlayerPartyStorage.of(HOST.server.player).get(0).getEntity().getId();
    }

    /** The boss falls (once it shows itself again, if a move hid it) and the fight ends; its outcome is read. */
    private static void end(PixelmonEntity boss) {
        for (int i = 0; i < 200 && !Field.hurt(boss, HOST.server.level.damageSources().mobAttack(HOST.server.player), 1e6f); i++) {
            HOST.tick(1);
        }
        HOST.tick(80);
        Field.outcome(HOST.server.player);
    }

    private static Object view(String name) throws Exception {
        java.lang.reflect.Field field = FieldView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
