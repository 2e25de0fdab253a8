/*
 * Pixelmon's client side of a Pokémon's looks in the example host: Pixelmon's renderer for its entities,
 * model <entity> <model> (the Pokémon's palette shows that SMD model, as Pixelmon's species data would give it),
 * walk <entity> <dx> <dz> [ticks] (the client's copy moves that far each tick and takes its client tick, as the
 * server's position updates would move it), pose <entity> <clip> (a battle animation starts the Pokémon's clip),
 * armature <entity> (Epic Fight gives the player's patch its biped armature, so the player is drawn on its patched model).
 */
package example;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.pixelmonmod.pixelmon.api.config.PixelmonConfigProxy;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelLocator;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.AbstractPokemonRenderer;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.smd.SMDEntityRenderer;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.init.registry.PixelmonModelLoaders;

import host.Host;
import local.irochibattle.client.PoseLayers;
import local.irochibattle.epicfight.api.animation.Joint;
import local.irochibattle.epicfight.api.utils.math.OpenMatrix4f;
import local.irochibattle.epicfight.model.armature.HumanoidArmature;
import local.irochibattle.epicfight.world.capabilities.EpicFightCapabilities;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class VisualServer {
    /** Pixelmon's SMD model type, over its shared loader. */
    public static final SMDEntityRenderer SMD = new SMDEntityRenderer(PixelmonModelLoaders.SMD);
    /** One model data per model file, as Pixelmon keeps one per palette. */
    private static final Map<String, ModelData> MODELS = new HashMap<>();

    private VisualServer() {
    }

    public static void register(Host host) {
        EntityRenderers.register(PixelmonEntity.TYPE, context -> new AbstractPokemonRenderer<PixelmonEntity>(context) {
            @Override
            public ResourceLocation getTextureLocation(PixelmonEntity entity) {
                return null;
            }
        });
        host.calls.put("model", rest -> {
            String[] f = rest.strip().split("\\s+");
            PixelmonEntity entity = entity(host, f[0]);
            ModelData data = MODELS.computeIfAbsent(f[1], model -> new ModelData(new ModelData.Model(ResourceLocation.parse(model)), SMD,
                    new Vector3f(), new Vector3f(), 1, 0.05F, null, null, null));
            PaletteProperties palette = new PaletteProperties("default");
            palette.getModelLocators().add(new ModelLocator(null, Map.of(PixelmonConfigProxy.getGraphics().getGlobalRenderType(), List.of(data))));
            entity.getPokemon().setPalette(palette);
            Host.log("[host] entity " + entity.getId() + " shows model " + f[1]);
        });
        host.calls.put("walk", rest -> {
            String[] f = rest.strip().split("\\s+");
            PixelmonEntity entity = entity(host, f[0]);
            for (int i = 0, n = f.length > 3 ? Integer.parseInt(f[3]) : 1; i < n; i++) {
                entity.setPos(entity.getX() + Double.parseDouble(f[1]), entity.getY(), entity.getZ() + Double.parseDouble(f[2]));
                host.tick(1);
            }
            Host.log("[host] entity " + entity.getId() + " at " + entity.getX() + " " + entity.getZ() + ", animation " + entity.getAnimation());
        });
        host.calls.put("pose", rest -> {
            String[] f = rest.strip().split("\\s+");
            PixelmonEntity entity = entity(host, f[0]);
            PoseLayers.Clip clip = PoseLayers.find(entity, f[1]);
            if (clip != null) PoseLayers.start(entity, clip);
            Host.log("[host] entity " + entity.getId() + (clip == null ? " has no clip " : " plays clip ") + f[1]);
        });
        host.calls.put("armature", rest -> {
            Entity player = host.minecraft.level.getEntity(Integer.parseInt(rest.strip()));
            EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class).setArmature(new HumanoidArmature(joint("root", 0, 0, 0.75F, 0),
                    joint("head", 1, 0, 1.5F, 0), joint("chest", 2, 0, 1.125F, 0), joint("hand_l", 3, 0.3125F, 0.75F, 0),
                    joint("hand_r", 4, -0.3125F, 0.75F, 0)));
            Host.log("[host] entity " + player.getId() + " has the biped armature");
        });
    }

    /** A joint of Epic Fight's biped at rest at x, y, z (blocks above the feet): its transform to the origin undoes that. */
    private static Joint joint(String name, int id, float x, float y, float z) {
        OpenMatrix4f toOrigin = new OpenMatrix4f();
        new Matrix4f().translation(-x, -y, -z).get(toOrigin.values);
        return new Joint(name, id, toOrigin);
    }

    private static PixelmonEntity entity(Host host, String id) {
        Entity entity = host.minecraft.level.getEntity(Integer.parseInt(id));
        if (!(entity instanceof PixelmonEntity pixelmon)) throw new IllegalArgumentException("no Pokémon entity " + id);
        return pixelmon;
    }
}
