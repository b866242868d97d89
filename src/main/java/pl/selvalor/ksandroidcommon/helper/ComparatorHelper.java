/*
 * Three-way comparisons returning -1, 0 or 1, with false ordered before true.
 */
package pl.selvalor.ksandroidcommon.helper;

public class ComparatorHelper {
    public static int compareBool(final boolean b1, final boolean b2) {
        final int i1 = b1 ? 1 : 0;
        final int i2 = b2 ? 1 : 0;
        return compareInt(i1, i2);
    }

    public static int compareInt(final int i1, final int i2) {
        return (i1 < i2) ? -1 : (i1 == i2) ? 0 : 1;
    }
}
