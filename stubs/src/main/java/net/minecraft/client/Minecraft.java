/* Stand-in for Minecraft's Minecraft: the client singleton with its player, level, screen and renderers. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final File gameDirectory = FMLPaths.GAMEDIR.get().toFile();
    /** Tasks handed to the main thread, run at the start of the next tick. */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PackRepository resourcePackRepository = new PackRepository();
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    /** The loaded packs are the classpath: an id names the file assets/<namespace>/<path>. */
    private final ResourceManager resourceManager = id -> Optional.ofNullable(
            Minecraft.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath())).map(Resource::new);

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public Window getWindow() {
        return window;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** The host's client runs until its JVM ends. */
    public boolean isRunning() {
        return true;
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    /** Finds the packs again; the resources themselves stay the class path's. */
    public CompletableFuture<Void> reloadResourcePacks() {
        resourcePackRepository.reload();
        return CompletableFuture.completedFuture(null);
    }

    public void setScreen(Screen next) {
        ScreenEvent.Opening opening = new ScreenEvent.Opening(screen, next);
        if (next != null && NeoForge.EVENT_BUS.post(opening).isCanceled()) {
            return;
        }
        next = opening.getNewScreen();
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: the queued tasks, the HUD, the open screen, then the vanilla key mappings. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        gui.tick();
        if (screen != null) {
            screen.tick();
        }
        while (options.keyChat.consumeClick()) {
            if (screen == null) {
                setScreen(new ChatScreen(""));
            }
        }
    }
}
