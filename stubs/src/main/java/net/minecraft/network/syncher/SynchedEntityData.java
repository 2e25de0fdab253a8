/* Stand-in for Minecraft's SynchedEntityData: an entity's synced values, defined once by its classes, and those changed since they were last sent. */
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<Integer, Object> values;
    private final Set<Integer> dirty = new HashSet<>();

    private SynchedEntityData(Entity entity, Map<Integer, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("entity data " + accessor.id() + " is not defined");
        }
        return (T) values.get(accessor.id());
    }

    /** Sets the value; a changed value is told to the entity. */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(get(accessor), value)) {
            values.put(accessor.id(), value);
            dirty.add(accessor.id());
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public boolean isDirty() {
        return !dirty.isEmpty();
    }

    /** The values changed since the last pack, to be sent to the clients; none is changed after. */
    public SynchedEntityData packDirty() {
        Map<Integer, Object> changed = new HashMap<>();
        dirty.forEach(id -> changed.put(id, values.get(id)));
        dirty.clear();
        return new SynchedEntityData(entity, changed);
    }

    /** The values the server sent for this entity (all of them here), each change told to the entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(SynchedEntityData from) {
        from.values.forEach((id, value) -> set(new EntityDataAccessor(id, null), value));
    }

    public static class Builder {
        private final Entity entity;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, values);
        }
    }
}
