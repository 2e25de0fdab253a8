/* Stand-in for Minecraft's DamageSource: what caused a hurt. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.network.chat.Component;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;
    private final Holder<DamageType> type;
    private final Entity directEntity;

    public DamageSource(Entity entity) {
        this(null, null, entity);
    }

    /** A hurt of a damage type, by the entity that struck (directEntity) for the one that caused it. */
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity entity) {
        this.type = type;
        this.directEntity = directEntity;
        this.entity = entity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type != null && type.is(key);
    }

    /** Whether the type is in the tag, as the damage type lists its tags. */
    public boolean is(TagKey<DamageType> tag) {
        return type != null && type.value().tags().contains(tag);
    }

    public Entity getEntity() {
        return entity;
    }

    /** "death.attack." and the type's message id, naming the one who died. */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        return Component.translatable("death.attack." + type.value().msgId(), killed.getDisplayName());
    }
}
