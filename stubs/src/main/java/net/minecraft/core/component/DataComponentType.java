/* Stand-in for Minecraft's DataComponentType: the key of one kind of item component. */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public interface DataComponentType<T> {
    /** How the component is saved; null for one that is not saved. */
    default Codec<T> codec() {
        return null;
    }

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    final class Builder<T> {
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            Codec<T> saved = codec;
            return new DataComponentType<>() {
                @Override
                public Codec<T> codec() {
                    return saved;
                }
            };
        }
    }
}
