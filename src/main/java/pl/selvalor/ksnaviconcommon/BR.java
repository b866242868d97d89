/*
 * Declares a single binding id, _all, equal to 0, matching the mapper's lookup.
 */
package pl.selvalor.ksnaviconcommon;

public class BR {
  public static final int _all = 0;
}
