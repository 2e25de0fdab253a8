/* Stand-in for Minecraft's SoundEvents: the vanilla sounds the mods play. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent PAINTING_BREAK = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.painting.break"));
    public static final SoundEvent PAINTING_PLACE = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.painting.place"));

    private SoundEvents() {
    }
}
