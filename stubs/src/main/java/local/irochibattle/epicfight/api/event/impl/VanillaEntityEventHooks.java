/* Stand-in for Epic Fight's VanillaEntityEventHooks: posts Epic Fight's damage events for damage taken the vanilla way. */
package local.irochibattle.epicfight.api.event.impl;

import java.util.function.Consumer;

import local.irochibattle.epicfight.api.event.EpicFightEventHooks;
import local.irochibattle.epicfight.api.event.types.entity.TakeDamageEvent;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class VanillaEntityEventHooks {
    private VanillaEntityEventHooks() {
    }

    /** Whether a listener cancelled the incoming damage. */
    public static boolean onDamageIncomes(LivingEntity entity, DamageSource source, float damage) {
        return EpicFightEventHooks.Entity.TAKE_DAMAGE_INCOME.post(new TakeDamageEvent(entity, source, damage)).isCanceled();
    }

    /** Hands the damage as the listeners left it to {@code changed}. */
    public static void onCalculateDamagePre(LivingEntity entity, DamageSource source, float damage, Consumer<Float> changed) {
        changed.accept(EpicFightEventHooks.Entity.TAKE_DAMAGE_PRE.post(new TakeDamageEvent(entity, source, damage)).getDamage());
    }

    public static void onCalculateDamagePost(LivingEntity entity, DamageSource source, float damage) {
        EpicFightEventHooks.Entity.TAKE_DAMAGE_POST.post(new TakeDamageEvent(entity, source, damage));
    }
}
