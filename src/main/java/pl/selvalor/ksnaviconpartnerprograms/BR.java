/*
 * Holds binding ids for this module; _all, with value 0, is the only one.
 */
package pl.selvalor.ksnaviconpartnerprograms;

public class BR {
  public static final int _all = 0;
}
