package pl.selvalor.ksnaviconevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import pl.selvalor.ksnavicon.AppTestBase;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.EventDAO;
import pl.selvalor.ksnaviconcommon.list.ChooseFilterActivity;
import pl.selvalor.ksnaviconcommon.list.SearchViewFilterTest;
import pl.selvalor.ksnaviconcommon.model.Event;
import pl.selvalor.ksnaviconevents.activity.EventDetailsActivity;
import pl.selvalor.ksnaviconevents.activity.EventRealizationActivity;
import pl.selvalor.ksnaviconevents.activity.MapsActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerForEventFragmentActivity;

/**
 * The realization of the seed's visits, from the app's start after the first sync: accepted where
 * the rep stands at the pharmacy's stored position (the map then warns of no distance, and far
 * away proposes the address), and cancelled; and the customer picker's range, counted from where
 * the rep stands.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRealizationTest extends AppTestBase {

    private static final String VISIT_AT_LIPAMI = "66FE91E6-4196-5E75-8168-4DC075345B9B";
    private static final String LIPAMI_ADDRESS = "C9FF04F9-6C6D-54ED-86FE-E8F1E98D7F01";
    private static final String VISIT_AT_SLONECZNA = "5195DF4F-5B31-5604-B798-20D4ED0D0347";
    private static final int REALIZATION = 2;

    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openMenuOnline();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
    }

    private static Long storedLatitude(String visit) {
        return new EventDAO().getFullEventByGuid(visit).getLatitude();
    }

    /** The service reports a held fix every 10 s; waits (at most ~10 s) for it to reach the database. */
    private void waitForStoredLatitude(String visit, long latitude) {
        for (int i = 0; i < 50 && !Long.valueOf(latitude).equals(storedLatitude(visit)); i++) {
            host.settle();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(10));
        }
    }

    /** The planned visit's details, as the app shows them, and "Realizacja" in their menu. */
    private EventRealizationActivity realize(String visit) {
        NaviconActivityManager.getInstance().showEventDetailsActivity(host.top(), visit);
        host.settle();
        shadowOf(host.top(EventDetailsActivity.class)).clickMenuItem(REALIZATION);
        host.settle();
        return host.top(EventRealizationActivity.class);
    }

    /** Chooses the status on the realization screen and confirms it. */
    private void choose(EventRealizationActivity realization, String status) {
        EventEditingTest.click(realization, R.id.status);
        EventEditingTest.pick(status);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        host.settle();
        assertTrue(realization.isFinishing());
    }

    @Test
    public void aVisitAcceptedAtThePharmacyIsCompletedWithItsPositionAndTheMapWarnsOnlyFarAway() {
        EventRealizationActivity realization = realize(VISIT_AT_LIPAMI);
        // the pharmacy's stored position: 52210000 / 21010000 (degrees x 1,000,000)
        fix(52.21, 21.01);
        waitForStoredLatitude(VISIT_AT_LIPAMI, 52210000L);

        choose(realization, "COM");
        Event accepted = new EventDAO().getFullEventByGuid(VISIT_AT_LIPAMI);
        assertEquals("completed", accepted.getStatus().getDictionaryEntryCode());
        assertEquals(Long.valueOf(21010000L), accepted.getLongitude());

        MapsActivity map = host.top(MapsActivity.class);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(11));
        // a few metres on, still at the pharmacy: no warning; some 3 km away, beyond the 500 m of
        // option OPC118, the map warns
        fix(52.2101, 21.0101);
        waitForStoredLatitude(VISIT_AT_LIPAMI, 52210100L);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, map.findViewById(R.id.send_proposal_button).getVisibility());
        fix(52.24, 21.02);
        waitForStoredLatitude(VISIT_AT_LIPAMI, 52240000L);
        assertEquals(View.VISIBLE, map.findViewById(R.id.send_proposal_button).getVisibility());

        // the rep proposes the address anew: a prospect copy of the visit's address
        map.findViewById(R.id.send_proposal_button).performClick();
        assertTrue(shownMessage().startsWith(map.getString(R.string.dialog_create_address_proposal)));
        assertEquals(1, prospectCopiesOf(LIPAMI_ADDRESS));
    }

    @Test
    public void addressProposalForAVisitWithoutItsOwnAddressReportsThatNothingWasMade() {
        // a visit that names no address of its own; the map shows the customer's main address
        NaviconApplication.getInstance().getDatabaseHelper().getWritableDatabase()
                .execSQL("UPDATE NVCEvent SET addressGuid = NULL WHERE guid = ?", new Object[]{VISIT_AT_LIPAMI});
        EventRealizationActivity realization = realize(VISIT_AT_LIPAMI);
        fix(52.21, 21.01);
        waitForStoredLatitude(VISIT_AT_LIPAMI, 52210000L);
        choose(realization, "COM");
        MapsActivity map = host.top(MapsActivity.class);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(11));
        fix(52.24, 21.02);
        waitForStoredLatitude(VISIT_AT_LIPAMI, 52240000L);
        assertEquals(View.VISIBLE, map.findViewById(R.id.send_proposal_button).getVisibility());

        map.findViewById(R.id.send_proposal_button).performClick();
        assertEquals(map.getString(R.string.unexpected_error), shownMessage());
        assertEquals(0, prospectCopiesOf(LIPAMI_ADDRESS));
    }

    private static String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static int prospectCopiesOf(String addressGuid) {
        return (int) DatabaseUtils.queryNumEntries(NaviconApplication.getInstance().getDatabaseHelper().getReadableDatabase(),
                "NVCAddress", "parentGuid = ?", new String[]{addressGuid});
    }

    @Test
    public void customerPickersRangeKeepsTheCustomersWithinItsKilometresOfTheRep() {
        // the position service runs, as a visit's realization starts it; the rep stands at Apteka
        // Pod Lipami, and Apteka Słoneczna is some 1.3 km away
        NaviconApplication.getInstance().startGpsService();
        waitUntil("the position service", () -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        fix(52.21, 21.01);
        // the service reports a held fix every 10 s and drops it 15 s after the last one
        waitUntil("the position", () -> {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
            return NaviconApplication.getInstance().getGpsManager().getLastKnownLocation() != null;
        });
        host.top().startActivity(new Intent(host.top(), CustomerForEventFragmentActivity.class));
        host.settle();
        CustomerForEventFragmentActivity picker = host.top(CustomerForEventFragmentActivity.class);
        ViewPager pages = picker.findViewById(R.id.viewPager);
        pages.setCurrentItem(1);
        host.settle();
        ListView customers = picker.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pages.getId() + ":1").getView().findViewById(R.id.list_view);
        waitUntil("the customers", () -> customers.getAdapter().getCount() == 2);
        // the filter screen's fifth row is the range: 1km, 3km, 5km, 10km, 25km
        for (int[] rangeAndCustomers : new int[][]{{0, 1}, {1, 2}}) {
            picker.findViewById(R.id.filter_button).performClick();
            host.settle();
            ChooseFilterActivity filters = host.top(ChooseFilterActivity.class);
            ListView rows = SearchViewFilterTest.findList(filters.findViewById(R.id.content_frame));
            rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
            host.settle();
            AlertDialog ranges = (AlertDialog) ShadowDialog.getLatestDialog();
            SearchViewFilterTest.findList(ranges.getWindow().getDecorView()).performItemClick(null, rangeAndCustomers[0], 0);
            ranges.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            filters.onOptionsItemSelected(new RoboMenuItem(1));
            host.settle();
            waitUntil(rangeAndCustomers[1] + " customers in range", () -> customers.getAdapter().getCount() == rangeAndCustomers[1]);
        }
    }

    @Test
    public void anotherVisitIsCancelled() {
        choose(realize(VISIT_AT_SLONECZNA), "CAN");
        assertEquals("canceled", new EventDAO().getFullEventByGuid(VISIT_AT_SLONECZNA).getStatus().getDictionaryEntryCode());
    }
}
