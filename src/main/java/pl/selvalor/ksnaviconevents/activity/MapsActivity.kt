/*
 * Shows an event's recorded GPS position against its client's stored address on a map, and lets
 * the user propose a new client address when the two are too far apart. onCreate loads the event
 * by the "eventGuid" extra, asks for the map asynchronously and calls doLocalize, which writes the
 * last known fix into the event and saves it. onMapReady then draws a marker at the client address
 * and a red line from the event position to it, and fits the camera around both points. Between
 * onResume and onPause, onLocationChange is registered with the shared GpsManager. On each fix it
 * rewrites and saves the event, redraws the line and shows or hides the proposal button by
 * distance.
 */
package pl.selvalor.ksnaviconevents.activity

import android.content.DialogInterface
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import pl.selvalor.ksandroidcommon.helper.DialogHelper
import pl.selvalor.ksnaviconcommon.NaviconApplication
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity
import pl.selvalor.ksnaviconcommon.dao.EventDAO
import pl.selvalor.ksnaviconcommon.gps.GpsManager
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconcommon.model.Option
import pl.selvalor.ksnaviconevents.R

class MapsActivity : NaviconCommonActivity(), OnMapReadyCallback {
    /**
     * Assigned only in onMapReady; onLocationChange checks isInitialized because fixes can arrive
     * before the map is ready.
     */
    private lateinit var mMap: GoogleMap
    private var lastLocation: Location? = null
    /**
     * Holds the one route line on the map so onLocationChange can remove it before drawing a new
     * one, keeping a single line visible.
     */
    private var line: Polyline? = null
    // Menu actions
    private val SAVE_ACTION = 0

    /**
     * Null when the lookup finds nothing; onMapReady, updateEventLocation and onLocationChange
     * check for null before using it.
     */
    private var event: Event? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var  bundle: Bundle?= intent.extras
        // Throws if the activity is started without extras.
        var eventGuid: String? = bundle!!.getString("eventGuid")
        val eventDao: EventDAO = EventDAO()
        // Loaded before doLocalize runs below, so the current fix can be written into it before
        // the map draws anything.
        event = eventDao.getFullEventByGuid(eventGuid)
        setContentView(R.layout.activity_maps)
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment: SupportMapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment

        // onMapReady is called back later, after this method has returned.
        mapFragment.getMapAsync(this)

        // Set title
        supportActionBar?.setTitle("Weryfikacja GPS")
        // Runs before the map is ready, so the line drawn in onMapReady already uses the updated
        // event position.
        doLocalize()
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.isMyLocationEnabled = true

        // Drawing happens only when the event has coordinates; the client address and client are
        // assumed non-null.
        if (null != event && null != event!!.latitude && null != event!!.longitude) {
            // create geo points
            val clientAddress = event!!.clientAddress!!
            // Coordinates are stored as whole millionths of a degree, so 52229676 becomes
            // 52.229676.
            val clientPosition: LatLng = LatLng(
                clientAddress.latitude / 1000000.0,
                clientAddress.longitude / 1000000.0
            )
            val localization: LatLng = LatLng(
                event!!.latitude!!.toDouble()/ 1000000.0,
                event!!.longitude!!.toDouble() / 1000000.0
            )

            // draw pharmacy marker
            val markerOptions: MarkerOptions=MarkerOptions();
            markerOptions.position(clientPosition);
            // Empty or null parts become "" so the snippet never shows "null"; a missing part
            // leaves a double space in the joined string.
            val streetStr: String = if (TextUtils.isEmpty(clientAddress.street)) "" else clientAddress.street
            val houseNumberStr: String = if (TextUtils.isEmpty(clientAddress.buildingNumber)) "" else clientAddress.buildingNumber
            val zipCodeStr: String = if (TextUtils.isEmpty(clientAddress.zipCode)) "" else clientAddress.zipCode
            val cityStr: String = if (TextUtils.isEmpty(clientAddress.city)) "" else clientAddress.city

            val addressString: String = String.format("%s %s %s %s", streetStr, houseNumberStr, zipCodeStr, cityStr)
            markerOptions.title(event!!.client!!.fullName).snippet(addressString);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pharmacy))
            // Opens the title and snippet at once, without a tap.
            mMap.addMarker(markerOptions).showInfoWindow()

            // draw route
            line= mMap.addPolyline(
                PolylineOptions()
                    .add(
                        LatLng(localization.latitude, localization.longitude),
                        LatLng(clientPosition.latitude, clientPosition.longitude)
                    )
                    .width(3f)
                    .color(Color.RED))

            // draw proposal button
            updateProposalButton()

            // update camera position
            val builder: LatLngBounds.Builder = LatLngBounds.Builder()
            builder.include(LatLng(localization.latitude, localization.longitude))
            builder.include(LatLng(clientPosition.latitude, clientPosition.longitude))
            val bounds: LatLngBounds = builder.build()
            val width: Int=resources.displayMetrics.widthPixels
            val height: Int=resources.displayMetrics.heightPixels
            // The bounds are padded by 30% of the screen width, so for 1080 px wide the padding is
            // 324 px.
            val padding: Int=(width * 0.30).toInt()
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding))
        }
    }

    override fun onPause() {
        super.onPause()
        val gpsManager: GpsManager? =NaviconApplication.getInstance().getGpsManager()
        if (gpsManager != null) {
            // Paired with onResume, so the runnable doesn't update views and the database while
            // the activity is paused.
            gpsManager.removeOnLocationRunnable(onLocationChange)
        }
    }

    override fun onResume() {
        super.onResume()
        val gpsManager: GpsManager?=NaviconApplication.getInstance().getGpsManager()
        if (gpsManager != null) {
            gpsManager.addOnLocationRunnable(onLocationChange)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        addItemToMenu(menu, SAVE_ACTION, R.drawable.ic_checkmark_lightgray, R.string.action_name_save_event)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            SAVE_ACTION -> {
                // No write is needed here because updateEventLocation already saves the event on
                // every fix.
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * OnClick event for SEND address propose button.
     * Shows a dialog confirming the operation.
     *
     * @param view the button that fire the event.
     */
    fun sendProposal(view: View) {

        // Create a PROSPECT pharmacy address
        val eventDao: EventDAO= EventDAO()
        // The prospect address is created before the dialog is shown; pressing OK on the dialog
        // closes the activity. When nothing could be created, an error is shown instead.
        if (!eventDao.createProspectAddress(event)) {
            // The confirmation is skipped when no prospect address could be created.
            DialogHelper.showDialogOk(this, "", getString(R.string.unexpected_error))
            return
        }

        // Street and number go on the first line, zip code and city on the second.
        val addressStr: String = String.format(
            "%s %s\n%s %s",
            if (TextUtils.isEmpty(event!!.clientAddress!!.street)) "" else event!!.clientAddress!!.street,
            if (TextUtils.isEmpty(event!!.clientAddress!!.buildingNumber)) "" else event!!.clientAddress!!.buildingNumber,
            if (TextUtils.isEmpty(event!!.clientAddress!!.zipCode)) "" else event!!.clientAddress!!.zipCode,
            if (TextUtils.isEmpty(event!!.clientAddress!!.city)) "" else event!!.clientAddress!!.city
        )

        // show confirmation dialog
        val messageStr:String = StringBuilder()
            .append(getString(R.string.dialog_create_address_proposal))
            .append(":\n")
            .append(event!!.client!!.fullName)
            .append(".\n")
            .append(getString(R.string.title_address))
            .append(":\n")
            .append(addressStr)
            .append(".")
            .toString()

        // Pressing OK calls exitClickListener, which closes the activity.
        DialogHelper.showDialogOk(
            this,
            "",
            messageStr,
            exitClickListener
        )
    }

    /**
     * Starts gps services, if confirmed by user.
     */
    private fun doLocalize() {
        // The service start and the one-time location write run only when this check returns true.
        if (GpsManager.checkGpsEnabledWithQuestion(this)) {
            // Starts the GPS service only when GPS is on and the service is not running yet (the
            // login creates the manager without starting it), so a second service is not started.
            if (GpsManager.isGPSEnabled() && NaviconApplication.getInstance().gpsManager?.isServiceStarted() != true) {
                NaviconApplication.getInstance().startGpsService()
            }
            // Writes the last known fix once, before any onLocationChange callback arrives.
            updateEventLocation(getLastLocation())
        }
    }

    private fun getLastLocation() :Location? {
        // Null when there is no manager or no known fix; both callers then skip the update.
        return NaviconApplication.getInstance().getGpsManager()?.lastKnownLocation
    }

    private fun updateProposalButton() {
        // show proposal button if location not properly validated
        val prop:Option?=NaviconApplication.getInstance().getOption("OPC118")
        // Throws if the option or its value is missing. The value is compared with the distance in
        // metres from distanceBetween.
        val maxDistance: Double = prop!!.value!!.toDouble()
        val sendProposalBtn: Button = this.findViewById<View>(R.id.send_proposal_button) as Button
        val lblProposalAlert: View = this.findViewById<View>(R.id.warrning_view) as View
        // create geo points
        val clientAddress = event!!.clientAddress!!
        val clientPosition: LatLng=LatLng(
            clientAddress.latitude / 1000000.0,
            clientAddress.longitude / 1000000.0
        )
        val localization: LatLng=LatLng(
            event!!.latitude!!.toDouble()/ 1000000.0,
            event!!.longitude!!.toDouble() / 1000000.0
        )
        // distanceBetween puts the distance in metres into results[0]; a one-element array is
        // enough when bearings are not needed.
        val results = FloatArray(1)
        Location.distanceBetween(localization.latitude, localization.longitude, clientPosition.latitude, clientPosition.longitude, results)
        // With a threshold of 200, a distance of 350 shows the button and warning, while 150 hides
        // them. A distance exactly equal to the threshold also hides them.
        if (results[0] > maxDistance) {
            sendProposalBtn.visibility = View.VISIBLE
            lblProposalAlert.visibility = View.VISIBLE
        } else {
            sendProposalBtn.visibility = View.GONE
            lblProposalAlert.visibility = View.GONE
        }

    }

    private fun updateEventLocation(bestLocation: Location?) {
        if (null != event && null != bestLocation) {
            // This reverses the division by 1,000,000, so 52.229676 becomes 52229676. toLong drops
            // any digits beyond six decimals.
            event!!.longitude =(bestLocation.longitude * 1000000.0).toLong()
            event!!.latitude =(bestLocation.latitude * 1000000.0).toLong()
            // The fix's accuracy, in metres, is stored with the position.
            event!!.gpsAccuracy =bestLocation.accuracy.toDouble()
            // persists to database
            val eventDao: EventDAO=EventDAO()
            // Every call writes to the database, so each location callback causes one save.
            eventDao.updateObject(event)
        }
    }

    /**
     * The getter builds a new listener on each access.
     */
    private val exitClickListener:DialogInterface.OnClickListener
        get() = DialogInterface.OnClickListener { dialog, which -> finish() }

    /**
     * The runnable receives no location. It reads the manager's last known location itself and
     * does nothing while that or the event is null.
     */
    private val onLocationChange = Runnable {
        val bestLocation: Location?= getLastLocation()
        if (bestLocation != null && event != null) {
            // if gps location or gps switched off
            if (lastLocation == null || ((bestLocation.provider == LocationManager.GPS_PROVIDER) && (lastLocation?.provider != LocationManager.GPS_PROVIDER))) {
            }
            // The latest fix is kept and then written into the event, which changes the start
            // point of the redrawn line.
            lastLocation = bestLocation
            updateEventLocation(lastLocation)
            if (null != line) {
                // The old line is removed before the new one is added, so the map never shows two
                // route lines.
                line!!.remove()
                line= null
            }
            // Runs even before the map is ready, since it only reads the event and toggles layout
            // views.
            updateProposalButton()
            // Before the first onMapReady there is no map to draw on. In that case onMapReady
            // draws the line itself from the already-updated event.
            if (::mMap.isInitialized) {
                val clientAddress = event!!.clientAddress!!
                val clientPosition: LatLng=LatLng(
                    clientAddress.latitude / 1000000.0,
                    clientAddress.longitude / 1000000.0
                )
                val localization: LatLng=LatLng(
                    event !!.latitude!!.toDouble()/ 1000000.0,
                    event!!.longitude!!.toDouble() / 1000000.0
                )
                // The new line and the proposal button check both use the event coordinates just
                // saved.
                line= mMap.addPolyline(
                    PolylineOptions()
                        .add(
                            LatLng(
                                localization.latitude,
                                localization.longitude
                            ),
                            LatLng(clientPosition.latitude, clientPosition.longitude)
                        )
                        .width(3f)
                        .color(Color.RED)
                )
            }
        }
    }
}
