package com.syrera.util.security;

import java.util.Random;

/** Random number generator that mixes its own seed with a bracelet of
 * class level random number generators.<br> */
public class RandomNumber extends java.util.Random {
    private final static int STRENGTH = 31;   //number of generators in the bracelet.
    private Random r1 = null;

    /**
     * Static, so every instance draws from and reseeds the same generators.
     */
    private static java.util.Random[] ENTROPY_BRACELET = new java.util.Random[STRENGTH];  // never reveal this array of random numbers.
    private Runtime runtime;

    /** Preset seeds into the ENTROPY_BRACELET from machine time, memory and other unknown inputs */
    static {
        // Chains 31 seeds, each mixed with the output and identity hash of the generator just
        // made. Then three rounds reseed every generator with a running sum.
        long seed = (long) (Long.MAX_VALUE * Math.random()) + System.nanoTime() + Runtime.getRuntime().freeMemory();
        for (int i = 0; i < STRENGTH; i++) {
            ENTROPY_BRACELET[i] = new java.util.Random(seed);
            //mix the object identity into the seed
            seed ^= (ENTROPY_BRACELET[i].nextLong() + System.identityHashCode(ENTROPY_BRACELET[i]) + System.nanoTime());
        }
        //force adjustment for reseeding.
        seed += (long) (Long.MAX_VALUE * Math.random()) + System.currentTimeMillis() + Runtime.getRuntime().freeMemory();
        for (int j = 0; j < 3; j++)
            for (int i = 0; i < STRENGTH; i++) {
                seed += ENTROPY_BRACELET[i].nextLong();
                ENTROPY_BRACELET[i].setSeed(seed);
            }
    }

    private static final long multiplier = 0X5DEECE66DL;
    private static final long mask = 0XFFFFFFFFFFFFL;

    private long seed;

    public RandomNumber() {
        this(ENTROPY_BRACELET[0].nextLong() ^ ENTROPY_BRACELET[STRENGTH - 1].nextLong());
    }

    /** Add additional bit of entropy to avoid Random(seed) */
    public RandomNumber(long seed) {
        // Assigned again because the field initializer resets r1 to null after the superclass
        // constructor has run.
        r1 = new Random();
        runtime = java.lang.Runtime.getRuntime();
        // Only the last setSeed call decides this.seed; the earlier calls stir the bracelet.
        setSeed(seed);
        setSeed(new java.lang.Object().hashCode());
        setSeed(runtime.freeMemory());
        setSeed(System.nanoTime());

        final Exception stackTrace = new Exception();

        final StackTraceElement[] callStack = stackTrace.getStackTrace();
        // Folds in hashes of the calling frames, so the call site affects the state.
        for (int i = 0; i < callStack.length; i++)
            setSeed(callStack[i].toString().hashCode());
    }

    @Override
    public void setSeed(long seed) {
        //scramble seed for object
        this.seed = ((seed) ^ multiplier) & mask;

        // java.util.Random's constructor calls setSeed before this class's fields are set, and
        // setSeed reaches next through nextLong. Hence the null checks here and in next.
        if (runtime == null) runtime = java.lang.Runtime.getRuntime();

        final long[] seeds = new long[]{nextLong() ^ (3 * seed) + System.identityHashCode(new java.lang.Object()),
                nextLong() + (5 * seed) + System.nanoTime(),
                nextLong() + (7 * seed) + runtime.freeMemory()
        };
        for (int i = 0; i < seeds.length; i++) {
            // Masking with Short.MAX_VALUE keeps the index non-negative. Dividing by 31 moves to
            // the next base-31 digit for the next slot.
            final int index = (int) (Short.MAX_VALUE & seed) % STRENGTH;
            ENTROPY_BRACELET[index].setSeed(seeds[i] + ENTROPY_BRACELET[index].nextLong());
            seed /= STRENGTH;
        }
    }

    @Override
    protected int next(int bits) {
        //pick bracelet generators from numeric parts of the seed
        final int r2 = ((0X07FFFFFF) & (int) seed);
        // The three bracelet indices are base-31 digits of the low 27 bits. For example, 1000
        // gives 8, 1 and 1.
        final int r3 = r2 / STRENGTH;
        final int r4 = r3 / STRENGTH;

        final long nextseed = seed ^ (ENTROPY_BRACELET[r2 % STRENGTH].nextInt() + ENTROPY_BRACELET[r3 % STRENGTH].nextLong() - ENTROPY_BRACELET[r4 % STRENGTH].nextInt());

        if (r1 == null) r1 = new java.util.Random();

        seed = nextseed + (r1.nextInt() << (48 - bits));
        // When the low seven bits are zero, about one call in 128, a full reseed runs.
        if ((seed & 0X7F) == 0) //1 of 128
            setSeed(nextseed);

        // Keeps the top bits of the 48-bit value, so bits must be 1 to 32.
        return (int) ((nextseed & mask) >>> (48 - bits));
    }

    public static void main(String[] args) {
        final long startTime = System.nanoTime();
        final RandomNumber r = new RandomNumber();
        for (int i = 0; i < 1000 * 1000; i++) // 1 million entries
            r.nextInt();
        System.err.println("time=" + (System.nanoTime() - startTime) / 1000. / 1000. / 1000. + " sec");
        System.err.println(r.nextInt());
    }
}
