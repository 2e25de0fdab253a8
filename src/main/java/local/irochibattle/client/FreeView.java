package local.irochibattle.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.pixelmonmod.pixelmon.api.battles.BattleMode;
import com.pixelmonmod.pixelmon.api.battles.BattleType;
import com.pixelmonmod.pixelmon.api.storage.BattlePerspectiveMode;
import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.battles.tasks.BattleMessagePacket;
import com.pixelmonmod.pixelmon.battles.tasks.BattleTaskPacket;
import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.ServerStorageDisplay;
import com.pixelmonmod.pixelmon.client.gui.EvolveScreen;
import com.pixelmonmod.pixelmon.client.gui.ItemDropsScreen;
import com.pixelmonmod.pixelmon.client.gui.MegaItemScreen;
import com.pixelmonmod.pixelmon.client.gui.PixelmonOverlayScreen;
import com.pixelmonmod.pixelmon.client.gui.battles.BattleScreen;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.client.gui.widgets.ChatExtensionScreen;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.RemoveSpectatorPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.RequestSpectatePacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.rules.RequestToggleFreeMoveInBattlePacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.evolution.EvolutionStage;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.storage.ClientData;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import local.irochibattle.IrochiBattle;
import local.irochibattle.mixin.ClientBattleManagerAccessor;
import local.irochibattle.net.Net;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/** Lets the player roam during a battle: Pixelmon's battle screen is kept closed while a
 *  HUD ({@link BattleHud}) and a turn menu ({@link BattleMenu}) show the battle, and the
 *  battle screen is only opened when the player asks for it or a mode needs it. */
public final class FreeView {

    /** Pixelmon's roam toggle binding, matched by name. */
    private static final String ROAM_KEY = "key.toggleFreeToMoveInBattle";
    /** Pixelmon's spectate binding, matched by name. */
    private static final String SPECTATE_KEY = "key.spectateBattle";
    /** How far away another player may be to be asked for a spectate. */
    private static final double SPECTATE_RANGE = 48.0;
    /** At most this many nearby players are asked for a spectate at once. */
    private static final int SPECTATE_ASKS = 8;
    /** Distance from the spot where spectating began at which the session is ended. */
    private static final double SPECTATE_LEAVE = 64.0;
    /** Ticks in mega evolution mode before giving up when nothing of ours is evolving. */
    private static final int EVOLVE_START_TICKS = 10;
    /** Safety exit for an evolution animation that never ends. */
    private static final int EVOLVE_LIMIT_TICKS = 400;
    /** Background of the move hint drawn over the battle screen. */
    private static final int PANEL = 0xC014161C;
    private static final int GOLD = 0xFFE8C36A;
    /** How long each message stays up. */
    private static final int MESSAGE_INTERVAL = 16;
    /** Safety exit for a message held back by a move effect that never lets it go. */
    private static final int GATE_LIMIT = 200;
    /** After a battle ends, each tail message shows this much shorter. */
    private static final int TAIL_INTERVAL = 10;
    /** How long the last message keeps the tail open after it was said. */
    private static final int TAIL_HOLD = 30;
    /** How long a tail message waits for the move behind it to finish. */
    private static final int TAIL_WAIT = 40;
    /** Safety exit for a tail that never empties. */
    private static final int TAIL_LIMIT = 200;

    /** How long to wait for the server to answer a request before allowing another. */
    private static final int ANSWER_TICKS = 20;
    /** Ticks to wait after a battle starts for the server's answer before falling back to
     *  the battle screen. */
    private static final int START_TICKS = 40;
    /** Requests sent automatically to go back to roaming while the battle screen is open. */
    private static final int AUTO_REQUESTS = 3;

    /** Menu modes that the move key leaves by returning to the main menu. */
    private static final Set<BattleMode> SUBMENUS = EnumSet.of(
            BattleMode.CHOOSE_POKEMON,
            BattleMode.CHOOSE_BAG,
            BattleMode.USE_BAG,
            BattleMode.APPLY_TO_POKEMON,
            BattleMode.CHOOSE_TARGETS,
            BattleMode.YES_NO_FORFEIT);

    /** Vanilla layers moved up so the battle HUD does not cover them. */
    private static final Set<ResourceLocation> LIFTED = Set.of(
            VanillaGuiLayers.OVERLAY_MESSAGE,
            VanillaGuiLayers.SELECTED_ITEM_NAME);

    static final boolean DEBUG = Files.exists(
            FMLPaths.CONFIGDIR.get().resolve("irochibattle-debug"));
    /** Ticks left before the shown message is marked read. */
    private static int messageDelay;
    private static int tailWait;
    private static BattleMessagePacket gated;
    private static int gateTicks;
    private static BattleMessagePacket shown;
    /** Whether the free view took a battle over, so the battle is closed when it ends. */
    private static boolean hudUsed;
    /** Ticks spent in the tail after the battle ended. */
    private static int tailTicks;
    /** Client tick counter. */
    private static long ticks;
    /** processBattleTasks threw once this battle; do not retry. */
    private static boolean pumpFailed;

    // ─────────────────────── client state ─────────────────────

    /** Channel present on the current connection. Without it the mod keeps Pixelmon's
     *  stock behaviour. */
    private static boolean linked;
    /** The move key was pressed while roaming: the menu is wanted. */
    private static boolean wantMenu;
    /** A choice menu was opened from the HUD. */
    private static boolean choiceMenu;
    private static int awaiting;
    private static boolean askedRoam;
    /** Sequence of the last request; answers to older requests are ignored. */
    private static int serial;
    /** The battle screen Pixelmon created, reused when the menu is opened again. */
    private static BattleScreen menuScreen;

    static long gameTime() {
        ClientLevel level = Minecraft.getInstance().level;
        return level == null ? -1L : level.getGameTime();
    }

    // Battles are told apart by the controller index.
    private static int knownBattle = -1;
    private static boolean knownRoam;
    /** The server refused roaming for this battle. */
    private static boolean refused;
    private static int startWait;
    /** Automatic requests sent so far while the battle screen is open. */
    private static int autoRequests;
    /** The roam key was already handled for this press. */
    private static boolean keyTaken;
    /** The spectate key was already handled for this press. */
    private static boolean spectateKeyTaken;

    /** The dimension and spot from which the player began spectating. */
    private static ResourceKey<Level> watchLevel;
    private static Vec3 watchFrom;
    /** Keys pressed since the last client tick. */
    private static final Set<Integer> pressed = new HashSet<>();
    private static int evolveTicks;
    private static List<UUID> evolvingNow = List.of();

    /** The camera type used while roaming. */
    private static CameraType roamCamera;
    /** Whether this frame draws the HUD, and how far lifted layers are moved up. */
    private static boolean hudFrame;
    private static int lift;
    /** Whether this frame draws the rank plate. */
    private static boolean rankFrame;
    /** How far the chat is moved up this frame. */
    private static int chatLift;
    /** The rank plate's span this frame; null when none is drawn. */
    private static float[] rankSpan;
    /** First row of the chat kept visible, in screen space; -1 for none. */
    private static int chatClip = -1;
    private static boolean clipping;

    private static boolean closeUnopened;
    /** A battle screen allocated without its constructor, used to choose targets without
     *  opening the menu. */
    private static BattleScreen targetingScreen;
    private static boolean targetingFailed;
    /** The server still has to hear that the ended battle has settled. */
    private static boolean settleDue;

    private FreeView() {}

    // ─────────────────────────── register ───────────────────────────

    public static void register() {
        NeoForge.EVENT_BUS.addListener(FreeView::beforeClientTick);
        NeoForge.EVENT_BUS.addListener(FreeView::onClientTick);
        NeoForge.EVENT_BUS.addListener(FreeView::beforeRenderGui);
        NeoForge.EVENT_BUS.addListener(FreeView::onRenderGui);
        NeoForge.EVENT_BUS.addListener(FreeView::onRenderScreen);
        NeoForge.EVENT_BUS.addListener(FreeView::onChatPosition);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, FreeView::beforeLayer);
        NeoForge.EVENT_BUS.addListener(FreeView::afterLayer);

        NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent event) -> {
            if (event.getLevel().isClientSide()
                    && event.getEntity() instanceof AbstractClientEntity entity) {
                ModelWarmup.see(entity);
            }
        });
    }

    // ─────────────────────── battle screen ───────────────────────

    /** Pixelmon created its battle screen: keep the camera on the player with the stored
     *  perspective, and keep the screen for reuse. */
    public static void onBattleScreenCreated(BattleScreen menuScreen) {
        ClientBattleManager bm = ClientProxy.battleManager;
        Minecraft mc = Minecraft.getInstance();
        if (bm == null || bm.isSpectating || mc.player == null) return;
        if (DEBUG) IrochiBattle.LOGGER.info("[fx] battle screen created: roam={} mode={} ended={}",
                bm.freeToMoveDuringBattle, bm.getMode(), bm.battleEnded, new Throwable("who"));
        var acc = (ClientBattleManagerAccessor) bm;
        CameraType pov = acc.irochiBattle$pov();
        bm.battlePerspective = BattlePerspectiveMode.PLAYER;
        bm.setViewEntity(mc.player);
        acc.irochiBattle$setPov(pov);
        if (inBattle(bm)) {
            FreeView.menuScreen = menuScreen;
            CameraType aim = roamCamera != null ? roamCamera : pov;
            if (linked && aim != null) mc.options.setCameraType(aim);
        }
    }

    /** A new battle has begun. */
    public static void onBattleStart(ClientBattleManager bm) {
        Ranks.begin();
        BattleHud.reset();
        BattleMenu.onBattleStart(ticks);
        wantMenu = false;
        choiceMenu = false;
        awaiting = 0;
        startWait = 0;
        menuScreen = null;
        settleDue = true;
        pumpFailed = false;
        gated = null;
        // The server already refused roaming for this battle.
        boolean answered = knownBattle == bm.battleControllerIndex && !knownRoam;
        refused = answered;
        autoRequests = answered ? AUTO_REQUESTS : 0;

        Minecraft mc = Minecraft.getInstance();
        linked = mc.getConnection() != null && mc.getConnection().hasChannel(Net.SetRoam.TYPE);
        if (!linked || answered || bm.isSpectating || mc.player == null) return;

        bm.freeToMoveDuringBattle = true;
        PixelmonOverlayScreen.isVisible = false;
        roamCamera = mc.options.getCameraType();
        ((ClientBattleManagerAccessor) bm).irochiBattle$setPov(roamCamera);
    }

    /** Server's answer. The serial on it says which request it answers; 0 is a notice of
     *  the server's own. */
    public static void onRoamState(int battle, boolean roam, int generation) {
        if (DEBUG) IrochiBattle.LOGGER.info("[fx] server says battle {} roam={} serial {} (sent {} askedRoam {}) t={}",
                battle, roam, generation, serial, askedRoam, ticks);
        if (generation != 0 && generation != serial) return;
        knownBattle = battle;
        knownRoam = roam;
        refused = !roam && (generation == 0 || askedRoam);
        if (refused) autoRequests = AUTO_REQUESTS;
        awaiting = 0;
        ClientBattleManager bm = ClientProxy.battleManager;
        if (inBattle(bm) && bm.battleControllerIndex == battle) show(bm, roam);
    }

    // ─────────────────────── Keys ───────────────────────

    /** A key's name, with letter keys shown as the plain letter. */
    public static Component keyLabel(InputConstants.Key key) {
        if (key.getType() == InputConstants.Type.KEYSYM
                && key.getValue() >= 'A' && key.getValue() <= 'Z') {
            return Component.literal(String.valueOf((char) key.getValue()));
        }
        return key.getDisplayName();
    }

    private static KeyMapping roamKey() {
        for (KeyMapping kb : Minecraft.getInstance().options.keyMappings) {
            if (ROAM_KEY.equals(kb.getName())) return kb;
        }
        return null;
    }

    /** Current roam binding, or Z when it cannot be found. */
    static Component keyName() {
        KeyMapping kb = roamKey();
        return kb == null ? Component.literal("Z") : keyLabel(kb.getKey());
    }

    /** A raw key event, before vanilla handles it. Returns true when the key is consumed. */
    public static boolean onRawKey(int keyCode, int action) {
        if (action == GLFW.GLFW_PRESS) pressed.add(keyCode);
        if (FieldView.swallow(keyCode, action)) return true;
        KeyMapping roam = roamKey();
        if (roam != null && roam.getKey().getType() == InputConstants.Type.KEYSYM
                && roam.getKey().getValue() == keyCode) {
            keyTaken = action == GLFW.GLFW_REPEAT;
        }
        KeyMapping spec = spectateKey();
        if (spec != null && spec.getKey().getType() == InputConstants.Type.KEYSYM
                && spec.getKey().getValue() == keyCode) {
            spectateKeyTaken = action == GLFW.GLFW_REPEAT;
        }
        ClientBattleManager bm = ClientProxy.battleManager;
        if (!showsBattleHud() || watching(bm)) return false;
        if (keyCode == GLFW.GLFW_KEY_SPACE && action != GLFW.GLFW_RELEASE && skipsEvolution()) {
            // Space is swallowed while an evolution plays; a press skips it.
            if (action == GLFW.GLFW_PRESS) skipEvolutions();
            return true;
        }
        return BattleMenu.key(bm, roaming(bm), keyCode, action);
    }

    /** Whether space currently skips an evolution. */
    public static boolean skipsEvolution() {
        return !evolvingNow.isEmpty() && showsBattleHud() && !watching(ClientProxy.battleManager);
    }

    private static void skipEvolutions() {
        for (UUID u : evolvingNow) {
            PacketDistributor.sendToServer(new Net.SkipEvolve(u));
        }
    }

    /** The Pokémon on the field currently in an evolution animation, while roaming on a
     *  server that accepts skips. */
    private static List<UUID> evolvingPokemon(Minecraft mc, ClientBattleManager bm) {
        boolean sending = roaming(bm)
                && mc.getConnection() != null
                && mc.getConnection().hasChannel(Net.SkipEvolve.TYPE);
        if (!sending) return List.of();
        List<UUID> out = new ArrayList<>();
        for (PixelmonClientData[] team : new PixelmonClientData[][]{
                bm.displayedOurPokemon, bm.displayedAllyPokemon, bm.displayedEnemyPokemon}) {
            if (team == null) continue;
            for (PixelmonClientData d : team) {
                if (animating(d == null ? null : bm.getEntity(d.pokemonUUID)))
                    out.add(d.pokemonUUID);
            }
        }
        return out;
    }

    /** The entity is in an evolution animation. */
    private static boolean animating(PixelmonEntity m) {
        EvolutionStage stage = m == null ? null : m.getEvoStage();
        return stage != null && stage != EvolutionStage.End && stage != EvolutionStage.None;
    }

    /** A battle of ours is running. */
    private static boolean inBattle(ClientBattleManager bm) {
        return bm != null && !bm.battleEnded && !bm.isSpectating;
    }

    /** A battle is being watched through the free view. */
    private static boolean watching(ClientBattleManager bm) {
        return linked && bm != null && bm.isSpectating && !bm.battleEnded;
    }

    static boolean watching() {
        return watching(ClientProxy.battleManager);
    }

    // ───────────────────────── Spectating ─────────────────────────

    /** A spectate session has opened. Returns true when the free view takes it over. */
    public static boolean onSpectateStart(ClientBattleManager bm) {
        Minecraft mc = Minecraft.getInstance();
        linked = mc.getConnection() != null && mc.getConnection().hasChannel(Net.SetRoam.TYPE);
        if (!linked || mc.player == null) return false;
        bm.isSpectating = true;
        bm.freeToMoveDuringBattle = true;
        settleDue = false;
        wantMenu = false;
        choiceMenu = false;
        awaiting = 0;
        watchLevel = mc.player.level().dimension();
        watchFrom = mc.player.position();
        if (DEBUG) IrochiBattle.LOGGER.info("[fx] spectate started: battle {} t={}", bm.battleControllerIndex, ticks);
        return true;
    }

    private static KeyMapping spectateKey() {
        for (KeyMapping kb : Minecraft.getInstance().options.keyMappings) {
            if (SPECTATE_KEY.equals(kb.getName())) return kb;
        }
        return null;
    }

    static Component spectateKeyName() {
        KeyMapping kb = spectateKey();
        return kb == null ? Component.literal("Y") : keyLabel(kb.getKey());
    }

    /** The spectate key. While watching, the same key ends the session; otherwise the
     *  nearest players are asked for a spectate. */
    public static boolean onSpectateKey() {
        Minecraft mc = Minecraft.getInstance();
        if (!linked || mc.player == null || mc.level == null) return false;
        KeyMapping kb = spectateKey();
        if (kb != null && kb.getKey().getType() == InputConstants.Type.KEYSYM) {
            if (spectateKeyTaken) return true;
            spectateKeyTaken = true;
        }
        ClientBattleManager bm = ClientProxy.battleManager;
        if (watching(bm)) {
            stopWatching(mc, bm);
            return true;
        }
        if (inBattle(bm) || tail(bm)) return true;
        if (PixelmonOverlayScreen.getCurrentSpectatingUUID() != null) return false;
        mc.level.players().stream()
                .filter(p -> p != mc.player && p.distanceToSqr(mc.player) <= SPECTATE_RANGE * SPECTATE_RANGE)
                .sorted(Comparator.comparingDouble(p -> p.distanceToSqr(mc.player)))
                .limit(SPECTATE_ASKS)
                .forEach(p -> NetworkHelper.sendToServer(new RequestSpectatePacket(p.getUUID())));
        return true;
    }

    /** End a watching session on both sides. */
    private static void stopWatching(Minecraft mc, ClientBattleManager bm) {
        NetworkHelper.sendToServer(new RemoveSpectatorPacket(bm.battleControllerIndex, mc.player.getUUID()));
        bm.endSpectate();
        while (bm.getNextBattleTask() != null) bm.removeBattleTask();
        hudUsed = false;
        shown = null;
        gated = null;
        BattleHud.reset();
        if (DEBUG) IrochiBattle.LOGGER.info("[fx] spectate stopped by key t={}", ticks);
    }

    /** Per tick while watching: the session ends when the player leaves the spot it began. */
    private static void watch(Minecraft mc, ClientBattleManager bm) {
        autoRequests = 0;
        awaiting = 0;
        wantMenu = false;
        choiceMenu = false;
        settleDue = false;
        tailTicks = 0;
        bm.freeToMoveDuringBattle = true;
        if (mc.player.level().dimension() != watchLevel
                || watchFrom == null
                || mc.player.position().distanceToSqr(watchFrom) > SPECTATE_LEAVE * SPECTATE_LEAVE) {
            stopWatching(mc, bm);
            return;
        }
        if (mc.screen != null) return;

        hudUsed = true;
        pumpMessage(bm);
        if (bm.getMode() == BattleMode.MEGA_EVOLUTION) evolving(bm);
        else evolveTicks = 0;
    }

    /** The server's answer for this battle has been heard. */
    private static boolean confirmed(ClientBattleManager bm) {
        return !linked || knownBattle == bm.battleControllerIndex;
    }

    private static boolean roaming(ClientBattleManager bm) {
        return inBattle(bm) && bm.freeToMoveDuringBattle && confirmed(bm);
    }

    /** A mode where the turn's menu is up. */
    private static boolean choosing(ClientBattleManager bm) {
        BattleMode m = bm.getMode();
        return m == BattleMode.MAIN_MENU || m == BattleMode.CHOOSE_ATTACK;
    }

    /** Modes that need a menu beyond the HUD. */
    private static boolean needsMenu(BattleMode mode) {
        return mode != null
                && mode != BattleMode.WAITING
                && mode != BattleMode.MAIN_MENU
                && mode != BattleMode.CHOOSE_ATTACK
                && mode != BattleMode.MEGA_EVOLUTION;
    }

    /** Modes that need Pixelmon's battle screen because our menu does not handle them. */
    private static boolean opensMenu(BattleMode mode) {
        return needsMenu(mode) && !BattleMenu.handles(mode);
    }

    /** Whether Pixelmon's battle screen must not be opened right now. */
    public static boolean refusesBattleScreen() {
        ClientBattleManager bm = ClientProxy.battleManager;
        if (!linked || bm == null) return false;
        if (bm.isSpectating) return !bm.battleEnded;
        return inBattle(bm)
                ? bm.freeToMoveDuringBattle && confirmed(bm)
                : bm.battleEnded && hudUsed;
    }

    /** Leaves mega evolution mode once our Pokémon's evolution is done, or soon when none
     *  is evolving. */
    private static void evolving(ClientBattleManager bm) {
        evolveTicks++;
        boolean found = false;
        if (bm.displayedOurPokemon != null) {
            for (PixelmonClientData d : bm.displayedOurPokemon) {
                if (animating(d == null ? null : bm.getEntity(d.pokemonUUID))) found = true;
            }
        }
        if (found ? evolveTicks > EVOLVE_LIMIT_TICKS : evolveTicks > EVOLVE_START_TICKS) {
            bm.setMode(BattleMode.WAITING);
        }
    }

    /** Request a change of the roam flag. Without the channel, Pixelmon's own toggle is sent
     *  at most once per answer window. */
    private static boolean request(ClientBattleManager bm, boolean roam) {
        if (bm.freeToMoveDuringBattle == roam) return false;
        if (!linked && awaiting > 0) return false;
        awaiting = ANSWER_TICKS;
        askedRoam = roam;
        if (DEBUG) IrochiBattle.LOGGER.info("[fx] request roam={} linked={} mode={} wantMenu={} choiceMenu={} t={}",
                roam, linked, bm.getMode(), wantMenu, choiceMenu, ticks, new Throwable("who"));
        if (linked) {
            PacketDistributor.sendToServer(new Net.SetRoam(roam, ++serial));
            show(bm, roam);
        } else {
            NetworkHelper.sendToServer(new RequestToggleFreeMoveInBattlePacket(keyName()));
        }
        return true;
    }

    /** Whether a menu about to open should stay closed; it is then closed next tick. */
    public static boolean keepsMenuClosed() {
        ClientBattleManager bm = ClientProxy.battleManager;
        if (!linked || !inBattle(bm) || !bm.freeToMoveDuringBattle
                || opensMenu(bm.getMode())) return false;
        closeUnopened = true;
        return true;
    }

    /** Apply a roam flag: close the battle screen when roaming, open it otherwise. */
    private static void show(ClientBattleManager bm, boolean roam) {
        if (bm.freeToMoveDuringBattle == roam) return;
        bm.freeToMoveDuringBattle = roam;
        Minecraft mc = Minecraft.getInstance();
        if (roam) {
            if (mc.screen instanceof BattleScreen) closeMenu(mc);
        } else if (linked && mc.screen == null) {
            openMenu(mc, bm);
        }
    }

    /** Open the battle screen, reusing the one Pixelmon created when there is one. */
    private static void openMenu(Minecraft mc, ClientBattleManager bm) {
        long t0 = System.nanoTime();
        boolean reused = menuScreen != null;
        BattleScreen gui = reused ? menuScreen : new BattleScreen();
        mc.setScreen(gui);
        if (bm.getMode() != null) gui.setMode(bm.getMode());
        mc.options.hideGui = true;
        if (DEBUG) IrochiBattle.LOGGER.info("[fx] menu shown in {} µs (reused {})", (System.nanoTime() - t0) / 1000, reused);
    }

    private static void closeMenu(Minecraft mc) {
        if (mc.player == null) return;
        long t0 = System.nanoTime();
        mc.setCameraEntity(mc.player);
        mc.options.setCameraType(roamCamera == null ? CameraType.FIRST_PERSON : roamCamera);
        mc.player.closeContainer();
        mc.options.hideGui = false;
        if (DEBUG) IrochiBattle.LOGGER.info("[fx] menu closed in {} µs", (System.nanoTime() - t0) / 1000);
    }

    /** The roam key, checked before the battle screen's own key handling. */
    public static boolean toggleBeforeMenuKeys(int keyCode) {
        if (!linked || ChatExtensionScreen.chatOpen) return false;
        KeyMapping roam = roamKey();
        if (roam != null && roam.getKey().getType() == InputConstants.Type.KEYSYM
                && roam.getKey().getValue() == keyCode) {
            return onToggleKey();
        }
        return false;
    }

    /** The roam key: switches between roaming and the battle screen. */
    public static boolean onToggleKey() {
        ClientBattleManager bm = ClientProxy.battleManager;
        if (!linked || !inBattle(bm)) return false;
        KeyMapping roam = roamKey();
        if (roam != null && roam.getKey().getType() == InputConstants.Type.KEYSYM) {
            if (keyTaken) return true;
            keyTaken = true;
        }
        if (bm.freeToMoveDuringBattle) {
            wantMenu = true;
            request(bm, false);
            return true;
        }
        BattleMode mode = bm.getMode();
        if (opensMenu(mode)) {
            if (!SUBMENUS.contains(mode)) return true;
            bm.selectedAttack = -1;
            bm.setMode(BattleMode.MAIN_MENU);
        }
        wantMenu = false;
        choiceMenu = false;
        autoRequests = 0;
        request(bm, true);
        return true;
    }

    // ─────────────────────── ticks ───────────────────────

    /** Hotbar keys choose menu entries while the HUD menu shows a page. */
    private static void beforeClientTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        ClientBattleManager bm = ClientProxy.battleManager;
        boolean hud = showsBattleHud() && !watching(bm);
        BattleMenu.tick(bm, hud);
        if (hud && BattleMenu.page(bm) != BattleMenu.Page.NONE) {
            for (int slot = 0; slot < 9; slot++) {
                KeyMapping kb = mc.options.keyHotbarSlots[slot];
                boolean clicked = false;
                while (kb.consumeClick()) clicked = true;
                if (clicked && (kb.getKey().getType() != InputConstants.Type.KEYSYM
                        || pressed.contains(kb.getKey().getValue()))) {
                    BattleMenu.digit(bm, slot + 1);
                    break;
                }
            }
        }
        pressed.clear();
    }

    /** A battle screen for choosing targets without opening it, or null when one cannot be
     *  made. */
    static BattleScreen targeting(ClientBattleManager bm) {
        if (targetingScreen == null && !targetingFailed) {
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
                unsafeField.setAccessible(true);
                targetingScreen = (BattleScreen) unsafeClass.getMethod("allocateInstance", Class.class)
                        .invoke(unsafeField.get(null), BattleScreen.class);
            } catch (ReflectiveOperationException | RuntimeException e) {
                targetingFailed = true;
                IrochiBattle.LOGGER.warn("\uba54\ub274 \uc5c6\uc774 \uae30\uc220\uc744 \uace0\ub97c \uc900\ube44\ub97c \ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4. \uae30\uc220 \uce78\uc740 \uba54\ub274\ub97c \uc5fd\ub2c8\ub2e4",
                        e);
            }
        }
        if (targetingScreen != null) targetingScreen.bm = bm;
        return targetingScreen;
    }

    static void openMenu() {
        ClientBattleManager bm = ClientProxy.battleManager;
        if (!roaming(bm)) return;
        wantMenu = true;
        request(bm, false);
    }

    static void openChoiceMenu() {
        ClientBattleManager bm = ClientProxy.battleManager;
        if (roaming(bm) && request(bm, false)) choiceMenu = true;
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        ticks++;
        Views.tick();
        MoveEffects.tick();
        HitTiming.tick();
        Linger.tick(ticks);
        Visuals.tick();
        ModelWarmup.tick();
        Ranks.tick(ClientProxy.battleManager, shown);
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener connection = mc.getConnection();
        linked = connection != null && connection.hasChannel(Net.SetRoam.TYPE);
        if (awaiting > 0) awaiting--;
        if (closeUnopened) {
            closeUnopened = false;
            if (mc.player != null && mc.screen == null) mc.player.closeContainer();
        }
        ClientBattleManager bm = ClientProxy.battleManager;
        evolvingNow = inBattle(bm) ? evolvingPokemon(mc, bm) : List.of();
        if (watching(bm)) {
            watch(mc, bm);
            return;
        }
        if (!inBattle(bm)) {
            autoRequests = 0;
            awaiting = 0;
            wantMenu = false;
            choiceMenu = false;
            if (!(mc.screen instanceof BattleScreen)) menuScreen = null;
            if (tail(bm)) {
                tailTicks++;
                if (mc.screen == null) pumpTail(bm);
                return;
            }
            if (hudUsed && bm != null && bm.battleEnded && !bm.isSpectating
                    && bm.battleControllerIndex >= 0) {
                if (DEBUG && bm.getNextBattleTask() != null) {
                    IrochiBattle.LOGGER.info("[fx] tail closed with {} task(s) left t={}", tailLeft(bm), ticks);
                }
                bm.restoreSettingsAndClose();
            }
            if (DEBUG && hudUsed) {
                IrochiBattle.LOGGER.info("[fx] battle hud closed gt={} after {} tick(s)", gameTime(), tailTicks);
            }
            if (hudUsed) BattleHud.reset();
            hudUsed = false;
            tailTicks = 0;
            tailWait = 0;
            shown = null;
            openAfterBattle(mc, bm);
            reportSettled(mc, bm);
            return;
        }
        tailTicks = 0;
        BattleMode mode = bm.getMode();
        if (mode == BattleMode.WAITING) choiceMenu = false;
        if (!confirmed(bm)) {
            // No answer from the server yet: fall back to the battle screen after a while.
            if (bm.freeToMoveDuringBattle && ++startWait > START_TICKS) show(bm, false);
            return;
        }
        if (!bm.freeToMoveDuringBattle) {
            if (linked && mc.screen instanceof BattleScreen && !wantMenu && !choiceMenu && !opensMenu(mode)) {
                if (autoRequests < AUTO_REQUESTS && request(bm, true)) autoRequests++;
            }
            return;
        }
        autoRequests = 0;
        if (mc.screen != null) {
            if (linked && mc.screen instanceof BattleScreen && !opensMenu(mode)) closeMenu(mc);
            return;
        }
        if (mc.options.hideGui) mc.options.hideGui = false;
        roamCamera = mc.options.getCameraType();
        ((ClientBattleManagerAccessor) bm).irochiBattle$setPov(roamCamera);
        hudUsed = true;
        pumpMessage(bm);
        if (mode == BattleMode.MEGA_EVOLUTION) evolving(bm);
        else evolveTicks = 0;
        if (opensMenu(mode)) request(bm, false);
    }

    // ─────────────────────── after the battle ───────────────────────

    /** Opens the screens Pixelmon shows after a battle: drops, evolutions, mega items. */
    private static void openAfterBattle(Minecraft mc, ClientBattleManager bm) {
        if (bm == null || !bm.battleEnded || bm.isSpectating || mc.screen != null || mc.player == null) return;
        if (ServerStorageDisplay.bossDrops != null) {
            mc.setScreen(new ItemDropsScreen());
        } else if (!bm.evolveList.isEmpty()) {
            mc.setScreen(new EvolveScreen());
        } else if (ClientData.openMegaItemGui >= 0) {
            mc.setScreen(new MegaItemScreen(ClientData.openMegaItemGui > 0));
        }
    }

    /** Tells the server once that the ended battle has nothing left to show. */
    private static void reportSettled(Minecraft mc, ClientBattleManager bm) {
        if (!settleDue || bm == null) return;
        if (bm.isSpectating || mc.player == null) {
            settleDue = false;
            return;
        }
        if (!bm.battleEnded || mc.screen != null || BattleMenu.pending(bm)) return;
        if (ServerStorageDisplay.bossDrops != null || !bm.evolveList.isEmpty()
                || ClientData.openMegaItemGui >= 0) return;
        settleDue = false;
        ClientPacketListener connection = mc.getConnection();
        if (connection != null && connection.hasChannel(Net.Settled.TYPE)) {
            PacketDistributor.sendToServer(new Net.Settled());
        }
        if (DEBUG) IrochiBattle.LOGGER.info("[fx] battle settled gt={} t={}", gameTime(), ticks);
    }

    // ─────────────────────── messages ───────────────────────

    /** Shows the next battle message on the HUD and marks it read after its interval. */
    private static void pumpMessage(ClientBattleManager bm) {
        if (!(bm.getNextBattleTask() instanceof BattleMessagePacket packet) || !bm.hasMoreMessages()
                || bm.isProcessingTask() || packet.getMessage() == null || packet.isRead()) return;
        if (packet != shown && !mayShow(bm, packet)) {
            if (packet != gated) {
                gated = packet;
                gateTicks = 0;
            }
            if (++gateTicks <= GATE_LIMIT) return;
            IrochiBattle.LOGGER.warn("\uae30\uc220 \uc5f0\ucd9c\uc744 \uae30\ub2e4\ub9ac\ub358 \ubc30\ud2c0 \uba54\uc2dc\uc9c0\ub97c {}\ud2f1 \ub4a4\uc5d0 \ub744\uc6c1\ub2c8\ub2e4: '{}'",
                    GATE_LIMIT, packet.getMessage().getString());
        }
        if (packet != shown) {
            gated = null;
            shown = packet;
            messageDelay = MESSAGE_INTERVAL;
            BattleHud.say(packet.getMessage(), ticks);
            if (DEBUG) IrochiBattle.LOGGER.info("[fx] say gt={} '{}'", gameTime(), packet.getMessage().getString());
        } else if (--messageDelay <= 0) {
            shown = null;
            packet.markAsRead();
            bm.checkClearedMessages();
        }
    }

    private static boolean mayShow(ClientBattleManager bm, BattleMessagePacket packet) {
        Boolean gate = MoveEffects.gate(packet);
        return gate != null ? gate : bm.canDisplayBattleMessages();
    }

    /** After the battle ended: runs the remaining tasks and shows the remaining messages. */
    private static void pumpTail(ClientBattleManager bm) {
        BattleTaskPacket task = bm.getNextBattleTask();
        while (task != null && (!(task instanceof BattleMessagePacket message)
                || message.isRead() || message.getMessage() == null)) {
            if (!(task instanceof BattleMessagePacket)) {
                try {
                    task.process(bm);
                } catch (RuntimeException e) {
                    // a task that fails after the battle is dropped
                }
            }
            bm.removeBattleTask();
            task = bm.getNextBattleTask();
        }
        if (!(task instanceof BattleMessagePacket packet)) {
            shown = null;
            return;
        }
        if (packet != shown) {
            if (Boolean.FALSE.equals(MoveEffects.gate(packet)) && ++tailWait <= TAIL_WAIT) return;
            tailWait = 0;
            shown = packet;
            messageDelay = TAIL_INTERVAL;
            BattleHud.say(packet.getMessage(), ticks);
            if (DEBUG) IrochiBattle.LOGGER.info("[fx] say(after battle) gt={} '{}'", gameTime(),
                    packet.getMessage().getString());
        } else if (--messageDelay <= 0) {
            shown = null;
            packet.markAsRead();
            bm.removeBattleTask();
        }
    }

    private static int tailLeft(ClientBattleManager bm) {
        return ((ClientBattleManagerAccessor) bm).irochiBattle$tasks().size();
    }

    /** The battle has ended but the HUD still has something to show. */
    private static boolean tail(ClientBattleManager bm) {
        if (bm == null || !bm.battleEnded || bm.isSpectating || !hudUsed) return false;
        if (BattleMenu.pending(bm)) return true;
        return tailTicks <= TAIL_LIMIT
                && (shown != null || bm.hasMoreMessages() || BattleHud.speaking(ticks, TAIL_HOLD));
    }

    static boolean ending(ClientBattleManager bm) {
        if (bm == null || !bm.battleEnded) return false;
        return hudUsed ? tail(bm) : bm.hasMoreMessages();
    }

    static long ticks() {
        return ticks;
    }

    public static boolean showsBattleHud() {
        ClientBattleManager bm = ClientProxy.battleManager;
        return (roaming(bm) || watching(bm) || tail(bm))
                && Minecraft.getInstance().screen == null;
    }

    /** Mouse buttons 0 and 1 scroll the message log while roaming. */
    public static boolean stepMessages(int button) {
        if (button != 0 && button != 1) return false;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null || mc.player == null || !roaming(ClientProxy.battleManager)
                || !showsBattleHud()) return false;
        if (!mc.options.hideGui) BattleHud.scroll(button == 0 ? 1 : -1, ticks);
        return true;
    }

    // ─────────────────────── rendering ───────────────────────

    private static void beforeRenderGui(RenderGuiEvent.Pre event) {
        boolean field = !showsBattleHud() && FieldView.hud();
        hudFrame = (showsBattleHud() || field) && !Minecraft.getInstance().options.hideGui;
        rankSpan = null;
        if (!hudFrame) return;
        GuiGraphics g = event.getGuiGraphics();
        if (field) {
            rankFrame = false;
            lift = BattleHud.lift(g);
            chatLift = BattleHud.chatLift(g, false);
            chatClip = -1;
            return;
        }
        ClientBattleManager bm = ClientProxy.battleManager;
        rankFrame = (roaming(bm) || watching(bm)) && Ranks.known(bm.battleControllerIndex);
        lift = BattleHud.lift(g);
        chatLift = BattleHud.chatLift(g, rankFrame);
        chatClip = BattleHud.chatClip(g);
        if (rankFrame) rankSpan = BattleHud.rankSpan(g);
    }

    static float[] rankSpan() {
        return rankSpan;
    }

    private static void onChatPosition(CustomizeGuiOverlayEvent.Chat event) {
        if (hudFrame) event.setPosY(event.getPosY() - chatLift);
    }

    private static void beforeLayer(RenderGuiLayerEvent.Pre event) {
        if (!hudFrame) return;
        if (event.getName().equals(VanillaGuiLayers.CHAT)) {
            if (chatClip > 0) {
                GuiGraphics g = event.getGuiGraphics();
                g.enableScissor(0, chatClip, g.guiWidth(), g.guiHeight());
                clipping = true;
            }
            return;
        }
        if (!LIFTED.contains(event.getName())) return;
        event.getGuiGraphics().pose().pushPose();
        event.getGuiGraphics().pose().translate(0.0F, -lift, 0.0F);
    }

    private static void afterLayer(RenderGuiLayerEvent.Post event) {
        if (clipping && event.getName().equals(VanillaGuiLayers.CHAT)) {
            event.getGuiGraphics().disableScissor();
            clipping = false;
            return;
        }
        if (hudFrame && LIFTED.contains(event.getName())) event.getGuiGraphics().pose().popPose();
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        ClientBattleManager bm = ClientProxy.battleManager;
        if (!showsBattleHud()) {
            if (!hudFrame) return;
            event.getGuiGraphics().flush();
            // clear the depth buffer so the HUD draws above the vanilla layers
            RenderSystem.clear(256, Minecraft.ON_OSX);
            FieldView.renderHud(event.getGuiGraphics(), ticks, event.getPartialTick().getGameTimeDeltaPartialTick(false));
            return;
        }
        boolean tailOnly = !roaming(bm) && !watching(bm);
        if (!pumpFailed && !tailOnly) {
            try {
                bm.processBattleTasks();
            } catch (RuntimeException e) {
                pumpFailed = true;
                IrochiBattle.LOGGER.error("\uc774\ub3d9 \uc0c1\ud0dc\uc5d0\uc11c \ubc30\ud2c0 \uc9c4\ud589\uc744 \ub118\uae30\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4",
                        e);
            }
        }
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        boolean menu = !tailOnly && !bm.isSpectating && choosing(bm);
        event.getGuiGraphics().flush();
        RenderSystem.clear(256, Minecraft.ON_OSX);
        BattleHud.render(event.getGuiGraphics(), bm, ticks, partialTick, menu,
                !tailOnly && Ranks.known(bm.battleControllerIndex));
    }

    /** Draws the roam key hint over Pixelmon's battle screen. */
    private static void onRenderScreen(ScreenEvent.Render.Post event) {
        ClientBattleManager bm = ClientProxy.battleManager;
        if (!(event.getScreen() instanceof BattleScreen) || !inBattle(bm)) return;
        BattleMode mode = bm.getMode();
        if (linked && opensMenu(mode) && !SUBMENUS.contains(mode) || linked && refused) return;
        GuiGraphics g = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        MutableComponent hint = Component.empty().append(keyName()).append("  \uc774\ub3d9");
        int width = g.guiWidth();
        int boxWidth = font.width(hint) + 12;
        int top = bm.battleType == BattleType.RAID ? raidPanelBottom(width) + 4 : 8;
        g.fill((width - boxWidth) / 2, top, (width + boxWidth) / 2, top + 14, PANEL);
        g.drawString(font, hint, (width - boxWidth) / 2 + 6, top + 3, GOLD, false);
    }

    /** Bottom of Pixelmon's raid panel, which shrinks on screens narrower than 700. */
    private static int raidPanelBottom(int width) {
        return (int) Math.ceil(70.0F
                * (width < 700 ? 1.0F / new BigDecimal(700.0 / width).setScale(2, RoundingMode.HALF_UP).floatValue() : 1.0F));
    }
}
