/*
 * The PC search bar through the example host: Pixelmon's PC (opened by its OpenScreenPacket) carries
 * PcSearchBar through PixelmonPcScreenMixin; typed text and the generation and type dropdowns
 * (DexFilters) make the query the PC's search runs over Dev's boxes; a wrong filter value finds
 * nothing; the 자세히 button calls back to open the Advanced dialog.
 */
package local.irochionline.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.client.gui.pc.AdvancedPCSearchScreen;
import com.pixelmonmod.pixelmon.client.gui.pc.PCScreen;

import example.Main;
import host.Host;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class PcSearchBarTest {
    private static final Host HOST = Main.start();
    private static final String PIKACHU = "sprites/pokemon/25.png", VOLTORB = "sprites/pokemon/100.png",
            PICHU = "sprites/pokemon/172.png";

    @AfterAll
    static void tidy() {
        HOST.minecraft.setScreen(null);
        for (String slot : new String[]{"0 0", "0 1", "0 2", "1 0"}) HOST.calls.get("pc").accept(slot + " none");
    }

    @Test
    void queryFiltersTheBoxes() {
        HOST.calls.get("pc").accept("0 0 species:Pikachu dex:25 level:25 types:electric");
        HOST.calls.get("pc").accept("0 1 species:Voltorb dex:100 level:10 types:electric");
        HOST.calls.get("pc").accept("0 2 species:Pichu dex:172 level:5 types:electric");
        HOST.calls.get("pc").accept("1 0 species:Bulbasaur dex:1 level:5 types:grass,poison");
        HOST.calls.get("pc").accept("open 0");
        assertInstanceOf(PCScreen.class, HOST.minecraft.screen);
        HOST.click(400, 185, 0);
        HOST.type("pika");
        for (int[] at : new int[][]{{475, 185}, {464, 220}, {520, 185}, {540, 206}}) {
            HOST.frame();
            HOST.click(at[0], at[1], 0);
        }
        PcSearchBar bar = ((PcSearchBar.Host) HOST.minecraft.screen).irochi$bar();
        assertEquals("pika generation:1 type:electric", bar.query());
        String frame = HOST.frame();
        assertTrue(frame.contains(PIKACHU) && frame.contains("\"검색 결과\""), frame);
        assertFalse(frame.contains(VOLTORB) || frame.contains(PICHU));

        HOST.click(400, 185, 0);
        for (int i = 0; i < 4; i++) HOST.key("backspace");
        HOST.type("generation:x");
        assertFalse(HOST.frame().contains("sprites/pokemon/"));

        HOST.click(566, 185, 0);
        assertInstanceOf(AdvancedPCSearchScreen.class, HOST.minecraft.screen);
    }
}
