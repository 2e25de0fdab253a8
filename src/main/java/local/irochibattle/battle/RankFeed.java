/*
 * Every server tick, this sends stat stages and field timers to each player who is in an
 * unfinished battle and whose connection accepts the rank-state message. Each battle is read at
 * most once per tick, and players in the same battle share that snapshot through an identity map
 * keyed by the controller. SENT keeps the last state sent to each player UUID. Only changed states
 * go out, and the first state or a state from a different battle carries the reset flag. Any
 * runtime exception while reading sets `failed`, which turns the feed off for the rest of the run.
 */
package local.irochibattle.battle;

import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.GlobalStatusController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.status.GlobalStatusBase;
import com.pixelmonmod.pixelmon.battles.status.StatusType;
import com.pixelmonmod.pixelmon.battles.status.Terrain;
import com.pixelmonmod.pixelmon.battles.status.Weather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import local.irochibattle.IrochiBattle;
import local.irochibattle.mixin.TrickRoomAccessor;
import local.irochibattle.net.Net;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 서버가 계산한 능력치 변화 단계와 전역 턴 카운터를 구독한 접속자에게 알립니다.
 *
 * <p>전투마다 상태를 한 틱에 한 번만 읽어 같은 전투의 {@link Net.RankState#TYPE TYPE} 구독자들에게 나눠 보내고,
 * 보낸 직전 상태와 같으면 보내지 않습니다.
 */
public final class RankFeed {
    /**
     * The order of this array fixes the position of each stage in the packed per-Pokémon array, so
     * reordering it changes what each position means to whoever unpacks it.
     */
    private static final BattleStatsType[] STATS = {
            BattleStatsType.ATTACK, BattleStatsType.DEFENSE,
            BattleStatsType.SPECIAL_ATTACK, BattleStatsType.SPECIAL_DEFENSE,
            BattleStatsType.SPEED, BattleStatsType.ACCURACY, BattleStatsType.EVASION
    };
    /** 알리는 남은 턴 수의 상한입니다. */
    private static final int MAX_TURNS = 8;

    /** 구독자별로 마지막 보낸 상태입니다. */
    private static final Map<UUID, Net.RankState> SENT = new HashMap<>();
    /**
     * Once set, nothing shown here clears it, so every later tick returns at once.
     */
    private static boolean failed;

    private RankFeed() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (failed) return;
        List<ServerPlayer> players = event.getServer().getPlayerList().getPlayers();
        if (!SENT.isEmpty()) {
            // Drops the last states of players who are no longer online, so those entries do not
            // pile up. The isEmpty guard skips the scan when nothing is stored.
            SENT.keySet().removeIf(uuid -> event.getServer().getPlayerList().getPlayer(uuid) == null);
        }
        // The map is created only when the first player in a battle is found, so ticks with no
        // battles allocate nothing.
        Map<BattleController, Net.RankState> snapshots = null;
        for (ServerPlayer player : players) {
            BattleController controller = Net.reaches(player, Net.RankState.TYPE)
                    ? BattleRegistry.getBattle(player) : null;
            // Removing the entry here means the player's next battle always starts with a reset
            // message.
            if (controller == null || controller.battleEnded()) {
                SENT.remove(player.getUUID());
                continue;
            }
            if (snapshots == null) snapshots = new IdentityHashMap<>();
            Net.RankState state;
            try {
                // computeIfAbsent runs read only for the first player seen in a given battle and
                // reuses the result for the others.
                state = snapshots.computeIfAbsent(controller, RankFeed::read);
            } catch (RuntimeException e) {
                // Returning here leaves players later in the list without an update this tick, and
                // the flag stops all later ticks.
                failed = true;
                IrochiBattle.LOGGER.error("능력치 변화 단계를 읽지 못했습니다. 이번 실행에서는 알리지 않습니다", e);
                return;
            }
            // The stored copy always has the reset flag false, so a reset send on one tick does
            // not count as a change on the next.
            Net.RankState previous = SENT.put(player.getUUID(), state);
            // For example, if the previous battle index was 3 and the new one is 4, a copy with
            // the reset flag set is sent.
            if (previous == null || previous.battle() != state.battle()) {
                // 처음 보내거나 전투가 바뀌었으면 초기화 표시와 함께 보냅니다.
                Net.send(player, new Net.RankState(state.battle(), true,
                        state.pokemon(), state.field()));
            } else if (!state.equals(previous)) {
                // An equal state sends nothing, so a battle that stays still costs no traffic.
                Net.send(player, state);
            }
        }
    }

    /**
     * Null wrappers and wrappers without battle stats are skipped. At most 16 Pokémon are kept,
     * and any beyond that are dropped silently.
     */
    private static Net.RankState read(BattleController controller) {
        var pokemon = new ArrayList<Net.RankState.Stages>();
        for (BattleParticipant participant : controller.participants()) {
            for (PixelmonWrapper wrapper : participant.controlledPokemon) {
                BattleStats stats = wrapper == null ? null : wrapper.getBattleStats();
                if (stats == null || pokemon.size() >= 16) continue;
                int[] stages = new int[STATS.length];
                for (int i = 0; i < STATS.length; i++) {
                    stages[i] = stats.getStage(STATS[i]);
                }
                pokemon.add(new Net.RankState.Stages(wrapper.getPokemonUUID(),
                        Net.RankState.Stages.pack(stages)));
            }
        }
        GlobalStatusController environment = controller.globalStatusController();
        Weather weather = environment.getWeatherIgnoreAbility();
        Terrain terrain = environment.getTerrain();
        GlobalStatusBase trickRoom = environment.getGlobalStatus(StatusType.TrickRoom);
        int weatherId = weather(weather);
        int terrainId = terrain(terrain);
        // Weather turns are 0 when there is no weather or it is extreme. Weather is known to be
        // non-null here because weather() returns 0 for null. Trick Room is clamped, so 9 becomes
        // 8 and -1 becomes 0, unlike weather and terrain.
        return new Net.RankState(controller.battleIndex(), false, List.copyOf(pokemon),
                new Net.RankState.Field(
                weatherId,
                weatherId == 0 || weather.extreme ? 0 : turns(weather.getRemainingTurns()),
                terrainId,
                terrainId == 0 ? 0 : turns(terrain.getRemainingTurns()),
                trickRoom instanceof TrickRoomAccessor accessor
                        ? Math.max(0, Math.min(MAX_TURNS, accessor.irochiBattle$turns())) : 0));
    }

    /**
     * Out-of-range counts become 0 instead of being clamped: 5 stays 5, while 9 and 0 both give 0.
     */
    private static int turns(int remaining) {
        return remaining < 1 || remaining > MAX_TURNS ? 0 : remaining;
    }

    /**
     * A null weather, a null type or an unlisted type gives 0, which read treats as no weather and
     * uses to skip the turn lookup. Sun and rain get separate ids when extreme.
     */
    private static int weather(Weather weather) {
        if (weather == null || weather.type == null) return 0;
        return switch (weather.type) {
            case Sunny -> weather.extreme ? 7 : 1;
            case Rainy -> weather.extreme ? 8 : 2;
            case Sandstorm -> 3;
            case Hail -> 4;
            case Snow -> 5;
            case MysteriousAirCurrent -> 6;
            default -> 0;
        };
    }

    /**
     * A null terrain, a null type or an unlisted type gives 0, and read then reports no terrain
     * turns.
     */
    private static int terrain(Terrain terrain) {
        if (terrain == null || terrain.type == null) return 0;
        return switch (terrain.type) {
            case ElectricTerrain -> 1;
            case GrassyTerrain -> 2;
            case MistyTerrain -> 3;
            case PsychicTerrain -> 4;
            default -> 0;
        };
    }
}
