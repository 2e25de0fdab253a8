package local.irochibattle.battle;

import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationSubject;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.type.camera.BattleCameraAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.type.pokemon.ui.PokemonUiFaintAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.type.pokemon.ui.PokemonUiHealthAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.type.pokemon.ui.PokemonUiSwitchInAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.type.pokemon.ui.PokemonUiSwitchOutAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.type.scene.SceneBlockAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.type.ui.BattleExitAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.action.type.ui.UiVisibilityAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationInstance;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.MultiLaneBattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.Spectator;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.StartBattleAnimationActionPacket;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import local.irochibattle.IrochiBattle;
import local.irochibattle.net.Net;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Nearby {
    /** 근처 관중으로 치는 거리(블록)다. */
    private static final double RANGE = 96.0;

    /** config 폴더에 irochibattle-debug 파일이 있으면 근처로 보내는 연출을 로그에 남긴다. */
    private static final boolean DEBUG =
            Files.exists(FMLPaths.CONFIGDIR.get().resolve("irochibattle-debug"));

    /** 전투별로 근처 관중에게 알린 {@code {포켓몬, 체력}}. */
    private static final Map<BattleController, Map<UUID, Float>> SHOWN = new WeakHashMap<>();

    private Nearby() {}

    /** 전투별로 뷰를 마지막으로 연 틱 — 한 틱에 한 번만 연다. */
    private static final Map<BattleController, Integer> OPENED = new WeakHashMap<>();

    /** 끝난 전투 — 이후 생기는 연출로 뷰를 다시 열지 않는다. */
    private static final Set<BattleController> ENDED = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * 연출이 만들어지면 근처 관중에게 전투의 활성 포켓몬을 담아 {@link Net.ViewOpen}을 보낸다.
     */
    public static void created(BattleAnimationContext context) {
        BattleController controller = context == null ? null : context.controller();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (controller == null || server == null || ENDED.contains(controller)) return;

        /* 전송 전에 알려진 체력을 채운다 */
        Map<UUID, Float> known = SHOWN.computeIfAbsent(controller, x -> new HashMap<>());
        note(known, context.user());
        note(known, context.target());

        Integer opened = OPENED.put(controller, server.getTickCount());
        if (opened != null && opened == server.getTickCount()) return;

        try {
            List<UUID> uuids = new ArrayList<>();
            for (PixelmonWrapper pokemon : controller.getActivePokemon()) {
                note(known, pokemon);
                if (pokemon == null || pokemon.getPokemonUUID() == null) continue;
                if (uuids.size() < 16) uuids.add(pokemon.getPokemonUUID());
            }
            if (uuids.isEmpty()) return;
            Net.ViewOpen open = new Net.ViewOpen(controller.battleIndex(), uuids);
            for (ServerPlayer viewer : viewers(controller, context.user(), context.target())) {
                Net.send(viewer, open);
            }
        } catch (RuntimeException e) {
            IrochiBattle.LOGGER.warn("근처 사람에게 배틀의 포켓몬을 알리지 못했습니다", e);
        }
    }

    /** 처음 보는 포켓몬만 서버의 현재 체력으로 기록한다. */
    private static void note(Map<UUID, Float> known, PixelmonWrapper pokemon) {
        if (pokemon == null || pokemon.getPokemonUUID() == null) return;
        known.putIfAbsent(pokemon.getPokemonUUID(), (float) pokemon.getHealth());
    }

    /**
     * 연출이 시작되면 같은 연출을 근처 관중에게 보낸다.
     */
    public static void started(ClientBattleAnimationInstance instance, Optional<UUID> uuid, String tag) {
        BattleController controller = instance.controller();
        BattleAnimationAction action = instance.action();
        if (controller == null || action == null || ownScreen(action)) return;
        PixelmonWrapper user = instance.user();
        PixelmonWrapper target = instance.target();
        try {
            Map<UUID, Float> known = SHOWN.computeIfAbsent(controller, x -> new HashMap<>());
            Optional<PixelmonClientData> userData = data(known, user);
            Optional<PixelmonClientData> targetData = data(known, target);
            if (action instanceof PokemonUiHealthAnimationAction health) {
                shows(known, health.subject() == BattleAnimationSubject.USER ? user : target, health.targetHealth());
            } else if (action instanceof PokemonUiFaintAnimationAction faint) {
                shows(known, faint.subject() == BattleAnimationSubject.USER ? user : target, 0);
            }
            List<ServerPlayer> viewers = viewers(controller, user, target);
            if (DEBUG) {
                IrochiBattle.LOGGER.info("[fx] nearby {} battle {} user={} target={} to {}",
                        action, controller.battleIndex(), name(user), name(target), viewers.size());
            }
            if (viewers.isEmpty()) return;
            Net.ViewFx packet = new Net.ViewFx(new StartBattleAnimationActionPacket(controller.battleIndex(),
                    instance.animationId(), uuid, tag, action,
                    id(user), id(target), userData, targetData));
            /* 이 연출 직전까지 보여 준 체력을 붙여 보낸다 */
            for (ServerPlayer viewer : viewers) Net.send(viewer, packet);
        } catch (RuntimeException e) {
            IrochiBattle.LOGGER.warn("근처 사람에게 배틀 연출을 보내지 못했습니다", e);
        }
    }

    private static String name(PixelmonWrapper pokemon) {
        return pokemon == null ? "-" : pokemon.getSpecies().getName()
                + (pokemon.getEntity() == null ? "(no entity)"
                : pokemon.getEntity().isRemoved() ? "(removed)" : "");
    }

    private static void shows(Map<UUID, Float> known, PixelmonWrapper pokemon, float health) {
        if (pokemon != null && pokemon.getPokemonUUID() != null) known.put(pokemon.getPokemonUUID(), health);
    }

    /** 관중에게 보내지 않는, 보는 사람 자신의 화면에 관한 연출. */
    private static boolean ownScreen(BattleAnimationAction action) {
        return action instanceof BattleCameraAnimationAction
                || action instanceof UiVisibilityAnimationAction
                || action instanceof BattleExitAnimationAction
                || action instanceof SceneBlockAnimationAction
                || action instanceof PokemonUiSwitchInAnimationAction
                || action instanceof PokemonUiSwitchOutAnimationAction;
    }

    /** 전투가 끝나면 근처 관중의 뷰를 닫는다. */
    public static void onBattleEnd(BattleEndEvent event) {
        BattleController controller = event.getBattleController();
        if (controller == null) return;
        if (!ENDED.add(controller)) return;
        OPENED.remove(controller);
        Net.ViewEnd end = new Net.ViewEnd(controller.battleIndex());
        if (DEBUG) {
            IrochiBattle.LOGGER.info("[fx] nearby end battle {} to {}",
                    controller.battleIndex(), viewers(controller, null, null).size());
        }
        for (ServerPlayer viewer : viewers(controller, null, null)) {
            Net.send(viewer, end);
        }
    }

    private static Optional<UUID> id(PixelmonWrapper pokemon) {
        return pokemon == null ? Optional.empty() : Optional.ofNullable(pokemon.getPokemonUUID());
    }

    private static Optional<PixelmonClientData> data(Map<UUID, Float> known, PixelmonWrapper pokemon) {
        if (pokemon == null || pokemon.getPokemonUUID() == null) return Optional.empty();
        PixelmonClientData data = new PixelmonClientData(pokemon);
        Float health = known.get(pokemon.getPokemonUUID());
        if (health != null) data.health.set(health);
        return Optional.of(data);
    }

    private static List<ServerPlayer> viewers(BattleController controller, PixelmonWrapper user, PixelmonWrapper target) {
        Entity center = center(controller, user, target);
        if (center == null || !(center.level() instanceof ServerLevel level)) return List.of();
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(center) > RANGE * RANGE) continue;
            /* 이 패킷을 받을 수 없는 클라이언트는 건너뛴다 */
            if (!Net.reaches(player, Net.ViewFx.TYPE)) continue;
            if (!inside(controller, player)) result.add(player);
        }
        return result;
    }

    /** 관중 거리의 기준이 될 엔티티 — 포켓몬이 아닌 참가자를 먼저 고른다. */
    private static Entity center(BattleController controller, PixelmonWrapper user, PixelmonWrapper target) {
        for (BattleParticipant participant : controller.participants()) {
            Entity entity = participant.getEntity();
            if (entity == null || entity instanceof PixelmonEntity || entity.isRemoved()) continue;
            return entity;
        }
        if (user != null && user.getEntity() != null) return user.getEntity();
        if (target != null && target.getEntity() != null) return target.getEntity();
        for (PixelmonWrapper pokemon : controller.getActivePokemon()) {
            if (pokemon != null && pokemon.getEntity() != null) return pokemon.getEntity();
        }
        return null;
    }

    private static boolean inside(BattleController controller, ServerPlayer player) {
        for (BattleParticipant participant : controller.participants()) {
            if (participant instanceof PlayerParticipant self && self.getPlayer() == player) return true;
        }
        for (Spectator spectator : controller.spectators()) {
            if (spectator.player() == player) return true;
        }
        return BattleRegistry.getBattle(player) instanceof MultiLaneBattleController raid
                && raid.lanes().contains(controller);
    }
}
