/* Stand-in for Minecraft's LootContext: a loot roll's params and random numbers. */
package net.minecraft.world.level.storage.loot;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public final class LootContext {
    private final LootParams params;
    private final RandomSource random;

    private LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public <T> T getParamOrNull(LootContextParam<T> param) {
        return params.getParamOrNull(param);
    }

    public RandomSource getRandom() {
        return random;
    }

    public static final class Builder {
        private final LootParams params;

        public Builder(LootParams params) {
            this.params = params;
        }

        /**
         * The sequence is ignored and a fresh random is made; the game draws from the named
         * sequence or the level's random.
         */
        public LootContext create(Optional<ResourceLocation> sequence) {
            return new LootContext(params, RandomSource.create());
        }
    }
}
