/* Stand-in for Minecraft's Minecraft: the client singleton with its player, level, screen and renderers. */
package net.minecraft.client;

import host.Host;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft implements Executor {
    private static Minecraft instance;
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");

    public final Font font = new Font();
    public final Font fontFilterFishy = new Font(net.minecraft.client.gui.font.FontSet::new, true);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final GameNarrator narrator = new GameNarrator();
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public LocalPlayer player;
    /** The player's actions on the client, set by the host when the player joins. */
    public MultiPlayerGameMode gameMode;
    public ClientLevel level;
    public Screen screen;
    /** What the crosshair points at (the game renderer's pick sets both each tick). */
    public Entity crosshairPickEntity;
    public HitResult hitResult;
    private Entity cameraEntity;
    private boolean windowActive = true;
    /** The host loads no resources behind an overlay. */
    private Overlay overlay;
    public final File gameDirectory = FMLPaths.GAMEDIR.get().toFile();
    private final PackRepository resourcePackRepository = new PackRepository();
    private final Window window = new Window();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final RenderTarget mainRenderTarget = new TextureTarget(window.getWidth(), window.getHeight(), true, ON_OSX);
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final SkinManager skinManager = new SkinManager();
    private final MobEffectTextureManager mobEffectTextures = new MobEffectTextureManager();
    private final ToastComponent toasts = new ToastComponent();
    /** The client thread: the one that made the client; tasks from other threads wait for its next tick. */
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    /** The loaded packs are the classpath: an id names the file assets/<namespace>/<path>. */
    private final ResourceManager resourceManager = new ClasspathResources("assets");

    public Minecraft() {
        instance = this;
        RenderSystem.initRenderThread();
        textureManager.register(TextureAtlas.LOCATION_BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS));
        textureManager.register(TextureAtlas.LOCATION_PARTICLES, new TextureAtlas(TextureAtlas.LOCATION_PARTICLES));
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** The integrated server pauses while a pausing screen is open. */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public GameNarrator getNarrator() {
        return narrator;
    }

    /** The frame's partial tick: the host draws each frame at the tick's start. */
    public DeltaTracker getTimer() {
        return DeltaTracker.ZERO;
    }

    public Window getWindow() {
        return window;
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    /** The entity the world is seen from. */
    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    /** Runs the task now on the client thread, else on the client's next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** The tasks from other threads that wait for the client's next tick. */
    public int getPendingTasksCount() {
        return tasks.size();
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return ((TextureAtlas) textureManager.getTexture(location))::getSprite;
    }

    public MobEffectTextureManager getMobEffectTextures() {
        return mobEffectTextures;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** The host's client runs until its JVM ends. */
    public boolean isRunning() {
        return true;
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    /** Finds the packs again, stitches the block atlas anew and bakes the models again (NeoForge posts BakingCompleted); the resources themselves stay the class path's. */
    /** Client reload listeners (the mods' and those the host adds, Pixelmon's), run at each resource reload. */
    public final java.util.List<ResourceManagerReloadListener> reloadListeners = new java.util.ArrayList<>();

    public CompletableFuture<Void> reloadResourcePacks() {
        resourcePackRepository.reload();
        reloadListeners.forEach(listener -> listener.onResourceManagerReload(getResourceManager()));
        Host.log("[host] resources reloaded (" + reloadListeners.size() + " listeners)");
        ((TextureAtlas) textureManager.getTexture(TextureAtlas.LOCATION_BLOCKS)).clearTextureData();
        ModLoader.postEvent(new ModelEvent.BakingCompleted());
        return CompletableFuture.completedFuture(null);
    }

    public void setScreen(Screen next) {
        ScreenEvent.Opening opening = new ScreenEvent.Opening(screen, next);
        if (next != null && NeoForge.EVENT_BUS.post(opening).isCanceled()) {
            return;
        }
        next = opening.getNewScreen();
        if (screen != null) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(screen));
            screen.removed();
        }
        screen = next;
        if (next != null) {
            mouseHandler.releaseMouse();
            // A key held into a screen is let go: its release goes to the screen.
            options.keyMappings.forEach(mapping -> mapping.setDown(false));
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
            // The keys still held are down again, without a new press.
            for (KeyMapping mapping : options.keyMappings) {
                if (!mapping.isDown() && mapping.getKey().getType() == InputConstants.Type.KEYSYM && window.isKeyDown(mapping.getKey().getValue())) {
                    mapping.setDown(true);
                    mapping.consumeClick();
                }
            }
        }
    }

    /** One client tick: the tasks and render calls queued from other threads, the HUD, what the camera looks at, the game mode, the open screen, the vanilla key mappings (chat, inventory, use, hotbar, perspective, swap hands), then the player's tick (on foot) and its sneak state to the server. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        RenderSystem.replayQueue();
        particleEngine.tick();
        gui.tick();
        gameRenderer.pick(1.0F);
        if (gameMode != null && !isPaused()) {
            gameMode.tick();
        }
        if (screen != null) {
            screen.tick();
        }
        while (options.keyChat.consumeClick()) {
            if (screen == null) {
                setScreen(new ChatScreen(""));
            }
        }
        while (options.keyInventory.consumeClick()) {
            if (screen == null && player != null) {
                setScreen(new InventoryScreen(player));
            }
        }
        while (options.keyUse.consumeClick()) {
            startUseItem();
        }
        for (int slot = 0; slot < 9; slot++) {
            if (options.keyHotbarSlots[slot].consumeClick() && player != null && !player.isSpectator()) {
                player.getInventory().selected = slot;
            }
        }
        while (options.keyTogglePerspective.consumeClick()) {
            options.setCameraType(options.getCameraType().cycle());
        }
        while (options.keySwapOffhand.consumeClick()) {
            if (player != null && !player.isSpectator()) {
                getConnection().send(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND,
                        new BlockPos(0, 0, 0), Direction.DOWN));
            }
        }
        if (player != null) {
            // The player takes its whole tick (effects, hurt flash, movement step); a passenger's comes with its ride tick.
            if (!player.isPassenger()) player.tick();
            player.sendPosition();
        }
    }

    /** The use key: NeoForge's event may take it; the host's player holds nothing else to use. */
    private void startUseItem() {
        NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse));
    }

    /** The classpath's assets/ (or the server's data/) folders, directories or jars, as the loaded packs. */
    public static final class ClasspathResources implements ResourceManager {
        private final ClassLoader loader = Minecraft.class.getClassLoader();
        private final String folder;

        public ClasspathResources(String folder) {
            this.folder = folder;
        }

        @Override
        public Optional<Resource> getResource(ResourceLocation id) {
            return Optional.ofNullable(loader.getResource(folder + "/" + id.getNamespace() + "/" + id.getPath())).map(Resource::new);
        }

        @Override
        public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
            Map<ResourceLocation, Resource> found = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
            try {
                for (URL root : Collections.list(loader.getResources(folder))) {
                    URI uri = root.toURI();
                    Path assets;
                    if ("jar".equals(uri.getScheme())) {
                        FileSystem jar;
                        try {
                            jar = FileSystems.getFileSystem(uri);
                        } catch (FileSystemNotFoundException missing) {
                            jar = FileSystems.newFileSystem(uri, Map.of());
                        }
                        assets = jar.getPath("/" + folder);
                    } else {
                        assets = Path.of(uri);
                    }
                    try (Stream<Path> namespaces = Files.list(assets)) {
                        for (Path namespace : namespaces.toList()) {
                            Path folder = namespace.resolve(path);
                            if (!Files.isDirectory(folder)) {
                                continue;
                            }
                            try (Stream<Path> files = Files.walk(folder)) {
                                for (Path file : files.filter(Files::isRegularFile).toList()) {
                                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                            path + "/" + folder.relativize(file).toString().replace('\\', '/'));
                                    if (filter.test(id)) {
                                        found.putIfAbsent(id, new Resource(file.toUri().toURL()));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException | URISyntaxException failure) {
                throw new UncheckedIOException(new IOException("Listing " + path, failure));
            }
            return found;
        }
    }

    /** The host always plays on its own integrated server. */
    public boolean isLocalServer() {
        return true;
    }

    /** An entity shows its outline while it glows. */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        return entity.isCurrentlyGlowing();
    }
}
