package pl.selvalor.ksnaviconcommon.gps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the bound service, which is null before onServiceConnected and after
 * onServiceDisconnected.
 */
public class GpsLocationServiceConnection implements ServiceConnection {
	private GpsLocationService mService = null;

	@Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // This is called when the connection with the service has been
        // established, giving us the service object we can use to
        // interact with the service.  Because we have bound to a explicit
        // service that we know is running in our own process, we can
        // cast its IBinder to a concrete class and directly access it.
    	mService = ((GpsLocationService.LocalBinder)service).getService();
    }

	@Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
    	mService = null;
    }
	
	public boolean isConnected() {
		return mService != null;
	}
	
	public GpsLocationService getService() {
		return mService;
	}
	
	/**
	 * w zależności czy usługa jest aktywna, czy ma odpowiedniego providera, to zwróci aktualny status lokalizacji
	 * @return
	 */
	public boolean isLocationFix() {
		// Returns false while unbound, the same as having no fix. Calling it can clear the
		// service's fix state.
		if (mService != null) {
			return mService.isLocationFix();
		}
		return false;
	}
}
