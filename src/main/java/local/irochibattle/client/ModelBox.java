/*
 * Builds oriented boxes that follow a Pixelmon entity's skinned model, for client-side ray hits
 * and collision, and measures the model's vertical span for lifting it and placing its name tag.
 * The boxes are built in stages: `fit` skins every vertex with the entity's current bone matrices,
 * and `Parts` groups vertices by the bone that owns them. Each part gets a bone-aligned box that
 * `Box` can clip rays against or turn into an `OBBCollider`. Results are cached per entity for one
 * tick and partial tick, part layouts per model and scale, and heights per model and animation;
 * these are computed asynchronously and stay null until ready.
 */
package local.irochibattle.client;

import com.google.common.collect.MapMaker;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Mesh;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Node;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.Animation;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.BoneWeight;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.entity.RenderContext;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import local.irochibattle.IrochiBattle;
import local.irochibattle.epicfight.api.collider.OBBCollider;

import net.minecraft.Util;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.EntityAttachments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ModelBox {
    /**
     * Number of evenly spaced animation times sampled when measuring height.
     */
    private static final int SAMPLES = 24;
    /**
     * Per model, then per animation name (or "" with no animation), a pending or finished height
     * measurement; weak keys compare by identity, so each distinct `ModelData` instance gets its
     * own entry.
     */
    private static final Map<ModelData, Map<String, CompletableFuture<float[]>>> HEIGHTS =
            new MapMaker().weakKeys().makeMap();
    /**
     * Keyed by the very `float[]` a height future yields, so each finished measurement builds its
     * attachments once.
     */
    private static final Map<float[], EntityAttachments> TAGS =
            new MapMaker().weakKeys().makeMap();
    private ModelBox() {}

    /**
     * `local` is a box in part space; `toEntity` maps part space to offsets from `origin`, the
     * entity's interpolated position.
     */
    public record Box(Vec3 origin, Matrix4f toEntity, AABB local) {
        /**
         * Moves both ray ends into part space, clips there and maps the hit back to world space;
         * returns null for a miss or a matrix too close to singular to invert, and the negated
         * test also rejects a NaN determinant.
         */
        public Vec3 clip(Vec3 from, Vec3 to, double grow) {
            Matrix4f inv = new Matrix4f(toEntity);
            if (!(Math.abs(inv.determinant()) > 1.0E-9F)) {
                return null;
            }
            inv.invert();
            Vec3 a = local(inv, from);
            Vec3 b = local(inv, to);
            Vector3f s = toEntity.getScale(new Vector3f());
            // `grow` is in world units, so it is divided by the largest axis scale; e.g. grow 0.3
            // with scale (2,1,1) inflates the local box by 0.15.
            AABB box = grow == 0.0D ? local : local.inflate(grow / Math.max(s.x, Math.max(s.y, s.z)));
            // A ray starting inside the box hits at its start point instead of at an exit face.
            Vec3 hit = box.contains(a) ? a : box.clip(a, b).orElse(null);
            if (hit == null) {
                return null;
            }
            // The part-space hit is mapped through `toEntity` and then offset by `origin` to give
            // a world position.
            Vector3f p = toEntity.transformPosition(new Vector3f((float) hit.x, (float) hit.y, (float) hit.z));
            return origin.add(p.x, p.y, p.z);
        }

        /**
         * Null for a degenerate matrix, matching `clip`.
         */
        public OBBCollider collider() {
            if (!(Math.abs(toEntity.determinant()) > 1.0E-9F)) {
                return null;
            }
            Vec3 c = local.getCenter();
            Vector3f p = toEntity.transformPosition(new Vector3f((float) c.x, (float) c.y, (float) c.z));
            // Axes come from `transformDirection`, so they carry the matrix's scale, while half
            // extents stay in part-space units.
            Vector3f x = toEntity.transformDirection(new Vector3f(1.0F, 0.0F, 0.0F));
            Vector3f u = toEntity.transformDirection(new Vector3f(0.0F, 1.0F, 0.0F));
            Vector3f z = toEntity.transformDirection(new Vector3f(0.0F, 0.0F, 1.0F));
            return new OBBCollider(origin.add(p.x, p.y, p.z), new Vec3(x), new Vec3(u), new Vec3(z),
                    new Vec3(local.getXsize() / 2.0D, local.getYsize() / 2.0D, local.getZsize() / 2.0D));
        }

        /**
         * Subtracts `origin` before applying the inverse, reversing the order `clip` uses to map
         * back.
         */
        private Vec3 local(Matrix4f inv, Vec3 v) {
            Vector3f lv = inv.transformPosition(new Vector3f(
                    (float) (v.x - origin.x), (float) (v.y - origin.y), (float) (v.z - origin.z)));
            return new Vec3(lv.x, lv.y, lv.z);
        }
    }

    /**
     * Returns the same immutable list for repeated calls within one tick and partial tick; any
     * change in either refits the whole model.
     */
    public static List<Box> boxes(AbstractClientEntity entity, float partial) {
        Posed p = POSED.get(entity);
        if (p != null && p.tick == entity.tickCount && p.partialTick == partial) {
            return p.boxes;
        }
        // `List.copyOf` makes the cached list immutable, so callers cannot alter what later calls
        // return.
        List<Box> boxes = List.copyOf(fit(entity, partial));
        POSED.put(entity, new Posed(entity.tickCount, partial, boxes));
        return boxes;
    }

    private record Posed(int tick, float partialTick, List<Box> boxes) {}
    private static final Map<AbstractClientEntity, Posed> POSED = new MapMaker().weakKeys().makeMap();

    private static final float MIN_PART = 1.0F;

    /**
     * Boxes for every model of the entity; if any model's scene is not loaded yet, the whole
     * result falls back to the entity's bounding box.
     */
    private static List<Box> fit(AbstractClientEntity entity, float partial) {
        Vec3 origin = new Vec3(Mth.lerp(partial, entity.xOld, entity.getX()),
                Mth.lerp(partial, entity.yOld, entity.getY()),
                Mth.lerp(partial, entity.zOld, entity.getZ()));
        List<ModelData> models = entity.getModel();
        List<Box> out = new ArrayList<>();
        // With no models, `place` stays null and the loop never runs.
        Matrix4f place = models == null || models.isEmpty() ? null
                : Visuals.placement(entity, partial).mul(Locators.bodyToEntity(entity, partial));
        for (int i = 0; place != null && i < models.size(); i++) {
            ModelData data = models.get(i);
            Scene scene = ModelWarmup.scene(data);
            // Dropping boxes already produced keeps the result from being a partial model.
            if (scene == null) {
                out.clear();
                break;
            }
            RenderContext ctx = RenderContext.builder().entity(entity).modelIndex(i).build();
            // One bone-matrix array per mesh, taken from the entity's current animation state.
            Matrix4f[][] meshBones = new Matrix4f[scene.meshes().size()][];
            for (int m = 0; m < meshBones.length; m++) {
                meshBones[m] = entity.boneTransforms(ctx, m);
            }
            // Maps model space into body space, including the scene root's own transformation.
            Matrix4f toEntity = Locators.modelToBody(data).mul(scene.rootNode().transformation());
            // Minimum part size in model units, so parts stay about one block at any entity scale
            float scale = 1.0F / Math.max(0.001F, Locators.scale(entity));
            // The part layout is built once per model and rounded scale (scale 0.5 gives key 50)
            // from whatever pose is current then; later calls only re-pose it.
            PARTS.computeIfAbsent(data, k -> new ConcurrentHashMap<>())
                    .computeIfAbsent(Math.round(scale * 100.0F),
                            s -> Parts.of(scene, meshBones, toEntity, scale))
                    .posed(scene, meshBones, new Matrix4f(place).mul(toEntity), origin, out);
        }
        // The fallback box uses an identity matrix and the bounding box shifted to offsets from
        // the entity's current position.
        if (out.isEmpty()) {
            out.add(new Box(origin, new Matrix4f(), entity.getBoundingBox().move(-entity.getX(), -entity.getY(), -entity.getZ())));
        }
        return out;
    }

    /**
     * Degenerate boxes are left out, so the list can be shorter than `boxes`.
     */
    public static List<OBBCollider> colliders(AbstractClientEntity entity, float partial) {
        List<OBBCollider> out = new ArrayList<>();
        for (Box box : boxes(entity, partial)) {
            OBBCollider collider = box.collider();
            if (collider != null) {
                out.add(collider);
            }
        }
        return out;
    }

    /**
     * Of all boxes, returns the hit with the smallest squared distance to `from`, or null when
     * none is hit.
     */
    public static Vec3 hit(AbstractClientEntity entity, float partial, Vec3 from, Vec3 to, double grow) {
        Vec3 nearest = null;
        for (Box box : boxes(entity, partial)) {
            Vec3 point = box.clip(from, to, grow);
            if (point != null && (nearest == null || point.distanceToSqr(from) < nearest.distanceToSqr(from))) {
                nearest = point;
            }
        }
        return nearest;
    }

    /**
     * Per model, part layouts keyed by the rounded scale times 100.
     */
    private static final Map<ModelData, Map<Integer, Parts>> PARTS =
            new MapMaker().weakKeys().makeMap();

    // Splits a skinned model into parts, each following one bone, with every vertex assigned to a part
    private record Parts(int[][] frames, Matrix4f[] unbind, int[][] partOf) {
        /**
         * Each vertex is assigned to its heaviest bone, bone boxes are measured in entity space,
         * then `group` merges small bones into ancestors; a part's frame is its bone's bind frame.
         */
        static Parts of(Scene scene, Matrix4f[][] meshBones, Matrix4f toEntity, float scale) {
            List<Mesh> meshes = scene.meshes();
            Map<String, float[]> boneBox = new HashMap<>();
            String[][] skin = new String[meshes.size()][];
            Vector3f buf = new Vector3f();
            Vector3f scratch = new Vector3f();
            for (int m = 0; m < meshes.size(); m++) {
                Mesh mesh = meshes.get(m);
                skin[m] = new String[mesh.vertices().size()];
                BoneWeight[][] weights = mesh.boneWeights();
                for (int v = 0; v < skin[m].length; v++) {
                    BoneWeight[] rw = weights == null || v >= weights.length ? null : weights[v];
                    // A vertex with no weights belongs to bone 0; one whose weights are all null
                    // or not positive keeps -1 and is skipped below.
                    int bone = rw == null || rw.length == 0 ? 0 : -1;
                    float top = 0.0F;
                    for (int i = 0; rw != null && i < rw.length; i++) {
                        if (rw[i] != null && rw[i].weight() > top) {
                            top = rw[i].weight();
                            bone = rw[i].boneId();
                        }
                    }
                    // Skipped vertices keep a null name and later get part -1, so they never shape
                    // a box.
                    if (bone < 0 || bone >= mesh.bones().size() || !skinned(mesh, meshBones[m], v, buf, scratch)) {
                        continue;
                    }
                    skin[m][v] = mesh.bones().get(bone).name();
                    // Bone boxes are measured in entity space so `group` compares them against
                    // `scale`.
                    toEntity.transformPosition(buf);
                    grow(boneBox.computeIfAbsent(skin[m][v],
                                    ignored -> new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                                            -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE}),
                            buf.x, buf.y, buf.z);
                }
            }
            Map<String, String> owner = new HashMap<>();
            // Whatever the root keeps after splitting off large children is owned by the root node
            // itself.
            for (String member : group(scene.rootNode(), boneBox, scale, owner).members) {
                owner.put(member, scene.rootNode().name());
            }
            List<String> names = new ArrayList<>();
            Map<String, Integer> index = new HashMap<>();
            int[][] partOf = new int[meshes.size()][];
            for (int m = 0; m < meshes.size(); m++) {
                partOf[m] = new int[skin[m].length];
                for (int v = 0; v < skin[m].length; v++) {
                    String name = skin[m][v] == null ? null : owner.get(skin[m][v]);
                    // Part indices are handed out in order of first use; e.g. if the first vertex
                    // maps to "body" and the next to "head", they become parts 0 and 1.
                    partOf[m][v] = name == null ? -1
                            : index.computeIfAbsent(name, n -> {
                        names.add(n);
                        return names.size() - 1;
                    });
                }
            }
            int[][] frames = new int[names.size()][];
            Matrix4f[] unbind = new Matrix4f[names.size()];
            for (int p = 0; p < names.size(); p++) {
                // The first mesh that has a bone named after the part supplies its frame; a part
                // with no such bone, such as a root that is not a bone, keeps a null frame.
                for (int m = 0; m < meshes.size() && frames[p] == null; m++) {
                    int bone = meshes.get(m).findBoneWithNodeName(names.get(p));
                    if (bone >= 0) {
                        frames[p] = new int[]{m, bone};
                        // The inverse bind offset turns a skinning matrix back into the bone's
                        // posed frame in `posed`.
                        unbind[p] = new Matrix4f(meshes.get(m).bones().get(bone).offset()).invert();
                    }
                }
            }
            return new Parts(frames, unbind, partOf);
        }

        /**
         * `box` is min x,y,z then max x,y,z, or null when no vertex in the kept subtree has a box.
         */
        private record Group(List<String> members, float[] box) {}

        // Children spanning at least minSize become their own part; smaller ones merge into this node
        private static Group group(Node node, Map<String, float[]> boneBox,
                                   float minSize, Map<String, String> owner) {
            // Post-order walk: children are settled first and their split-off members already have
            // owners when this node decides.
            List<String> members = new ArrayList<>();
            members.add(node.name());
            float[] own = boneBox.get(node.name());
            float[] box = own == null ? null : own.clone();
            for (Node child : node.children()) {
                Group g = group(child, boneBox, minSize, owner);
                // A subtree with no measured vertices joins this node without affecting its box.
                if (g.box == null) {
                    members.addAll(g.members);
                    continue;
                }
                // The largest side decides; with minSize 1, a child spanning 1.2 on any axis
                // splits off while one spanning 0.4 on every axis merges.
                if (Math.max(g.box[3] - g.box[0], Math.max(g.box[4] - g.box[1], g.box[5] - g.box[2]))
                        >= minSize) {
                    for (String m : g.members) {
                        owner.put(m, child.name());
                    }
                    continue;
                }
                members.addAll(g.members);
                if (box == null) {
                    box = g.box.clone();
                } else {
                    grow(box, g.box[0], g.box[1], g.box[2]);
                    grow(box, g.box[3], g.box[4], g.box[5]);
                }
            }
            return new Group(members, box);
        }

        /**
         * Widens b, laid out as min x,y,z then max x,y,z, to include the point.
         */
        private static void grow(float[] b, float x, float y, float z) {
            b[0] = Math.min(b[0], x); b[1] = Math.min(b[1], y); b[2] = Math.min(b[2], z);
            b[3] = Math.max(b[3], x); b[4] = Math.max(b[4], y); b[5] = Math.max(b[5], z);
        }

        /**
         * Re-poses the fixed part layout: each vertex is skinned with the current matrices, moved
         * into its part's bone frame and added to that part's box.
         */
        void posed(Scene scene, Matrix4f[][] meshBones, Matrix4f partToEntity, Vec3 origin, List<Box> out) {
            List<Mesh> meshes = scene.meshes();
            int n = frames.length;
            Matrix4f[] world = new Matrix4f[n];
            Matrix4f[] local = new Matrix4f[n];
            for (int p = 0; p < n; p++) {
                // Parts without a frame or bone matrix use identity, so their boxes stay in model
                // space.
                Matrix4f[] pose = frames[p] == null ? null : meshBones[frames[p][0]];
                Matrix4f boneWorld = pose == null || frames[p][1] >= pose.length ? null : pose[frames[p][1]];
                // Removing the bind offset from the skinning matrix gives the bone's current frame
                // in model space.
                world[p] = boneWorld == null ? new Matrix4f() : new Matrix4f(boneWorld).mul(unbind[p]);
                local[p] = new Matrix4f(world[p]).invert();
            }
            // Six floats per part, starting empty (min above max) until a vertex arrives.
            float[] box = new float[n * 6];
            for (int p = 0; p < n; p++) {
                box[p * 6] = box[p * 6 + 1] = box[p * 6 + 2] = Float.MAX_VALUE;
                box[p * 6 + 3] = box[p * 6 + 4] = box[p * 6 + 5] = -Float.MAX_VALUE;
            }
            Vector3f buf = new Vector3f();
            Vector3f scratch = new Vector3f();
            for (int m = 0; m < meshes.size(); m++) {
                Mesh mesh = meshes.get(m);
                for (int v = 0; v < mesh.vertices().size(); v++) {
                    int p = partOf[m][v];
                    if (p < 0 || !skinned(mesh, meshBones[m], v, buf, scratch)) {
                        continue;
                    }
                    local[p].transformPosition(buf);
                    // A singular frame can invert to non-finite values, and such points are
                    // dropped instead of spoiling the box.
                    if (!Float.isFinite(buf.x) || !Float.isFinite(buf.y) || !Float.isFinite(buf.z)) {
                        continue;
                    }
                    box[p * 6] = Math.min(box[p * 6], buf.x);
                    box[p * 6 + 1] = Math.min(box[p * 6 + 1], buf.y);
                    box[p * 6 + 2] = Math.min(box[p * 6 + 2], buf.z);
                    box[p * 6 + 3] = Math.max(box[p * 6 + 3], buf.x);
                    box[p * 6 + 4] = Math.max(box[p * 6 + 4], buf.y);
                    box[p * 6 + 5] = Math.max(box[p * 6 + 5], buf.z);
                }
            }
            for (int p = 0; p < n; p++) {
                // A part that received no vertex still has max below min and yields no box.
                if (box[p * 6 + 3] < box[p * 6]) {
                    continue;
                }
                // The box lies in the bone frame, so its matrix chains model placement with the
                // bone's world frame and the box turns with the bone.
                out.add(new Box(origin, new Matrix4f(partToEntity).mul(world[p]), new AABB(
                        box[p * 6], box[p * 6 + 1], box[p * 6 + 2],
                        box[p * 6 + 3], box[p * 6 + 4], box[p * 6 + 5])));
            }
        }
    }

    /**
     * Linear blend skinning: sums each weighted bone transform and divides by the total weight;
     * returns false when no weight is usable or the result is not finite.
     */
    private static boolean skinned(Mesh mesh, Matrix4f[] pose,
                                   int v, Vector3f out, Vector3f scratch) {
        Vector3f vertex = mesh.vertices().get(v).pos();
        BoneWeight[][] weights = mesh.boneWeights();
        BoneWeight[] ws = weights == null || v >= weights.length ? null : weights[v];
        // Unweighted vertices follow bone 0 alone.
        if (ws == null || ws.length == 0) {
            bone(pose, 0, vertex, out);
            return true;
        }
        out.zero();
        float norm = 0.0F;
        for (BoneWeight w : ws) {
            if (w == null || w.weight() == 0.0F) {
                continue;
            }
            bone(pose, w.boneId(), vertex, scratch);
            out.fma(w.weight(), scratch);
            norm += w.weight();
        }
        if (norm == 0.0F) {
            return false;
        }
        // Dividing by the summed weight makes weights that do not add up to 1 still give an
        // average, e.g. 0.3 and 0.3 act as 0.5 each.
        out.div(norm);
        return Float.isFinite(out.x) && Float.isFinite(out.y) && Float.isFinite(out.z);
    }

    /**
     * Missing or out-of-range bone matrices leave the point unchanged instead of failing.
     */
    private static void bone(Matrix4f[] pose, int bone, Vector3f src, Vector3f dst) {
        if (pose == null || bone < 0 || bone >= pose.length || pose[bone] == null) {
            dst.set(src);
            return;
        }
        pose[bone].transformPosition(src, dst);
    }

    /**
     * Vertical offset for entities `TowerView.wild` accepts: the model's lowest point times entity
     * scale, or 0 until the height is measured.
     */
    public static float lift(AbstractClientEntity entity) {
        float[] h = TowerView.wild(entity) ? height(entity) : null;
        return h == null ? 0.0F : h[0] * Locators.scale(entity);
    }

    /**
     * Until the height is ready, or for entities `TowerView.wild` rejects, the caller's
     * attachments pass through unchanged.
     */
    public static EntityAttachments attachments(AbstractClientEntity entity, EntityAttachments base) {
        float[] h = TowerView.wild(entity) ? height(entity) : null;
        if (h == null) {
            return base;
        }
        // The name tag sits at the measured span (highest minus lowest); width and height are
        // taken from the entity that first built this entry.
        return TAGS.computeIfAbsent(h, v -> EntityAttachments.builder()
                .attach(EntityAttachment.NAME_TAG, 0.0F, v[1] - v[0], 0.0F)
                .build(entity.getBbWidth(), entity.getBbHeight()));
    }

    private static float[] height(AbstractClientEntity entity) {
        List<ModelData> models = entity.getModel();
        if (models == null || models.isEmpty()) {
            return null;
        }
        // Only the first model is measured.
        ModelData data = models.get(0);
        Scene scene = ModelWarmup.scene(data);
        if (scene == null) {
            return null;
        }
        // With no animations at all, the key is "" and a single rest pose is measured.
        Animation anim = scene.animations().isEmpty() ? null
                : scene.getAnimationOrDefault(entity.getAnimation(), "idle");
        // Starts the measurement on first request and returns `getNow(null)`, so callers see null
        // until the background task finishes.
        return HEIGHTS.computeIfAbsent(data, v -> new ConcurrentHashMap<>())
                .computeIfAbsent(anim == null ? "" : anim.name(), key -> CompletableFuture
                        .supplyAsync(() -> measure(data, scene, anim), Util.backgroundExecutor())
                        .exceptionally(e -> {
                            // A failure is logged and completes the future with null, which stays
                            // cached, so that model and animation are not measured again.
                            IrochiBattle.LOGGER.warn("모델 높이를 재지 못했습니다: {} {}", data.model(), key, e);
                            return null;
                        }))
                .getNow(null);
    }

    /**
     * Returns the lowest and highest values over every vertex and sample, or null for a model with
     * no vertices or no vertical span.
     */
    private static float[] measure(ModelData data, Scene scene, Animation anim) {
        int vertices = 0;
        for (Mesh mesh : scene.meshes()) {
            vertices += mesh.vertices().size();
        }
        if (vertices == 0) {
            return null;
        }
        Matrix4f correction = Locators.modelToBody(data);
        float[] skinned = new float[vertices];
        float[] scratch = new float[vertices];
        float lo = Float.MAX_VALUE;
        float hi = -Float.MAX_VALUE;
        // Times run over s/24 of the duration for s from 0 to 23, so the end of the animation
        // itself is not sampled; with no animation one sample at time 0 is taken.
        for (int s = 0; s < (anim == null ? 1 : SAMPLES); s++) {
            Gait.skin(scene, anim, correction, anim == null ? 0.0F : (float) (anim.duration() * s / (double) SAMPLES), skinned, scratch);
            for (float y : skinned) {
                if (!Float.isNaN(y)) {
                    lo = Math.min(lo, y);
                    hi = Math.max(hi, y);
                }
            }
        }
        // A flat result or one whose values were all NaN gives null, which the callers treat as
        // not measured.
        return hi > lo ? new float[]{lo, hi} : null;
    }
}
