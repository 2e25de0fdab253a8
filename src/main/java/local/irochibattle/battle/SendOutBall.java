package local.irochibattle.battle;

import com.pixelmonmod.pixelmon.api.events.PokeBallImpactEvent;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.entities.pokeballs.OccupiedPokeBallEntity;

import net.minecraft.world.entity.player.Player;

/**
 * 포켓몬이 든 볼이 포켓몬이나 플레이어가 아닌 엔티티에 맞으면 충돌을 취소합니다.
 *
 * <p>수평 속도를 없애고 위쪽 속도는 0으로 묶어, 볼이 그 자리에서 떨어지게 합니다.
 */
public final class SendOutBall {
    private SendOutBall() {
    }

    public static void onImpact(PokeBallImpactEvent event) {
        if (!(event.getPokeBall() instanceof OccupiedPokeBallEntity ball)) return;
        var target = event.getEntityHit().orElse(null);
        if (target == null || target instanceof PixelmonEntity || target instanceof Player) return;
        event.setCanceled(true);
        ball.setDeltaMovement(0.0, Math.min(0.0, ball.getDeltaMovement().y), 0.0);
    }
}
