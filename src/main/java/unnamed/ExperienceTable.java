package unnamed;

/**
 * Holds a fixed table of ten ascending values and a cached value that starts at zero.
 */
final class ExperienceTable{

    // Sine of 0..90 degrees in 10 degree steps, scaled by 1024; entry n is the exp level n needs,
    // so levels run 1..9.
    static final int[] thresholds = new int[] {0, 178, 350, 512, 658, 784, 887, 962, 1008, 1024};

    long cachedValue = 0;
}
