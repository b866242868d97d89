package pl.selvalor.KSNaviCon;

/**
 * Holds the data binding info for the packages that declare pl.selvalor.KSNaviCon as their
 * package name.
 */
public class DataBindingInfo {
}
