/* Stand-in for Minecraft's MobEffectUtil: an effect's time left as text. */
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public final class MobEffectUtil {
    private MobEffectUtil() {
    }

    /** The time left, scaled, as m:ss (h:mm:ss from an hour) at the level's tick rate; an infinite one by its translation key. */
    public static Component formatDuration(MobEffectInstance effect, float scale, float tickRate) {
        if (effect.isInfiniteDuration()) {
            return Component.translatable("effect.duration.infinite");
        }
        int seconds = (int) Math.floor(effect.getDuration() * scale / tickRate);
        int hours = seconds / 3600, minutes = seconds / 60 % 60;
        String text = hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds % 60) : String.format("%d:%02d", minutes, seconds % 60);
        return Component.literal(text);
    }
}
