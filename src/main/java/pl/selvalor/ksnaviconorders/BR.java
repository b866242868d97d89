/*
 * Holds one integer binding identifier, _all, set to zero.
 */
package pl.selvalor.ksnaviconorders;

public class BR {
    public static final int _all = 0;
}
