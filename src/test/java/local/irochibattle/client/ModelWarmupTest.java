/*
 * Model warm-up through the example host: the first frame that draws a Pokémon with a model not loaded yet queues it
 * and skips the Pokémon; the preloader thread loads it (SMDModelLoaderMixin keeps its meshes for the main thread),
 * the next client ticks upload them and preload its textures, and then the model is ready and drawn.
 */
package local.irochibattle.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Mesh;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import example.Main;
import host.Host;
import local.irochibattle.client.fx.Timeline;

import org.junit.jupiter.api.Test;

class ModelWarmupTest {
    private static final Host HOST = Main.start();

    @Test
    void firstDrawQueuesTheModelAndItIsReadyOnceLoaded() throws Exception {
        // A move effect reads the effect data; the resource reload of join (Pixelmon's listener empties its model cache,
        // where SMDModelLoaderMixin has the warm-up forget what it had ready and Fx drop the effect data) has it read again.
        run("battle wild pidgeot 10\ntick 2\nbattle move Tackle\ntick 30\nbattle end\ntick 40");
        Field effects = Timeline.class.getDeclaredField("effects");
        effects.setAccessible(true);
        assertNotNull(effects.get(null));
        run("join\ntick");
        assertNull(effects.get(null), "read again after the reload");
        run("wild pidgeot 5 0.5 65 3.5");
        int id = Integer.parseInt(List.copyOf(Host.LOG).reversed().stream().filter(line -> line.startsWith("[host] wild pidgeot"))
                .findFirst().orElseThrow().replaceAll(".* is entity ", ""));
        // No tick before the first frame: the client's tick of the pidgeot would queue the model as well (AnimationDataMixin).
        run("model " + id + " pixelmon:models/pokemon/pidgeot.smd");
        ModelData model = ((PixelmonEntity) HOST.minecraft.level.getEntity(id)).getModel().getFirst();
        assertFalse(HOST.frame().contains("model pixelmon:models/pokemon/pidgeot.smd"));
        assertFalse(ModelWarmup.ready(model));
        run("wait 300");
        assertTrue(ModelWarmup.ready(model));
        assertTrue(HOST.frame().contains("model pixelmon:models/pokemon/pidgeot.smd slot 0 with 3 meshes"));
        for (Mesh mesh : model.modelType().load(model).meshes()) {
            assertNotEquals(Integer.MAX_VALUE, mesh.renderedObject().vaoId());
            assertEquals(3, mesh.renderedObject().size());
        }
    }

    private static void run(String commands) throws Exception {
        HOST.run(new ByteArrayInputStream((commands + "\n").getBytes(StandardCharsets.UTF_8)));
    }
}
