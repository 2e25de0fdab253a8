/* Stand-in for NeoForge's AttachmentType: a kind of data attached to entities, with its default, codec and whether it survives death. */
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final Codec<T> codec;
    private final boolean copyOnDeath;

    private AttachmentType(Supplier<T> defaultValue, Codec<T> codec, boolean copyOnDeath) {
        this.defaultValue = defaultValue;
        this.codec = codec;
        this.copyOnDeath = copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** A fresh default value, for a holder that has none yet. */
    public T create() {
        return defaultValue.get();
    }

    public Codec<T> codec() {
        return codec;
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> codec;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** Saves the data with the entity. */
        public Builder<T> serialize(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /** Keeps the data when a player respawns after death. */
        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(defaultValue, codec, copyOnDeath);
        }
    }
}
