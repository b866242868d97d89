/*
 * Tracks location and satellite status reported by GpsLocationService. startGpsService binds the
 * service together with two broadcast receivers built in the constructor, and those receivers copy
 * each incoming intent's extras into this object's fields and then run the registered callback
 * Runnables. Location updates also keep the previous location and, when fixed, a last-known
 * location with its time, while satellite updates store counts and info text. Callback
 * registration shares syncObj with service start and stop, and a start cancels any pending delayed
 * stop. Static helpers check whether location providers are on and open the system location
 * settings.
 */
package pl.selvalor.ksnaviconcommon.gps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Date;

import pl.selvalor.ksandroidcommon.Ref;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;

public class GpsManager {
   /**
    * Request code used when opening location settings for a result, so the activity's
    * onActivityResult can recognise the return.
    */
   public static final int GPS_CONFIG_REQUEST_CODE = 4;

   private Context context;
   private GpsLocationServiceConnection serviceConnection;
   /**
    * Built once in the constructor and passed to both startServiceEx and stopService, so the same
    * receiver instances go to start and stop.
    */
   private BroadcastReceiver[] broadcastReceivers;

   /**
    * Set only by startGpsService and cleared only by stopGpsService; it keeps a second start from
    * binding the service again.
    */
   private boolean isServiceStarted = false;

   /**
    * Run after each satellite-status broadcast; guarded by syncObj and copied before each run so a
    * callback may add or remove callbacks.
    */
   private ArrayList<Runnable> onSatelliteStatus = new ArrayList<Runnable>();
   /**
    * Run after each location broadcast, under the same locking and copying rules as the satellite
    * list.
    */
   private ArrayList<Runnable> onLocationInfo = new ArrayList<Runnable>();

   private boolean gpsEnabled = false;
   private boolean gpsHasFix = false;
   private boolean isLocationFixed = false;
   private boolean isLocationFixedGps = false;
   /**
    * Epoch zero marks that there is no fix time; getLocation(Ref) reports it when there is no fix.
    */
   private Date locationFixTime = new Date(0);
   private Location location = null;
   private Location prevLocation = null;
   private Date lastKnownLocationTime = new Date(0);
   private Location lastKnownLocation = null;
   private int satelliteCount = 0;
   private int satelliteInFix = 0;
   private String satelliteInfo = "";

   /**
    * Lock for both callback lists and for the service start and stop state.
    */
   private Object syncObj = new Object();

   /**
    * Created lazily on the first delayed stop; the no-argument Handler binds to the calling
    * thread's Looper, so that first call must come from a thread that has one.
    */
   private Handler handler;

   /**
    * Sent to the service as ALLOW_NETWORK_LOCATION only when it is started, so a change matters
    * only on the next real start.
    */
   public boolean allowNetworkLocation = true;
   /**
    * Forwarded unchanged as NETWORK_LOCATION_MIN_ACCURACY, and likewise read only on a real start.
    */
   public int networkLocationMinAccuracy = 200;

   /**
    * Delay in minutes before a delayed stop takes effect; 0 makes stopGpsServiceDelayed stop at
    * once.
    */
   private int serviceStopDelayTimeMin = 10;

   /**
    * Posted by postStopServiceHandler; exceptions from stopping are printed rather than thrown
    * into the Handler's looper.
    */
   private Runnable stopServiceRunnable = new Runnable() {
      @Override
      public void run() {
         try {
            stopGpsService();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   };

   public boolean isServiceStarted() { return isServiceStarted; }
   
   public int getServiceStopDelayTimeMin() {
      return serviceStopDelayTimeMin;
   }
   
   public void setServiceStopDelayTimeMin(int value) {
      // Negative values are clamped, e.g. -5 becomes 0, which makes later delayed stops immediate.
      this.serviceStopDelayTimeMin = value < 0 ? 0 : value;
   }

//--------------------- GPS device ---------------------------------

   public static boolean checkGpsEnabledWithQuestion(final Activity activity) {
      // When location is off, shows a yes/no dialog whose yes button opens location settings, and
      // returns false at once without waiting for the answer.
      if (!isGPSEnabled(activity)) {
         Resources resources = activity.getResources();
         DialogHelper.showDialogYesNo(activity,
                 resources.getString(R.string.gps_disabled_info_header),
                 resources.getString(R.string.gps_disabled_info_message),
                 new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       showGPSSettings(activity);
                    }
                 }, null);
         return false;
      }

      return true;
   }

   public static boolean isGPSEnabled()
   {
      // Uses the application singleton's context so callers without a Context can still check.
      Context context = NaviconApplication.getInstance().getApplicationContext();
      return isGPSEnabled(context);
   }

   public static boolean isGPSEnabled(Context _context)
   {
      final PackageManager pm = _context.getPackageManager();
      final boolean hasGps = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
      final LocationManager lm = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
      // True when the GPS provider is on, or when the device has no GPS hardware and the network
      // provider is on; on a device with GPS hardware and the GPS provider off, an enabled network
      // provider does not count.
      return (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || !hasGps && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
   }

   public static void showGPSSettings(Activity activity) {
      // A null activity is ignored without any error.
      if (activity != null) {
         Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
         activity.startActivityForResult(viewIntent, GPS_CONFIG_REQUEST_CODE);
      }
   }

   public void showGPSSettings() {
      Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      // Unlike the static variant this expects no result, and it starts from the Context given to
      // the constructor.
      context.startActivity(intent);
   }

   public void showGPSSettings(final Activity activity, boolean withQuestion) {
      if (withQuestion) {
         // Shows an OK dialog with a fixed message and opens settings only when OK is pressed.
         DialogHelper.showDialogOk(activity,
            "GPS", "Prosz\u0119 w\u0142\u0105czy\u0107 GPS.\nW przeciwnym razie niekt\u00f3re funkcje programu b\u0119d\u0105 niedost\u0119pne.",
            new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GpsManager.showGPSSettings(activity);
                }
            });
      } else {
          showGPSSettings(activity);
      }
   }
   
//--------------------------------------------

   public GpsManager(Context context) {
      this.context = context;

      // Index 0 handles location broadcasts and index 1 satellite status.
      broadcastReceivers = new BroadcastReceiver[] {
         getBroadcastReceiver(),
         getSatelliteStatusReceiver(),
      };
   }

   /**
    * Returns this so calls can be chained; duplicates are allowed and each copy runs, while remove
    * takes out only the first matching entry.
    */
   public GpsManager addOnLocationRunnable(Runnable runnable) {
      synchronized(syncObj) {
         onLocationInfo.add(runnable);
      }
      return this;
   }

   public GpsManager removeOnLocationRunnable(Runnable runnable) {
      synchronized(syncObj) {
         onLocationInfo.remove(runnable);
      }
      return this;
   }

   public GpsManager addOnGpsStatusRunnable(Runnable runnable) {
      synchronized(syncObj) {
         onSatelliteStatus.add(runnable);
      }
      return this;
   }
   
   public GpsManager removeOnGpsStatusRunnable(Runnable runnable) {
      synchronized(syncObj) {
         onSatelliteStatus.remove(runnable);
      }
      return this;
   }

   /**
    * Null arguments are stored as they are; the run loops skip null entries.
    */
   public GpsManager addRunnables(Runnable onLocationRunnable, Runnable onGpsStatusRunnable) {
      synchronized(syncObj) {
         onLocationInfo.add(onLocationRunnable);
         onSatelliteStatus.add(onGpsStatusRunnable);
      }
      return this;
   }
   
   public GpsManager removeRunnables(Runnable onLocationRunnable, Runnable onGpsStatusRunnable) {
      synchronized(syncObj) {
         onLocationInfo.remove(onLocationRunnable);
         onSatelliteStatus.remove(onGpsStatusRunnable);
      }
      return this;
   }

   public void startGpsService()
   {
      // Cancels a pending delayed stop first, so a start soon after stopGpsServiceDelayed keeps
      // the running service alive.
      removeStopServiceHandler();
      synchronized(syncObj) {
         if ( ! isServiceStarted )
         {
            // Fields are reset only on an actual start, so a running service keeps its latest
            // values.
            clearGpsProperties();
            Bundle params = new Bundle();
            params.putBoolean("ALLOW_NETWORK_LOCATION", allowNetworkLocation);
            params.putInt("NETWORK_LOCATION_MIN_ACCURACY", networkLocationMinAccuracy);
            // The returned connection is required later by stopGpsService.
            serviceConnection = GpsLocationService.startServiceEx(context, params, broadcastReceivers);
            isServiceStarted = true;
         }
      }
   }
   
   public void stopGpsService()
   {
      synchronized(syncObj) {
         // Keyed on the connection rather than isServiceStarted; a second stop does nothing.
         if ( serviceConnection != null )
         {
            GpsLocationService.stopService(context, serviceConnection, broadcastReceivers);
            isServiceStarted = false;
            serviceConnection = null;
         }
      }
   }

   public void stopGpsServiceDelayed()
   {
      // A delay of 0 stops immediately; any positive delay defers the stop through the Handler.
      if (serviceStopDelayTimeMin <= 0) {
         stopGpsService();
      } else {
         postStopServiceHandler();
      }
   }

   private synchronized void postStopServiceHandler() {
      if (handler == null) {
         handler = new Handler();
      }

      // Removing before posting keeps at most one pending stop, so repeated delayed stops restart
      // the countdown instead of stacking.
      removeStopServiceHandler();
      // Minutes to milliseconds, e.g. the default 10 gives 10 * 60 * 1000 = 600000 ms.
      handler.postDelayed(stopServiceRunnable, serviceStopDelayTimeMin * 60 * 1000);
   }

   private synchronized void removeStopServiceHandler() {
      if (handler != null) {
         handler.removeCallbacks(stopServiceRunnable);
      }
   }

// Properties
   
   public boolean getGpsEnabled() { return gpsEnabled; }
   public boolean getGpsHasFix() { return gpsHasFix; }
   public int getSatelliteCount() { return satelliteCount; }
   public int getSatelliteInFix() { return satelliteInFix; }
   public String getSatelliteInfo() { return satelliteInfo; }
   public boolean getIsLocationFixed() { return isLocationFixed; }
   public boolean getIsLocationFixedGps() { return isLocationFixedGps; }
   public Date getLocationFixTime() { return locationFixTime; }
   public Location getLocation() { return location; }
   public Location getPreviousLocation() { return prevLocation; }
   public Date getLastKnownLocationTime() { return lastKnownLocationTime; }
   public Location getLastKnownLocation() { return lastKnownLocation; }
   
   /**
    * With no fix this returns null and sets the ref to epoch zero, so callers never get a stale
    * location through this overload, while the plain getLocation returns the field as it is.
    */
   public Location getLocation(Ref<Date> locationFixTimeRef) {
      if ( locationFixTimeRef != null )
      {
         locationFixTimeRef.set(isLocationFixed ? locationFixTime : new Date(0));
      }
      
      return ( isLocationFixed ? location : null);
   }

   private void setLocationInfo(boolean isLocationFixed, boolean isLocationFixedGps, Date locationFixTime, Location location, int satelliteCount, int satelliteInFix)
   {
      // Saved before overwriting, so getPreviousLocation holds the location from the prior
      // broadcast, even when that was null.
      prevLocation = this.location;
      
      this.isLocationFixed = isLocationFixed;
      this.isLocationFixedGps = isLocationFixedGps;
      this.locationFixTime = locationFixTime;
      this.location = location;
   
      // Last-known values change only on fixed updates, so they survive later broadcasts that have
      // no fix.
      if (isLocationFixed)
      {
         this.lastKnownLocationTime = locationFixTime;
         this.lastKnownLocation = location;
      }
      
      // Callbacks run after every field is written, so they read a complete update.
      runLocationInfoRunnables();
   }

   private void setSatelliteInfo(int satelliteCount, int satelliteInFix, String satelliteInfo)
   {
      // A positive count marks GPS as enabled; with zero the flag keeps the value the receiver
      // read from the intent.
      if (satelliteCount > 0)
      {
         this.gpsEnabled = true;
      }
      
      this.satelliteCount = satelliteCount;
      this.satelliteInFix = satelliteInFix;
      this.satelliteInfo = satelliteInfo;
   
      runSatelliteStatusRunnables();
   }

   /**
    * Resets location and satellite fields to their initial defaults; gpsEnabled and gpsHasFix are
    * not reset here.
    */
   private void clearGpsProperties()
   {
      this.isLocationFixed = false;
      this.isLocationFixedGps = false;
      this.locationFixTime = new Date(0);
      this.location = null;
      this.prevLocation = null;
      this.lastKnownLocationTime = new Date(0);
      this.lastKnownLocation = null;
      this.satelliteCount = 0;
      this.satelliteInFix = 0;  
      this.satelliteInfo = "";
   }

   private BroadcastReceiver getBroadcastReceiver()
   {
      return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
             // Any exception while reading extras, such as a failed cast, is swallowed, and the
             // update is dropped without running callbacks.
             try {
               gpsEnabled = intent.getBooleanExtra("IsGpsEnabled", false);
               boolean _isLocationFixed = intent.getBooleanExtra("IsFixed", false);
               boolean _gpsHasFix = intent.getBooleanExtra("GpsHasFix", false);
               // FixTime and Location may be absent, giving null values that are stored as they
               // are.
               Date _locationFixTime = (Date) intent.getSerializableExtra("FixTime");
               Location _location = (Location) intent.getParcelableExtra("Location");
               int _satelliteNum = intent.getIntExtra("SatelliteNum", 0);
               int _satelliteInFix = intent.getIntExtra("SatelliteInFix", 0);

               setLocationInfo(_isLocationFixed, _gpsHasFix, _locationFixTime, _location, _satelliteNum, _satelliteInFix);

            } catch (Exception ex) {
            }
            }
         };
   }

   private BroadcastReceiver getSatelliteStatusReceiver()
   {
      return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               // Missing extras default to false and 0, and SatelliteInfo may be null.
               gpsEnabled = intent.getBooleanExtra("IsGpsEnabled", false);
               gpsHasFix = intent.getBooleanExtra("GpsHasFix", false);
               int satelliteNum = intent.getIntExtra("SatelliteNum", 0);
               int satelliteInFix = intent.getIntExtra("SatelliteInFix", 0);
               String satelliteInfo = intent.getStringExtra("SatelliteInfo");
   
               setSatelliteInfo(satelliteNum, satelliteInFix, satelliteInfo);
            }
         };
   }

   /**
    * Snapshot taken under the lock, so callbacks run outside it and may register or unregister
    * without concurrent modification.
    */
   private ArrayList<Runnable> copyRunnables(ArrayList<Runnable> list)
   {
      synchronized(syncObj) {
         return new ArrayList<Runnable>(list);
      }
   }

   private void runSatelliteStatusRunnables()
   {
      if ( onSatelliteStatus != null )
      {
         // Each callback is isolated: an exception from one is swallowed and the rest still run.
         for ( Runnable runnable : copyRunnables(onSatelliteStatus) )
         {
            try {
               if  ( runnable != null )
               {
                  runnable.run();
               }
            } catch (Exception e) {
            }
         }
      }
   }

   private void runLocationInfoRunnables()
   {
      if ( onLocationInfo != null )
      {
         // Same isolation as the satellite loop: a failing callback does not stop the others.
         for ( Runnable runnable : copyRunnables(onLocationInfo) )
         {
            try {
               if  ( runnable != null )
               {
                  runnable.run();
               }
            } catch (Exception e) {
            }
         }
      }
   }
}
