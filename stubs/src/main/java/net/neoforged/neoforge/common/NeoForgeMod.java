/* Stand-in for NeoForge's NeoForgeMod: the attributes NeoForge adds to the game. */
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class NeoForgeMod {
    /** Swimming speed multiplier, 1 by default. */
    public static final Holder<Attribute> SWIM_SPEED = Holder.direct(new Attribute("neoforge.swim_speed", 1).setSyncable(true));

    private NeoForgeMod() {
    }
}
