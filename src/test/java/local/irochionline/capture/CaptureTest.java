/*
 * Capture odds and name tags, through the example host: with a ball in hand, aiming at a wild
 * Pokémon asks the game server (example.CaptureServer) and its answer shows beside the aimed
 * plate; a wild Pokémon in view gets its tag. Then the server's checks (throttle, bad ids, a
 * failing or silent answerer) and the rules of the readout and the tags.
 */
package local.irochionline.capture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import example.Main;
import host.Host;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Tests share the example host started by Main.start(). Each test records the Pokémon it spawns so
 * that tidy can remove them, along with the held ball and any replaced answerer.
 */
class CaptureTest {
    private static final Host HOST = Main.start();
    /**
     * Prefix of the log line written for each capture_odds packet the server sends; replies()
     * counts lines with it.
     */
    private static final String ODDS = "[net] S->C irochionline:capture_odds";
    /**
     * JUnit makes a new instance for each test, so this list holds only the current test's
     * Pokémon.
     */
    private final List<Entity> spawned = new ArrayList<>();

    @AfterEach
    void tidy() {
        spawned.forEach(Entity::discard);
        HOST.hold("none");
        // Puts back the example server's answerer, since theServerAnswersOncePerThrottle replaces
        // it with a throwing one and then with null.
        CaptureAim.answerer = Main.CAPTURE;
        // Ticks and draws a frame so that the removals and the emptied hand reach the client
        // before the next test.
        HOST.tick(3);
        HOST.frame();
    }

    private PixelmonEntity wild(String species, double x, double z) {
        // Every wild Pokémon is level 5 at y 65, which is why the readouts below expect the text
        // "5".
        PixelmonEntity entity = HOST.wild(species, 5, x, 65, z);
        spawned.add(entity);
        return entity;
    }

    private static List<String> texts() throws InterruptedException {
        Thread.sleep(700); // 게이지와 명판이 다 차오를 때까지
        HOST.frame();
        // Keeps only the text draws of the frame just drawn, so the gauge and plate shapes are
        // left out.
        return HOST.graphics.drawn.stream().filter(d -> d.kind().equals("text")).map(d -> d.text()).toList();
    }

    private static long replies(Runnable action) {
        // Records the log size first, so that only lines added while the action runs are counted.
        int from = Host.LOG.size();
        action.run();
        return Host.LOG.subList(from, Host.LOG.size()).stream().filter(line -> line.startsWith(ODDS)).count();
    }

    @Test
    void aimingWithABallShowsTheServersOdds() throws InterruptedException {
        PixelmonEntity pikachu = wild("Pikachu", 0.5, 5.5);
        // Gives the server a ready answer for this Pokémon: a rate of 453 shows as 45 and %, as
        // percent(453) = 45 below.
        Main.CAPTURE.odds.put(pikachu.getId(), new CaptureAim.Odds(pikachu.getId(), CaptureAim.RATE, 453, false, CaptureAim.NOTE_NONE));
        HOST.hold("great_ball");
        HOST.tick(1);
        assertTrue(Host.LOG.contains("[server] Dev aims at entity " + pikachu.getId()));
        List<String> texts = texts();
        // The aimed plate draws the name, the level, the percent and the sign as separate texts.
        assertTrue(texts.containsAll(List.of("Pikachu", "5", "45", "%")), texts.toString());
    }

    @Test
    void aBallGivenIntoAnotherSlotIsAimedWithOnceItsKeySelectsIt() throws InterruptedException {
        PixelmonEntity pikachu = wild("Pikachu", 0.5, 5.5);
        Main.CAPTURE.odds.put(pikachu.getId(), new CaptureAim.Odds(pikachu.getId(), CaptureAim.RATE, 453, false, CaptureAim.NOTE_NONE));
        // Puts the ball into inventory index 3. Key 4 then selects hotbar slot 4, which is index
        // 3, since the keys count from 1 and the index from 0.
        HOST.calls.get("give").accept("3 pixelmon:ultra_ball");
        HOST.key("4");
        HOST.tick(2);
        // Reads the server's selected slot before the slot is emptied and slot 1 is selected again
        // for later tests.
        int selected = HOST.server.player.getInventory().selected;
        HOST.calls.get("give").accept("3 minecraft:air");
        HOST.key("1");
        HOST.tick(2);
        assertEquals(3, selected, "the server hears of the slot the key selected");
        assertTrue(Host.LOG.contains("[server] Dev aims at entity " + pikachu.getId()));
    }

    @Test
    void aHeldBallStaysThroughTheNextMenusSync() {
        HOST.hold("great_ball");
        // Opening and closing a 9x3 chest sends menu syncs, and the held ball must survive them.
        HOST.calls.get("menu").accept("open generic_9x3 3 {\"text\":\"Chest\"}");
        HOST.calls.get("menu").accept("close");
        assertEquals("pixelmon:great_ball", BuiltInRegistries.ITEM.getKey(HOST.minecraft.player.getMainHandItem().getItem()).toString());
    }

    @Test
    void aWildPokemonInViewGetsItsTag() throws InterruptedException {
        // No ball is held and no odds are stored, so only the plain tag with name and level is
        // expected.
        wild("Bulbasaur", 3.5, 5.5);
        HOST.tick(1);
        List<String> texts = texts();
        assertTrue(texts.containsAll(List.of("Bulbasaur", "Lv", "5")), texts.toString());
    }

    @Test
    void blockedOddsShowTheReason() throws InterruptedException {
        PixelmonEntity eevee = wild("Eevee", 0.5, 5.5);
        // Blocked odds with the level note show as two texts, a 'cannot capture' line and a 'level
        // too low' line.
        Main.CAPTURE.odds.put(eevee.getId(), CaptureAim.Odds.blocked(eevee.getId(), CaptureAim.NOTE_LEVEL));
        HOST.hold("poke_ball");
        HOST.tick(1);
        assertTrue(texts().containsAll(List.of("포획 불가", "레벨 부족")));
    }

    @Test
    void theServerAnswersOncePerThrottleAndHidesWhatFails() {
        PixelmonEntity target = wild("Ditto", 9.5, 9.5);
        int id = target.getId();
        // The ticks between the batches keep each one clear of the previous aim's throttle.
        HOST.tick(2);
        assertEquals(1, replies(() -> {
            PacketDistributor.sendToServer(new CaptureAim.Aim(id));
            PacketDistributor.sendToServer(new CaptureAim.Aim(id));
        }), "a second aim in the same tick is dropped");
        HOST.tick(2);
        assertEquals(0, replies(() -> PacketDistributor.sendToServer(new CaptureAim.Aim(-1))), "a negative id gets no reply");
        // Even when the answerer throws, one reply still goes out, sent hidden.
        CaptureAim.answerer = (player, entity) -> {
            throw new IllegalStateException("no such Pokémon");
        };
        assertEquals(1, replies(() -> PacketDistributor.sendToServer(new CaptureAim.Aim(id))), "a failing answer is sent hidden");
        HOST.tick(2);
        // With no answerer at all, the server sends nothing back.
        CaptureAim.answerer = null;
        assertEquals(0, replies(() -> PacketDistributor.sendToServer(new CaptureAim.Aim(id))), "no answerer, no reply");
    }

    @Test
    void percentNeverRoundsToZeroOrToAFullHundred() {
        // The rate is read as parts per thousand, but no nonzero rate shows as 0 and no rate short
        // of full shows as 100. So 1 gives 1 rather than 0, 453 gives 45 and 999 gives 99 rather
        // than 100.
        assertEquals(List.of(0, 1, 45, 99, 100), List.of(CaptureTarget.percent(0), CaptureTarget.percent(1),
                CaptureTarget.percent(453), CaptureTarget.percent(999), CaptureTarget.percent(1000)));
    }

    @Test
    void tagsShowGradesOwnersAndHideNamelessOnes() throws InterruptedException {
        PixelmonEntity graded = wild("Onix", 3.5, 5.5);
        // The grade flag shows on the tag as the text '3등급'.
        graded.getPokemon().getFlags().add("irochi_grade_3");
        PixelmonEntity hidden = wild("Gastly", -2.5, 5.5);
        // Gastly's name tag is disabled, so its name must be absent from the drawn texts.
        hidden.setDisableNametag(true);
        PixelmonEntity owned = wild("Eevee", 3.5, 3.5);
        // Eevee is owned by Dev, and its tag must still show its name.
        owned.setOwnerUUID(HOST.minecraft.player.getUUID());
        HOST.tick(1);
        List<String> texts = texts();
        assertTrue(texts.containsAll(List.of("Onix", "3등급", "Eevee")), texts.toString());
        assertFalse(texts.contains("Gastly"));
    }
}
