/*
 * Lowers client graphics options and turns off Iris shaders while the player sits idle in the AFK
 * dimension, and journals the original values to a JSON file so they can be put back on leaving,
 * on logout or on the next launch. Each client tick first runs a one-time recovery, then compares
 * the current dimension with AfkSky.ID to enter or leave the world. It then counts idle ticks and
 * lowers or restores the options whenever the server-reported AFK flag and the idle count change
 * the outcome. The shared journal holds the keys "options" and "irisOff", and every change to it
 * is followed by save, so the file mirrors memory. Iris is reached by reflection, so without it
 * the shader calls do nothing.
 */
package local.irochionline.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Function;

import local.irochionline.hud.ServerHud;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 잠수 월드의 그래픽을 아주 낮춘다.
 *
 * <p>바꾼 설정은 {@code afk-graphics.json}에 적어 두고, 되돌릴 때나 다음 실행 때 본래 값으로 돌려놓는다.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class AfkGraphics {

    private static final Logger LOG = LoggerFactory.getLogger("irochionline/afk");
    /**
     * Journal location; save deletes it whenever the journal is empty, so its existence at launch
     * means something was left unrestored.
     */
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("irochi-online").resolve("afk-graphics.json");
    // 예전 폴더에 남은 기록은 처음 복구할 때 새 자리로 옮긴다
    private static final Path OLD_FILE = FMLPaths.CONFIGDIR.get().resolve("pixelmon-server-korean").resolve("afk-graphics.json");

    /**
     * 200 ticks, which is ten seconds at twenty ticks per second.
     */
    private static final int IDLE_TICKS = 20 * 10;

    /**
     * Snapshot compared tick to tick by the record's equals, so any change in position, rotation,
     * hotbar slot, screen or cursor counts as activity.
     */
    private record Hands(double x, double y, double z, float yaw, float pitch,
                         int slot, Screen screen, double mouseX, double mouseY) {}

    /** 조절하는 설정 하나: {@code Options} 안에서의 자리와 내릴 값. */
    private record Low<T>(String key, Function<Options, OptionInstance<T>> option, T value) {}

    /**
     * Each key doubles as the property name under "options" in the journal, and each value must
     * have the option's own type, for example an Integer for renderDistance.
     */
    private static final Low<?>[] LOW = {
            new Low<>("renderDistance", Options::renderDistance, 2),
            new Low<>("simulationDistance", Options::simulationDistance, 5),
            new Low<>("framerateLimit", Options::framerateLimit, 10),
            new Low<>("graphicsMode", Options::graphicsMode, GraphicsStatus.FAST),
            new Low<>("cloudStatus", Options::cloudStatus, CloudStatus.OFF),
            new Low<>("particles", Options::particles, ParticleStatus.MINIMAL),
            new Low<>("entityShadows", Options::entityShadows, false),
            new Low<>("biomeBlendRadius", Options::biomeBlendRadius, 0),
            new Low<>("ambientOcclusion", Options::ambientOcclusion, false),
            new Low<>("entityDistanceScaling", Options::entityDistanceScaling, 0.5)
    };

    /**
     * True from enterWorld until leaveWorld, so both act only on a real transition.
     */
    private static boolean inWorld;
    /**
     * Whether plain has already switched DhRendering to AFK since the last entry.
     */
    private static boolean settled;
    /**
     * True while the LOW values are applied and their originals are journaled.
     */
    private static boolean minimized;
    /**
     * Set by any key or mouse button event and cleared by watch every tick.
     */
    private static boolean touched;

    private static int idle;

    private static Hands hands;
    /**
     * Starts empty; recover replaces it with the file's contents.
     */
    private static JsonObject journal = new JsonObject();

    private AfkGraphics() {}

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Recovery waits until the loading overlay is gone, then runs exactly once.
        if (!recovered) {
            if (mc.getOverlay() != null) return;
            recovered = true;
            recover(mc);
        }
        boolean here = mc.level != null && mc.level.dimension().location().equals(AfkSky.ID);
        // Only a change triggers work; true means the game is still running, so shaders may be
        // turned back on.
        if (here != inWorld) {
            if (here) enterWorld();
            else leaveWorld(true);
        }
        if (here) {
            plain();
        }
        // Must run before low is computed so the idle count is current.
        watch(mc);
        // 잠수 월드 안에서 서버가 잠수로 알리고 한동안 손을 대지 않았을 때만 설정을 낮춘다
        boolean low = here && ServerHud.serverAfk()
                && idle >= IDLE_TICKS;
        // Example: the player moves, idle drops to 0, low becomes false and the journaled
        // originals are restored and written to the options file.
        if (low != minimized) {
            if (low) minimize(mc);
            else saveOptions(mc, true);
        }
    }

    /** 잠수 월드가 불러와지면 그 월드에 들어간 것으로 친다. */
    @SubscribeEvent
    public static void levelLoad(LevelEvent.Load event) {
        // Can fire before tick notices the dimension; the inWorld guard in enterWorld makes a
        // second call harmless.
        if (event.getLevel() instanceof ClientLevel level
                && level.dimension().location().equals(AfkSky.ID)) enterWorld();
    }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        touched = true;
    }

    @SubscribeEvent
    public static void mouse(InputEvent.MouseButton.Post event) {
        touched = true;
    }

    /**
     * 가만히 있는 틱을 센다. 입력이 없고 위치, 시선, 핫바 칸, 화면, 마우스 위치가 그대로일 때만 늘어난다.
     */
    private static void watch(Minecraft mc) {
        // No player gives a null snapshot, which resets the count.
        LocalPlayer player = mc.player;
        Hands now = player == null ? null : new Hands(player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot(), player.getInventory().selected, mc.screen,
                mc.mouseHandler.xpos(), mc.mouseHandler.ypos());

        if (!touched && now != null && now.equals(hands)) {
            // The count is capped, so 200 unchanged ticks in a row keep it at IDLE_TICKS.
            if (idle < IDLE_TICKS) idle++;
        } else {
            idle = 0;
        }
        touched = false;
        hands = now;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        Minecraft mc = Minecraft.getInstance();
        // During shutdown the game is no longer running, so leaveWorld keeps "irisOff" in the
        // journal for recover to handle on the next launch.
        boolean leaving = mc.isRunning();
        if (minimized) saveOptions(mc, true);
        if (inWorld) leaveWorld(leaving);
    }

    private static void enterWorld() {
        if (inWorld) return;
        inWorld = true;
        settled = false;
        // Returning early still leaves inWorld set, so plain can switch shaders and DhRendering on
        // later ticks.
        if (ShaderWorlds.keepsPipeline()) return;
        shadersOff();
        DhRendering.afk(true);
    }

    /**
     * Runs every tick in the world: shaders are forced off whenever a pack is in use, and
     * DhRendering is set once per entry.
     */
    private static void plain() {
        if (Iris.inUse()) shadersOff();
        if (!settled) {
            settled = true;
            DhRendering.afk(true);
        }
    }

    /** 셰이더를 끄고, 나중에 다시 켜도록 기록해 둔다. */
    private static void shadersOff() {
        // Only shaders that were on are journaled, so leaving never turns on shaders the user had
        // off.
        if (!Iris.enabled()) return;
        journal.addProperty("irisOff", true);
        // The record is written before shaders are switched off, so a crash in between still
        // leaves something to restore.
        save();
        Iris.set(false);
    }

    private static void leaveWorld(boolean stillHere) {
        inWorld = false;
        settled = false;
        DhRendering.afk(false);
        // Shaders are restored only while the game keeps running; otherwise the key stays for the
        // next launch.
        if (stillHere && journal.has("irisOff")) {
            if (!Iris.enabled()) Iris.set(true);
            journal.remove("irisOff");
            save();
        }
    }

    private static void minimize(Minecraft mc) {
        minimized = true;
        JsonObject kept = new JsonObject();
        // All originals are journaled and saved before any option changes, so the file can undo a
        // partly applied set. The lowered values are not written to the options file here.
        for (Low<?> entry : LOW) remember(mc.options, entry, kept);
        journal.add("options", kept);
        save();
        for (Low<?> entry : LOW) apply(mc.options, entry);
        mc.options.broadcastOptions();
    }

    /**
     * Stores pairs such as {"original":12,"applied":2}; if either value fails to encode, the entry
     * is left out and put skips it later.
     */
    private static <T> void remember(Options options, Low<T> entry, JsonObject into) {
        OptionInstance<T> option = entry.option().apply(options);
        Codec<T> codec = option.codec();
        JsonObject pair = new JsonObject();
        codec.encodeStart(JsonOps.INSTANCE, option.get())
                .result().ifPresent(read -> pair.add("original", read));
        codec.encodeStart(JsonOps.INSTANCE, entry.value())
                .result().ifPresent(read -> pair.add("applied", read));
        if (pair.has("original") && pair.has("applied")) into.add(entry.key(), pair);
    }

    private static <T> void apply(Options options, Low<T> entry) {
        // A failing option is logged and the loop goes on with the rest.
        try {
            entry.option().apply(options).set(entry.value());
        } catch (RuntimeException e) {
            LOG.warn("잠수 월드 그래픽 설정을 바꾸지 못했습니다: {}", entry.key(), e);
        }
    }

    private static void saveOptions(Minecraft mc, boolean commit) {
        minimized = false;
        // With no journaled options, put finds no keys and nothing changes.
        JsonObject kept = journal.has("options") ? journal.getAsJsonObject("options") : new JsonObject();
        for (Low<?> entry : LOW) put(mc.options, entry, kept);
        journal.remove("options");
        save();
        // Writes the restored values to the options file.
        if (commit) mc.options.save();
    }

    /** 사용자가 그새 바꾸지 않은 설정만 본래 값으로 되돌린다. */
    private static <T> void put(Options options, Low<T> entry, JsonObject from) {
        if (!from.has(entry.key())) return;
        JsonObject pair = from.getAsJsonObject(entry.key());
        OptionInstance<T> option = entry.option().apply(options);
        Codec<T> codec = option.codec();
        try {
            T applied = codec.parse(JsonOps.INSTANCE, pair.get("applied")).result().orElse(null);
            T original = codec.parse(JsonOps.INSTANCE, pair.get("original")).result().orElse(null);
            // Example: renderDistance was lowered to 2 and the user raised it to 6 while AFK, so 6
            // is kept; if it still reads 2, the original 12 comes back. An applied value that
            // cannot be parsed restores anyway, and an original that cannot be parsed never does.
            if (original != null && (applied == null || applied.equals(option.get()))) {
                option.set(original);
            }
        } catch (RuntimeException e) {
            LOG.warn("잠수 월드 그래픽 설정을 되돌리지 못했습니다: {}", entry.key(), e);
        }
    }

    /** 지난 실행에서 되돌리지 못하고 남은 기록이 있으면 되돌린다. */
    private static void recover(Minecraft mc) {
        // The old record moves only when no new one exists yet; a failed move leaves both files
        // where they are.
        if (!Files.exists(FILE) && Files.exists(OLD_FILE)) {
            try {
                Files.createDirectories(FILE.getParent());
                Files.move(OLD_FILE, FILE);
            } catch (IOException e) {
                LOG.warn("옛 잠수 월드 그래픽 기록을 옮기지 못했습니다", e);
            }
        }
        if (!Files.exists(FILE)) return;
        try {
            // An unreadable or non-object file resets the journal to empty, and the save below
            // then deletes it.
            journal = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
        } catch (Exception e) {
            LOG.warn("잠수 월드 그래픽 기록을 읽지 못해 지웁니다", e);
            journal = new JsonObject();
        }
        // The options file is written only when journaled options were actually restored.
        boolean dirty = false;

        if (journal.has("options")) {
            JsonObject kept = journal.getAsJsonObject("options");
            for (Low<?> entry : LOW) put(mc.options, entry, kept);
            journal.remove("options");
            dirty = true;
        }
        // This key is dropped without any further action.
        journal.remove("dhOff");
        if (journal.has("irisOff")) {
            if (!Iris.enabled()) Iris.set(true);
            journal.remove("irisOff");
        }
        save();
        if (dirty) mc.options.save();
        LOG.info("잠수 월드에서 바꾼 그래픽 설정을 되돌렸습니다");
    }

    /** 기록을 임시 파일에 쓴 뒤 옮긴다. 기록이 비면 파일을 지운다. */
    private static void save() {
        try {
            // An empty journal means nothing is left to restore.
            if (journal.size() == 0) {
                Files.deleteIfExists(FILE);
                return;
            }
            Files.createDirectories(FILE.getParent());
            Path temp = FILE.resolveSibling("afk-graphics.json.tmp");
            Files.writeString(temp, journal.toString());
            try {
                // Atomic replacement can fail on some file systems, so a plain replacing move
                // follows.
                Files.move(temp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                Files.move(temp, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            LOG.warn("잠수 월드 그래픽 기록을 쓰지 못했습니다", e);
        }
    }

    /**
     * Set by tick just before recover, so recovery is never repeated.
     */
    private static boolean recovered;

    /** Iris API를 리플렉션으로 찾아 셰이더를 켜고 끈다. */
    static final class Iris {

        /**
         * Cached reflection handles; a non-null config means the whole lookup succeeded.
         */
        private static Object api;
        private static Object config;
        private static Method enabled;
        private static Method set;
        private static Method inUse;
        private static boolean looked;

        private static boolean find() {
            if (looked) return config != null;
            // Marked before the lookup, so even a failed lookup is never retried.
            looked = true;
            try {
                Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                api = apiClass.getMethod("getInstance").invoke(null);
                inUse = apiClass.getMethod("isShaderPackInUse");
                config = apiClass.getMethod("getConfig").invoke(api);
                Class<?> cfg = Class.forName("net.irisshaders.iris.api.v0.IrisApiConfig");
                enabled = cfg.getMethod("areShadersEnabled");
                set = cfg.getMethod("setShadersEnabledAndApply", boolean.class);
            } catch (ClassNotFoundException e) {
                config = null; // Iris가 없는 경우
            } catch (Throwable e) {
                config = null;
                LOG.warn("Iris 설정을 찾지 못해 잠수 월드에서 셰이더를 끄지 않습니다", e);
            }
            return config != null;
        }

        static boolean present() {
            return find();
        }

        static boolean enabled() {
            if (!find()) return false;
            try {
                // Any reflection failure reads as disabled.
                return (boolean) enabled.invoke(config);
            } catch (Throwable e) {
                return false;
            }
        }

        static boolean inUse() {
            if (!find()) return false;
            try {
                return (boolean) inUse.invoke(api);
            } catch (Throwable e) {
                return false;
            }
        }

        static void set(boolean on) {
            if (!find()) return;
            try {
                // Invokes setShadersEnabledAndApply on the cached config.
                set.invoke(config, on);
            } catch (Throwable e) {
                LOG.warn("Iris 셰이더를 {} 못했습니다", on ? "켜지" : "끄지", e);
            }
        }
    }
}
