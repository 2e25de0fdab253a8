/*
 * The Pokémon card tooltip through the example host: a container screen draws the hovered
 * stack's tooltip, NeoForge's RenderTooltipEvent.Pre goes first, and PokemonCardTooltip draws
 * the card instead of the vanilla tooltip for a stack carrying a Pokémon. Then the rules the card
 * rests on: what falls back to the vanilla tooltip, the type backdrop, IV colours, placement.
 */
package local.irochionline.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.List;

import com.pixelmonmod.pixelmon.api.pokemon.type.Type;

import example.Main;
import host.Host;
import net.minecraft.client.gui.GuiGraphics.Drawn;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each test hovers one stack at a chosen cursor x, with y always 60, renders a frame and inspects
 * the host's drawn entries. VANILLA is the colour whose presence the tests take as proof that the
 * vanilla tooltip was drawn, and whose absence as proof that the card replaced it.
 */
class PokemonCardTooltipTest {
    private static final Host HOST = Main.start();
    private static final int VANILLA = 0xF0100010;

    @BeforeAll
    static void types() {
        // 서버가 동기화한 타입 레지스트리
        for (String type : List.of("electric", "normal")) {
            // Both types are registered with the same grey colour. Type.FIRE.registryKey() only
            // supplies the key of the type registry, so electric and normal become entries the
            // card can look up by name.
            HOST.minecraft.level.registryAccess().register(ResourceKey.create(Type.FIRE.registryKey(),
                    ResourceLocation.fromNamespaceAndPath("pixelmon", type)), new Type(type, Color.GRAY));
        }
    }

    /**
     * Clearing the screen after each test keeps one test's hovered stack from reaching the next.
     */
    @AfterEach
    void tidy() {
        HOST.minecraft.setScreen(null);
    }

    private static ItemStack pokemon(String... pairs) {
        return Host.stack("item.pixelmon.pixelmon_sprite", pairs);
    }

    /**
     * Returns the host graphics' drawn list straight after the frame, so a caller reads the
     * entries of this one hover.
     */
    private static List<Drawn> hover(ItemStack stack, double x) {
        HOST.hover(stack, x, 60);
        HOST.frame();
        return HOST.graphics.drawn;
    }

    /**
     * Keeps only entries of kind "text", mapped to their strings in drawing order.
     */
    private static List<String> texts(List<Drawn> drawn) {
        return drawn.stream().filter(d -> d.kind().equals("text")).map(Drawn::text).toList();
    }

    /** The colour of the left top panel's type backdrop (drawn one unit inside the panel). */
    private static int backdrop(List<Drawn> drawn) {
        // The panel is found by its exact fill colour. The backdrop is then the first shape whose
        // corner sits one unit right of and below the panel's, and masking with 0xFFFFFF drops
        // alpha so only RGB is compared.
        Drawn panel = drawn.stream().filter(d -> d.kind().equals("shape") && d.color() == 0x0EEDE2CD).findFirst().orElseThrow();
        return drawn.stream().filter(d -> d.kind().equals("shape") && d.x() == panel.x() + 1 && d.y() == panel.y() + 1)
                .findFirst().orElseThrow().color() & 0xFFFFFF;
    }

    @Test
    void aStackCarryingAPokemonShowsItsCard() {
        // Six IVs and six EVs are given. The assertions check the first and last values (31, 20,
        // 252, 6) together with the stat labels, the ability key and the gender text.
        List<Drawn> drawn = hover(pokemon("species:Pikachu", "level:25", "types:electric", "ivs:31,20,5,0,0,0", "evs:252,0,0,0,0,6",
                "ability:Static", "gender:female"), 100);
        List<String> texts = texts(drawn);
        assertTrue(texts.containsAll(List.of("pixelmon.pikachu", "Lv.25", "개체값", "노력치", "HP", "스피드", "31", "20", "252", "6",
                "ability.Static", "암컷")), texts.toString());
        assertFalse(drawn.stream().anyMatch(d -> d.color() == VANILLA), "the card replaces the vanilla tooltip");
        // The caught ball is drawn as an item entry with count 1, although no ball pair is given.
        assertTrue(drawn.stream().anyMatch(d -> d.kind().equals("item") && d.text().equals("1 pixelmon:poke_ball")), "the ball it was caught in");
        // A second Pikachu with no types gives the untinted backdrop to compare against.
        assertTrue(backdrop(drawn) != backdrop(hover(pokemon("species:Pikachu"), 100)), "an electric type tints the backdrop");
    }

    @Test
    void aPlainStackShowsTheVanillaTooltip() {
        List<Drawn> drawn = hover(new ItemStack(new Item("item.minecraft.stick"), 1), 100);
        assertTrue(drawn.stream().anyMatch(d -> d.color() == VANILLA));
        assertTrue(texts(drawn).contains("item.minecraft.stick") && !texts(drawn).contains("개체값"), texts(drawn).toString());
    }

    @Test
    void aPokemonOfNoSpeciesFallsBackToTheVanillaTooltip() {
        // A Pokémon stack that has a level but no species must not draw the card.
        List<Drawn> drawn = hover(pokemon("level:5"), 100);
        assertTrue(drawn.stream().anyMatch(d -> d.color() == VANILLA) && !texts(drawn).contains("개체값"), texts(drawn).toString());
    }

    @Test
    void neutralAndUnknownTypesKeepThePlainBackdrop() {
        // Eevee with no types sets the baseline. Normal is registered but neutral, cosmic is not
        // registered at all, and both must match the baseline.
        int plain = backdrop(hover(pokemon("species:Eevee"), 100));
        assertEquals(plain, backdrop(hover(pokemon("species:Eevee", "types:normal"), 100)));
        assertEquals(plain, backdrop(hover(pokemon("species:Eevee", "types:cosmic"), 100)));
    }

    @Test
    void ivsAboveAndAtTheCapAreColouredAndTheShinyNameIsGold() {
        // Only three IVs are given: 31 is at the cap, 32 is above it and 30 is below, and each
        // gets its own colour. Shiny adds the star to the name and gives it the same gold as the
        // capped IV.
        List<Drawn> drawn = hover(pokemon("species:Mew", "shiny:true", "ivs:31,32,30"), 100);
        assertEquals(0xFFF0CA7C, colour(drawn, "pixelmon.mew ★"));
        assertEquals(0xFFF0CA7C, colour(drawn, "31"));
        assertEquals(0xFF6EE0BE, colour(drawn, "32"));
        assertEquals(0xFFF8F5EF, colour(drawn, "30"));
    }

    @Test
    void nearTheRightEdgeTheCardFlipsLeftOfTheCursor() {
        // The first shape drawn is taken as the card. With the cursor at x 900, its right edge
        // must end at or left of 889, that is 12 units left of the cursor with one unit of slack.
        Drawn card = hover(pokemon("species:Mew"), 900).stream().filter(d -> d.kind().equals("shape")).findFirst().orElseThrow();
        assertTrue(card.x() + card.width() <= 900 - 12 + 1, card.toString());
    }

    /**
     * Returns the full ARGB colour of the first entry whose text equals the string exactly, and
     * throws if no such entry was drawn.
     */
    private static int colour(List<Drawn> drawn, String text) {
        return drawn.stream().filter(d -> text.equals(d.text())).findFirst().orElseThrow().color();
    }
}
