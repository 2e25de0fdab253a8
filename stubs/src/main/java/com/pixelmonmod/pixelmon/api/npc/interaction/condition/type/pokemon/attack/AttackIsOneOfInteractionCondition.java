/* Stand-in for Pixelmon's AttackIsOneOfInteractionCondition: met when the animation's move is one of the listed ones. */
package com.pixelmonmod.pixelmon.api.npc.interaction.condition.type.pokemon.attack;

import java.util.List;

import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.api.context.ContextKeys;
import com.pixelmonmod.pixelmon.api.context.StoredContext;
import com.pixelmonmod.pixelmon.api.npc.interaction.condition.InteractionCondition;

import net.minecraft.resources.ResourceLocation;

public class AttackIsOneOfInteractionCondition implements InteractionCondition {
    private final List<ResourceLocation> attacks;

    public AttackIsOneOfInteractionCondition(List<ResourceLocation> attacks) {
        this.attacks = attacks;
    }

    @Override
    public boolean conditionMet(StoredContext context) {
        BattleAnimationContext animation = context.getNullableContext(ContextKeys.BATTLE_ANIMATION);
        return animation != null && animation.attack() != null && animation.attack().getMove() != null
                && attacks.stream().anyMatch(id -> id.getPath().equals(animation.attack().getMove().getAttackName()));
    }
}
