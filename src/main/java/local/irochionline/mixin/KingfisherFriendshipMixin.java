/*
 * Wraps the decreaseFriendship call inside PixelmonWrapper.uponFaintingFromBattleDamage so the
 * call can be skipped depending on the battle controller; require = 1 makes loading fail if that
 * call site is not found.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// 시뮬레이션 전투에서 기절한 경우에는 애정도를 깎지 않는다.
@Mixin(value = PixelmonWrapper.class, remap = false)
public abstract class KingfisherFriendshipMixin {
    @Redirect(
            method = "uponFaintingFromBattleDamage",
            at = @At(value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/api/pokemon/Pokemon;decreaseFriendship(I)V"),
            require = 1)
    private void psc$keepSimulationDetached(Pokemon pokemon, int amount) {
        BattleController bc = ((PixelmonWrapper) (Object) this).bc;
        // A null controller falls through to the normal decrease; either isSimulatedBattle or
        // simulateMode being true skips it.
        if (bc != null && (bc.isSimulatedBattle() || bc.simulateMode())) return;
        pokemon.decreaseFriendship(amount);
    }
}
