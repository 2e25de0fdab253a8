/*
 * Swaps two English error strings inside PlayerPartyStorage.battle for Korean ones, so a battle
 * refused for lack of Pokémon reports the reason in Korean. One replacement covers a target player
 * with no usable party, the other covers the starting player having none.
 */
package local.irochionline.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage", remap = false)
public abstract class PixelmonPartyBattleMessageMixin {
    /**
     * The full descriptor pins the single battle overload that takes a player, a battle type and
     * rules. Both replacements apply only within that method.
     */
    @ModifyConstant(
        method = "battle(Lnet/minecraft/server/level/ServerPlayer;Lcom/pixelmonmod/pixelmon/api/battles/BattleType;Lcom/pixelmonmod/pixelmon/battles/api/rules/BattleRules;)Lcom/pixelmonmod/pixelmon/battles/controller/BattleController;",
        constant = @Constant(stringValue = "Target player has no Pok\u00e9mon to battle with."),
        remap = false
    )
    private String pixelmonServer$translateTargetPartyError(String value) {
        return "상대에게 대전에 참가할 수 있는 포켓몬이 없습니다.";
    }

    @ModifyConstant(
        method = "battle(Lnet/minecraft/server/level/ServerPlayer;Lcom/pixelmonmod/pixelmon/api/battles/BattleType;Lcom/pixelmonmod/pixelmon/battles/api/rules/BattleRules;)Lcom/pixelmonmod/pixelmon/battles/controller/BattleController;",
        constant = @Constant(stringValue = "Player has no Pok\u00e9mon to battle with."),
        remap = false
    )
    private String pixelmonServer$translatePlayerPartyError(String value) {
        return "대전에 참가할 수 있는 포켓몬이 없습니다.";
    }
}
