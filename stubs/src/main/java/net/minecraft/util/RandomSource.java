// Stand-in for Minecraft's net.minecraft.util.RandomSource (host; not the real game): backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Only four draws, whereas the game's interface also has nextLong, nextGaussian, setSeed and fork.
 */
public interface RandomSource {
    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public double nextDouble() { return random.nextDouble(); }

            @Override
            public float nextFloat() { return random.nextFloat(); }

            @Override
            public int nextInt(int bound) { return random.nextInt(bound); }

            @Override
            public boolean nextBoolean() { return random.nextBoolean(); }
        };
    }

    double nextDouble();

    float nextFloat();

    int nextInt(int bound);

    boolean nextBoolean();
}
