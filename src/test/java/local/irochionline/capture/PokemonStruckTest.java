/*
 * A struck wild Pokémon through the example host: the server's damage event reaches the client's
 * LivingEntity.handleDamageEvent, LivingEntityStruckMixin hands it to PokemonTags.struck, and a
 * wild Pokémon Dev or Dev's own Pokémon hit gets the aimed plate without being aimed at. Then who
 * counts as the striker, and what drops the strike.
 */
package local.irochionline.capture;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import example.Main;
import host.Host;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Tests share the example host. Each test records its spawned Pokémon and reads
 * PokemonTags.debug(), which begins with the target id and also holds the shown and struck ids.
 */
class PokemonStruckTest {
    private static final Host HOST = Main.start();
    private final List<Entity> spawned = new ArrayList<>();

    @AfterEach
    void tidy() {
        spawned.forEach(Entity::discard);
        // Ten ticks after the discards let the client process the removals before the next test.
        HOST.tick(10);
    }

    // Dev 뒤쪽: 조준선 밖
    private PixelmonEntity wild(String species) {
        // Each Pokémon is level 7 and stands at the same spot out of Dev's line of sight, so only
        // a strike can make it the target.
        PixelmonEntity entity = HOST.wild(species, 7, 0.5, 64, -6.5);
        spawned.add(entity);
        return entity;
    }

    @Test
    void aWildPokemonDevStrikesGetsTheAimedPlate() {
        PixelmonEntity rattata = wild("Rattata");
        HOST.tick(1);
        // Before any strike there is no target, because nothing is aimed at.
        assertTrue(PokemonTags.debug().startsWith("target=-1 "), PokemonTags.debug());
        // The hurt event carries Dev's own entity id as the attacker.
        HOST.hurt(rattata.getId(), HOST.minecraft.player.getId());
        HOST.tick(1);
        // After Dev's strike the Rattata is at once the target, the shown plate and the struck
        // Pokémon.
        assertTrue(PokemonTags.debug().startsWith("target=" + rattata.getId() + " shown=" + rattata.getId() + " struck=" + rattata.getId()),
                PokemonTags.debug());
    }

    @Test
    void onlyDevOrDevsOwnPokemonStrike() {
        PixelmonEntity target = wild("Zubat"), other = wild("Pidgey"), mine = wild("Pichu");
        // One strike comes from a wild Pidgey and one from no attacker (-1); neither may be
        // recorded as struck.
        HOST.hurt(target.getId(), other.getId());
        HOST.hurt(target.getId(), -1);
        HOST.tick(1);
        assertTrue(PokemonTags.debug().contains("struck=-1"), "a wild attacker or none: " + PokemonTags.debug());
        // Once Pichu belongs to Dev, its strike counts as Dev's own.
        mine.setOwnerUUID(HOST.minecraft.player.getUUID());
        HOST.hurt(target.getId(), mine.getId());
        HOST.tick(1);
        assertTrue(PokemonTags.debug().startsWith("target=" + target.getId()), PokemonTags.debug());
    }

    @Test
    void anOwnedOrGoneOrServerSidePokemonGetsNoPlate() {
        PixelmonEntity owned = wild("Eevee");
        // Owned by a random player, so the Pokémon is not wild even though Dev strikes it.
        owned.setOwnerUUID(UUID.randomUUID());
        HOST.hurt(owned.getId(), HOST.minecraft.player.getId());
        HOST.tick(1);
        // The strike is recorded, but the target stays at -1 because the Pokémon has an owner.
        assertTrue(PokemonTags.debug().startsWith("target=-1 ") && PokemonTags.debug().contains(" struck=" + owned.getId() + " "),
                "struck, but not wild: " + PokemonTags.debug());
        // Once the Pokémon is discarded, the struck entry no longer points at it.
        owned.discard();
        HOST.tick(1);
        assertTrue(PokemonTags.debug().contains("struck=-1"), "a gone Pokémon is dropped: " + PokemonTags.debug());
        // An entity built on the server level and hurt there directly must not reach the client's
        // struck state.
        PixelmonEntity server = new PixelmonEntity(HOST.server.level, owned.getPokemon());
        server.handleDamageEvent(new DamageSource(HOST.minecraft.player));
        assertTrue(PokemonTags.debug().contains("struck=-1"), "the server's own hurt is not the client's: " + PokemonTags.debug());
    }
}
