package local.irochibattle.battle;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.comm.packetHandlers.evolution.EvolutionStage;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.helpers.EvolutionQuery;
import com.pixelmonmod.pixelmon.entities.pixelmon.helpers.EvolutionQueryList;

import java.util.List;
import java.util.UUID;

import local.irochibattle.mixin.EvolutionQueryAccessor;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class EvolveSkip {
    private EvolveSkip() {}

    public static void onSkip(UUID pokemon, Player who) {
        if (!(who instanceof ServerPlayer player)) return;
        EvolutionQuery query = find(pokemon);
        if (query == null) return;
        EvolutionQueryAccessor accessor = (EvolutionQueryAccessor) (Object) query;
        if (!allowed(accessor, player)) return;

        EvolutionStage stage = accessor.irochiBattle$stage();
        if (stage == EvolutionStage.PreChoice || stage == EvolutionStage.Choice) {
            accessor.irochiBattle$accept();
        }
        for (int step = 0; step < 2; step++) {
            stage = accessor.irochiBattle$stage();
            if (stage != EvolutionStage.PreAnimation && stage != EvolutionStage.PostAnimation) return;
            accessor.irochiBattle$setTicks(stage.ticks);
            accessor.irochiBattle$tick();
        }
    }

    static boolean allowed(EvolutionQueryAccessor accessor, ServerPlayer skipper) {
        BattleController battle = battle(accessor.irochiBattle$pokemon());
        if (battle != null) {
            for (PlayerParticipant player : battle.getPlayers()) {
                if (player.player == skipper) return true;
            }
            return false;
        }
        return accessor.irochiBattle$normal() && accessor.irochiBattle$player() == skipper;
    }

    private static BattleController battle(Pokemon pokemon) {
        if (pokemon == null) return null;
        BattleController direct = pokemon.getBattleController();
        if (direct != null) return direct;
        PixelmonEntity body = pokemon.getPixelmonEntity().orElse(null);
        return body == null ? null : body.battleController;
    }

    /** 포켓몬 UUID로 진행 중인 진화 요청을 찾는다. */
    private static EvolutionQuery find(UUID pokemon) {
        synchronized (EvolutionQueryList.queryList) {
            for (EvolutionQuery query : EvolutionQueryList.queryList) {
                if (query.pokemonUUID.equals(pokemon)) return query;
            }
        }
        return null;
    }
}
