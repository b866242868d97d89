package pl.selvalor.ksnavicon;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric enables every platform compatibility change, so the GpsStatus calls throw as for
 * apps targeting API 31+; this app targets API 30, where they answer. No satellite status here.
 */
@Implements(LocationManager.class)
public class ShadowTarget30LocationManager extends ShadowLocationManager {
    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return null;
    }

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
