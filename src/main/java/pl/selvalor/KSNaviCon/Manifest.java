/*
 * Holds the custom Maps-receive permission name as a constant for code to reference.
 */
package pl.selvalor.KSNaviCon;

/**
 * Manifest classes.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "pl.selvalor.ksnavicon.permission.MAPS_RECEIVE";
    }
}
