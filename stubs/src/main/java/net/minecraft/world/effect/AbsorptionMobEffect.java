/* Stand-in for Minecraft's AbsorptionMobEffect: the effect that gives extra health, more at higher levels. */
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

class AbsorptionMobEffect extends MobEffect {
    AbsorptionMobEffect() {
        super("absorption");
    }

    /** On start, the entity's absorption rises to four per level, keeping more it already has. */
    @Override
    public void onEffectStarted(LivingEntity entity, int amplifier) {
        entity.absorptionAmount = Math.max(entity.absorptionAmount, 4.0F * (amplifier + 1));
    }
}
