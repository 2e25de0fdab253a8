/* Stand-in for Minecraft's RandomSource: a seeded java.util.Random. */
package net.minecraft.util;

import java.util.Random;

/**
 * A class over java.util.Random, where Minecraft's RandomSource is an interface with several
 * generators.
 */
public class RandomSource {
    private final Random random;

    protected RandomSource(long seed) {
        random = new Random(seed);
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }

    public static RandomSource create() {
        return new RandomSource(System.nanoTime());
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    public double nextDouble() {
        return random.nextDouble();
    }

    public long nextLong() {
        return random.nextLong();
    }

    public float nextFloat() {
        return random.nextFloat();
    }

    public double nextGaussian() {
        return random.nextGaussian();
    }

    public void setSeed(long seed) {
        random.setSeed(seed);
    }
}
