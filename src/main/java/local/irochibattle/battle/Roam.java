package local.irochibattle.battle;

import com.pixelmonmod.pixelmon.api.config.PixelmonConfigProxy;
import com.pixelmonmod.pixelmon.api.context.ContextKeys;
import com.pixelmonmod.pixelmon.api.events.KeyEvent;
import com.pixelmonmod.pixelmon.api.events.PokemonRetrievedEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.comm.ChatHandler;
import com.pixelmonmod.pixelmon.comm.packetHandlers.EnumKeyPacketMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import local.irochibattle.net.Net;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * 전투 중 자유 이동과 포켓몬 내보내기·회수를 다루는 서버 쪽 처리입니다.
 */
public final class Roam {
    /** 자유 이동 키로 알리는 글자입니다. */
    private static final Component KEY = Component.literal("Z");
    /** 플레이어별로 마지막으로 알린 전투 번호입니다. */
    private static final Map<UUID, Integer> ANNOUNCED = new HashMap<>();
    /** 거부 사유 채팅이 반복되지 않도록 하는 최소 서버 틱 간격입니다. */
    private static final int REFUSAL_GAP = 60;
    private static final Map<UUID, Integer> REFUSED_AT = new HashMap<>();

    private Roam() {
    }

    /** 전투가 시작되면 나가기를 허용하고 플레이어 참여자에게 이동 상태를 알립니다. */
    static void onBattleStarted(BattleStartedEvent.Post event) {
        var controller = event.getBattleController();
        controller.set(ContextKeys.EXITABLE, Boolean.TRUE);
        for (BattleParticipant participant : controller.participants()) {
            // 플레이어가 아닌 참여자에게는 알릴 대상이 없습니다.
            if (participant instanceof PlayerParticipant player) announce(controller, player);
        }
    }

    /**
     * 전투 시작 때 알리지 못한 전투 중 플레이어에게 뒤늦게 알립니다.
     *
     * <p>관전자는 제외하고, 같은 전투는 한 번만 처리합니다. 전투 중이 아닌 플레이어의 기록은 지웁니다.
     */
    static void catchUp(MinecraftServer server) {
        var alive = new HashSet<UUID>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            BattleController controller = BattleRegistry.getBattle(player);
            if (controller == null || controller.battleEnded() || controller.isSpectating(player)) continue;
            alive.add(player.getUUID());
            Integer announced = ANNOUNCED.get(player.getUUID());
            if (announced != null && announced == controller.battleIndex()) continue;
            if (!(controller.getParticipantForEntity(player) instanceof PlayerParticipant participant)
                    || participant.getPlayer() != player) {
                continue;
            }
            controller.set(ContextKeys.EXITABLE, Boolean.TRUE);
            announce(controller, participant);
        }
        ANNOUNCED.keySet().retainAll(alive);
        REFUSED_AT.keySet().retainAll(alive);
    }

    private static void announce(BattleController controller, PlayerParticipant player) {
        ServerPlayer serverPlayer = player.getPlayer();
        PlayerPartyStorage storage = player.getStorage();
        if (serverPlayer == null || storage == null) return;
        ANNOUNCED.put(serverPlayer.getUUID(), controller.battleIndex());
        if (!Net.reaches(serverPlayer, Net.RoamState.TYPE)) return;
        boolean free = !tooFar(serverPlayer, controller);
        if (!free) {
            storage.guiOpened = true; // 너무 멀면 파티 창이 열린 것으로 표시합니다.
        }
        apply(player, serverPlayer, storage, free);
        Net.send(serverPlayer, new Net.RoamState(controller.battleIndex(), free, 0));
    }

    /**
     * 클라이언트가 전투 중 자유 이동을 켜거나 끌 때 호출됩니다.
     *
     * <p>전투에서 너무 멀리 떨어져 있으면 켜기를 거부하고, 간격을 두어 사유를 채팅으로 알립니다.
     */
    public static void onSetRoam(boolean movingFromParty, int clickSlot, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        BattleController controller = BattleRegistry.getBattle(serverPlayer);
        if (controller == null) return;
        if (!(controller.getParticipantForEntity(serverPlayer) instanceof PlayerParticipant participant)) {
            return;
        }
        PlayerPartyStorage storage = participant.getStorage();
        if (storage == null) return;

        boolean free = movingFromParty;
        if (free && !storage.freeToMoveDuringBattle) {
            if (tooFar(serverPlayer, controller)) {
                int tick = serverPlayer.getServer().getTickCount();
                Integer last = REFUSED_AT.get(serverPlayer.getUUID());
                if (last == null || tick - last >= REFUSAL_GAP) {
                    ChatHandler.sendChat(serverPlayer, "pixelmon.general.toofarfrombattle");
                    REFUSED_AT.put(serverPlayer.getUUID(), tick);
                }
                free = false;
            }
        } else if (!free && storage.freeToMoveDuringBattle) {
            // 자유 이동을 끄면 파티 창이 열린 것으로 표시합니다.
            storage.guiOpened = true;
        }

        apply(participant, serverPlayer, storage, free);
        Net.send(serverPlayer, new Net.RoamState(controller.battleIndex(), free, clickSlot));
    }

    private static void apply(PlayerParticipant participant, ServerPlayer player,
                              PlayerPartyStorage storage, boolean free) {
        storage.freeToMoveDuringBattle = free;
        if (free) participant.setFreeRoamKey(KEY);
        // 크리에이티브가 아니면 자유 이동하지 않는 동안 무적으로 둡니다.
        if (!player.isCreative()) player.getAbilities().invulnerable = !free;
    }

    /** 진행 중인 전투가 있으면 포켓몬 내보내기 키를 막습니다. */
    static void onSendPokemonKey(KeyEvent event) {
        if (event.key != EnumKeyPacketMode.SendPokemon) return;
        BattleController controller = BattleRegistry.getBattle(event.player);
        if (controller == null || controller.battleEnded()) return;

        event.setCanceled(true);
    }

    private static boolean tooFar(ServerPlayer player, BattleController controller) {
        // 전투 포켓몬 가운데 가장 먼 거리가 설정값 이상이면 너무 먼 것으로 봅니다.
        float max = 0.0F;
        for (var participant : controller.participants()) {
            for (var pokemon : participant.controlledPokemon) {
                var entity = pokemon.getEntity();
                if (entity != null) max = Math.max(max, entity.distanceTo(player));
            }
        }
        return max >= PixelmonConfigProxy.getBattle().getMaxDistancePlayersCanMoveAwayFromBattles();
    }

    /**
     * 플레이어나 명령으로 회수되는 포켓몬 엔티티를 그 청크를 보고 있는 플레이어들에게 알립니다.
     */
    static void onRetrieved(PokemonRetrievedEvent.Pre event) {
        String cause = event.getCause();
        if (!"PlayerActivated".equals(cause) && !"Command".equals(cause)) return;
        var pokemon = event.getPokemon();
        var entity = pokemon == null ? null : pokemon.getPixelmonEntity().orElse(null);
        if (entity == null || entity.isRemoved()
                || !(entity.level() instanceof ServerLevel level)) {
            return;
        }

        var owner = event.getOwner();
        var message = new Net.Recalled(entity.getId(), owner == null ? -1 : owner.getId());
        for (ServerPlayer watcher : level.getChunkSource().chunkMap.getPlayers(entity.chunkPosition(), false)) {
            Net.send(watcher, message);
        }
    }
}
