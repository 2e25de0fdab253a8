/*
 * Resolves named points on a client-side entity's model into world positions and facing
 * directions. Definitions are read once from a JSON resource into a static map, keyed by species
 * (or species plus form) and then by point name; clearCache drops the map so the next resolve
 * reloads it. resolve picks a definition, then uses the first model and first mesh, finds the bone
 * and builds a matrix chain from body placement, model data, scene root, current bone pose and
 * inverse bone offset. The locally transformed point is added to the entity's interpolated
 * position.
 */
package local.irochibattle.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pixelmonmod.pixelmon.api.config.PixelmonConfigProxy;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Mesh;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.RenderContext;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import local.irochibattle.IrochiBattle;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 포켓몬 모델의 이름붙은 지점을 세계 좌표로 해석한다. 현재 본 트랜스폼을 써서 모델 공간 → 세계로 변환한다.
 * 기준점 정의는 리소스 {@code irochibattle:battlefx/locators.json}.
 */
public final class Locators {

    /** 지점의 세계 위치와, 정의의 forward 를 모델 변환으로 돌린 방향. */
    public record Anchor(Vec3 position, Vec3 direction) {}

    /**
     * The offset is transformed as a point and forward as a direction, so translation affects only
     * the offset.
     */
    private record Definition(String bone, Vector3f offset, Vector3f forward) {}

    /**
     * Shared by every resolve call; null means not yet loaded.
     */
    private static Map<String, Map<String, Definition>> species; // 종 → 이름 → 정의

    private Locators() {}

    /** 읽어 둔 정의를 비운다 — 다음 resolve 에서 다시 읽는다. */
    public static void clearCache() {
        species = null;
    }

    /** 주어진 종의 이름붙은 지점의 현재 세계 위치/방향. 정의·모델·메시·본이 없으면 null. */
    public static Anchor resolve(AbstractClientEntity entity, String speciesName, String name, float partialTicks) {
        if (species == null) {
            species = load();
        }
        // The form key is the species name, a dot and the lowercased form name: species "x" with
        // form "Alolan" gives "x.alolan". Without a form or a form entry it falls back to the
        // plain species key, and an unknown species yields an empty map, so the lookup returns
        // null.
        String form = entity.getForm() == null ? null : entity.getForm().getName();
        Map<String, Definition> byName = form == null ? null
                : species.get(speciesName + "." + form.toLowerCase(Locale.ROOT));
        if (byName == null) {
            byName = species.getOrDefault(speciesName, Map.of());
        }
        Definition def = byName.get(name);
        if (def == null) {
            return null;
        }
        var models = entity.getModel();
        if (models == null || models.isEmpty()) {
            return null;
        }
        ModelData model = models.get(0);
        Scene scene = ModelWarmup.scene(model);
        if (scene == null || scene.meshes().isEmpty()) {
            return null;
        }
        Mesh mesh = scene.meshes().get(0);
        int bone = mesh.findBoneWithNodeName(def.bone);
        if (bone < 0) {
            return null;
        }
        // Pose is taken for model index 0 to match the model and mesh chosen above; the length
        // check covers a bone index outside the returned array.
        var boneTransforms = entity.boneTransforms(
                RenderContext.builder().entity(entity).modelIndex(0).build(), 0);
        if (boneTransforms == null || bone >= boneTransforms.length || boneTransforms[bone] == null) {
            return null;
        }
        // JOML multiplies on the right, so a point first gets the inverse bone offset, then the
        // bone transform, then the scene root, model data and body transforms.
        Matrix4f modelToWorld = modelToEntity(entity, model, scene, partialTicks)
                .mul(boneTransforms[bone])
                .mul(new Matrix4f(mesh.bones().get(bone).offset()).invert());
        // transformPosition writes into its argument, so the cached vectors are copied first.
        Vector3f position = modelToWorld.transformPosition(new Vector3f(def.offset));
        Vector3f direction = modelToWorld.transformDirection(new Vector3f(def.forward)).normalize();
        // The result is relative to the entity, so it is added to the interpolated position: xo
        // 10, x 14, partialTicks 0.25 gives 11.
        return new Anchor(new Vec3(
                Mth.lerp(partialTicks, entity.xo, entity.getX()) + position.x,
                Mth.lerp(partialTicks, entity.yo, entity.getY()) + position.y,
                Mth.lerp(partialTicks, entity.zo, entity.getZ()) + position.z),
                new Vec3(direction.x, direction.y, direction.z));
    }

    /** 모델 → 엔티티(로컬) 변환 사슬. */
    static Matrix4f modelToEntity(AbstractClientEntity entity, ModelData model, Scene scene, float partialTicks) {
        return bodyToEntity(entity, partialTicks).mul(modelToBody(model)).mul(scene.rootNode().transformation());
    }

    /** 몸 기준 변환 — 모델을 들어올린 만큼 내리고, 몸 방향으로 돌리고, 크기를 맞춘다. */
    static Matrix4f bodyToEntity(AbstractClientEntity entity, float partialTicks) {
        // rotLerp interpolates across the wrap between yaw angles.
        float bodyYaw = Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot);
        // Applied to a point in reverse order: scaled, then turned by the body yaw, then lowered
        // by the lift.
        return new Matrix4f()
                .translate(0, -ModelBox.lift(entity), 0)
                .rotateY((180.0F - bodyYaw) * Mth.DEG_TO_RAD)
                .scale(scale(entity));
    }

    /** 모델 데이터의 스케일·오프셋·회전 변환. */
    static Matrix4f modelToBody(ModelData model) {
        Vector3f rotate = model.rotateAngle();
        // Points get the model scale, then X, Z and Y rotations, then the offsets, and last a 1/16
        // scale with X and Z flipped.
        return new Matrix4f()
                .scale(-0.0625f, 0.0625f, -0.0625f)
                .translate(model.offsets())
                .rotateY(rotate.y)
                .rotateZ(rotate.z)
                .rotateX(rotate.x)
                .scale(model.scale());
    }

    /**
     * With scale-up on, scaleFactor 1 and pixelmonScale 2, this gives 1.3 × 1 × 2 = 2.6.
     */
    static float scale(AbstractClientEntity entity) {
        return (PixelmonConfigProxy.getGraphics().isScaleModelsUp() ? 1.3F : 1.0F)
                * entity.getScaleFactor() * entity.getPixelmonScale();
    }

    private static Map<String, Map<String, Definition>> load() {
        Map<String, Map<String, Definition>> out = new HashMap<>();
        ResourceLocation path = ResourceLocation.fromNamespaceAndPath("irochibattle", "battlefx/locators.json");
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(path);
        // An empty map is still cached, so every resolve returns null until clearCache.
        if (resource.isEmpty()) {
            return out;
        }
        // On any error the species parsed so far are kept and cached; the species being read when
        // it failed is dropped, since it is put only after its inner loop ends.
        try (Reader reader = resource.get().openAsReader()) {
            for (var speciesEntry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                Map<String, Definition> defs = new HashMap<>();
                for (var locator : speciesEntry.getValue().getAsJsonObject().entrySet()) {
                    JsonObject def = locator.getValue().getAsJsonObject();
                    defs.put(locator.getKey(), new Definition(
                            def.get("bone").getAsString(),
                            vector(def.getAsJsonArray("offset")),
                            vector(def.getAsJsonArray("forward"))));
                }
                out.put(speciesEntry.getKey(), defs);
            }
        } catch (Exception e) {
            IrochiBattle.LOGGER.error("기준점 {} 을(를) 읽지 못했습니다", path, e);
        }
        return out;
    }

    /**
     * Needs at least three elements; extra ones are ignored, and fewer throw, which load catches.
     */
    private static Vector3f vector(JsonArray array) {
        return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }
}
