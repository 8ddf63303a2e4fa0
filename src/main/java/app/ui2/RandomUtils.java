package app.ui2;

import java.util.Random;

public class RandomUtils
{
    /**
     * Bounds may come in either order and both ends are inclusive, so randomInRange(3, 1) returns
     * 1, 2 or 3.
     */
    public static int randomInRange(final int min, final int max)
    {
        final int m0 = Math.min(min, max);
        final int range = Math.max(min, max) - m0;

        //  Random value in [m0, m0 + range].
        return (Math.abs(new Random().nextInt()) % (range + 1) + m0);
    }

    /**
     * Swaps each slot but the last with a random slot at or after it, in place.
     */
    public static void shuffle(Integer [] a)
    {
        for (int i1 = 0; i1 < a.length - 1; i1++)
        {
            int i2 = i1 + new Random().nextInt(a.length - i1);
            Integer temp = a [i1];
            a [i1] = a [i2];
            a [i2] = temp;
        }
    }
}
