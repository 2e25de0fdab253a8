/*
 * The example host (stands in for NeoForge's loader and Minecraft's client with its integrated
 * server): finds the mods on the class path, constructs them, registers their subscribers, posts
 * the lifecycle events, and then plays the game's part for the stdin commands, which are also
 * public methods for the tests.
 */
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import host.mixin.HostMixinService;
import host.mixin.MixinAgent;

import io.netty.buffer.Unpooled;
import com.strangeone101.pixeltweaks.client.overlay.PokemonOverlay;
import com.pixelmonmod.pixelmon.api.context.ContextKeys;
import com.pixelmonmod.pixelmon.api.context.StoredContext;
import com.pixelmonmod.pixelmon.api.dialogue.Choice;
import com.pixelmonmod.pixelmon.api.dialogue.Dialogue;
import com.pixelmonmod.pixelmon.api.dialogue.DialogueButton;
import com.pixelmonmod.pixelmon.api.dialogue.InputSettings;
import com.pixelmonmod.pixelmon.api.npc.interaction.result.type.MessagePlayerInteractionResult;
import com.pixelmonmod.pixelmon.client.gui.custom.dialogue.DialogueInputScreen;
import com.pixelmonmod.pixelmon.client.gui.custom.dialogue.DialogueScreen;
import com.pixelmonmod.pixelmon.comm.packetHandlers.dialogue.DialogueNextActionPacket;
import com.pixelmonmod.pixelmon.entities.npcs.NPC;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.pokemon.item.pokeball.PokeBall;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.items.PokeBallItem;
import com.google.gson.JsonParser;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.transformer.Config;

public final class Host {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Map<String, Integer> KEYS = new HashMap<>(Map.of(
            "apostrophe", GLFW.GLFW_KEY_APOSTROPHE, "escape", GLFW.GLFW_KEY_ESCAPE, "enter", GLFW.GLFW_KEY_ENTER,
            "tab", GLFW.GLFW_KEY_TAB, "backspace", GLFW.GLFW_KEY_BACKSPACE, "space", GLFW.GLFW_KEY_SPACE,
            "left_shift", GLFW.GLFW_KEY_LEFT_SHIFT, "left_control", GLFW.GLFW_KEY_LEFT_CONTROL, "slash", GLFW.GLFW_KEY_SLASH, "t", GLFW.GLFW_KEY_T));
    /** Everything the host logged, in order, for the tests. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
    private static Host instance;

    public final Minecraft minecraft = new Minecraft();
    public final Server server = new Server(UUID.fromString("00000000-0000-0000-0000-00000000d00d"), "Dev");
    public final Map<String, ModContainer> mods = new LinkedHashMap<>();
    /** The first mod of each mod file's classes, by class name: the mod of a subscriber that names none. */
    private final Map<String, String> fileMods = new HashMap<>();
    public final List<String> subscribers = new ArrayList<>();
    /** The registries beside the built-in ones, by their id. */
    public final Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();
    /** The items' client extensions the mods registered (RegisterClientExtensionsEvent). */
    public final Map<Item, net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> clientExtensions = new LinkedHashMap<>();
    /** The game server's calls into the mods, as commands by name (the example module adds them); each gets the rest of the line. */
    public final Map<String, Consumer<String>> calls = new LinkedHashMap<>();
    /** JourneyMap's client, with the plugins it found at the boot. */
    public final JourneyMap journeyMap = new JourneyMap();
    /** What the last frame drew on the screen. */
    public GuiGraphics graphics;
    private double mouseX, mouseY;

    private Host() {
    }

    public static void log(String line) {
        LOG.add(line);
        System.out.println(line);
    }

    /** Boots the host once per JVM and returns it. */
    public static synchronized Host get() {
        if (instance == null) {
            instance = new Host();
            instance.boot();
        }
        return instance;
    }

    private void boot() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<String, List<String>> classesByMod = new LinkedHashMap<>();
        try {
            for (Enumeration<URL> tomls = loader.getResources(MODS_TOML); tomls.hasMoreElements(); ) {
                URL toml = tomls.nextElement();
                Map<String, String> ids = new LinkedHashMap<>();
                try (InputStream in = toml.openStream()) {
                    // Only the [[mods]] tables declare mods; the dependency tables name others.
                    for (String table : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\[\\[")) {
                        Matcher matcher = Pattern.compile("^mods]]\\s+modId\\s*=\\s*\"([^\"]+)\"\\s+version\\s*=\\s*\"([^\"]+)\"").matcher(table);
                        if (matcher.find()) {
                            ids.put(matcher.group(1), matcher.group(2));
                            log("[host] mod " + matcher.group(1) + " " + matcher.group(2));
                        }
                    }
                }
                List<String> classes = classNames(toml);
                // A subscriber that names no mod belongs to the first mod of its own file, as in NeoForge.
                ids.keySet().stream().findFirst().ifPresent(first -> classes.forEach(name -> fileMods.putIfAbsent(name, first)));
                for (String id : ids.keySet()) {
                    mods.put(id, new ModContainer(id, ids.get(id), BusBuilder.builder().markerType(IModBusEvent.class).build()));
                    ModList.get().add(mods.get(id));
                    classesByMod.put(id, classes);
                }
            }
        } catch (IOException error) {
            throw new IllegalStateException("cannot read the mods on the class path", error);
        }
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscriberClasses = new ArrayList<>();
        for (String className : classesByMod.values().stream().flatMap(List::stream).distinct().toList()) {
            String annotation = annotation(loader, className);
            if (annotation != null) {
                Class<?> type = load(loader, className);
                (annotation.equals("Mod") ? modClasses : annotation.equals("JourneyMapPlugin") ? journeyMap.pluginClasses : subscriberClasses).add(type);
            }
        }
        for (Class<?> type : modClasses) {
            construct(type);
        }
        for (Class<?> type : subscriberClasses) {
            subscribe(type);
        }
        // The registries fill first, vanilla's, then blocks before the items that name them, each across every mod.
        CreativeModeTabs.bootstrap();
        for (RegisterEvent registry : List.of(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK),
                new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM),
                new RegisterEvent(Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE),
                new RegisterEvent(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB))) {
            ModLoader.postEvent(registry);
        }
        // Pixelmon registers its items at its start, every ball's among them.
        PokeBallItem.registerAll();
        com.pixelmonmod.pixelmon.init.registry.ItemRegistration.registerAll();
        // The registries NeoForge and Pixelmon add, and the vanilla ones only mods fill here.
        for (ResourceKey<? extends Registry<?>> key : List.<ResourceKey<? extends Registry<?>>>of(NeoForgeRegistries.ATTACHMENT_TYPES, Registries.PARTICLE_TYPE,
                Registries.MOB_EFFECT, Registries.SOUND_EVENT, Registries.ENCHANTMENT_EFFECT_COMPONENT_TYPE,
                Registries.ENCHANTMENT_ENTITY_EFFECT_TYPE, Registries.LOOT_CONDITION_TYPE,
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("pixelmon", "battle/animation/action")))) {
            registries.put(key.location(), key == Registries.MOB_EFFECT ? BuiltInRegistries.MOB_EFFECT : new Registry<>());
            ModLoader.postEvent(new RegisterEvent(key, registries.get(key.location())));
        }
        // PixelTweaks sets its overlay up once every registry is filled, before any level exists.
        PokemonOverlay.onAllRegistered();
        language(minecraft.options.languageCode);
        for (ModContainer mod : mods.values()) {
            mod.getEventBus().post(new RegisterPayloadHandlersEvent());
            mod.getEventBus().post(new RegisterKeyMappingsEvent(minecraft.options));
            clientExtensions.putAll(mod.getEventBus().post(new net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent()).getItems());
            mod.getEventBus().post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, minecraft.getResourcePackRepository()));
            mod.getEventBus().post(new RegisterShadersEvent(minecraft.getResourceManager()));
            mod.getEventBus().post(new RegisterParticleProvidersEvent(minecraft.particleEngine.providers));
            minecraft.gui.layers.addAll(mod.getEventBus().post(new RegisterGuiLayersEvent()).getLayers());
            for (ModConfig config : mod.configs) {
                mod.getEventBus().post(new ModConfigEvent.Loading(config));
            }
            mod.getEventBus().post(new EntityRenderersEvent.RegisterRenderers());
            mod.getEventBus().post(new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher().getSkinMap()));
            RegisterClientReloadListenersEvent reloads = mod.getEventBus().post(new RegisterClientReloadListenersEvent());
            for (PreparableReloadListener listener : reloads.listeners) {
                if (listener instanceof ResourceManagerReloadListener reload) {
                    reload.onResourceManagerReload(minecraft.getResourceManager());
                    // The game keeps the mods' listeners: each resource reload runs them again.
                    minecraft.reloadListeners.add(reload);
                }
            }
        }
        minecraft.options.load();
        // The integrated server starts: its data reload listeners read data/, then the player joins.
        ServerLifecycleHooks.setCurrentServer(server);
        Minecraft.ClasspathResources data = new Minecraft.ClasspathResources("data");
        for (PreparableReloadListener listener : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners()) {
            if (listener instanceof ResourceManagerReloadListener reload) {
                reload.onResourceManagerReload(data);
            }
        }
        damageTypes(data);
        pixelmonTypes();
        journeyMap.start();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        join();
        log("[host] subscribers: " + subscribers.size() + " " + subscribers);
        log("[host] payloads: " + Network.REGISTERED.values().stream()
                .map(r -> r.type().id() + (r.toClient() != null ? " S->C" : "") + (r.toServer() != null ? " C->S" : "")).toList());
        registries.forEach((key, registry) -> log("[host] " + key + ": " + registered(registry)));
        log("[host] blocks: " + registered(BuiltInRegistries.BLOCK) + ", items: " + registered(BuiltInRegistries.ITEM)
                + ", entity types: " + registered(BuiltInRegistries.ENTITY_TYPE) + ", creative tabs: " + registered(BuiltInRegistries.CREATIVE_MODE_TAB));
        log("[host] key mappings: " + minecraft.options.keyMappings.stream().map(KeyMapping::getName).toList());
        // Loading every target applies its mixins now, as the game's class loading would.
        for (Config config : MixinAgent.CONFIGS) {
            for (String target : config.getConfig().getTargets()) {
                try {
                    Class.forName(target.replace('/', '.'), false, loader);
                } catch (ClassNotFoundException absent) {
                    // A @Pseudo mixin's target mod is not installed: the game skips it too.
                    log("[host] mixin target absent: " + target);
                }
            }
        }
        log("[host] mixins applied: " + HostMixinService.APPLIED.size() + " " + HostMixinService.APPLIED);
        log("[host] mixins skipped: " + HostMixinService.SKIPPED);
        // The game has ticked once before the player can press a key.
        tick(1);
    }

    private static List<ResourceLocation> registered(Registry<?> registry) {
        return registry.entries.stream().map(entry -> ((Registry<Object>) registry).getKey(entry)).toList();
    }

    /** Minecraft's language: every assets/<namespace>/lang/<code>.json on the class path, laid over en_us's. */
    public void language(String code) {
        Map<String, String> translations = new HashMap<>();
        for (String layer : code.equals("en_us") ? List.of(code) : List.of("en_us", code)) {
            minecraft.getResourceManager().listResources("lang", id -> id.getPath().equals("lang/" + layer + ".json")).values().forEach(resource -> {
                try (var reader = resource.openAsReader()) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (IOException error) {
                    throw new UncheckedIOException(error);
                }
            });
        }
        Language.inject(translations);
        minecraft.options.languageCode = code;
        log("[host] language " + code + ": " + translations.size() + " translations");
    }

    /** The creative inventory opens on this tab (by id). */
    public void creative(String tab) {
        CreativeModeInventoryScreen.selectTab(BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse(tab)));
        minecraft.setScreen(new CreativeModeInventoryScreen());
    }

    /**
     * The player joins the integrated server's level; the client gets its level, player and a new
     * connection. Joining again first logs the client out of the previous one.
     */
    public void join() {
        if (minecraft.player != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.player));
            // The server removes the player whose client logs out (one whose connection closed already left).
            if (server.getPlayerList().players.contains(server.player)) server.leave(server.player);
            minecraft.gui.onDisconnected();
        }
        ClientPacketListener connection = new ClientPacketListener();
        connection.remote = server.player.connection;
        server.player.connection.remote = connection;
        connection.connection = server.player.connection.connection = new Connection();
        // The server's synced registries reach the client at login.
        minecraft.level = new ClientLevel(Level.OVERWORLD, server.registryAccess());
        minecraft.player = new LocalPlayer(minecraft.level, server.player.getUUID(), server.player.getScoreboardName(), connection);
        // The login tells the client its player's id.
        minecraft.player.setId(server.player.getId());
        minecraft.gameMode = new MultiPlayerGameMode(minecraft, connection);
        minecraft.player.moveTo(0.5, 64, 0.5);
        server.player.moveTo(0.5, 64, 0.5);
        minecraft.level.addEntity(minecraft.player);
        minecraft.setCameraEntity(minecraft.player);
        // The camera starts at the player's eyes, as the first frame after the join puts it.
        minecraft.gameRenderer.getMainCamera().setup(minecraft.level, minecraft.player, false, false, 0);
        minecraft.levelRenderer.setLevel(minecraft.level);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(minecraft.level));
        // The loading screen closes: the game takes the cursor.
        minecraft.setScreen(null);
        // The client takes the login before the payloads the server sends on the player's login.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.player));
        server.placeNewPlayer(server.player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(server.player));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), server.player));
        log("[host] " + server.player.getScoreboardName() + " joined " + Level.OVERWORLD.location());
        listPlayer(server.player.getUUID(), server.player.getScoreboardName());
        // As the game's loading, the join lasts until what the login opened a screen for and handed to another thread
        // (pack sync's check of the server's pack) has come back to the client, which runs it on its next tick.
        for (int wait = 0; wait < 500 && minecraft.screen != null && minecraft.getPendingTasksCount() == 0; wait++) {
            LockSupport.parkNanos(10_000_000L);
        }
    }

    /**
     * The server sends Dev to another dimension: the client gets a new level of that name on the same
     * connection (its registries stay), Dev stands in it, and the level renderer draws it; the server sends
     * Dev's active effects again. On the
     * integrated server Dev goes to that dimension's level too (see {@link Server#travel}).
     */
    public void travel(String dimension) {
        ResourceKey<Level> key = new ResourceKey<>(Level.OVERWORLD.registry(), ResourceLocation.parse(dimension));
        server.travel(key);
        server.player.moveTo(0.5, 64, 0.5);
        minecraft.level = new ClientLevel(key, minecraft.level.registryAccess());
        minecraft.getConnection().levels().add(key);
        minecraft.player = new LocalPlayer(minecraft.level, server.player.getUUID(), server.player.getScoreboardName(), minecraft.player.connection);
        // The player keeps his id in the new level.
        minecraft.player.setId(server.player.getId());
        minecraft.player.moveTo(0.5, 64, 0.5);
        minecraft.level.addEntity(minecraft.player);
        minecraft.setCameraEntity(minecraft.player);
        minecraft.levelRenderer.setLevel(minecraft.level);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(minecraft.level));
        server.getPlayerList().sendActivePlayerEffects(server.player);
        // The new client player gets his inventory as the server keeps it, and his selected slot.
        server.getPlayerList().sendAllPlayerInfo(server.player);
        log("[host] " + server.player.getScoreboardName() + " went to " + dimension);
    }

    /**
     * The server moves Dev to a level again: the client shows the loading screen until the level
     * is received, which it is at once, so the screen closes on the next tick.
     */
    public void respawn() {
        minecraft.setScreen(new ReceivingLevelScreen(() -> true, ReceivingLevelScreen.Reason.OTHER));
    }

    /** Another player is online: the server's player info update lists them in the client's Tab list. */
    public void listPlayer(UUID id, String name) {
        minecraft.getConnection().listedPlayers.put(id, new PlayerInfo(new GameProfile(id, name)));
        log("[host] listed " + name + " " + id);
    }

    /** A wild Pokémon of the species and level appears in the client's level at x, y, z. */
    public PixelmonEntity wild(String species, int level, double x, double y, double z) {
        Pokemon pokemon = PokemonBuilder.builder().species(species).build();
        pokemon.setLevel(level);
        PixelmonEntity entity = new PixelmonEntity(minecraft.level, pokemon);
        entity.moveTo(x, y, z);
        minecraft.level.addEntity(entity);
        log("[host] wild " + species + " Lv" + level + " is entity " + entity.getId());
        return entity;
    }

    /** The server hurts the client's entity, by the attacker's hand (-1: no one's): the client handles the damage event packet. */
    public void hurt(int entityId, int attackerId) {
        log("[net] S->C damage_event " + entityId + " by " + attackerId);
        if (minecraft.level.getEntity(entityId) instanceof LivingEntity living) {
            living.handleDamageEvent(new DamageSource(minecraft.level.getEntity(attackerId)));
        }
    }

    /** The server sets the block (a field of Blocks by name, e.g. grass_block) in its level; the client's level gets the block update. */
    public void block(int x, int y, int z, String id) {
        Block block;
        try {
            block = (Block) Blocks.class.getField(id.replaceFirst("^minecraft:", "").toUpperCase(Locale.ROOT)).get(null);
        } catch (ReflectiveOperationException error) {
            throw new IllegalArgumentException("unknown block " + id);
        }
        BlockPos pos = new BlockPos(x, y, z);
        server.level.setBlock(pos, block.defaultBlockState(), 3);
        log("[net] S->C block_update " + x + " " + y + " " + z + " " + id);
        minecraft.level.setBlock(pos, block.defaultBlockState(), 3);
    }

    /**
     * The mouse rests at x, y on a slot holding the stack (empty: on none); with no container
     * screen open, the creative inventory opens first. The screen draws its tooltip each frame.
     */
    public void hover(ItemStack stack, double x, double y) {
        if (!(minecraft.screen instanceof AbstractContainerScreen)) {
            minecraft.setScreen(new CreativeModeInventoryScreen());
        }
        ((AbstractContainerScreen) minecraft.screen).hovered = stack;
        move(x, y);
    }

    /** A stack of the item (by description id); key:value pairs make the Pokémon it carries (custom data "Pokemon"). */
    public static ItemStack stack(String item, String... pokemon) {
        ItemStack stack = new ItemStack(new Item(item), 1);
        CompoundTag tag = new CompoundTag();
        for (String pair : pokemon) {
            String[] parts = pair.split(":", 2);
            if (parts[1].matches("-?\\d+")) {
                tag.putInt(parts[0], Integer.parseInt(parts[1]));
            } else if (parts[1].matches("true|false")) {
                tag.putBoolean(parts[0], Boolean.parseBoolean(parts[1]));
            } else {
                tag.putString(parts[0], parts[1]);
            }
        }
        if (!tag.isEmpty()) {
            CompoundTag custom = new CompoundTag();
            custom.put("Pokemon", tag);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
        }
        return stack;
    }

    /** The server puts one ball of the kind into Dev's main hand ("none" empties it), and his client's copy with it. */
    public void hold(String ball) {
        ItemStack stack = ball.equals("none") ? ItemStack.EMPTY : PokeBallItem.of(new PokeBall(ball));
        server.player.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /**
     * Dev uses the held item on the face of the block at x, y, z: the server runs the item's use;
     * each entity it adds reaches the client (added with the entity's data).
     */
    public void use(int x, int y, int z, String face) {
        BlockPos pos = new BlockPos(x, y, z);
        AABB near = new AABB(x - 16, y - 16, z - 16, x + 16, y + 16, z + 16);
        List<Entity> before = server.level.getEntities(null, near, entity -> true);
        ItemStack held = server.player.getItemInHand(InteractionHand.MAIN_HAND);
        InteractionResult result = held.getItem().useOn(new UseOnContext(server.level, server.player, InteractionHand.MAIN_HAND, held,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.valueOf(face.toUpperCase(Locale.ROOT)), pos, false)));
        log("[server] " + server.player.getScoreboardName() + " used " + BuiltInRegistries.ITEM.getKey(held.getItem()) + " on " + x + " " + y + " " + z + " " + face + ": " + result);
        for (Entity added : server.level.getEntities(null, near, entity -> !before.contains(entity) && !entity.isRemoved())) {
            addToClient(added);
        }
    }

    /** The server's new entity reaches the client: added with the entity's data. */
    private void addToClient(Entity added) {
        ClientboundAddEntityPacket packet = (ClientboundAddEntityPacket) added.getAddEntityPacket(null);
        Entity copy = added.getType().create(minecraft.level);
        copy.getEntityData().assignValues(added.getEntityData());
        copy.recreateFromPacket(packet);
        minecraft.level.addEntity(copy);
        log("[net] S->C add_entity " + copy.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(copy.getType()));
    }

    /** Dev attacks the entity on the server; when it leaves the server's level, its tracker's end takes it from the client's (at the next tick). */
    public void attack(int id) {
        attack(id, false);
    }

    /** The same, falling from a jump (a block's fall, off the ground) as he hits. */
    public void attack(int id, boolean falling) {
        Entity target = server.level.getEntities(null, new AABB(-3e7, -3e7, -3e7, 3e7, 3e7, 3e7), entity -> entity.getId() == id)
                .stream().findFirst().orElseThrow(() -> new IllegalArgumentException("no entity " + id + " on the server"));
        server.player.fallDistance = falling ? 1 : 0;
        if (falling) server.player.setOnGround(false);
        List<Entity> before = server.level.getEntities(null, new AABB(-3e7, -3e7, -3e7, 3e7, 3e7, 3e7), entity -> true);
        server.player.attack(target);
        server.player.fallDistance = 0;
        // What the hit drops reaches the client.
        for (Entity added : server.level.getEntities(null, new AABB(-3e7, -3e7, -3e7, 3e7, 3e7, 3e7), entity -> !before.contains(entity) && !entity.isRemoved())) {
            addToClient(added);
        }
    }

    /** Pixelmon's server opens its dialogue: the client queues the dialogues and opens Pixelmon's DialogueScreen. */
    public void dialogue(List<Dialogue> dialogues) {
        log("[net] S->C pixelmon dialogue (" + dialogues.size() + ")");
        DialogueScreen.setDialogues(new ArrayList<>(dialogues));
        minecraft.setScreen(new DialogueScreen());
    }

    /** Pixelmon's server opens an input dialogue: the client opens Pixelmon's DialogueInputScreen. */
    public void dialogueInput(InputSettings settings) {
        minecraft.setScreen(new DialogueInputScreen(settings));
    }

    /** Pixelmon's server answers a dialogue choice: the client handles its next-action packet. */
    public void dialogueNext(DialogueNextActionPacket.DialogueGuiAction action, List<Dialogue> dialogues) {
        log("[net] S->C pixelmon next " + action);
        new DialogueNextActionPacket(action, dialogues).handlePacket(Network.context(true));
    }

    /** Dev talks to a Pixelmon NPC of that name whose interaction tells the messages. */
    public void npcMessage(String name, List<String> messages) {
        NPC npc = new NPC(server.level, Component.empty());
        npc.setCustomName(Component.literal(name));
        new MessagePlayerInteractionResult(messages.stream().map(message -> (Component) Component.literal(message)).toList())
                .handle(new StoredContext().with(ContextKeys.PLAYER, server.player).with(ContextKeys.NPC, npc));
    }

    /** "name|text|choice..." dialogues, split by ";". */
    private static List<Dialogue> dialogues(String text) {
        List<Dialogue> dialogues = new ArrayList<>();
        for (String one : text.isBlank() ? new String[0] : text.split("\\s*;\\s*")) {
            String[] parts = one.split("\\|");
            dialogues.add(new Dialogue(parts[0], parts.length > 1 ? parts[1] : "",
                    Stream.of(parts).skip(2).map(Choice::new).collect(Collectors.toCollection(ArrayList::new))));
        }
        return dialogues;
    }

    private static List<String> classNames(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        names.add(entry.getName());
                    }
                }
            }
        } else {
            Path root = Path.of(URI.create(toml.toString())).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(file -> file.toString().endsWith(".class")).forEach(file -> names.add(root.relativize(file).toString()));
            }
        }
        return names.stream().map(name -> name.replace('\\', '/').replace('/', '.').replaceAll("\\.class$", ""))
                .filter(name -> !name.endsWith("module-info") && !name.endsWith("package-info")).sorted().toList();
    }

    /** Reads the class file without loading it: "Mod", "EventBusSubscriber", "JourneyMapPlugin" or null. */
    private static String annotation(ClassLoader loader, String className) {
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            String[] found = new String[1];
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (descriptor.equals("Lnet/neoforged/fml/common/Mod;")) {
                        found[0] = "Mod";
                    } else if (descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                        found[0] = "EventBusSubscriber";
                    } else if (descriptor.equals("Ljourneymap/api/v2/common/JourneyMapPlugin;")) {
                        found[0] = "JourneyMapPlugin";
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return found[0];
        } catch (IOException error) {
            throw new IllegalStateException(className, error);
        }
    }

    private static Class<?> load(ClassLoader loader, String className) {
        try {
            return Class.forName(className, false, loader);
        } catch (ClassNotFoundException error) {
            throw new IllegalStateException(error);
        }
    }

    private void construct(Class<?> type) {
        Mod mod = type.getAnnotation(Mod.class);
        if (!Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
            return;
        }
        ModContainer container = mods.get(mod.value());
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        Object[] arguments = Arrays.stream(constructor.getParameterTypes()).map(parameter ->
                parameter == IEventBus.class ? container.getEventBus() : parameter == ModContainer.class ? container : Dist.CLIENT).toArray();
        try {
            constructor.setAccessible(true);
            constructor.newInstance(arguments);
        } catch (InvocationTargetException error) {
            throw new IllegalStateException("constructing " + type.getName(), error.getCause());
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(error);
        }
        log("[host] constructed @Mod " + mod.value() + " (" + type.getName() + ")");
    }

    /** Each static @SubscribeEvent method goes to its mod's bus for mod-bus events, else to the game bus. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void subscribe(Class<?> type) {
        EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
        if (!Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
            return;
        }
        ModContainer mod = mods.getOrDefault(subscriber.modid(), mods.get(fileMods.get(type.getName())));
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            SubscribeEvent settings = method.getAnnotation(SubscribeEvent.class);
            Class<? extends Event> event = (Class<? extends Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(event) ? mod.getEventBus() : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(settings.priority(), settings.receiveCanceled(), (Class) event, fired -> {
                try {
                    method.invoke(null, fired);
                } catch (InvocationTargetException error) {
                    throw error.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(error.getCause());
                } catch (IllegalAccessException error) {
                    throw new IllegalStateException(error);
                }
            });
            subscribers.add(type.getName() + "." + method.getName());
        }
    }

    public void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            server.tick();
            minecraft.level.tick();
            minecraft.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** Time passes as in the game: a frame (not printed) and a tick, then 50 ms of rest, until the milliseconds are over. */
    public void waitFor(long millis) {
        for (long end = System.nanoTime() + millis * 1_000_000L; System.nanoTime() < end; ) {
            frame();
            tick(1);
            try {
                Thread.sleep(50);
            } catch (InterruptedException stop) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Renders the world stages and the screen, and returns what was drawn, one line each. */
    public String frame() {
        RenderTarget.WRITTEN.clear();
        minecraft.getMainRenderTarget().clear(Minecraft.ON_OSX);
        minecraft.getMainRenderTarget().bindWrite(true);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(DeltaTracker.ZERO));
        MultiBufferSource.BufferSource source = minecraft.renderBuffers().bufferSource();
        source.drawn.clear();
        source.ended.clear();
        Camera camera = minecraft.gameRenderer.getMainCamera();
        camera.setup(minecraft.level, minecraft.getCameraEntity(), !minecraft.options.getCameraType().isFirstPerson(),
                minecraft.options.getCameraType().isMirrored(), 0);
        // NeoForge's camera setup event: listeners change the camera's angles and roll the view.
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, 0, camera.getYRot(), camera.getXRot(), 0));
        camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        // The game's default 70 degree view, as the FOV event leaves it, through the game renderer's projection.
        Matrix4f modelView = new Matrix4f().rotationZ((float) Math.toRadians(angles.getRoll())).rotate(camera.rotation().conjugate(new Quaternionf()));
        double fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(camera, 70, true)).getFOV();
        Matrix4f projection = minecraft.gameRenderer.getProjectionMatrix(fov);
        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, minecraft.options.getEffectiveRenderDistance() * 16, false, 0);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                // The level's entities, after their outline target is cleared to transparent black.
                minecraft.levelRenderer.entityTarget().setClearColor(0, 0, 0, 0);
                minecraft.levelRenderer.entityTarget().clear(Minecraft.ON_OSX);
                minecraft.levelRenderer.renderEntities(camera, new PoseStack(), source);
            }
            if (stage == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
                // The outline of the block looked at, after the block entities.
                minecraft.levelRenderer.renderHitOutline(camera, new PoseStack(), source);
            }
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, camera, new PoseStack(), modelView, projection));
        }
        // The first-person hands after the level (GameRenderer.renderItemInHand): NeoForge's RenderHandEvent for each
        // hand (a cancel draws none), then what Dev holds, drawn with its item model, or the empty main hand's arm.
        if (minecraft.player != null && minecraft.getCameraEntity() == minecraft.player && minecraft.options.getCameraType().isFirstPerson()) {
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack held = minecraft.player.getItemInHand(hand);
                if (!NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderHandEvent(hand, held, 0)).isCanceled()) {
                    minecraft.gameRenderer.itemInHandRenderer.renderArmWithItem(minecraft.player, 0, minecraft.player.getXRot(), hand, 0,
                            held, 0, new PoseStack(), source, 0xF000F0);
                }
            }
        }
        graphics = new GuiGraphics(minecraft);
        minecraft.gui.render(graphics, DeltaTracker.ZERO);
        if (minecraft.screen != null) {
            minecraft.screen.render(graphics, (int) mouseX, (int) mouseY, 0);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(minecraft.screen, graphics, (int) mouseX, (int) mouseY));
        }
        // The frame is rendered: NeoForge's RenderFrameEvent.Post follows it.
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(DeltaTracker.ZERO));
        StringBuilder out = new StringBuilder();
        out.append(String.format("fog %.1f..%.1f%n", RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd()));
        out.append(String.format("camera %.2f %.2f %.2f yaw %.1f pitch %.1f fov %.1f shift %.3f roll %.1f%n", camera.getPosition().x,
                camera.getPosition().y, camera.getPosition().z, camera.getYRot(), camera.getXRot(), fov, projection.m20(), angles.getRoll()));
        for (Map.Entry<RenderType, List<MultiBufferSource.Vertex>> entry : source.drawn.entrySet()) {
            out.append("world ").append(entry.getKey()).append(": ").append(entry.getValue().size()).append(" vertices, colours ")
                    .append(entry.getValue().stream().map(v -> String.format("%.2f/%.2f/%.2f", v.red, v.green, v.blue)).distinct().toList())
                    .append('\n');
        }
        // The live particles, each kind (a type of the game's own, else the mod's class) as one line: how many, and the box
        // their places fill.
        Map<String, List<Vec3>> particles = new LinkedHashMap<>();
        for (Particle particle : minecraft.particleEngine.particles) {
            particles.computeIfAbsent(particle instanceof ParticleEngine.Plain plain ? plain.type.id().toString() : particle.getClass().getSimpleName(),
                    kind -> new ArrayList<>()).add(particle.getBoundingBox().getCenter());
        }
        particles.forEach((kind, places) -> out.append(String.format("particle %s ×%d in %.1f,%.1f,%.1f..%.1f,%.1f,%.1f%n", kind, places.size(),
                places.stream().mapToDouble(Vec3::x).min().getAsDouble(), places.stream().mapToDouble(Vec3::y).min().getAsDouble(),
                places.stream().mapToDouble(Vec3::z).min().getAsDouble(), places.stream().mapToDouble(Vec3::x).max().getAsDouble(),
                places.stream().mapToDouble(Vec3::y).max().getAsDouble(), places.stream().mapToDouble(Vec3::z).max().getAsDouble())));
        // Offscreen targets drawn this frame, a run of equal lines as one
        for (RenderTarget target : RenderTarget.WRITTEN) {
            if (target == minecraft.getMainRenderTarget()) {
                continue;
            }
            out.append("target ").append(target.width).append('x').append(target.height).append('\n');
            for (int line = 0, run; line < target.drawn.size(); line += run) {
                for (run = 1; line + run < target.drawn.size() && target.drawn.get(line + run).equals(target.drawn.get(line)); run++) {
                }
                out.append("  ").append(target.drawn.get(line)).append(run > 1 ? " ×" + run : "").append('\n');
            }
        }
        if (minecraft.screen != null) {
            out.append("screen ").append(minecraft.screen.getClass().getName()).append('\n');
        }
        graphics.drawn.forEach(drawn -> out.append(drawn).append('\n'));
        // The toasts queued to show over the screen, each as toast <class>.
        minecraft.getToasts().queued.forEach(toast -> out.append("toast ").append(toast.getClass().getSimpleName()).append('\n'));
        // The arm poses the player renderer picks for Dev's hands, when a held item has client extensions.
        if (minecraft.player != null && Arrays.stream(InteractionHand.values()).anyMatch(hand -> clientExtensions.containsKey(minecraft.player.getItemInHand(hand).getItem()))) {
            out.append("arm pose").append(Arrays.stream(InteractionHand.values()).map(hand -> " " + hand.name().toLowerCase(Locale.ROOT) + " " + armPose(hand)).collect(Collectors.joining())).append('\n');
            // The player renderer sets Dev's model up with those poses (HumanoidModel.setupAnim, his main arm the right),
            // and the frame prints each arm's turn about x, y and z in degrees.
            net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer> model =
                    ((net.minecraft.client.renderer.entity.player.PlayerRenderer) minecraft.getEntityRenderDispatcher().getRenderer(minecraft.player)).getModel();
            model.rightArmPose = armPose(InteractionHand.MAIN_HAND);
            model.leftArmPose = armPose(InteractionHand.OFF_HAND);
            model.setupAnim(minecraft.player, 0, 0, minecraft.player.tickCount, minecraft.player.yHeadRot - minecraft.player.yBodyRot, minecraft.player.getXRot());
            out.append(Stream.of(model.rightArm, model.leftArm).map(arm -> String.format(Locale.ROOT, "%.1f/%.1f/%.1f", Math.toDegrees(arm.xRot),
                    Math.toDegrees(arm.yRot), Math.toDegrees(arm.zRot))).collect(Collectors.joining(" left ", "arms right ", "\n")));
        }
        // Meshes drawn straight to the screen (textured quads), the level's entities and the hands, after the recorded drawing
        minecraft.getMainRenderTarget().drawn.stream().filter(line -> line.matches("(mesh|entity|name tag|model|\\w+ hand) .*")).forEach(line -> out.append(line).append('\n'));
        return out.toString();
    }

    /** The arm pose of Dev's hand: empty, the held item's extension's pose, or the usual item pose. */
    private net.minecraft.client.model.HumanoidModel.ArmPose armPose(InteractionHand hand) {
        ItemStack stack = minecraft.player.getItemInHand(hand);
        net.neoforged.neoforge.client.extensions.common.IClientItemExtensions extensions = clientExtensions.get(stack.getItem());
        net.minecraft.client.model.HumanoidModel.ArmPose pose = stack.isEmpty() || extensions == null ? null : extensions.getArmPose(minecraft.player, hand, stack);
        return stack.isEmpty() ? net.minecraft.client.model.HumanoidModel.ArmPose.EMPTY : pose != null ? pose : net.minecraft.client.model.HumanoidModel.ArmPose.ITEM;
    }

    /** The server writes the typed values into a buffer; the client's registered codec decodes it. */
    public void send(String id, String values) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        // Runs without escapes are taken whole, so a long quoted text does not recurse per character.
        Matcher matcher = Pattern.compile("(\\w+):(\"(?:[^\"\\\\]++|\\\\.)*+\"|\\S+)").matcher(values);
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.startsWith("\"")) {
                value = value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
            }
            switch (matcher.group(1)) {
                case "varint" -> buffer.writeVarInt(Integer.parseInt(value));
                case "int" -> buffer.writeInt(Integer.parseInt(value));
                case "long" -> buffer.writeLong(Long.parseLong(value));
                case "varlong" -> buffer.writeVarLong(Long.parseLong(value));
                case "short" -> buffer.writeShort(Short.parseShort(value));
                case "byte" -> buffer.writeByte(Byte.parseByte(value));
                case "float" -> buffer.writeFloat(Float.parseFloat(value));
                case "double" -> buffer.writeDouble(Double.parseDouble(value));
                case "bool" -> buffer.writeBoolean(Boolean.parseBoolean(value));
                case "utf" -> buffer.writeUtf(value);
                case "uuid" -> buffer.writeUUID(UUID.fromString(value));
                default -> throw new IllegalArgumentException("unknown value type " + matcher.group(1));
            }
        }
        Network.receive(ResourceLocation.parse(id), buffer, true);
    }

    /** A press and release at x, y (GUI pixels): raw input first, then the open screen, else the key mappings of the button. */
    public void click(double x, double y, int button) {
        move(x, y);
        // GLFW's button callback: Minecraft's MouseHandler takes the press and the release.
        for (int action : new int[] {GLFW.GLFW_PRESS, GLFW.GLFW_RELEASE}) {
            minecraft.mouseHandler.onPress(minecraft.getWindow().getWindow(), button, action, 0);
        }
    }

    /** Presses at the first point, drags to the second and releases there. */
    public void drag(double fromX, double fromY, double toX, double toY, int button) {
        move(fromX, fromY);
        Screen screen = minecraft.screen;
        if (screen == null) {
            return;
        }
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, fromX, fromY, button)).isCanceled()) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(screen, fromX, fromY, button, screen.mouseClicked(fromX, fromY, button)));
        }
        move(toX, toY);
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, toX, toY, button, toX - fromX, toY - fromY)).isCanceled()) {
            screen.mouseDragged(toX, toY, button, toX - fromX, toY - fromY);
        }
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, toX, toY, button)).isCanceled()) {
            screen.mouseReleased(toX, toY, button);
        }
    }

    public void scroll(double x, double y, double delta) {
        move(x, y);
        Screen screen = minecraft.screen;
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, x, y, 0, delta)).isCanceled()) {
            screen.mouseScrolled(x, y, 0, delta);
        }
    }

    private void move(double x, double y) {
        mouseX = x;
        mouseY = y;
        double scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.setPosition(x * scale, y * scale);
        if (minecraft.screen != null) {
            minecraft.screen.mouseMoved(x, y);
        }
    }

    /**
     * A key press and release, or only "down" or "up": GLFW's key callback, Minecraft's KeyboardHandler, takes each
     * (to the open screen, else to the key mappings bound to it; Escape with no screen opens the game menu).
     */
    public void key(String name, String state) {
        int code = KEYS.containsKey(name) ? KEYS.get(name)
                : name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : Integer.parseInt(name);
        for (int action : state.equals("up") ? new int[] {GLFW.GLFW_RELEASE}
                : state.equals("down") ? new int[] {GLFW.GLFW_PRESS} : new int[] {GLFW.GLFW_PRESS, GLFW.GLFW_RELEASE}) {
            minecraft.getWindow().setKeyDown(code, action == GLFW.GLFW_PRESS);
            minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), code, 0, action, 0);
        }
    }

    public void key(String name) {
        key(name, "");
    }

    public void type(String text) {
        if (minecraft.screen != null) {
            text.chars().forEach(character -> minecraft.screen.charTyped((char) character, 0));
        }
    }

    /** Files dropped onto the window, to the open screen. */
    public void drop(Path... paths) {
        if (minecraft.screen != null) {
            minecraft.screen.onFilesDrop(List.of(paths));
        }
    }

    public void chat(String line) {
        if (line.startsWith("/")) {
            minecraft.getConnection().sendCommand(line.substring(1));
        } else {
            minecraft.getConnection().sendChat(line);
        }
    }

    /** The integrated server stops, as on leaving the game: ServerStoppingEvent, then ServerStoppedEvent. */
    public void stop() {
        log("[host] server stopping");
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppedEvent(server));
        log("[host] server stopped");
    }

    /** Reads commands until quit or the end of input. */
    public void run(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "" -> {
                    }
                    case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
                    case "frame" -> System.out.print(frame());
                    case "wait" -> waitFor(Long.parseLong(rest));
                    case "send" -> {
                        String[] parts = rest.split("\\s+", 2);
                        send(parts[0], parts.length > 1 ? parts[1] : "");
                    }
                    case "click" -> {
                        String[] parts = rest.split("\\s+");
                        click(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
                    }
                    case "key" -> {
                        String[] parts = rest.split("\\s+");
                        key(parts[0], parts.length > 1 ? parts[1] : "");
                    }
                    case "drag" -> {
                        String[] parts = rest.split("\\s+");
                        drag(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                                Double.parseDouble(parts[3]), parts.length > 4 ? Integer.parseInt(parts[4]) : 0);
                    }
                    case "scroll" -> {
                        String[] parts = rest.split("\\s+");
                        scroll(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
                    }
                    case "type" -> type(rest);
                    case "chat" -> chat(rest);
                    case "drop" -> drop(Path.of(rest));
                    case "player" -> {
                        String[] parts = rest.split("\\s+", 2);
                        listPlayer(UUID.fromString(parts[0]), parts[1]);
                    }
                    case "join" -> join();
                    case "wild" -> {
                        String[] parts = rest.split("\\s+");
                        wild(parts[0], Integer.parseInt(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]),
                                Double.parseDouble(parts[4]));
                    }
                    case "hold" -> hold(rest);
                    case "use" -> {
                        String[] parts = rest.split("\\s+");
                        use(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), parts[3]);
                    }
                    case "attack" -> attack(Integer.parseInt(rest.split("\\s+")[0]), rest.endsWith(" falling"));
                    case "block" -> {
                        String[] parts = rest.split("\\s+");
                        block(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), parts[3]);
                    }
                    case "hurt" -> {
                        String[] parts = rest.split("\\s+");
                        hurt(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : minecraft.player.getId());
                    }
                    case "hover" -> {
                        String[] parts = rest.split("\\s+");
                        hover(parts[2].equals("none") ? ItemStack.EMPTY : stack(parts[2], Arrays.copyOfRange(parts, 3, parts.length)),
                                Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                    }
                    case "travel" -> travel(rest);
                    case "creative" -> creative(rest);
                    case "language" -> language(rest);
                    case "respawn" -> respawn();
                    case "dialogue" -> {
                        String[] parts = rest.split("\\s+", 2);
                        String more = parts.length > 1 ? parts[1] : "";
                        switch (parts[0]) {
                            case "next" -> {
                                String[] next = more.split("\\s+", 2);
                                dialogueNext(DialogueNextActionPacket.DialogueGuiAction.valueOf(next[0].toUpperCase(Locale.ROOT)),
                                        dialogues(next.length > 1 ? next[1] : ""));
                            }
                            case "input" -> {
                                String[] fields = more.split("\\|");
                                dialogueInput(new InputSettings(Component.literal(fields[0]), Component.literal(fields.length > 1 ? fields[1] : ""),
                                        false, Stream.of(fields).skip(2).map(label -> new DialogueButton(Component.literal(label))).toArray(DialogueButton[]::new)));
                            }
                            default -> dialogue(dialogues(rest));
                        }
                    }
                    case "npc" -> {
                        String[] parts = rest.split("\\s+", 2);
                        npcMessage(parts[0], List.of(parts[1].split("\\|")));
                    }
                    case "quit" -> {
                        stop();
                        return;
                    }
                    default -> {
                        if (calls.containsKey(words[0])) {
                            calls.get(words[0]).accept(rest);
                        } else {
                            log("[host] commands: tick [n], frame, wait <ms>, send <id> <type:value...>, click <x> <y> [button], drag <x1> <y1> <x2> <y2> [button], scroll <x> <y> <delta>, key <name> [down|up], type <text>, chat <line>, drop <file>, player <uuid> <name>, join, travel <dimension>, wild <species> <level> <x> <y> <z>, hold <ball|none>, use <x> <y> <z> <face>, attack <entity> [falling], block <x> <y> <z> <block>, hurt <entity> [attacker], hover <x> <y> <item|none> [key:value...], creative <tab>, language <code>, respawn, dialogue [next <action>|input] <name|text|choice...;...>, npc <name> <message|...>, quit, " + String.join(", ", calls.keySet()));
                        }
                    }
                }
            } catch (RuntimeException error) {
                log("[host] " + line + " failed: " + error);
            }
        }
    }

    /** The server's damage types, read from data/<namespace>/damage_type/*.json (message id and exhaustion). */
    private void damageTypes(Minecraft.ClasspathResources data) {
        Registry<DamageType> types = new Registry<>();
        server.registryAccess().registries.put(Registries.DAMAGE_TYPE, types);
        data.listResources("damage_type", id -> id.getPath().endsWith(".json")).forEach((id, resource) -> {
            try (java.io.Reader reader = resource.openAsReader()) {
                com.google.gson.JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                types.register(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                        id.getPath().substring("damage_type/".length(), id.getPath().length() - 5))),
                        new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
            } catch (IOException error) {
                throw new java.io.UncheckedIOException(error);
            }
        });
        log("[host] damage types: " + types.byLocation.keySet().stream().map(ResourceLocation::toString).sorted().toList());
    }

    /** Pixelmon's types, the registry its data fills on the server: the 18 of its type chart. */
    private void pixelmonTypes() {
        Registry<Type> types = new Registry<>();
        server.registryAccess().registries.put(ResourceKey.createRegistryKey(Type.FIRE.registry()), types);
        for (ResourceKey<Type> key : List.of(Type.NORMAL, Type.FIRE, Type.WATER, Type.GRASS, Type.ELECTRIC, Type.ICE, Type.FIGHTING, Type.POISON,
                Type.GROUND, Type.FLYING, Type.PSYCHIC, Type.BUG, Type.ROCK, Type.GHOST, Type.DRAGON, Type.DARK, Type.STEEL, Type.FAIRY)) {
            types.register(key, server.registryAccess().register(key, new Type(key.location().getPath(), java.awt.Color.GRAY)).value());
        }
    }
}
