/* Stand-in for Minecraft's SoundEvents: the vanilla sounds the mods play. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Each sound here is only created, never registered, unlike Minecraft, which puts every one of its
 * sound events into the sound event registry.
 */
public final class SoundEvents {
    public static final SoundEvent PAINTING_BREAK = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.painting.break"));
    public static final SoundEvent PAINTING_PLACE = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.painting.place"));
    public static final SoundEvent ANVIL_PLACE = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.anvil.place"));
    public static final SoundEvent ENDER_EYE_DEATH = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.ender_eye.death"));
    public static final SoundEvent FIRECHARGE_USE = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("item.firecharge.use"));
    public static final SoundEvent FLINTANDSTEEL_USE = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("item.flintandsteel.use"));
    public static final SoundEvent PLAYER_ATTACK_NODAMAGE = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.player.attack.nodamage"));

    private SoundEvents() {
    }

    public static final SoundEvent GENERIC_BIG_FALL = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.generic.big_fall"));
    public static final SoundEvent GENERIC_SMALL_FALL = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("entity.generic.small_fall"));
}
