/* Stand-in for Minecraft's Options: the key mappings the mods registered, the chat options and the video options, saved to options.txt. */
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import host.Host;

import net.neoforged.fml.loading.FMLPaths;

public class Options {
    public String languageCode = "en_us";
    public final KeyMapping keyChat = new KeyMapping("key.chat", InputConstants.Type.KEYSYM, 84, "key.categories.multiplayer");
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", InputConstants.Type.KEYSYM, 258, "key.categories.multiplayer");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, "key.categories.movement");
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", InputConstants.Type.KEYSYM, 70, "key.categories.inventory");
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, "key.categories.movement");
    /** W A S D walk forward, left, back and right. */
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.Type.KEYSYM, 65, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYSYM, 83, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.Type.KEYSYM, 68, "key.categories.movement");
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", InputConstants.Type.KEYSYM, 294, "key.categories.misc");
    /** Keys 1 to 9 pick the hotbar slots. */
    public final KeyMapping[] keyHotbarSlots = java.util.stream.IntStream.rangeClosed(1, 9)
            .mapToObj(slot -> new KeyMapping("key.hotbar." + slot, InputConstants.Type.KEYSYM, 48 + slot, "key.categories.inventory"))
            .toArray(KeyMapping[]::new);
    /**
     * This is a list here, where Minecraft keeps its key mappings in an array.
     */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyAttack, keyUse, keyInventory, keyChat, keyPlayerList,
            keyShift, keySwapOffhand, keyJump, keyUp, keyLeft, keyDown, keyRight, keyTogglePerspective));
    {
        keyMappings.addAll(List.of(keyHotbarSlots));
    }
    private CameraType cameraType = CameraType.FIRST_PERSON;
    public boolean hideGui;
    private final OptionInstance<Double> chatScale = chat("options.chat.scale", 1.0);
    private final OptionInstance<Double> chatLineSpacing = chat("options.chat.line_spacing", 0.0);
    private final OptionInstance<Double> chatWidth = chat("options.chat.width", 1.0);
    private final OptionInstance<Double> chatHeightFocused = chat("options.chat.height.focused", 1.0);
    private final OptionInstance<Double> chatHeightUnfocused = chat("options.chat.height.unfocused", 0.5);

    private static OptionInstance<Double> chat(String caption, double initial) {
        return new OptionInstance<>(caption, OptionInstance.noTooltip(), (text, value) -> text, OptionInstance.UnitDouble.INSTANCE, initial, value -> {});
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public OptionInstance<Double> chatScale() {
        return chatScale;
    }

    public OptionInstance<Double> chatLineSpacing() {
        return chatLineSpacing;
    }

    public OptionInstance<Double> chatWidth() {
        return chatWidth;
    }

    public OptionInstance<Double> chatHeightFocused() {
        return chatHeightFocused;
    }

    public OptionInstance<Double> chatHeightUnfocused() {
        return chatHeightUnfocused;
    }

    private final Map<String, OptionInstance<?>> video = new LinkedHashMap<>();
    private final OptionInstance<Integer> renderDistance = video("renderDistance", 12, Codec.INT);
    private final OptionInstance<Integer> simulationDistance = video("simulationDistance", 12, Codec.INT);
    private final OptionInstance<Integer> framerateLimit = video("maxFps", 120, Codec.INT);
    private final OptionInstance<GraphicsStatus> graphicsMode = video("graphicsMode", GraphicsStatus.FANCY, Codec.byName(GraphicsStatus.class));
    private final OptionInstance<CloudStatus> cloudStatus = video("renderClouds", CloudStatus.FANCY, Codec.byName(CloudStatus.class));
    private final OptionInstance<ParticleStatus> particles = video("particles", ParticleStatus.ALL, Codec.byName(ParticleStatus.class));
    private final OptionInstance<Boolean> entityShadows = video("entityShadows", true, Codec.BOOL);
    private final OptionInstance<Integer> biomeBlendRadius = video("biomeBlendRadius", 2, Codec.INT);
    private final OptionInstance<Boolean> ambientOcclusion = video("ao", true, Codec.BOOL);
    private final OptionInstance<Double> entityDistanceScaling = video("entityDistanceScaling", 1.0, Codec.DOUBLE);

    private <T> OptionInstance<T> video(String key, T value, Codec<T> codec) {
        OptionInstance<T> option = new OptionInstance<>(value, codec);
        video.put(key, option);
        return option;
    }

    private final OptionInstance<AttackIndicatorStatus> attackIndicator = new OptionInstance<>(AttackIndicatorStatus.CROSSHAIR, Codec.byName(AttackIndicatorStatus.class));

    public OptionInstance<AttackIndicatorStatus> attackIndicator() {
        return attackIndicator;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    /** The view distance in chunks; no server here lowers it. */
    public int getEffectiveRenderDistance() {
        return renderDistance.get();
    }

    public OptionInstance<Integer> simulationDistance() {
        return simulationDistance;
    }

    public OptionInstance<Integer> framerateLimit() {
        return framerateLimit;
    }

    public OptionInstance<GraphicsStatus> graphicsMode() {
        return graphicsMode;
    }

    public OptionInstance<CloudStatus> cloudStatus() {
        return cloudStatus;
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public OptionInstance<Boolean> entityShadows() {
        return entityShadows;
    }

    public OptionInstance<Integer> biomeBlendRadius() {
        return biomeBlendRadius;
    }

    public OptionInstance<Boolean> ambientOcclusion() {
        return ambientOcclusion;
    }

    public OptionInstance<Double> entityDistanceScaling() {
        return entityDistanceScaling;
    }

    /** The client tells the server its view distance, as the game's client information packet does. */
    public void broadcastOptions() {
        // This stub only logs. Minecraft sends the client information packet to the server when a
        // player is connected.
        Host.log("[host] client information: view distance " + renderDistance.get());
    }

    /** Writes the video options and the key bindings to options.txt in the game folder, one key:value a line, then tells the server. */
    public void save() {
        List<String> lines = new ArrayList<>();
        video.forEach((key, option) -> lines.add(key + ":" + line(option)));
        // Each key is written as its input type and code, such as KEYSYM 87. Minecraft writes the
        // key's name, such as key.keyboard.w, so neither reads the other's key lines.
        keyMappings.forEach(mapping -> lines.add("key_" + mapping.getName() + ":" + mapping.getKey().getType() + " " + mapping.getKey().getValue()));
        try {
            Files.write(FMLPaths.GAMEDIR.get().resolve("options.txt"), lines);
        } catch (IOException error) {
            // A failed write throws here, unlike Minecraft, which logs the error and goes on.
            throw new UncheckedIOException(error);
        }
        broadcastOptions();
    }

    /** Binds the registered key mappings as options.txt saved them (the video options keep their defaults). */
    public void load() {
        Path file = FMLPaths.GAMEDIR.get().resolve("options.txt");
        try {
            for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
                String[] parts = line.split("[: ]");
                keyMappings.stream().filter(mapping -> line.startsWith("key_" + mapping.getName() + ":")).forEach(mapping ->
                        mapping.setKey(InputConstants.Type.valueOf(parts[1]).getOrCreate(Integer.parseInt(parts[2]))));
            }
        } catch (IOException error) {
            // A failed read throws here, where Minecraft logs it and keeps the defaults.
            throw new UncheckedIOException(error);
        }
    }

    private static <T> String line(OptionInstance<T> option) {
        return option.codec().encodeStart(JsonOps.INSTANCE, option.get()).result().orElseThrow().getAsString();
    }

    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0, Codec.DOUBLE);

    public OptionInstance<Double> fovEffectScale() {
        return fovEffectScale;
    }
}
