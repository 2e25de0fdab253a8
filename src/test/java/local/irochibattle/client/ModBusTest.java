/*
 * Mod-bus subscribers through the example host, as NeoForge delivers them: PixelmonOutline names no mod, so its
 * RegisterShadersEvent listener sits on the bus of its file's first mod and loads the outline shader from there.
 * A Pokémon given the Glowing effect is drawn through the outline buffers, which draw each type into the plain buffers
 * too, where OutlineBufferSourceMixin keeps a type without texture coordinates out of the outline ones, and its loaded model's meshes are drawn into the outline
 * target with the outline shader (PixelmonOutline.draw after Pixelmon's scene draw); a plain one's are not.
 */
package local.irochibattle.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import example.Main;
import host.Host;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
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

    @Test
    void glowingPokemonDrawsThroughTheOutlineBuffers() throws Exception {
        HOST.run(new ByteArrayInputStream("summon pidgeot 0.5 65 -40.5\n".getBytes(StandardCharsets.UTF_8)));
        String id = List.copyOf(Host.LOG).reversed().stream().filter(line -> line.startsWith("[server] summoned pidgeot"))
                .findFirst().orElseThrow().replaceAll(".*entity (\\d+)\\)", "$1");
        HOST.run(new ByteArrayInputStream(("model " + id + " pixelmon:models/pokemon/pidgeot.smd\nframe\nwait 300\n").getBytes(StandardCharsets.UTF_8)));
        String line = "(?s).*\nentity PixelmonEntity " + id + " at [-\\d.,]+";
        String outline = "(?s).*\ntarget 854x480\n  clear 0.00/0.00/0.00/0.00\n  triangles 1 of vertex array \\d+ with irochibattle:pixelmon_outline\n.*";
        String plain = HOST.frame();
        assertTrue(plain.matches(line + "\nmodel .*") && !plain.matches(outline));
        HOST.run(new ByteArrayInputStream(("chat /effect give " + id + " minecraft:glowing\ntick\n").getBytes(StandardCharsets.UTF_8)));
        String glowing = HOST.frame();
        assertTrue(glowing.matches(line + " outline ffffff\n.*") && glowing.matches(outline));
        HOST.run(new ByteArrayInputStream(("chat /effect clear " + id + " minecraft:glowing\ntick\n").getBytes(StandardCharsets.UTF_8)));
        assertTrue(HOST.frame().matches(line + "\n.*"));
        RenderType noUv = RenderType.create("glow", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 256, false, false,
                RenderType.CompositeState.builder().setTextureState(new RenderStateShard.TextureStateShard(
                        ResourceLocation.fromNamespaceAndPath("irochibattle", "glow"), false, false)).createCompositeState(true));
        HOST.minecraft.renderBuffers().bufferSource().drawn.clear();
        HOST.minecraft.renderBuffers().outlineBufferSource().getBuffer(noUv);
        assertTrue(HOST.minecraft.renderBuffers().bufferSource().drawn.containsKey(noUv));
        // A type with texture coordinates and an outline draws into the plain buffers too: a glowing entity is still drawn.
        RenderType textured = RenderType.create("glow", DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 256, false, false,
                RenderType.CompositeState.builder().setTextureState(new RenderStateShard.TextureStateShard(
                        ResourceLocation.fromNamespaceAndPath("irochibattle", "glow_tex"), false, false)).createCompositeState(true));
        HOST.minecraft.renderBuffers().outlineBufferSource().getBuffer(textured).addVertex(0, 0, 0);
        assertEquals(1, HOST.minecraft.renderBuffers().bufferSource().drawn.get(textured).size());
    }
}
