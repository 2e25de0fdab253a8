/* Stand-in for Minecraft's Attributes: the attributes the mods read; all but the attack damage, attack knockback and follow range are synced to the clients. */
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/**
 * Wraps each attribute with Holder.direct as a plain Attribute. Minecraft registers them in the
 * attribute registry as ranged attributes that carry a minimum and a maximum, so values here have
 * no bounds.
 */
public final class Attributes {
    /** The size of a living entity, 1 by default. */
    public static final Holder<Attribute> SCALE = Holder.direct(new Attribute("attribute.name.generic.scale", 1).setSyncable(true));
    public static final Holder<Attribute> ARMOR = Holder.direct(new Attribute("attribute.name.generic.armor", 0).setSyncable(true));
    public static final Holder<Attribute> ATTACK_DAMAGE = Holder.direct(new Attribute("attribute.name.generic.attack_damage", 2));
    public static final Holder<Attribute> ATTACK_KNOCKBACK = Holder.direct(new Attribute("attribute.name.generic.attack_knockback", 0));
    public static final Holder<Attribute> ATTACK_SPEED = Holder.direct(new Attribute("attribute.name.generic.attack_speed", 4).setSyncable(true));
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = Holder.direct(new Attribute("attribute.name.generic.entity_interaction_range", 3).setSyncable(true));
    public static final Holder<Attribute> FOLLOW_RANGE = Holder.direct(new Attribute("attribute.name.generic.follow_range", 32));
    public static final Holder<Attribute> JUMP_STRENGTH = Holder.direct(new Attribute("attribute.name.generic.jump_strength", 0.42).setSyncable(true));
    public static final Holder<Attribute> MAX_ABSORPTION = Holder.direct(new Attribute("attribute.name.generic.max_absorption", 0).setSyncable(true));
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute("attribute.name.generic.max_health", 20).setSyncable(true));
    public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(new Attribute("attribute.name.generic.movement_speed", 0.7).setSyncable(true));
    public static final Holder<Attribute> OXYGEN_BONUS = Holder.direct(new Attribute("attribute.name.generic.oxygen_bonus", 0).setSyncable(true));
    public static final Holder<Attribute> STEP_HEIGHT = Holder.direct(new Attribute("attribute.name.generic.step_height", 0.6).setSyncable(true));

    private Attributes() {
    }
}
