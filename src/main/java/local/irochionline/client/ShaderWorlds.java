/*
 * Lets dimensions that resolve to the same Iris program set share one shader pipeline key. In the
 * away dimension it also parks the real pipeline and draws with a vanilla Iris pipeline instead.
 * Everything goes through reflection handles that usable() resolves once via find(); if find()
 * rejects the Iris build, each entry point falls back to Iris's own behaviour. current() does the
 * render-thread bookkeeping: it resets caches when the pack or registry access changes, maps
 * dimension to key, and calls swap() when entering or leaving the away world. Any reflective error
 * goes to fail(), which turns the feature off for the session and tries to put the parked pipeline
 * back.
 */
package local.irochionline.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Iris가 차원마다 따로 만드는 셰이더 파이프라인을 같은 프로그램 세트를 쓰는 차원끼리 공유하게 하고,
 * 잠수 월드에서는 그 파이프라인을 치워 두고 바닐라 파이프라인으로 그린다.
 */
public final class ShaderWorlds {

    private static final Logger LOG = LoggerFactory.getLogger("irochionline/shaders");

    /**
     * find() only enables the feature when the loaded Iris version string starts with this prefix.
     */
    private static final String IRIS_VERSION = "1.8.12";
    /**
     * worldInfoFollowsLevel() matches declared methods by this name prefix and requires exactly
     * WORLD_INFO_LAMBDAS of them.
     */
    private static final String WORLD_INFO_LAMBDA = "lambda$addWorldInfoUniforms$";
    private static final int WORLD_INFO_LAMBDAS = 7;

    /**
     * Null until find() has run, then fixed; fail() can later force it to false. It is volatile so
     * usable() can read it outside the lock.
     */
    private static volatile Boolean usable;

    private static Field packField;
    private static Field pipelinesField;
    private static Field pipelineField;
    private static Field rendererLevelField;
    private static Method programSet;
    private static Method pipelineManager;
    private static Method resetTextureState;
    private static Method destroyPipeline;
    private static Method clearReloadRequired;
    private static Constructor<?> vanillaPipeline;
    private static Class<?> vanillaType;
    /**
     * Iris's settings singleton; settingFields holds its instance fields so they can be
     * snapshotted and restored around a parked pipeline.
     */
    private static Object settings;
    private static Field[] settingFields;

    /**
     * The pack object and registry access seen last; if either changes identity, current() wipes
     * every cache through forget().
     */
    private static Object pack;
    private static WeakReference<Object> registries = new WeakReference<>(null);
    /**
     * Maps dimension to pipeline key; it is concurrent because current() reads it from threads
     * other than the render thread.
     */
    private static final Map<ResourceKey<Level>, Object> shared = new ConcurrentHashMap<>();
    /**
     * Keyed by identity, so only the very same program-set object maps to the same key.
     */
    private static final Map<Object, Object> byPrograms = new IdentityHashMap<>();

    /**
     * Swap state: placeholder is the vanilla pipeline put under placeholderKey, and stash and
     * stashSettings hold the displaced pipeline and its settings snapshot.
     */
    private static Object placeholder;
    private static Object placeholderKey;
    private static Object stash;
    private static Object[] stashSettings;
    /**
     * Incremented by level(); worldInfoFollowsLevel() compares it before and after each lambda
     * call.
     */
    private static int worldInfoCalls;
    /**
     * Set on the first current() call; until then keepsPipeline() reports false.
     */
    private static volatile boolean hooked;

    private ShaderWorlds() {
    }

    /** 현재 차원의 파이프라인 키를 돌려준다. 같은 프로그램 세트를 쓰는 차원은 같은 키를 받는다. */
    public static Object current(Object fallback) {
        hooked = true;
        ClientLevel level = Minecraft.getInstance().level;
        if (fallback == null || level == null || !usable()) {
            return null;
        }
        ResourceKey<Level> dimension = level.dimension();
        // Off the render thread nothing is mutated; only an existing mapping is returned, which
        // may be null.
        if (!RenderSystem.isOnRenderThread()) {
            return shared.get(dimension);
        }
        try {
            Object current = packField.get(null);
            // A null current pack means no shaders; stale caches and any parked pipeline are
            // dropped.
            if (current == null) {
                if (pack != null || placeholder != null) {
                    forget();
                }
                return null;
            }
            RegistryAccess registries = level.registryAccess();
            if (current != ShaderWorlds.pack || registries != ShaderWorlds.registries.get()) {
                forget();
                ShaderWorlds.pack = current;
                ShaderWorlds.registries = new WeakReference<>(registries);
            }
            Object id = shared.get(dimension);
            // Example: the overworld asks first with fallback A, storing programs to A; the nether
            // then asks with fallback B but gets the same program-set object, so it gets A and
            // both share pipeline A.
            if (id == null) {
                Object programs = programSet.invoke(current, fallback);
                id = byPrograms.get(programs);
                if (id == null) {
                    id = fallback;
                    byPrograms.put(programs, id);
                }
                shared.put(dimension, id);
            }
            boolean away = dimension.location().equals(AfkSky.ID);
            // When the player has just left the away world, placeholder is still set, so
            // swap(false) runs to restore or discard it.
            if (away || placeholder != null) {
                swap(away, id);
            }
            return id;
        } catch (Throwable e) {
            fail(e);
            return null;
        }
    }

    /**
     * True only once current() has been called, the feature is usable and an Iris pack is loaded.
     */
    static boolean keepsPipeline() {
        if (!hooked || !usable()) {
            return false;
        }
        try {
            return packField.get(null) != null;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    /** 월드 정보 유니폼이 붙잡아 둔 레벨 대신 지금 레벨을 돌려준다. */
    public static ClientLevel level(ClientLevel captured) {

        // Counting calls lets find() prove the uniform lambdas route through this method.
        worldInfoCalls++;

        ClientLevel current = Minecraft.getInstance().level;

        return current != null ? current : captured;

    }

    /** 파이프라인 유지를 쓸 수 있으면 레벨을 붙잡아 두지 않는다. */
    public static ClientLevel held(ClientLevel claim) {
        // Returns null only once usable has resolved to true; while it is unresolved or false, the
        // caller's level is passed back.
        return Boolean.TRUE.equals(usable) ? null : claim;
    }

    private static void swap(boolean away, Object away_key)
            throws ReflectiveOperationException {
        Object manager = pipelineManager.invoke(null);
        @SuppressWarnings("unchecked")
        Map<Object, Object> pipelines = (Map<Object, Object>) pipelinesField.get(manager);
        if (away) {
            // Returning early when the entry is already the placeholder or any vanilla pipeline
            // keeps repeated per-frame calls from rebuilding anything.
            Object existing = pipelines.get(away_key);
            if (existing != null && (existing == placeholder || vanillaType.isInstance(existing))) {
                return;
            }
            // Only one parked pipeline is kept; an older one that differs from the current entry
            // is destroyed first.
            if (stash != null && stash != existing) {
                destroy(manager, stash);
            }
            stash = existing;
            // The settings snapshot is taken before the vanilla placeholder is constructed, so it
            // can be written back with the stash.
            stashSettings = existing == null ? null : settings();
            placeholder = vanillaPipeline.newInstance();
            placeholderKey = away_key;
            pipelines.put(away_key, placeholder);
            pipelineField.set(manager, placeholder);
            DhRendering.afk(true);
            rerender();
            LOG.info("잠수 월드: 셰이더 파이프라인을 {} 바닐라로 그립니다",
                    existing == null ? "만들지 않고" : "치워 두고");
            return;
        }
        boolean back = false;
        // The placeholder is still in place: put the stash back, or remove the entry so Iris
        // builds a fresh pipeline.
        if (pipelines.get(placeholderKey) == placeholder) {
            if (stash != null) {
                settings(stashSettings);
                pipelines.put(placeholderKey, stash);
                // The active pipeline is switched only when the current dimension uses the
                // replaced key.
                if (away_key == placeholderKey) {
                    pipelineField.set(manager, stash);
                }
                back = true;
            } else {
                pipelines.remove(placeholderKey);
                if (pipelineField.get(manager) == placeholder) {
                    pipelineField.set(manager, null);
                }
            }
        } else if (stash != null) {
            destroy(manager, stash);
        }
        placeholderKey = null;
        placeholder = null;
        stash = null;
        stashSettings = null;
        DhRendering.afk(false);
        rerender();
        LOG.info("잠수 월드에서 나옴: 셰이더 파이프라인을 {}", back ? "되돌렸습니다" : "새로 만듭니다");
    }

    /**
     * The snapshot is in settingFields order, and settings(Object[]) writes values back in that
     * same order.
     */
    private static Object[] settings() throws IllegalAccessException {
        Object[] values = new Object[settingFields.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = settingFields[i].get(settings);
        }
        return values;
    }

    private static void settings(Object[] values) throws IllegalAccessException {
        for (int i = 0; i < values.length; i++) {
            settingFields[i].set(settings, values[i]);
        }
    }

    private static void rerender() throws ReflectiveOperationException {
        Minecraft minecraft = Minecraft.getInstance();
        LevelRenderer renderer = minecraft.levelRenderer;
        // The renderer is rebuilt only when it still shows the current level; the Iris reload flag
        // is cleared either way.
        if (renderer != null && rendererLevelField.get(renderer) == minecraft.level) {
            renderer.allChanged();
        }
        clearReloadRequired.invoke(settings);
    }

    private static void destroy(Object manager, Object pipeline)
            throws ReflectiveOperationException {
        // The manager's texture state is reset before the pipeline itself is destroyed.
        resetTextureState.invoke(manager);
        destroyPipeline.invoke(pipeline);
    }

    private static void forget() throws ReflectiveOperationException {
        shared.clear();
        byPrograms.clear();
        pack = null;
        registries.clear();
        // The stash is read into a local before the fields are cleared, so the caches are already
        // empty when destroy runs.
        Object stashed = stash;
        placeholderKey = null;
        placeholder = null;
        stash = null;
        stashSettings = null;
        if (stashed != null) {
            destroy(pipelineManager.invoke(null), stashed);
        }
    }

    private static void fail(Throwable e) {
        // Because usable() returns any non-null value as is, this disables the feature for the
        // rest of the session.
        usable = false;
        LOG.error("셰이더 파이프라인 유지를 끕니다(Iris 원래 동작으로 돌아갑니다)", e);
        try {
            // Best effort: the parked pipeline and its settings are put back under their key, so
            // Iris finds the real pipeline again.
            if (stash != null && placeholderKey != null) {
                Object manager = pipelineManager.invoke(null);
                @SuppressWarnings("unchecked")
                Map<Object, Object> pipelines = (Map<Object, Object>) pipelinesField.get(manager);
                if (stashSettings != null) {
                    settings(stashSettings);
                }
                pipelines.put(placeholderKey, stash);
            }
        } catch (Throwable ignored) {
            // 되돌리기에 실패해도 상태는 아래에서 모두 비운다.
        }
        shared.clear();
        byPrograms.clear();
        registries.clear();
        placeholderKey = null;
        placeholder = null;
        stash = null;
        pack = null;
        stashSettings = null;
    }

    private static boolean usable() {
        Boolean known = usable;
        if (known != null) {
            return known;
        }
        // Double-checked: find() runs at most once, even when several threads hit the first call
        // together.
        synchronized (ShaderWorlds.class) {
            if (usable == null) {
                usable = find();
            }
            return usable;
        }
    }

    /**
     * Checks in order: Iris is loaded, the system property is not "false", the version prefix
     * matches, the reflection handles resolve, and the internals have the expected shape. Any
     * exception along the way yields false.
     */
    private static boolean find() {
        String version = ModList.get()
                .getModContainerById("iris")
                .map(mod -> mod.getModInfo().getVersion().toString())
                .orElse(null);
        if (version == null) {
            return false;
        }
        if ("false".equalsIgnoreCase(System.getProperty("irochionline.keepShaderPipeline"))) {
            LOG.info("셰이더 파이프라인 유지를 끄고 시작했습니다(-Dirochionline.keepShaderPipeline=false)");
            return false;
        }
        if (!version.startsWith(IRIS_VERSION)) {
            LOG.info("Iris {} 은 확인한 버전({})이 아니라 셰이더 파이프라인 유지를 쓰지 않습니다", version, IRIS_VERSION);
            return false;
        }
        try {
            Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
            Class<?> pipelineManagerClass = Class.forName("net.irisshaders.iris.pipeline.PipelineManager");
            Class<?> shaderPackClass = Class.forName("net.irisshaders.iris.shaderpack.ShaderPack");
            Class<?> namespacedIdClass = Class.forName("net.irisshaders.iris.shaderpack.materialmap.NamespacedId");
            Class<?> worldPipelineClass = Class.forName("net.irisshaders.iris.pipeline.WorldRenderingPipeline");
            Class<?> settingsClass = Class
                    .forName("net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings");
            vanillaType = Class.forName("net.irisshaders.iris.pipeline.VanillaRenderingPipeline");
            packField = open(iris.getDeclaredField("currentPack"));
            pipelineManager = iris.getMethod("getPipelineManager");
            programSet = shaderPackClass.getMethod("getProgramSet", namespacedIdClass);
            pipelinesField = open(pipelineManagerClass.getDeclaredField("pipelinesPerDimension"));
            pipelineField = open(pipelineManagerClass.getDeclaredField("pipeline"));
            resetTextureState = pipelineManagerClass.getDeclaredMethod("resetTextureState");
            resetTextureState.setAccessible(true);
            destroyPipeline = worldPipelineClass.getMethod("destroy");
            vanillaPipeline = vanillaType.getConstructor();
            settings = settingsClass.getField("INSTANCE").get(null);
            clearReloadRequired = settingsClass.getMethod("clearReloadRequired");
            List<Field> instance = new ArrayList<>();
            // Only instance fields form the settings snapshot; static fields are skipped.
            for (Field field : settingsClass.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    instance.add(open(field));
                }
            }
            settingFields = instance.toArray(Field[]::new);
            rendererLevelField = open(LevelRenderer.class.getDeclaredField("level"));
            // The per-dimension pipelines field must be a Map for swap() to cast it, and the
            // uniform lambdas must go through level().
            if (!Map.class.isAssignableFrom(pipelinesField.getType()) || !worldInfoFollowsLevel()) {
                LOG.warn("Iris 내부가 확인한 모양과 달라 셰이더 파이프라인 유지를 쓰지 않습니다");
                return false;
            }
            LOG.info("셰이더 파이프라인 유지 켬 (Iris {})", version);
            return true;
        } catch (Throwable e) {
            LOG.warn("Iris 내부를 찾지 못해 셰이더 파이프라인 유지를 쓰지 않습니다", e);
            return false;
        }
    }

    private static Field open(Field field) {
        field.setAccessible(true);
        return field;
    }

    private static boolean worldInfoFollowsLevel() throws ReflectiveOperationException {
        Class<?> worldInfo = Class.forName(
                "net.irisshaders.iris.uniforms.IrisExclusiveUniforms$WorldInfoUniforms");
        int found = 0;
        // Each matching lambda must take exactly one ClientLevel and must call level() exactly
        // once when invoked with null; otherwise the check fails.
        for (Method method : worldInfo.getDeclaredMethods()) {
            if (method.getName().startsWith(WORLD_INFO_LAMBDA)) {
                Class<?>[] arguments = method.getParameterTypes();
                if (arguments.length != 1 || arguments[0] != ClientLevel.class) {
                    return false;
                }
                method.setAccessible(true);
                int before = worldInfoCalls;
                method.invoke(null, new Object[] {null});
                if (worldInfoCalls != before + 1) {
                    return false;
                }
                found++;
            }
        }
        return found == WORLD_INFO_LAMBDAS;
    }
}
