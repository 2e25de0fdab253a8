/* The accessor mixin on Screen, applied by the host: a menu screen's final title can be replaced. */
package local.irochionline.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class MenuTitleAccessTest {
    @Test
    void menuTitleIsReplaced() {
        Host.get();
        Screen screen = new Screen(Component.literal("psc:shop:v1:Shop")) {
        };
        ((MenuTitleAccess) screen).irochiOnline$setTitle(Component.literal("Shop"));
        assertEquals("Shop", screen.getTitle().getString());
    }
}
