/* Stand-in for Minecraft's SoundEvent: a sound by its id. */
package net.minecraft.sounds;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
    /** A sound by its id. */
    public static final Codec<Holder<SoundEvent>> CODEC = Codec.of(holder -> new JsonPrimitive(holder.value().location().toString()),
            json -> Holder.direct(new SoundEvent(ResourceLocation.parse(json.getAsString()))));

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }
}
