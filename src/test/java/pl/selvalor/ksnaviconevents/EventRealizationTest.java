package pl.selvalor.ksnaviconevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.EventDAO;
import pl.selvalor.ksnaviconcommon.gps.GpsLocationService;
import pl.selvalor.ksnaviconcommon.model.Event;
import pl.selvalor.ksnaviconevents.activity.EventRealizationActivity;
import pl.selvalor.ksnaviconevents.activity.MapsActivity;

@Config(shadows = ShadowTarget30LocationManager.class)
public class EventRealizationTest extends EventsJobTestBase {

    private Application app;
    private LocationManager locationManager;
    private ServiceController<GpsLocationService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the system's part: the location service the app starts and binds to
        service = Robolectric.buildService(GpsLocationService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GpsLocationService.class), service.get().onBind(null));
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
    private static void waitForStoredLatitude(String visit, long latitude) {
        for (int i = 0; i < 50 && !Long.valueOf(latitude).equals(storedLatitude(visit)); i++) {
            ShadowLooper.shadowMainLooper().idle();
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
        EventsTestData.insert("NVCEventActivity", "eventGuid", visit, "activityDefinitionGuid", "EDEBDC44-16DE-5A1C-BF14-450E6AAF6933",
                "shortcut", "GPS", "isObligatory", 0, "statusGuid", new DictionaryDataDAO().getDictionaryDataGuidByEntryCode("activitystatus", "unrealized"));

        EventRealizationActivity realization = Robolectric.buildActivity(EventRealizationActivity.class,
                new Intent().putExtra("eventGuid", visit).putExtra("isEditable", true)).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GpsLocationService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
        fix(52.2300, 21.0130);
        waitForStoredLatitude(visit, 52230000L);

        EventEditingTest.click(realization, R.id.status);
        EventEditingTest.pick("COM");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(realization.isFinishing());
        Event accepted = new EventDAO().getFullEventByGuid(visit);
        assertEquals("completed", accepted.getStatus().getDictionaryEntryCode());
        assertEquals(Long.valueOf(21013000L), accepted.getLongitude());

        Intent mapIntent = shadowOf(realization).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), mapIntent.getComponent().getClassName());
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, mapIntent).setup().get();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(11));
        fix(52.2400, 21.0200);
        waitForStoredLatitude(visit, 52240000L);
        assertEquals(Long.valueOf(52240000L), storedLatitude(visit));
        assertEquals(View.VISIBLE, map.findViewById(R.id.send_proposal_button).getVisibility());
    }
}
