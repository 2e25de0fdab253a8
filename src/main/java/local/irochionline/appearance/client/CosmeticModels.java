/*
 * Loads cosmetic 3D models from JSON resources during client resource reloads and draws them as
 * animated bone hierarchies. A reload listener's prepare step parses each JSON under cosmetics
 * into a Model of flat arrays (bones, quads, UVs, normals). Its apply step creates each model's
 * render types, swaps the shared map and clears the set of ids already warned about. get looks a
 * model up by id. Model.render builds a matrix per bone from its rest rotation plus animation
 * offsets, writes the transformed vertices into per-model scratch arrays, and then emit writes
 * those vertices to the vertex buffers. The scratch arrays and the static OFFSET, ROT and VEC are
 * shared between calls, so models are drawn from one thread only.
 */
package local.irochionline.appearance.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 치장 3D 모델 로더 — {@code assets/irochionline/cosmetics/<id>.json} (format 1).
 *
 * <p>텍스처는 이름 규약으로 찾는다 — {@code textures/cosmetics/<id>.png} 와,
 * 빛을 내는 부분은 {@code <id>_glow.png}.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CosmeticModels {
    private static final Logger LOG = LoggerFactory.getLogger(CosmeticModels.class);

    /** 부착 부위. */
    public enum Anchor { HEAD, BODY, HAND }

    /**
     * Replaced as a whole on each apply, so readers see either the old map or the new one. It
     * starts empty, so get returns null until the first reload finishes.
     */
    private static volatile Map<String, Model> models = Map.of();
    /**
     * Ids that have already been reported missing. It is cleared on apply, so an id that is still
     * missing is reported once more after the next reload.
     */
    private static final Set<String> MISSING = new HashSet<>();

    private CosmeticModels() {}

    /** 읽어 둔 모델. 아직 못 읽었거나 깨진 id 는 {@code null}. */
    public static Model get(String id) {
        // A null or blank id returns null without a warning and without being recorded.
        if (id == null || id.isBlank()) return null;
        Model model = models.get(id);
        // Set.add returns true only the first time, so each missing id is logged once per reload.
        if (model == null && MISSING.add(id)) {
            LOG.warn("치장 모델이 없어 그리지 않습니다: {}", id);
        }
        return model;
    }

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new SimplePreparableReloadListener<Map<String, Model>>() {
            @Override
            protected Map<String, Model> prepare(ResourceManager resources, ProfilerFiller profiler) {
                // Builds a new map without touching the shared one. A file that fails to parse is
                // logged and skipped, so the other models still load.
                Map<String, Model> fresh = new HashMap<>();
                String prefix = "cosmetics/";
                String suffix = ".json";
                for (Map.Entry<ResourceLocation, Resource> entry : resources.listResources("cosmetics", location ->
                        location.getNamespace().equals("irochionline") && location.getPath().endsWith(suffix)).entrySet()) {
                    String path = entry.getKey().getPath();
                    // The id is the path with the folder and extension removed:
                    // "cosmetics/halo.json" gives 10 to 14, that is "halo".
                    String id = path.substring(prefix.length(), path.length() - suffix.length());
                    try (Reader reader = entry.getValue().openAsReader()) {
                        fresh.put(id, Model.parse(id, JsonParser.parseReader(reader).getAsJsonObject(), resources));
                    } catch (Exception e) {
                        LOG.error("치장 모델을 읽지 못했습니다: {}", entry.getKey(), e);
                    }
                }
                // The returned map is immutable, so the map published later cannot be changed.
                return Map.copyOf(fresh);
            }

            @Override
            protected void apply(Map<String, Model> prepared, ResourceManager resources, ProfilerFiller profiler) {
                // RenderType 은 텍스처에 묶여 있어, 모델마다 한 번만 만들어 둔다.
                prepared.values().forEach(Model::bind);
                // Publishing after bind means render never sees a model whose solid render type is
                // still null.
                models = prepared;
                MISSING.clear();
                LOG.info("치장 모델 {}개: {}", prepared.size(), new TreeSet<>(prepared.keySet()));
            }
        });
    }

    /** 움직임 성분 하나 — JSON 의 {@code anim}. */
    private record Anim(boolean rot, int axis, int drive, float amp, double period, float phase, boolean abs) {}

    /** 한 치장 모델. */
    public static final class Model {
        /** 매달림을 뺀 움직임을 끝까지 켰을 때의 꼭대기 높이(블록 단위). */
        public final float top;

        public final String id;
        public final Anchor anchor;
        public final boolean waterTint;

        /**
         * Multiplied by 1/16 in render and top to turn model units into blocks.
         */
        private final float scale;
        private final ResourceLocation texture;
        /**
         * Null when a sprite is used or when no _glow png exists.
         */
        private final ResourceLocation glow;
        private final ResourceLocation sprite; // 스프라이트를 쓰면 텍스처 대신 블록 아틀라스를 바른다
        private final boolean translucent;
        /**
         * Both fields are set by bind during apply and stay null until then. shine stays null when
         * there is no glow.
         */
        private RenderType solid;
        private RenderType shine;

        /**
         * Parent bone index, or -1 for a root. parse only accepts parents declared earlier, so a
         * parent index is always lower than its child's index.
         */
        private final int[] parent;
        /**
         * The quads of bone b are first[b] up to first[b + 1] - 1. The length is bones + 1.
         */
        private final int[] first;        // 뼈별 첫 quad, 끝에 전체 개수
        private final float[] pivot;      // (x, y, z) 3개씩
        /**
         * Rest rotation of each bone in degrees, as x, y, z.
         */
        private final float[] rot;
        private final Anim[][] anims;
        private final float[] pos;        // quad 당 4정점 × xyz
        private final float[] uv;         // 0~1 로 정규화된 양식 좌표
        private final float[] normal;     // quad 당 1개
        private final int quads;

        // 렌더 스크래치 — 모델 하나를 둘 이상의 스레드가 그릴 수 없다 (게임 스레드 전용).
        private final Matrix4f[] bonePose;
        private final Matrix3f[] boneNormal;
        /**
         * Same layout as pos. Each render overwrites it and emit reads it back.
         */
        private final float[] outPos;
        private final float[] outNormal;

        private Model(String id, Anchor anchor, float scale, ResourceLocation texture, ResourceLocation glow,
                      ResourceLocation sprite, boolean translucent, boolean waterTint, int[] parent, int[] first,
                      float[] pivot, float[] rot, Anim[][] anims, float[] pos, float[] uv, float[] normal) {
            this.id = id;
            this.anchor = anchor;
            this.scale = scale;
            this.texture = texture;
            this.glow = glow;
            this.sprite = sprite;
            this.translucent = translucent;
            this.waterTint = waterTint;
            this.parent = parent;
            this.first = first;
            this.pivot = pivot;
            this.rot = rot;
            this.anims = anims;
            this.pos = pos;
            this.uv = uv;
            this.normal = normal;
            // Every quad has exactly one three-float normal, so the quad count comes from the
            // normal array.
            this.quads = normal.length / 3;
            this.bonePose = new Matrix4f[parent.length];
            this.boneNormal = new Matrix3f[parent.length];
            for (int i = 0; i < parent.length; i++) {
                this.bonePose[i] = new Matrix4f();
                this.boneNormal[i] = new Matrix3f();
            }
            this.outPos = new float[pos.length];
            this.outNormal = new float[normal.length];
            // Computed once at load time from the rest data. It does not change at render time.
            this.top = top(parent, first, pivot, rot, anims, pos, scale);
        }

        private void bind() {
            // A translucent model uses entityTranslucent; any other model uses cutout without
            // back-face culling.
            this.solid = this.translucent
                    ? RenderType.entityTranslucent(this.texture)
                    : RenderType.entityCutoutNoCull(this.texture);
            this.shine = this.glow == null ? null : RenderType.entityTranslucentEmissive(this.glow);
        }

        // --- 로딩 ---

        private static float[] floats(JsonArray array, int expected, String what) {
            // Rejects an absent array or one of the wrong length, so every caller can index
            // without bounds checks.
            if (array == null || array.size() != expected) {
                throw new IllegalArgumentException(what + " 는 숫자 " + expected + "개여야 합니다");
            }
            float[] out = new float[expected];
            for (int i = 0; i < expected; i++) out[i] = array.get(i).getAsFloat();
            return out;
        }

        /**
         * For example, the id "halo" gives irochionline:textures/cosmetics/halo.png.
         */
        private static ResourceLocation texture(String id) {
            return ResourceLocation.fromNamespaceAndPath(
                    "irochionline",
                    "textures/cosmetics/" + id + ".png"
            );
        }

        static Model parse(String id, JsonObject json, ResourceManager resources) {
            // A missing format becomes -1, so only an explicit 1 is accepted.
            int format = json.has("format") ? json.get("format").getAsInt() : -1;
            if (format != 1) throw new IllegalArgumentException("지원하지 않는 format " + format);

            // The match is case-insensitive. An unknown name makes valueOf throw, and the whole
            // model is skipped.
            Anchor anchor = Anchor.valueOf(json.get("anchor").getAsString().toUpperCase(Locale.ROOT));
            float scale = json.has("scale") ? json.get("scale").getAsFloat() : 1f;
            // Required even when a sprite is used, because UVs are always divided by this size.
            float[] texSize = floats(json.getAsJsonArray("texture"), 2, "texture");
            float texW = texSize[0], texH = texSize[1];

            ResourceLocation sprite = json.has("sprite") ? ResourceLocation.parse(json.get("sprite").getAsString()) : null;
            boolean translucent = json.has("translucent") && json.get("translucent").getAsBoolean();
            boolean waterTint = json.has("tint") && json.get("tint").getAsString().equals("water");

            // 스프라이트가 있으면 양식은 블록 아틀라스 것이고, 아니면 모델 자체의 png.
            ResourceLocation texture = sprite != null ? InventoryMenu.BLOCK_ATLAS : texture(id);
            // The png is checked only without a sprite. The atlas sprite itself is not looked up
            // until render.
            if (sprite == null && resources.getResource(texture).isEmpty()) {
                throw new IllegalStateException("텍스처가 없습니다: " + texture);
            }
            ResourceLocation glow = texture(id + "_glow");
            boolean wantGlow = json.has("emissive") && json.get("emissive").getAsBoolean();
            // The emissive flag only decides whether this warning is logged. An existing _glow png
            // is used even when emissive is absent or false.
            if (sprite != null || resources.getResource(glow).isEmpty()) {
                if (wantGlow) LOG.warn("치장 {} 의 빛 텍스처가 없어 빛 없이 그립니다: {}", id, glow);
                glow = null;
            }

            JsonArray bonesJson = json.getAsJsonArray("bones");
            int bones = bonesJson.size();
            int[] parents = new int[bones];
            int[] firstQuad = new int[bones + 1];
            float[] pivots = new float[bones * 3];
            float[] rotations = new float[bones * 3];
            Anim[][] anims = new Anim[bones][];
            Map<String, Integer> byName = new HashMap<>();
            List<JsonArray> quads = new ArrayList<>();

            for (int i = 0; i < bones; i++) {
                JsonObject bone = bonesJson.get(i).getAsJsonObject();
                String name = bone.get("name").getAsString();
                JsonElement parentJson = bone.get("parent");
                if (parentJson == null || parentJson.isJsonNull()) {
                    parents[i] = -1;
                } else {
                    // The parent is looked up before the bone's own name is added. A bone that
                    // names itself, or a later bone, as its parent fails here, which keeps parents
                    // ahead of their children.
                    Integer index = byName.get(parentJson.getAsString());
                    if (index == null) {
                        throw new IllegalArgumentException("뼈 " + name + " 의 부모 " + parentJson.getAsString() + " 가 앞에 없습니다");
                    }
                    parents[i] = index;
                }
                // Duplicate names are rejected so that a parent name always maps to exactly one
                // bone.
                if (byName.put(name, i) != null) throw new IllegalArgumentException("뼈 이름 중복: " + name);
                System.arraycopy(floats(bone.getAsJsonArray("pivot"), 3, "pivot"), 0, pivots, i * 3, 3);
                System.arraycopy(floats(bone.getAsJsonArray("rot"), 3, "rot"), 0, rotations, i * 3, 3);

                List<Anim> boneAnims = new ArrayList<>();
                if (bone.has("anim")) {
                    for (JsonElement element : bone.getAsJsonArray("anim")) {
                        JsonObject anim = element.getAsJsonObject();
                        String driveName = anim.get("drive").getAsString();
                        int drive = switch (driveName) {
                            case "idle" -> DRIVE_IDLE;
                            case "walk" -> DRIVE_WALK;
                            case "hang" -> DRIVE_HANG;
                            default -> -1;
                        };
                        // 모르는 연동은 그 성분만 건너뛴다.
                        if (drive < 0) {
                            LOG.warn("치장 {} 의 알 수 없는 움직임 {} 은 건너뜁니다", id, driveName);
                            continue;
                        }
                        // The default period is 80. The negated comparison also rejects NaN, which
                        // would otherwise give NaN offsets.
                        double period = anim.has("period") ? anim.get("period").getAsDouble() : 80d;
                        if (!(period > 0)) throw new IllegalArgumentException("period 는 0보다 커야 합니다: " + period);
                        int axis = switch (anim.get("axis").getAsString()) {
                            case "x" -> 0;
                            case "y" -> 1;
                            case "z" -> 2;
                            default -> throw new IllegalArgumentException("axis " + anim.get("axis"));
                        };
                        // Only the exact string "rot" makes a rotation. Any other type value
                        // becomes a translation.
                        boneAnims.add(new Anim(
                                anim.get("type").getAsString().equals("rot"),
                                axis,
                                drive,
                                anim.get("amp").getAsFloat(),
                                period,
                                anim.has("phase") ? anim.get("phase").getAsFloat() : 0f,
                                anim.has("wave") && anim.get("wave").getAsString().equals("abs")
                        ));
                    }
                }
                anims[i] = boneAnims.toArray(Anim[]::new);

                // Quads are appended bone by bone, so the quads of each bone form one contiguous
                // range.
                firstQuad[i] = quads.size();
                for (JsonElement quad : bone.getAsJsonArray("quads")) quads.add(quad.getAsJsonArray());
            }
            // The sentinel end lets first[b + 1] close the range of the last bone.
            firstQuad[bones] = quads.size();

            int quadCount = quads.size();
            float[] pos = new float[quadCount * 12];
            float[] uv = new float[quadCount * 8];
            float[] normal = new float[quadCount * 3];
            for (int q = 0; q < quadCount; q++) {
                // [x,y,z,u,v] × 4정점 + 법선(nx,ny,nz)
                float[] data = floats(quads.get(q), 23, "quad");
                for (int v = 0; v < 4; v++) {
                    pos[q * 12 + v * 3] = data[v * 5];
                    pos[q * 12 + v * 3 + 1] = data[v * 5 + 1];
                    pos[q * 12 + v * 3 + 2] = data[v * 5 + 2];
                    // 양식 픽셀 좌표 → 0~1 (JSON 의 texture 크기로 나눈다).
                    uv[q * 8 + v * 2] = data[v * 5 + 3] / texW;
                    uv[q * 8 + v * 2 + 1] = data[v * 5 + 4] / texH;
                }
                normal[q * 3] = data[20];
                normal[q * 3 + 1] = data[21];
                normal[q * 3 + 2] = data[22];
            }

            return new Model(id, anchor, scale, texture, glow, sprite, translucent, waterTint,
                    parents, firstQuad, pivots, rotations, anims, pos, uv, normal
            );
        }

        // --- 자세 계산 ---

        private static final int DRIVE_IDLE = 0;
        private static final int DRIVE_WALK = 1;
        private static final int DRIVE_HANG = 2;

        /** 꼭대기 높이. 매달림을 뺀 움직임을 -amp, 0, +amp 로 두고 가장 높은 정점을 찾는다. */
        private static float top(int[] parent, int[] first, float[] pivot, float[] rot, Anim[][] anims, float[] pos, float scale) {
            // Rebuilds the bone matrices with fresh allocations, and sets all non-hang components
            // to the same sign at once: all -amp, all zero, all +amp. It does not try every mix of
            // signs.
            Anim[][] tilts = anims;
            Matrix4f[] pose = new Matrix4f[parent.length];
            Quaternionf q = new Quaternionf();
            Vector3f v = new Vector3f();
            float top = Float.POSITIVE_INFINITY;
            for (int sign = -1; sign <= 1; sign++) {
                for (int b = 0; b < parent.length; b++) {
                    // Same layout as OFFSET: rotation in degrees at 0 to 2, translation at 3 to 5.
                    float[] off = new float[6];
                    for (Anim anim : tilts[b]) {
                        if (anim.drive != DRIVE_HANG) off[(anim.rot ? 0 : 3) + anim.axis] += sign * anim.amp;
                    }
                    float px = pivot[b * 3], py = pivot[b * 3 + 1], pz = pivot[b * 3 + 2];
                    q.rotationZYX(rad(rot[b * 3 + 2] + off[2]), rad(rot[b * 3 + 1] + off[1]), rad(rot[b * 3] + off[0]));
                    // A parent's matrix is already built because its index is lower than the
                    // child's.
                    pose[b] = (parent[b] < 0 ? new Matrix4f() : new Matrix4f(pose[parent[b]]))
                            .translate(px + off[3], py + off[4], pz + off[5])
                            .rotate(q)
                            .translate(-px, -py, -pz);
                    for (int vtx = first[b] * 4; vtx < first[b + 1] * 4; vtx++) {
                        pose[b].transformPosition(pos[vtx * 3], pos[vtx * 3 + 1], pos[vtx * 3 + 2], v);
                        // The smallest model y is kept. The negation on return makes it the
                        // highest point, so model space has y growing downward.
                        top = Math.min(top, v.y);
                    }
                }
            }
            // For example, a lowest y of -8 with scale 1 gives 8 / 16 = 0.5 blocks. A model with
            // no quads gives 0.
            return top == Float.POSITIVE_INFINITY ? 0f : -top * scale / 16f;
        }

        /** @param phase 대기 움직임에 쓰는 시간 */
        private static void offsets(Anim[] anims, double phase, float limb, float speed, float flutter) {
            // Results go into the static OFFSET, which stays valid only until the next call.
            // Cleared first, so a bone with no anims gets zero offsets.
            Arrays.fill(OFFSET, 0f);
            for (Anim anim : anims) {
                double t = switch (anim.drive) {
                    // Idle runs through one full sine cycle per period of phase. For example,
                    // period 80 and phase 20 give π/2, so the offset equals amp.
                    case DRIVE_IDLE -> 2 * Math.PI * phase / anim.period + anim.phase;
                    // Walk follows limb with a fixed frequency, and speed scales its amplitude
                    // below. At speed 0 the offset is 0.
                    case DRIVE_WALK -> 0.6662f * limb + anim.phase;
                    default -> 0; // 매달림은 위상을 쓰지 않는다
                };
                double wave = anim.abs ? Math.abs(Math.sin(t)) : Math.sin(t);
                float value = switch (anim.drive) {
                    case DRIVE_IDLE -> (float) (anim.amp * wave);
                    case DRIVE_WALK -> (float) (anim.amp * speed * wave);
                    // Hang ignores the wave entirely and is linear in flutter. For example,
                    // flutter 0.5 and amp 20 give -10.
                    default -> -flutter * anim.amp; // 매달림: flutter 에 비례해 반대로 기운다
                };
                OFFSET[(anim.rot ? 0 : 3) + anim.axis] += value;
            }
        }

        private static final float[] OFFSET = new float[6]; // rx,ry,rz,tx,ty,tz
        private static final Quaternionf ROT = new Quaternionf();
        private static final Vector3f VEC = new Vector3f();

        private static float rad(float degrees) {
            return degrees * Mth.DEG_TO_RAD;
        }

        /**
         * 현재 {@code poseStack} 자리를 기준으로 치장을 그린다.
         *
         * @param color 정점마다 넣을 색 (ARGB)
         */
        public void render(PoseStack poseStack, MultiBufferSource buffers, int light, int overlay,
                           double phase, float limb, float speed, float flutter, int color) {
            poseStack.pushPose();
            // Model units are sixteenths of a block, multiplied by the model's scale.
            float blocks = this.scale / 16f;
            poseStack.scale(blocks, blocks, blocks);
            PoseStack.Pose root = poseStack.last();

            for (int b = 0; b < this.parent.length; b++) {
                // Must run per bone right before OFFSET is read, because every bone overwrites it.
                offsets(this.anims[b], phase, limb, speed, flutter);
                float px = this.pivot[b * 3], py = this.pivot[b * 3 + 1], pz = this.pivot[b * 3 + 2];
                ROT.rotationZYX(
                        rad(this.rot[b * 3 + 2] + OFFSET[2]),
                        rad(this.rot[b * 3 + 1] + OFFSET[1]),
                        rad(this.rot[b * 3] + OFFSET[0])
                );
                // A root bone starts from the scaled pose-stack matrix, and a child from its
                // parent's scratch matrix computed earlier in this loop. Moving to the pivot (plus
                // the translation offset), rotating and moving back rotates the bone about its
                // pivot.
                Matrix4f pose = this.bonePose[b].set(this.parent[b] < 0 ? root.pose() : this.bonePose[this.parent[b]])
                        .translate(px + OFFSET[3], py + OFFSET[4], pz + OFFSET[5])
                        .rotate(ROT)
                        .translate(-px, -py, -pz);
                // Normals follow only rotations: the pose normal matrix and each bone's rotation,
                // not the translations.
                Matrix3f normal = this.boneNormal[b].set(this.parent[b] < 0 ? root.normal() : this.boneNormal[this.parent[b]]).rotate(ROT);

                for (int q = this.first[b]; q < this.first[b + 1]; q++) {
                    for (int v = 0; v < 4; v++) {
                        int src = q * 12 + v * 3;
                        pose.transformPosition(this.pos[src], this.pos[src + 1], this.pos[src + 2], VEC);
                        this.outPos[src] = VEC.x;
                        this.outPos[src + 1] = VEC.y;
                        this.outPos[src + 2] = VEC.z;
                    }
                    // Normalized after the transform because the pose normal matrix can carry
                    // scale.
                    normal.transform(this.normal[q * 3], this.normal[q * 3 + 1], this.normal[q * 3 + 2], VEC).normalize();
                    this.outNormal[q * 3] = VEC.x;
                    this.outNormal[q * 3 + 1] = VEC.y;
                    this.outNormal[q * 3 + 2] = VEC.z;
                }
            }

            // Popped before drawing: positions are already in final coordinates, so emit no longer
            // needs the pose stack.
            poseStack.popPose();

            // The block atlas sprite is looked up on every render.
            TextureAtlasSprite sprite = this.sprite == null ? null
                    : Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(this.sprite);
            emit(buffers.getBuffer(this.solid), light, overlay, color, sprite);
            // The glow pass reuses the same geometry at full brightness and passes no sprite,
            // because shine is bound to the model's own _glow png.
            if (this.shine != null) emit(buffers.getBuffer(this.shine), LightTexture.FULL_BRIGHT, overlay, color, null);
        }

        /**
         * Relies on outPos and outNormal filled by the latest render. When given a sprite, the 0
         * to 1 UVs are mapped into that sprite's area of the atlas.
         */
        private void emit(VertexConsumer out, int light, int overlay, int color, TextureAtlasSprite sprite) {
            for (int q = 0; q < this.quads; q++) {
                float nx = this.outNormal[q * 3], ny = this.outNormal[q * 3 + 1], nz = this.outNormal[q * 3 + 2];
                for (int v = 0; v < 4; v++) {
                    int vertex = q * 12 + v * 3;
                    int uvi = q * 8 + v * 2;
                    float u = this.uv[uvi], vv = this.uv[uvi + 1];
                    if (sprite != null) {
                        u = sprite.getU(u);
                        vv = sprite.getV(vv);
                    }
                    out.addVertex(this.outPos[vertex], this.outPos[vertex + 1], this.outPos[vertex + 2],
                            color, u, vv, overlay, light, nx, ny, nz);
                }
            }
        }
    }
}
