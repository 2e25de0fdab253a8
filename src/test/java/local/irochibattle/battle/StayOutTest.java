/* A Pokémon Dev had out before a battle is called back at its end, and StayOut sends it out again where it stood. */
package local.irochibattle.battle;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import example.Main;
import host.Host;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class StayOutTest {
    private static final Host HOST = Main.start();

    private static void run(String lines) throws Exception {
        HOST.run(new ByteArrayInputStream((lines + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void aPokemonOutBeforeTheBattleComesOutAgain() throws Exception {
        run("battle throw 2 64 -2\ntick 6");
        Pokemon own = PlayerPartyStorage.of(HOST.server.player).party.get(0);
        PixelmonEntity before = own.getEntity();
        run("battle wild pidgeot 10\ntick 2\nbattle end\ntick 2");
        PixelmonEntity again = own.getEntity();
        assertTrue(before.isRemoved() && again != null && again.isNoAi(), "sent out again and held still");
        assertNotSame(before, again);
        assertTrue(again.position().distanceTo(before.position()) < 0.01, "at its spot");
        assertTrue(HOST.minecraft.level.getEntity(again.getId()) != null, "the client sees it");
        // Dev calls it back, so other battles start with nothing out.
        again.retrieve("test");
        HOST.minecraft.level.removeEntity(again.getId(), Entity.RemovalReason.DISCARDED);
    }
}
