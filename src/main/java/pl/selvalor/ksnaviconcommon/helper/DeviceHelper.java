package pl.selvalor.ksnaviconcommon.helper;

import android.os.Build;

/**
 * Describes the device the app runs on.
 */
public class DeviceHelper {

    /**
     * Manufacturer and model, e.g. "samsung SM-G950F".
     */
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
