/*
 * The appearance jobs through the example host: the server's appearance payload for Dev and for
 * another player puts the head cosmetic on the drawn player and a walking pet beside each; the
 * armour visibility payload hides the chosen pieces of the armour she wears, and her head and back
 * cosmetics her helmet and cape; the name sync payload changes the drawn name tag; a disguise and a pet cast
 * their shadow in Iris's shadow pass, and a disguised Dev's first-person arm is not drawn.
 */
package local.irochionline.appearance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import example.Main;
import host.Host;
import local.irochionline.appearance.client.ArmorVisibility;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AppearanceTest {
    private static final Host HOST = Main.start();
    private static final String DEV = "00000000-0000-0000-0000-00000000d00d";
    private static final String ALICE = "00000000-0000-0000-0000-0000000000a1";
    private static AbstractClientPlayer alice;

    @BeforeAll
    static void aliceIsThere() {
        HOST.listPlayer(UUID.fromString(ALICE), "Alice");
        HOST.calls.get("spawn").accept(ALICE + " 0.5 64 4.5");
        alice = (AbstractClientPlayer) HOST.minecraft.level.getPlayerByUUID(UUID.fromString(ALICE));
    }

    @AfterAll
    static void tidy() {
        for (String player : new String[] {DEV, ALICE}) {
            HOST.send("irochionline:appearance", "utf:" + player + " utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\"");
            HOST.send("irochionline:armor_visibility", "utf:" + player + " bool:true bool:true bool:true bool:true");
            HOST.send("irochionline:name_sync", "utf:" + player + " utf:\"\" utf:\"\"");
        }
        HOST.tick(1);
        HOST.minecraft.level.removeEntity(alice.getId(), Entity.RemovalReason.DISCARDED);
    }

    @Test
    void wearLogsWhatThePlayerNowWears() {
        // The host's registry has no golden boots: Alice's feet stay empty, and the log says so.
        HOST.calls.get("wear").accept("Alice feet minecraft:golden_boots");
        assertEquals("[net] S->C set_equipment " + alice.getId() + " feet minecraft:air", Host.LOG.getLast());
    }

    private static void appearance(String player, String head, String pet) {
        HOST.send("irochionline:appearance", "utf:" + player + " utf:" + head + " utf:\"\" utf:\"\" utf:\"\" utf:" + pet + " utf:\"\" utf:\"\" utf:\"\"");
    }

    @Test
    void headCosmeticIsDrawnAndAPetWalksBesideEachPlayer() {
        appearance(DEV, "party_hat", "Eevee");
        appearance(ALICE, "party_hat", "Eevee");
        HOST.tick(1);
        String frame = HOST.frame();

        // Alice is drawn with the hat's six faces (Dev is the camera, in first person)
        assertTrue(frame.contains("world entity_cutout_no_cull[irochionline:textures/cosmetics/party_hat.png]: 24 vertices"), frame);
        assertTrue(frame.contains("entity RemotePlayer " + alice.getId()), frame);
        List<Entity> pets = new ArrayList<>();
        HOST.minecraft.level.entitiesForRendering().forEach(entity -> {
            if (entity.getClass().getSimpleName().equals("PetEntity")) {
                pets.add(entity);
            }
        });
        assertEquals(2, pets.size(), frame);
        for (Entity pet : pets) {
            assertTrue(frame.contains("entity PetEntity " + pet.getId()), frame);
            double toDev = pet.position().distanceTo(HOST.minecraft.player.position()), toAlice = pet.position().distanceTo(alice.position());
            assertTrue(Math.min(toDev, toAlice) < 2.5, toDev + " / " + toAlice);
        }
    }

    @Test
    void aPetCastsItsShadowWhereTheDispatcherRendersIt() {
        appearance(ALICE, "\"\"", "Eevee");
        try {
            HOST.tick(1);
            String frame = HOST.frame();
            // Companions.renderPet, where the entity render dispatcher hands the pet to its renderer: in the shadow pass an ellipsoid.
            assertTrue(frame.contains("  shadow entity_cutout_no_cull[minecraft:textures/atlas/blocks.png]: 128 vertices"), frame);
        } finally {
            appearance(ALICE, "\"\"", "\"\"");
            HOST.tick(1);
        }
    }

    @Test
    void aDisguiseCastsItsShadowThroughIrisShadowPass() {
        HOST.send("irochionline:appearance", "utf:" + ALICE + " utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"{species:Eevee,level:5}\" utf:\"\" utf:\"\"");
        try {
            HOST.tick(1);
            String frame = HOST.frame();
            // In the shadow pass Alice is the caster, an ellipsoid of 32 quads over a block sprite; in the frame, the Eevee
            assertTrue(frame.contains("  shadow entity_cutout_no_cull[minecraft:textures/atlas/blocks.png]: 128 vertices"), frame);
            assertFalse(frame.contains("world entity_cutout_no_cull[minecraft:textures/atlas/blocks.png]"), frame);
        } finally {
            appearance(ALICE, "\"\"", "\"\"");
            HOST.tick(1);
        }
    }

    @Test
    void aDisguisedDevsFirstPersonArmIsNotDrawn() {
        assertTrue(HOST.frame().contains("MAIN_HAND hand arm right"));
        HOST.send("irochionline:appearance", "utf:" + DEV + " utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"{species:Eevee,level:5}\" utf:\"\" utf:\"\"");
        try {
            HOST.tick(1);
            // Companions.arm cancels NeoForge's RenderArmEvent.
            assertFalse(HOST.frame().contains("MAIN_HAND hand arm"));
        } finally {
            appearance(DEV, "\"\"", "\"\"");
            HOST.tick(1);
        }
    }

    @Test
    void armourVisibilityHidesTheChosenPieces() {
        for (String piece : new String[] {"head minecraft:diamond_helmet", "chest minecraft:iron_chestplate", "cape minecraft:capes/blue"}) {
            HOST.calls.get("wear").accept("Alice " + piece);
        }
        appearance(ALICE, "\"\"", "\"\"");
        HOST.send("irochionline:armor_visibility", "utf:" + ALICE + " bool:true bool:false bool:true bool:false");
        HOST.tick(1);
        assertTrue(ArmorVisibility.visible(alice.getUUID(), EquipmentSlot.HEAD));
        assertFalse(ArmorVisibility.drawn(alice, EquipmentSlot.CHEST));
        assertTrue(ArmorVisibility.drawn(alice, EquipmentSlot.LEGS));
        assertFalse(ArmorVisibility.drawn(alice, EquipmentSlot.FEET));
        assertTrue(ArmorVisibility.drawn(HOST.minecraft.player, EquipmentSlot.CHEST));
        String frame = HOST.frame();
        assertTrue(frame.contains("diamond_layer_1.png]") && !frame.contains("iron_layer_1.png]") && frame.contains("capes/blue]"),
                frame);

        // a head and a back cosmetic hide the helmet and the cape
        HOST.send("irochionline:appearance", "utf:" + ALICE + " utf:party_hat utf:cape utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\" utf:\"\"");
        HOST.tick(1);
        frame = HOST.frame();
        assertFalse(frame.contains("diamond_layer_1.png]") || frame.contains("capes/blue]"), frame);
    }

    @Test
    void nameSyncChangesTheDrawnNameTag() {
        assertTrue(HOST.frame().contains("name tag \"Alice\" over entity " + alice.getId()));
        HOST.send("irochionline:name_sync", "utf:" + ALICE + " utf:앨리스 utf:\"VIP 화가\"");
        HOST.tick(1);
        String frame = HOST.frame();
        assertTrue(frame.contains("name tag \"VIP 화가 앨리스\" over entity " + alice.getId()), frame);
    }
}
