package pl.selvalor.ksnaviconevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import pl.selvalor.ksnavicon.AppTestBase;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.EventDAO;
import pl.selvalor.ksnaviconcommon.model.Event;
import pl.selvalor.ksnaviconevents.activity.EventRealizationActivity;
import pl.selvalor.ksnaviconevents.activity.MapsActivity;

@RunWith(RobolectricTestRunner.class)
public class EventRealizationTest extends AppTestBase {

    private EventsTestData data;
    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        data = EventsTestData.seed();
        EventsTestData.insert("NVCOption", "shortcut", "OPC118", "name", "Dopuszczalna odległość", "value", "500");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the logged-in user of a set-up company: the app starts on its menu
        NaviconApplication.getInstance().getPreferences().setCompanyCode("999999");
        start();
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

    @Test
    public void realizationAcceptsTheVisitWithTheGpsPositionAndTheMapStoresThePosition() {
        String visit = data.visit(data.customer, "Wizyta", EventsTestData.at(0, 9, 0), data.atRealization);
        EventsTestData.insert("NVCEventActivity", "eventGuid", visit, "activityDefinitionGuid", data.gpsDefinition,
                "shortcut", "GPS", "isObligatory", 0, "statusGuid", data.activityUnrealized);

        NaviconActivityManager.getInstance().showEventRealizationActivity(host.top(), visit);
        host.settle();
        EventRealizationActivity realization = host.top(EventRealizationActivity.class);
        fix(52.2300, 21.0130);
        waitForStoredLatitude(visit, 52230000L);

        EventEditingTest.click(realization, R.id.status);
        EventEditingTest.pick("Zakończone");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        host.settle();

        assertTrue(realization.isFinishing());
        Event accepted = new EventDAO().getFullEventByGuid(visit);
        assertEquals("completed", accepted.getStatus().getDictionaryEntryCode());
        assertEquals(Long.valueOf(21013000L), accepted.getLongitude());

        MapsActivity map = host.top(MapsActivity.class);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(11));
        fix(52.2400, 21.0200);
        waitForStoredLatitude(visit, 52240000L);
        assertEquals(Long.valueOf(52240000L), storedLatitude(visit));
        assertEquals(View.VISIBLE, map.findViewById(R.id.send_proposal_button).getVisibility());
    }
}
