package local.irochibattle.battle;

import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.context.ContextKeys;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.MultiLaneBattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class Leave {
    private Leave() {}

    /**
     * 다중 레인 전투에서 이 플레이어가 속한 레인을 기권한다.
     * 기권이 막혀 있거나 해당 레인이 없으면 false다.
     */
    public static boolean raid(Player who) {
        if (!(who instanceof ServerPlayer player)) return false;
        BattleController battle = BattleRegistry.getBattle(player);
        if (!(battle instanceof MultiLaneBattleController)) return false;
        for (BattleController lane : ((MultiLaneBattleController) battle).lanes()) {
            if (lane.battleEnded()) continue;
            if (!(lane.getParticipantForEntity(player) instanceof PlayerParticipant participant)) continue;
            if (participant.getPlayer() != player) continue;
            if (lane.getOrDefault(ContextKeys.CANNOT_FORFEIT, false)) return false;
            participant.sendBattleMessage("battlecontroller.forfeitself");
            lane.forfeitBattleForPlayerAndTheirTeam(BattleEndCause.FORFEIT, player);
            return true;
        }
        return false;
    }
}
