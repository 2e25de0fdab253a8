/* Stand-in for Minecraft's Attributes: the attributes the mods read. */
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    /** The size of a living entity, 1 by default. */
    public static final Holder<Attribute> SCALE = Holder.direct(new Attribute("attribute.name.generic.scale", 1));

    private Attributes() {
    }
}
