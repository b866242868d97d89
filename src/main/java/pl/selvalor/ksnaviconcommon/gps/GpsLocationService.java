/*
 * Runs an Android service that follows GPS, and optionally network, locations and GPS satellite
 * status, keeps its own fix state and reports it to the app through two broadcast intents. Static
 * helpers register receivers, start and bind the service, and later stop it, unbind and
 * unregister. GpsStatus and LocationListener callbacks update shared fields. They send a location
 * broadcast when a fix appears and a status broadcast on each satellite update. Two Handler
 * runnables reschedule themselves: one re-evaluates the fix every 1.5 location intervals, the
 * other resends the location every sendInfoEvery seconds. onStart must run before the runnables
 * are posted, and onDestroy sets isDestroying first so the reposting stops.
 */
package pl.selvalor.ksnaviconcommon.gps;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

public class GpsLocationService extends Service {
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, so
	 * both runnables run one at a time on that thread.
	 */
	private final Handler handler = new Handler();

	public final static String	BROADCAST_ACTION		= "pl.selvalor.KSNaviConCommon.GPSService.Location";
	public final static String	BROADCAST_ACTION_SATELLITE		= "pl.selvalor.KSNaviConCommon.gps.GPSService.SatelliteStatus";
	public final static String  BROADCAST_TYPE = "BroadcastType";
	/**
	 * Set from the ALLOW_NETWORK_LOCATION extra in onStart. When true, network updates are also
	 * requested, and a recent network fix counts as a source in checkLocationIsFixed.
	 */
	private boolean allowNetworkLocation = false;
	/**
	 * A network location whose reported accuracy is larger than this is dropped: with 200, an
	 * accuracy of 350 is ignored. A value of zero or less turns the filter off.
	 */
	private int networkLocationMinAccuracy = 200;
	
	/**
	 * Grace period for gpsHasFix after gpsFixTime. Satellites last seen in fix 3 s ago still count
	 * as a fix; after 6 s they do not.
	 */
	private static final long GPS_MAX_TIME_WITHOUT_FIX = 5 * 1000; // 5 sec
	/**
	 * Used as minTime for requestLocationUpdates, as the freshness window in checkLocationIsFixed,
	 * and ×1.5 as the check period: 10 gives 10000 ms and a check every 15000 ms.
	 */
	private int locationIntervalSec = 10; // Co ile sekund ma być odbierana lokalizacja, powinno być rzadko, ale nie za rzadko
	// kiedy usługa ma wysyłać informację o GPS, powinno być co pare sekund, aby użytkownik nie miał wrażenia, że aplikacja zawiesiła się
	
	public final static String KEY_ISFIXED="IsFixed";
	public final static String KEY_LOCATION="Location";
	public final static String KEY_FIXTIME="FixTime";
	/**
	 * Period in seconds of sendUpdatesToUI; sendInfoMinTime is the least gap in seconds since the
	 * last location broadcast before that runnable sends again.
	 */
	private int sendInfoEvery = 10;
	private int sendInfoMinTime = 1;
	private boolean sendGpsLocationOnReceive = false; // jak false to wyśle tylko jak się wykryje fix
	
	Date serviceStartDate = new Date(0);
	/**
	 * Makes the first accepted location after creation always be broadcast, whatever isFix holds.
	 */
	boolean firstFix = true;
	Intent intentGpsLocation;
	private boolean gpsProviderEnabled = false;
	private boolean gpsFixed = false;
	private int providerStatus;
	private String providerStatusStr;
	public final static String KEY_GPS_ENABLED="IsGpsEnabled";
	public final static String KEY_GPS_HAS_FIX="GpsHasFix";
	public final static String KEY_SATELLITE_INFO="SatelliteInfo";
	public final static String KEY_SATELLITE_NUM="SatelliteNum";
	public final static String KEY_SATELLITE_INFIX="SatelliteInFix";
	
	/**
	 * Last time a first-fix event or satellites used in a fix were seen. Epoch 0 means none, which
	 * makes the elapsed time huge, so the grace check fails.
	 */
	private Date gpsFixTime = new Date(0);
	
	/**
	 * Set true by an accepted location in onLocationChanged; set false by checkLocationIsFixed
	 * when no source is valid or the last fix is older than one interval.
	 */
	boolean isFix = false;
	Date lastFixTime = new Date(0);
	/**
	 * Updated for every network location that passes the accuracy filter, even when it is then
	 * discarded because GPS has a fix.
	 */
	Date lastFixTimeNetwork = new Date(0);
	Location lastLocation = null;
	Intent intentGpsStat;
	private int satelliteCount = 0;
	private int satelliteInFix = 0;
	private String satelliteInfo;
	
	/**
	 * Set first in onDestroy, so the finally blocks of both runnables stop reposting themselves.
	 */
	private boolean isDestroying = false;
	
	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * Static, so it reflects the last onStart or onDestroy of any instance in the process.
	 */
	private static boolean isServiceRunning = false;

	/**
	 * class for clients to access. Because we know this service always runs in the same process as its clients, we don't
	 * need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		GpsLocationService getService() {
			// Return this instance of LocalService so clients can call public methods
			return GpsLocationService.this;
		}
	}
	
	/**
	 * Returns a connection object the caller can query with isLocationFix; binding is
	 * asynchronous, so it reports no service until onServiceConnected runs.
	 */
	public static GpsLocationServiceConnection startServiceEx(Context context, BroadcastReceiver... receivers) {
		return GpsLocationService.startServiceEx(context, null, receivers);
	}
	public static GpsLocationServiceConnection startServiceEx(Context context, Bundle bundle, BroadcastReceiver... receivers) {
		GpsLocationServiceConnection connection = new GpsLocationServiceConnection();
		GpsLocationService.startService(context, connection, bundle, receivers);
		return connection;
	}

	public static void startService(Context context, BroadcastReceiver receiver) {
		GpsLocationService.startService(context, null, receiver);
	}
	public static void startService(Context context, ServiceConnection connection, BroadcastReceiver... receivers) {
		GpsLocationService.startService(context, connection, null, receivers);
	}

	/**
	 * Receivers are registered before the start request, so they are already in place when onStart
	 * sends its first status broadcast.
	 */
	public static void startService(Context context, ServiceConnection connection, Bundle bundle, BroadcastReceiver... receivers) {
		GpsLocationService.registerReceivers(context, receivers);

		Intent gpsService = new Intent(context, GpsLocationService.class);
		if (bundle != null) {
			gpsService.putExtras(bundle);
		}
		// The service is both started and bound with BIND_AUTO_CREATE. It is destroyed only once
		// it has been stopped and all bindings are released.
		context.startService(gpsService);
		GpsLocationService.doBindService(context, connection);
	}
	
	public static void registerReceivers(Context context, BroadcastReceiver... receivers) {
		if (receivers != null && receivers.length > 0) {
			for (int i = 0; i < receivers.length; i++) {
				BroadcastReceiver receiver = receivers[i];
				if (receiver != null) {
					// Position decides the action: index 1 gets the satellite-status action and
					// every other index gets the location action. Null entries are skipped but
					// keep their position, so (null, satReceiver) registers only satellite status.
					String action = i == 1 ? BROADCAST_ACTION_SATELLITE : BROADCAST_ACTION;
					GpsLocationService.registerReceiver(context, action, receiver);
				}
			}
		}
	}
	public static void registerReceiver(Context context, BroadcastReceiver receiver) {
		GpsLocationService.registerReceiver(context, BROADCAST_ACTION, receiver);
	}
	public static void registerReceiver(Context context, String intentFilterAction, BroadcastReceiver receiver) {
		if (receiver != null) {
			// A null or empty action falls back to the location action.
			String action = TextUtils.isEmpty(intentFilterAction) ? BROADCAST_ACTION : intentFilterAction;
			IntentFilter i = new IntentFilter(action);
			context.registerReceiver(receiver, i);
		}
	}
	public static void unregisterReceiver(Context context, BroadcastReceiver... receivers) {
		if ((receivers != null) && (receivers.length > 0)) {
			for (BroadcastReceiver receiver : receivers) {
				if (receiver != null) {
					// Android throws if a receiver was not registered with this context, so pass
					// only the receivers given at start.
					context.unregisterReceiver(receiver);
				}
			}
		}
	}

	/**
	 * zatrzymuje usługę
	 * @param context
	 * @param receivers
	 */
	public static void stopService(Context context, BroadcastReceiver... receivers) {
		GpsLocationService.stopService(context, null, receivers);
	}
	
	public static void stopService(Context context, ServiceConnection connection, BroadcastReceiver... receivers) {
		Intent gpsService = new Intent(context, GpsLocationService.class);
		// Stopping and then unbinding: onDestroy runs only after both, when a connection was
		// bound.
		context.stopService(gpsService);
		GpsLocationService.doUnbindService(context, connection);
		GpsLocationService.unregisterReceiver(context, receivers);
	}

	private static void doBindService(Context context, ServiceConnection connection) {
		if (connection != null) {
			Intent gpsService = new Intent(context, GpsLocationService.class);
			context.bindService(gpsService, connection, Context.BIND_AUTO_CREATE);
		}
	}

	private static void doUnbindService(Context context, ServiceConnection connection) {
		if (connection != null) {
			context.unbindService(connection);
		}
	}
	
	@Override
	public void onCreate() {
		intentGpsLocation = new Intent(BROADCAST_ACTION);
		// Broadcasts are limited to this app's package. The two intents are created once and
		// reused, with their extras cleared before each send.
		intentGpsLocation.setPackage(getPackageName());
		intentGpsStat = new Intent(BROADCAST_ACTION_SATELLITE);
		intentGpsStat.setPackage(getPackageName());
		Log.i("GpsService", "Service Create");
	}

	@Override
	public void onDestroy() {
		isDestroying = true;
		Log.i("GpsService", "Service Destroy");
		deinitializeGps();
		// Deinitializing before removing the callbacks is fine because isDestroying already blocks
		// any repost from a runnable still running.
		removeCheckFix();
		removeSendUpdatesEvent();
		
		isServiceRunning = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("GpsService", "Service Start");
		// Reached through the default onStartCommand. Options change only when extras are present:
		// a bundle without the key resets allowNetworkLocation to false.
		Bundle b = (intent != null) ? intent.getExtras() : null;
		if (b != null)
		{
			allowNetworkLocation = b.getBoolean("ALLOW_NETWORK_LOCATION", false);
			networkLocationMinAccuracy = b.getInt("NETWORK_LOCATION_MIN_ACCURACY", networkLocationMinAccuracy);
		}
		// Reset before initializeGps, which re-reads satellite status and rebuilds the counts.
		clearSatelliteInfo();
		initializeGps();
		isServiceRunning = true;
		serviceStartDate = new Date(); 
		// Each start reposts both runnables; removeCallbacks inside the post methods keeps only
		// one pending instance of each.
		postCheckFix();
		postSendUpdatesEvent();
	}
	
	@Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	 }	
	

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	/**
	 * Czy waliduje wartość jeszcze z długim opóźnieniem
	 * @return
	 */
	private boolean gpsHasFix() {
		// An enabled provider counts as fixed if satellites are in fix now, or were within the
		// last GPS_MAX_TIME_WITHOUT_FIX ms.
		if (gpsProviderEnabled) {
			if (gpsFixed) {
				return true;
			}
			return elapsedLessThan(gpsFixTime, GPS_MAX_TIME_WITHOUT_FIX);
		}
		return false;
	}
	/*
	 * Jak często ma być sprawdzana lokalizacja
	 */
	private long getLocationEveryMilis() {
		// int arithmetic: 10 s gives 10000 ms.
		return locationIntervalSec * 1000;
	}
	
	/**
	 * Czas który minął od wartości do aktualnego czasu
	 * @param dt
	 * @return
	 */
	private long timeElapsed(Date dt)
	{
		Date now = new Date();
		// Math.abs keeps the result positive if the clock moves backwards.
		return Math.abs(now.getTime() - dt.getTime());
	}
	/**
	 * Czas który minął od wartości do aktualnego czasu
	 * @param pastMilis
	 * @return
	 */
	private long timeElapsed(long pastMilis)
	{
		Date now = new Date();
		// With lastSendTime still 0 the elapsed time is huge, so the first tick of sendUpdatesToUI
		// sends.
		return Math.abs(now.getTime() - pastMilis);
	}
	/**
	 * Czy pomiędzy wartością i obecnym czasem czasu upłynęło mniej niż timeSpanMS
	 * @param dt
	 * @param timeSpanMS
	 * @return
	 */
	private boolean elapsedLessThan(Date dt, long timeSpanMS)
	{
		// True when less than timeSpanMS has passed.
		return timeElapsed(dt) < timeSpanMS;
	}	
	
	private void postSendUpdatesEvent() {
		if (handler == null) {
			return;
		}
		handler.removeCallbacks(sendUpdatesToUI);
		if (!isDestroying) {
			handler.postDelayed(sendUpdatesToUI, sendInfoEvery * 1000);	
		}
		
	}
	
	private void removeSendUpdatesEvent() {
		if (handler != null) {
			handler.removeCallbacks(sendUpdatesToUI);	
		}
	}
	
	private void removeCheckFix() {
		if (handler != null) {
			handler.removeCallbacks(checkIsFixRunnable);	
		}
	}
	
	/**
	 * Wywołuje komunikat co jakiś czas, aby stwierdzić czy wciąż działa bez problemów
	 */
	private void postCheckFix() {
		if (handler == null) {
			return;
		}
		handler.removeCallbacks(checkIsFixRunnable);	
		// sprawdzanie co półtora interwału odbioru lokalizacji
		if (!isDestroying) {
			// Since onLocationChanged cancels and reposts this check, it fires only 1.5 intervals
			// after the latest location or the previous check.
			handler.postDelayed(checkIsFixRunnable, (long)(getLocationEveryMilis() * 1.5));	
		}
	}
	
	private Runnable checkIsFixRunnable = new Runnable() {
		//This is the code that will be executed every X milliseconds.
		public void run() {
			try {
				// Run for its side effect of clearing isFix; finally reschedules even when the
				// check throws.
				checkLocationIsFixed();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				postCheckFix();
			}
		}
	};
	
	public static boolean isRunning() {
		return isServiceRunning;
	}
	
	/*
	 * Lokalizacja ma aktualną wartość
	 */
	public boolean isLocationFix() {
		// Not a pure query: calling it may clear isFix as a side effect.
		return checkLocationIsFixed();
	}
	private boolean checkLocationIsFixed() {
		boolean networkOK = false;
		if (allowNetworkLocation) {
			// czy lokalizacja z sieci jest ok
			if (timeElapsed(lastFixTimeNetwork) <= getLocationEveryMilis()) {
				networkOK = true;
			}
		}
		
		boolean gpsOK = gpsHasFix();
		
		if (!gpsOK && !networkOK) {
			// With neither GPS nor network valid, the fix is dropped at once.
			isFix = false;
			return false;
		}
		
		
		// A valid source alone never sets isFix; only onLocationChanged does.
		if (!isFix) {
			return false;
		}

		// czas od ostatniej lokalizacji nie jest ok
		if (timeElapsed(lastFixTime) > getLocationEveryMilis()) {
			isFix = false;
		}
		
			
		return isFix;
	}
	
	private void initializeGps() {
		locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// Status is read and broadcast before the listener is added, so receivers get an initial
		// state even if no satellite event follows.
		writeGPSStatus(); // wywołuje też sendGpsStatus();
		
		locationManager.addGpsStatusListener(gpsStatusListener);
		long minTime = getLocationEveryMilis();
		// Removing first keeps a repeated onStart from registering the listener twice.
		locationManager.removeUpdates(locationListener);
		// GPS updates are requested even when the provider is disabled but exists, so
		// onProviderEnabled can later report it.
		if (gpsProviderEnabled || locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, locationListener);
		}
		if (allowNetworkLocation)
		{
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0, locationListener);
		}
		
	}
	
	private void deinitializeGps() {
		try
		{
			// onDestroy can run without a prior onStart, leaving locationManager null.
			if (locationManager != null) {
				locationManager.removeGpsStatusListener(gpsStatusListener); 
				locationManager.removeUpdates(locationListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {
            switch (event) {
           // Marks the fix and starts the grace window; the next satellite update sets gpsFixed
           // again from the in-fix count.
           case GpsStatus.GPS_EVENT_FIRST_FIX:
        	   try {
	        	// wystąpił pierwszy fix
					gpsFixed = true;
					gpsFixTime = new Date();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
            		try {
        	            // Each satellite update recounts satellites and sends a status broadcast.
        	            writeGPSStatus();
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    break;
       }
        }
	};
	
	LocationManager locationManager;
	
	LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}
			String provider = location.getProvider();
			// Anything not from the GPS provider is treated as a network location and filtered
			// here.
			if (!provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				// wykryto lokalizację z sieci
				if ((networkLocationMinAccuracy > 0) && location.hasAccuracy()) {
					if (location.getAccuracy() > networkLocationMinAccuracy)
					{
						return;
					}
				}
				lastFixTimeNetwork = new Date();
				// The network timestamp is already updated, so network freshness is still tracked
				// while GPS wins.
				if (gpsFixed) { // jeśli swój gps ma fix, to odrzuca lokalizację z sieci
					return;
				}
			}
			try {
				// Cancels the pending check; finally reposts it, pushing it 1.5 intervals past
				// this location.
				removeCheckFix();
				
				Date now = new Date();
				boolean sendIsFixed = false;
				// Broadcasts on the change from no fix to fix, or on the first location ever;
				// later locations go out only through sendUpdatesToUI unless
				// sendGpsLocationOnReceive is set.
				if (!isFix || firstFix) {
					sendIsFixed = true;
				}
				
				firstFix = false;
				lastFixTime = now;
				lastLocation = location;
				isFix = true;
				
				if (sendGpsLocationOnReceive || sendIsFixed) {
					sendGpsLocation(location);	
				}
			} catch (Exception e) {
				
			}
			finally {
				// sprawdza czy fix
				postCheckFix();
			}
		}
		
		public void onStatusChanged(String provider, int status, Bundle extras) {
			try {
				// Stores the status code and a "provider: NAME" text, or "provider: status N" for
				// unknown codes.
				providerStatus = status;
				switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
					providerStatusStr = String.format("%s: %s", provider, "OUT_OF_SERVICE");
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					providerStatusStr = String.format("%s: %s", provider, "TEMPORARILY_UNAVAILABLE");
					break;
				case LocationProvider.AVAILABLE:
					providerStatusStr = String.format("%s: %s", provider, "AVAILABLE");
					break;
				default:
					providerStatusStr = String.format("%s: status %d", provider, status);
					break;
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		public void onProviderEnabled(String provider) {
			try {
				// Only the GPS provider changes the GPS state; network enable or disable events
				// are ignored.
				if (!LocationManager.GPS_PROVIDER.equals(provider)) {
					return;
				}
				gpsProviderEnabled = true;
				clearSatelliteInfo();
				writeGPSStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		public void onProviderDisabled(String provider) {
			try {
				if (!LocationManager.GPS_PROVIDER.equals(provider)) {
					return;
				}
				gpsProviderEnabled = false;
				gpsFixed = false; 
				
				clearSatelliteInfo();
				
				writeGPSStatus();
				// On disable, receivers get a status broadcast and then a location broadcast with
				// the re-checked isFix, without waiting for the next tick.
				checkFixAndSendGpsLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	};

	private void clearSatelliteInfo() {
		gpsFixed = false;
		// Epoch 0 also cancels the grace window, so gpsHasFix is false until satellites report a
		// fix again.
		gpsFixTime = new Date(0);
		satelliteCount = 0;
		satelliteInFix = 0;
		satelliteInfo = "";
	}
	/**
	 * Wywołuje odbiór informacji o lokalizacji
	 */
	private void checkFixAndSendGpsLocation(){
		try {
			// The check runs first so the broadcast carries the current isFix; lastLocation may
			// still be null before any fix.
			checkLocationIsFixed();
			sendGpsLocation(lastLocation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendGpsLocation(Location location) {
		try {
			// The broadcast is built on an AsyncTask worker thread, which reads the service fields
			// from there.
			new SendLocationAsyncTask().execute(location);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendGpsStatus() {
		Bundle bundle=intentGpsStat.getExtras();
		if(bundle!=null)
		{
			// The reused intent still carries the previous extras, so they are cleared before the
			// new values are written.
			bundle.clear();
		}
		boolean hasFix = gpsHasFix();
		intentGpsStat.putExtra(KEY_GPS_ENABLED, gpsProviderEnabled);
		intentGpsStat.putExtra(KEY_GPS_HAS_FIX, hasFix);
		intentGpsStat.putExtra(KEY_SATELLITE_NUM, satelliteCount);
		intentGpsStat.putExtra(KEY_SATELLITE_INFIX, satelliteInFix);
		intentGpsStat.putExtra(KEY_SATELLITE_INFO, satelliteInfo);

		sendBroadcast(intentGpsStat);
	}
	/**
	 * Zapisuje informację ile jest satelit i w jaki sposób są rozłożone
	 */
	private void writeGPSStatus() {
		GpsStatus gps;
		int lineNumber=1;
		
		int visibleCount=0, inFixCount=0;
		String message = "";
		// With the provider disabled, the counts are zero, the info text is empty and gpsFixed
		// becomes false.
		if (gpsProviderEnabled) {
			gps = locationManager.getGpsStatus(null);	
			if (gps != null) {
				for (GpsSatellite satellite : gps.getSatellites()) {
					visibleCount++;
					if (satellite.usedInFix()) 
						inFixCount++;
					// Appends one line per satellite, such as "1: 12,true,31.0,145.0,40.0\n":
					// index, PRN, used in fix, SNR, azimuth, elevation.
					message += lineNumber+ ": " +satellite.getPrn()+","+
							satellite.usedInFix()+","+
							satellite.getSnr()+","+
							satellite.getAzimuth()+","+
							satellite.getElevation()+"\n";
					++lineNumber;
				}
			}	
		}
		
		satelliteCount = visibleCount;
		satelliteInFix = inFixCount;
		satelliteInfo = message;
		
		// Derived from the in-fix count, which overrides the first-fix event; each update that
		// shows satellites in fix refreshes the grace window.
		gpsFixed = satelliteInFix > 0;
		if (gpsFixed) {
			gpsFixTime = new Date();
		}
		
		sendGpsStatus();
	}
	
	/**
	 * Static readers for receivers; a missing extra yields false, 0, null or an empty string.
	 */
	public static boolean getGpsEnabled(Intent intent){ return intent.getBooleanExtra(KEY_GPS_ENABLED, false); }
	public static boolean getGpsHasFix(Intent intent){ return intent.getBooleanExtra(KEY_GPS_HAS_FIX, false); }
	public static Location getLocation(Intent intent){ return (Location)intent.getParcelableExtra(KEY_LOCATION); }
	public static boolean getIsFixed(Intent intent){ return intent.getBooleanExtra(KEY_ISFIXED, false); }
	public static Date getFixTime(Intent intent){ return (Date)intent.getSerializableExtra(KEY_FIXTIME); }
	public static int getSatCount(Intent intent) { return intent.getIntExtra(KEY_SATELLITE_NUM, 0); }
	public static int getSatInFix(Intent intent) { return intent.getIntExtra(KEY_SATELLITE_INFIX, 0); }
	public static String getSatInfo(Intent intent) { 
		String temp = intent.getStringExtra(KEY_SATELLITE_INFO);
		return temp == null ? "" : temp;
	} 
	
	// Runnable
	private long lastSendTime = 0;
	private Runnable sendUpdatesToUI = new Runnable() {
		public void run() {
			try {
				long elapsed = timeElapsed(lastSendTime); //  czas który minął od ostatniej wysyłki wartości do aplikacji
				
				boolean send = false;
				if (sendInfoMinTime > 0){
					// Sends only if more than sendInfoMinTime seconds have passed since any
					// location broadcast, including one from the listener: with 1 s, a tick 0.5 s
					// after the listener sent is skipped.
					if (elapsed > sendInfoMinTime * 1000) { // sendInfoMinTime - przelicza na milisekundy
						send = true;
					} 
				} else {
					// bez ograniczenia czasowego wysyła zawsze
					checkFixAndSendGpsLocation();
				}
				
				if (send) {
					checkFixAndSendGpsLocation();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				postSendUpdatesEvent();	
			}
			
		}
	};

	private class SendLocationAsyncTask extends AsyncTask<Object, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				// A null location is passed through and broadcast as a null extra.
				Location location = (Location)params[0];
				sendGpsLocationBroadcast(location);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}
	
	private void sendGpsLocationBroadcast(Location location) {
		try {
			Bundle bundle = intentGpsLocation.getExtras();
			if (bundle != null) {
				bundle.clear();
			}
			boolean hasFix = gpsHasFix();
			intentGpsLocation.putExtra(KEY_LOCATION, location);
			intentGpsLocation.putExtra(KEY_ISFIXED, isFix);
			// Date is Serializable, which is how getFixTime reads it back.
			intentGpsLocation.putExtra(KEY_FIXTIME, lastFixTime);
			intentGpsLocation.putExtra(KEY_GPS_ENABLED, gpsProviderEnabled);
			intentGpsLocation.putExtra(KEY_GPS_HAS_FIX, hasFix);
			intentGpsLocation.putExtra(KEY_SATELLITE_INFIX, satelliteInFix);
			intentGpsLocation.putExtra(KEY_SATELLITE_NUM, satelliteCount);
			sendBroadcast(intentGpsLocation);
			
			Date now = new Date();
			// Set only after sendBroadcast returns, so a failed send leaves the gap counting from
			// the previous broadcast.
			lastSendTime = now.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
