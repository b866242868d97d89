package pl.selvalor.ksnaviconevents;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.selvalor.ksnavicon.AppTestBase;
import pl.selvalor.standin.server.StandInServer;

/**
 * Common ground of the events tests: the app logs in at the stand-in server and stores the first
 * sync of its seed (EventsTestData names what the tests use), then the screens run on that data. A
 * background thread that dies would reach the app's uncaught-exception handler, which ends the
 * process; the tests keep the throwable and fail.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EventsTestBase {

    protected EventsTestData data;
    protected StandInServer server;

    private volatile Throwable backgroundFailure;

    @Before
    public void seed() throws Exception {
        server = AppTestBase.firstSyncOfTheSeed();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> backgroundFailure = e);
        data = EventsTestData.seed();
    }

    @After
    public void reportBackgroundFailure() {
        AppTestBase.stopWhenQuiet(server);
        if (backgroundFailure != null)
            throw new AssertionError("a background thread failed", backgroundFailure);
    }
}
