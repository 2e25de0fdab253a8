package local.irochibattle.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.pixelmonmod.pixelmon.api.config.PixelmonConfigProxy;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelData;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.locator.ModelLocator;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.texture.TextureProvider;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Face;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Mesh;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Scene;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.Vertex;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.animation.BoneWeight;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.assimp.render.RenderedObject;
import com.pixelmonmod.pixelmon.client.render.entity.renderers.smd.SMDEntityRenderer;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;
import com.pixelmonmod.pixelmon.init.registry.PixelmonModelLoaders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import local.irochibattle.IrochiBattle;
import local.irochibattle.mixin.RenderedObjectAccessor;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

/**
 * SMD 3D 모델을 미리 준비한다.
 *   1) 알게 된 ModelData는 전용 프리로더 큐에 넣는다.
 *   2) 백그라운드: 로더로 모델을 읽고 VAO 재료를 모은다.
 *   3) 메인 스레드: Mesh.createVAO(GL) + 텍스처 프리로드.
 *   4) 준비가 늦거나 실패하면 평소 경로로 넘긴다.
 *
 * 공개 API:
 *   ModelWarmup.see(entity)  — 보이는 엔티티의 모델을 우선 큐에 올린다.
 *   ModelWarmup.ready(data)  — 모델과 텍스처까지 준비됐는지.
 */
public final class ModelWarmup {
    private static final int GL_VERTEX_ARRAY_BINDING = 34229;
    private static final int GL_ARRAY_BUFFER_BINDING = 34964;
    private static final int GL_ARRAY_BUFFER = 34962;

    /** 로드 시작 후 이 시간이 지나도 끝나지 않으면 포기하고 평소 경로로. */
    private static final long GIVE_UP_NANOS = 5_000_000_000L;
    /** 파티 포켓몬 모델을 큐에 넣는 간격(틱). */
    private static final int PARTY_TICKS = 40;

    private static final LinkedBlockingDeque<ModelData> QUEUE = new LinkedBlockingDeque<>();
    /** 작업 중인 데이터 → 로드 시작 시각(나노초). 아직 큐에서 기다리면 0. */
    private static final Map<ModelData, Long> LOADING =
            new ConcurrentHashMap<>();
    private static final Set<ModelData> FAILED = ConcurrentHashMap.newKeySet();
    /** 텍스처 프리로드를 기다리는 데이터. 메인 스레드 전용. */
    private static final Set<ModelData> TEXTURES = new HashSet<>();
    /** 준비가 끝난 모델. 메인 스레드 전용. */
    private static final Set<ModelData> READY =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /** SMD 로더에 주입된 캐시 조회 인터페이스. */
    public interface Cache {
        boolean irochiBattle$has(ModelData data);
    }

    /** 백그라운드가 모아 둔 VAO 재료. 메인 스레드에서 GL로 올린다. */
    private record Upload(RenderedObject place, List<Vertex> vertices,
                          List<Face> faces, BoneWeight[][] weights) {}

    private static List<Upload> uploads = new ArrayList<>();

    private static Thread worker;
    private static int sinceParty;

    private ModelWarmup() {}

    /** 엔티티의 모든 모델이 준비됐는지. 미준비 모델은 큐에 올린다. */
    public static boolean ready(AbstractClientEntity entity) {
        List<ModelData> models;
        try {
            models = entity.getPalette() == null ? null : entity.getPalette().getModel(entity);
        } catch (RuntimeException ignored) {
            // 팔레트를 못 풀면 평소 경로가 잡게 넘긴다.
            return true;
        }
        if (models == null) return true;
        boolean go = true;
        for (ModelData data : models) go &= ready(data);
        return go;
    }

    /** 모델과 텍스처가 준비됐는지. 모르는 모델이면 큐 앞에 올린다. */
    public static boolean ready(ModelData data) {
        if (data == null || READY.contains(data)) return true;
        if (!ours(data) || FAILED.contains(data)) return true; // 못 돕거나 포기 → 평소 경로
        if (TEXTURES.contains(data)) return false; // 지오메트리 업로드됐고 텍스처만 대기
        Long queuedAt = LOADING.get(data);
        if (queuedAt == null) {
            // 로더 캐시에 이미 있으면 바로 READY.
            if (cache().irochiBattle$has(data)) {
                READY.add(data);
                return true;
            }
            enqueue(data, true);
            return false;
        }
        if (queuedAt == 0L) {
            // 아직 큐에서 기다리는 중이면 맨 앞으로 당긴다.
            if (QUEUE.peekFirst() != data && QUEUE.remove(data)) QUEUE.addFirst(data);
            return false;
        }
        // 로드가 너무 오래 걸리면 포기한다.
        if (System.nanoTime() - queuedAt > GIVE_UP_NANOS) {
            FAILED.add(data);
            LOADING.remove(data);
            return true;
        }
        return false;
    }

    /** 준비됐을 때만 Scene을 돌려준다. */
    public static Scene scene(ModelData data) {
        return ready(data) ? data.modelType().load(data) : null;
    }

    /** 보이는 엔티티의 모델을 우선 프리로드 큐에 올린다. */
    public static void see(AbstractClientEntity entity) {
        try {
            PaletteProperties palette = entity.getPalette();
            if (palette == null) return;
            List<ModelData> models = palette.getModel(entity);
            if (models == null) return;
            for (ModelData data : models) if (wanted(data)) enqueue(data, true);
        } catch (RuntimeException ignored) {
            // 팔레트를 못 풀면 건너뛴다.
        }
    }

    /** 약 2초 간격으로 파티 포켓몬의 모델을 큐 뒤쪽에 올린다. */
    public static void tick() {
        if (++sinceParty < PARTY_TICKS) return;
        sinceParty = 0;
        if (Minecraft.getInstance().level == null) return;

        try {
            PlayerPartyStorage party = ClientStorageManager.party();
            if (party == null) return;
            for (Pokemon pokemon : party.getAll()) {
                if (pokemon == null || pokemon.isEgg()) continue;
                all(pokemon.getPalette());
            }
        } catch (RuntimeException ignored) {
            // 파티를 못 읽으면 이번엔 건너뛴다.
        }
    }

    private static void all(PaletteProperties palette) {
        if (palette == null) return;
        String renderType = PixelmonConfigProxy.getGraphics().getGlobalRenderType();
        for (ModelLocator locator : palette.getModelLocators()) {
            List<ModelData> models = locator.getModels(renderType);
            if (models == null) continue;
            for (ModelData data : models) {
                if (wanted(data)) enqueue(data, false);
            }
        }
    }

    /** 현재 스레드가 프리로드 워커인지. */
    public static boolean loadingHere() {
        return Thread.currentThread() == worker;
    }

    /** 워커가 만든 VAO 재료를 모아 둔다(createVAO는 GL이라 메인 스레드에서 한다). */
    public static void later(RenderedObject place, List<Vertex> vertices,
                             List<Face> faces, BoneWeight[][] weights) {
        uploads.add(new Upload(place, vertices, faces, weights));
    }

    public static void cleared() {
        FAILED.clear();
        // READY는 메인 스레드에서 비운다.
        Minecraft.getInstance().execute(READY::clear);
    }

    private static boolean ours(ModelData data) {
        // SMD 모델만 다룬다.
        return data.modelType() instanceof SMDEntityRenderer
                && data.model() != null
                && !data.model().isNone();
    }

    /** 이미 준비됐거나 진행 중이거나 다룰 수 없는 데이터는 큐에 넣지 않는다. */
    private static boolean wanted(ModelData data) {
        return data != null
                && !READY.contains(data)
                && ours(data)
                && !FAILED.contains(data)
                && !LOADING.containsKey(data)
                && !TEXTURES.contains(data)
                && !cache().irochiBattle$has(data);
    }

    private static Cache cache() {
        return (Cache) (Object) PixelmonModelLoaders.SMD;
    }

    private static void enqueue(ModelData data, boolean urgent) {
        if (LOADING.putIfAbsent(data, 0L) != null) return;
        if (urgent) QUEUE.addFirst(data); else QUEUE.addLast(data);
        if (worker == null) {
            worker = new Thread(ModelWarmup::work, "irochi-battle-models");
            worker.setDaemon(true);
            worker.setPriority(Thread.NORM_PRIORITY - 1); // 메인 스레드보다 낮게
            worker.start();
        }
    }

    private static void work() {
        for (;;) {
            ModelData data;
            try {
                data = QUEUE.takeFirst();
            } catch (InterruptedException e) {
                return;
            }
            LOADING.put(data, System.nanoTime());
            uploads = new ArrayList<>();
            try {
                // 백그라운드에서 로드하고, 그동안 later()로 모인 VAO 재료는 메인 스레드로 넘긴다.
                PixelmonModelLoaders.SMD.loadModel(data);
                final List<Upload> batch = uploads;
                Minecraft.getInstance().execute(() -> upload(data, batch));
            } catch (Throwable t) {
                FAILED.add(data);
                LOADING.remove(data);
                IrochiBattle.LOGGER.warn("모델을 미리 읽지 못했습니다: {}", data.model().get(), t);
            }
        }
    }

    /** 리소스가 실제로 있는 비-none 텍스처들(중복 제외). */
    private static List<ResourceLocation> textures(ModelData data) {
        List<ResourceLocation> out = new ArrayList<>(3);
        for (TextureProvider provider : new TextureProvider[] {
                data.texture(), data.emissive(), data.normalMap() }) {
            if (provider == null || provider.isNone()) continue;
            ResourceLocation rl = provider.getTexture();
            if (rl == null || out.contains(rl)) continue;
            if (Minecraft.getInstance().getResourceManager().getResource(rl).isPresent()) out.add(rl);
        }
        return out;
    }

    /** 메인 스레드: VAO 업로드 후 텍스처 프리로드. 끝나면 LOADING에서 뺀다. */
    private static void upload(ModelData data, List<Upload> batch) {
        Minecraft minecraft = Minecraft.getInstance();
        List<ResourceLocation> textureList = textures(data);
        TextureManager tm = minecraft.getTextureManager();
        TEXTURES.add(data);

        if (!batch.isEmpty()) {
            int prevVao = GlStateManager._getInteger(GL_VERTEX_ARRAY_BINDING);
            int prevBuffer = GlStateManager._getInteger(GL_ARRAY_BUFFER_BINDING);
            for (Upload up : batch) {
                // 새 VAO 이름을 만들어 붙인 뒤 메시를 올린다.
                ((RenderedObjectAccessor) up.place()).irochiBattle$vaoId(GlStateManager._glGenVertexArrays());
                Mesh.createVAO(up.place(), up.vertices(), up.faces(), up.weights());
            }
            // 업로드 전 GL 바인딩을 되돌린다.
            GlStateManager._glBindVertexArray(prevVao);
            GlStateManager._glBindBuffer(GL_ARRAY_BUFFER, prevBuffer);
            BufferUploader.invalidate();
        }
        // 텍스처는 백그라운드 실행기로 미리 읽는다.
        CompletableFuture<?>[] loads =
                new CompletableFuture[textureList.size()];
        for (int i = 0; i < loads.length; i++) {
            loads[i] = tm.preload(textureList.get(i), Util.backgroundExecutor());
        }
        CompletableFuture.allOf(loads).whenCompleteAsync((unused, failure) -> {
            TEXTURES.remove(data);
            LOADING.remove(data);
        }, minecraft);
    }

}
