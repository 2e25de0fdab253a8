/*
 * Mod-bus subscribers through the example host, as NeoForge delivers them: PixelmonOutline names no mod, so its
 * RegisterShadersEvent listener sits on the bus of its file's first mod and loads the outline shader from there.
 */
package local.irochibattle.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import example.Main;
import host.Host;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.junit.jupiter.api.Test;

class ModBusTest {
    private static final Host HOST = Main.start();

    @Test
    void outlineShaderComesFromItsOwnFilesModBus() throws Exception {
        assertTrue(HOST.subscribers.contains(PixelmonOutline.class.getName() + ".shaders"));
        assertTrue(HOST.subscribers.contains(SmoothImage.class.getName() + ".reload"));
        Field shader = PixelmonOutline.class.getDeclaredField("shader");
        shader.setAccessible(true);
        assertNotNull(shader.get(null));
        shader.set(null, null);
        HOST.mods.get("iris").getEventBus().post(new RegisterShadersEvent(HOST.minecraft.getResourceManager()));
        assertNull(shader.get(null));
        HOST.mods.get("irochionline").getEventBus().post(new RegisterShadersEvent(HOST.minecraft.getResourceManager()));
        assertNotNull(shader.get(null));
    }
}
