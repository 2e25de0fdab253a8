/*
 * When a battle ends, this records the server tick for each connected player participant.
 * ticksLeft turns that tick into a remaining window whose length depends on whether the player can
 * receive the settled message. An entry goes away when the player reports settling, logs out, the
 * server stops, or ticksLeft finds the window over.
 */
package local.irochibattle.battle;

import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import local.irochibattle.net.Net;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** 전투가 끝난 뒤 접속자마다 정착 창이 열려 있는 남은 틱을 관리합니다. */
public final class Settle {
    /** 정착 알림을 받을 수 있는 접속자에게 허용하는 틱 수입니다. */
    private static final int LIMIT = 4 * 50;
    /** 정착 알림을 받을 수 없는 접속자에게 허용하는 틱 수입니다. */
    private static final int LIMIT_UNKNOWN = 60;
    /**
     * Values are the server tick counts at which each player's battle ended, not the ticks
     * remaining.
     */
    private static final Map<UUID, Integer> ENDED = new ConcurrentHashMap<>();

    private Settle() {
    }

    /** 전투가 끝난 서버 틱을 접속 중인 플레이어 참여자마다 기록합니다. */
    public static void onBattleEnd(BattleEndEvent event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server, no end time is recorded.
        if (server == null) return;
        int now = server.getTickCount();
        for (var participant : event.getBattleController().participants()) {
            if (participant instanceof PlayerParticipant player) {
                ServerPlayer serverPlayer = player.getPlayer();
                // Players who are gone or have already disconnected are skipped, so no entry is
                // left for a logout event to clean up.
                if (serverPlayer != null && !serverPlayer.hasDisconnected()) {
                    ENDED.put(serverPlayer.getUUID(), now);
                }
            }
        }
    }

    public static void onSettled(Player player) {
        if (player instanceof ServerPlayer serverPlayer) ENDED.remove(serverPlayer.getUUID());
    }

    /** 0은 정착 창이 닫혀 있음을 뜻합니다. 양수는 남은 틱입니다. */
    public static int ticksLeft(ServerPlayer player) {
        Integer ended = ENDED.get(player.getUUID());
        if (ended == null) return 0;
        // For example, if the battle ended at tick 1000, the limit is 200 and the current tick is
        // 1150, then 50 ticks are left. At tick 1200 the entry is cleared and 0 is returned.
        int passed = player.getServer().getTickCount() - ended;
        int limit = Net.reaches(player, Net.Settled.TYPE) ? LIMIT : LIMIT_UNKNOWN;
        int left = limit - passed;
        // A negative elapsed count, meaning the tick counter is below the recorded tick, is
        // treated as expired.
        if (passed < 0 || left <= 0) return clear(player, ended);
        return left;
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        ENDED.remove(event.getEntity().getUUID());
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        ENDED.clear();
    }

    private static int clear(ServerPlayer player, Integer ended) {
        // The two-argument remove deletes the entry only if it still holds this end tick, so a
        // newer end time stored meanwhile is kept.
        ENDED.remove(player.getUUID(), ended);
        return 0;
    }
}
