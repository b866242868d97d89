/*
 * Holds the binding id constant _all, equal to 0.
 */
package pl.selvalor.ksnaviconoffers;

public class BR {
  public static final int _all = 0;
}
