package pl.selvalor.KSNaviCon;

/**
 * A convenience class to access fields in the android.databinding package.
 */
public class BR {
    /**
     * Zero is the data binding id meaning every property changed.
     */
    public static final int _all = 0;
}
