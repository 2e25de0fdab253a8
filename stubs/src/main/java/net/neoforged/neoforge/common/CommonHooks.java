/* Stand-in for NeoForge's CommonHooks: the game events posted from the game's own code paths the mods reuse. */
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public final class CommonHooks {
    private CommonHooks() {
    }

    /** Whether the attack may go on: false when a listener cancels the AttackEntityEvent. */
    public static boolean onPlayerAttackTarget(Player player, Entity target) {
        return !NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled();
    }

    /** The fall's distance and damage multiplier after the LivingFallEvent, or null when a listener cancels the fall. */
    public static float[] onLivingFall(LivingEntity entity, float distance, float damageMultiplier) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(entity, distance, damageMultiplier));
        return event.isCanceled() ? null : new float[]{event.getDistance(), event.getDamageMultiplier()};
    }
}
