/*
 * Keeps the client's current stage and field snapshot, which stage, field and known read. receive
 * replaces it at once for a first message, a new battle or an empty task deque; otherwise it
 * queues the snapshot tied to the last task present on arrival. tick, called with the message now
 * being processed, releases queued snapshots in order; begin discards everything once receipts
 * stop.
 */
package local.irochibattle.client;

import com.pixelmonmod.pixelmon.battles.tasks.BattleMessagePacket;
import com.pixelmonmod.pixelmon.battles.tasks.BattleTaskPacket;
import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import local.irochibattle.mixin.ClientBattleManagerAccessor;
import local.irochibattle.net.Net;

/** 능력치 단계와 필드 상태 수신. 같은 전투의 갱신은 수신 당시 태스크 큐의 마지막 태스크가
 *  처리될 때까지 보류했다가 순서대로 적용한다. */
public final class Ranks
{
    /**
     * Counted in tick calls; after 200 consecutive waiting ticks every queued snapshot is applied.
     */
    private static final int WAIT_LIMIT = 200;
    /**
     * begin clears state after more than 20 ticks without a receipt.
     */
    private static final int STALE_TICKS = 20;

    /**
     * after is null when no task was queued, which releases the snapshot on the next tick.
     */
    private record Held(Net.RankState state, BattleTaskPacket after) {}

    private static final Deque<Held> WAITING = new ArrayDeque<>();
    private static Net.RankState current;
    /**
     * Reset whenever a snapshot is applied or the queue is empty.
     */
    private static int waited;
    private static int age; // 마지막 수신 이후 tick 호출 횟수

    private Ranks() {}

    public static void receive(Net.RankState next)
    {
        age = 0;
        // A first message or a different battle discards pending snapshots, since they belong to
        // the old sequence.
        if (next.first() || current == null || current.battle() != next.battle())
        {
            WAITING.clear();
            current = next;
            return;
        }
        ClientBattleManager battles = ClientProxy.battleManager;
        // No tail is used if there is no manager, the battle ended, or the manager shows another
        // battle.
        BattleTaskPacket tail = battles == null || battles.battleEnded
                || battles.battleControllerIndex != next.battle() ? null
                : (BattleTaskPacket) ((ClientBattleManagerAccessor) battles).irochiBattle$tasks().peekLast();
        if (tail == null && WAITING.isEmpty()) current = next; // 이미 보류 중이면 순서 보존
        else WAITING.add(new Held(next, tail));
    }

    /** 보류된 상태를 순서대로 적용한다 — 묶인 태스크가 아직 큐에 남아 처리되지 않았으면 기다리고,
     *  WAIT_LIMIT 를 넘기면 모두 푼다. */
    static void tick(ClientBattleManager battles, BattleMessagePacket trail)
    {
        // Saturates instead of overflowing to negative.
        if (age < Integer.MAX_VALUE) age++;
        if (WAITING.isEmpty())
        {
            waited = 0;
            return;
        }
        // With no live battle, tasks is null and every held snapshot is released at once.
        Deque<?> tasks = battles == null || battles.battleEnded ? null
                : ((ClientBattleManagerAccessor) battles).irochiBattle$tasks();
        boolean timedOut = ++waited > WAIT_LIMIT;
        while (!WAITING.isEmpty())
        {
            // The loop releases several snapshots in one tick when their tasks are already done.
            BattleTaskPacket tail = WAITING.peek().after();
            /** 묶인 태스크가 지금 처리 중인 메시지가 아니고, 큐에 남아 있으며, 읽히지 않았으면 대기. */
            if (!timedOut && tail != null && tasks != null && tail != trail
                    && tasks.contains(tail)
                    && !(tail instanceof BattleMessagePacket message && message.isRead())) return;
            current = WAITING.poll().state();
            waited = 0;
        }
    }

    /** 마지막 수신 뒤 STALE_TICKS 넘게 지났으면 보류와 현재 상태를 비운다. */
    static void begin()
    {
        // Runs each time but clears only after receipts have stopped for more than STALE_TICKS
        // ticks.
        if (age <= STALE_TICKS) return;
        WAITING.clear();
        current = null;
    }

    static boolean known(int battle) { return current != null && current.battle() == battle; }

    static int stage(UUID pokemon, int stat)
    {
        // Unknown Pokémon, or no snapshot, reads as stage 0.
        if (current == null || pokemon == null) return 0;
        for (Net.RankState.Stages entry : current.pokemon()) if (pokemon.equals(entry.pokemon()))
                return entry.stage(stat);
        return 0;
    }

    static Net.RankState.Field field() { return current == null ? null : current.field(); }

    /** 디버그 스냅샷: 전투/필드/대기열과 포켓몬별 단계(uuid 는 앞 8자만). */
    public static String debug()
    {
        if (current == null) return "none";
        StringBuilder sb = new StringBuilder("b").append(current.battle());
        Net.RankState.Field field = current.field();
        sb.append(" w").append(field.weather()).append(':').append(field.weatherTurns())
                .append(" t").append(field.terrain()).append(':').append(field.terrainTurns())
                .append(" r").append(field.trickRoom()).append(" wait").append(WAITING.size());
        for (Net.RankState.Stages stages : current.pokemon())
        {
            // Only the first 8 characters of the UUID string are shown.
            sb.append(" | ").append(stages.pokemon().toString(), 0, 8).append(' ');
            // Seven stages, indices 0 to 6, separated by commas.
            for (int s = 0; s < 7; s++) sb.append(s == 0 ? "" : ",").append(stages.stage(s));
        }
        return sb.toString();
    }
}
