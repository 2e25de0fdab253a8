/* Stand-in for Minecraft's EntityType: how to make an entity of a kind, its size and how clients track it. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final int clientTrackingRange, updateInterval;
    private final String name;

    private EntityType(Builder<T> builder, String name) {
        this.factory = builder.factory;
        this.category = builder.category;
        this.width = builder.width;
        this.height = builder.height;
        this.clientTrackingRange = builder.clientTrackingRange;
        this.updateInterval = builder.updateInterval;
        this.name = name;
    }

    public static final EntityType<Marker> MARKER = Builder.<Marker>of(Marker::new, MobCategory.MISC).sized(0.0F, 0.0F).build("marker");
    /** A dropped stack; the game's registry has it as minecraft:item. */
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = Builder.<net.minecraft.world.entity.item.ItemEntity>of(
            net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).build("item");

    static {
        // Only the item type is put in the registry here, unlike Minecraft, where every built-in
        // entity type is registered under its id.
        net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.register(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.ENTITY_TYPE, net.minecraft.resources.ResourceLocation.withDefaultNamespace("item")), ITEM);
    }

    /**
     * Unlike Minecraft, where creating a player type gives null, this factory throws. This player
     * type also keeps the builder's default tracking range of 5 and update interval of 3, where
     * Minecraft's has 32 and 2.
     */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = Builder.<net.minecraft.world.entity.player.Player>of(
            (type, level) -> { throw new UnsupportedOperationException("Players join, they are not spawned"); }, MobCategory.MISC).sized(0.6F, 1.8F).build("player");

    /** The tags the type is in, as the host's data lists them. */
    public final java.util.Set<net.minecraft.tags.TagKey<EntityType<?>>> tags = new java.util.HashSet<>();

    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) {
        return tags.contains(tag);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** A new entity of this type in the level. */
    public T create(Level level) {
        return factory.create(this, level);
    }

    @Override
    public String toString() {
        return name;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> build(String name) {
            return new EntityType<>(this, name);
        }
    }

    /** How far clients track this type, in chunks. */
    public int clientTrackingRange() {
        return clientTrackingRange;
    }
}
