/*
 * Integer helpers: a floor square root found by counting up, e.g. sqrt(10) is 3, and shifts into
 * and out of 8-bit fixed point.
 */
package unnamed;

public final class MathUtil
{

    public static final int sqrt(int i)
    {
        int root = 0;
        while((root + 1) * (root + 1) <= i)
            root++;
        return root;
    }

    public static final int toFixed(int i)
    {
        return i << 8;
    }

    public static final int toInt(int i)
    {
        return i >> 8;
    }
}
