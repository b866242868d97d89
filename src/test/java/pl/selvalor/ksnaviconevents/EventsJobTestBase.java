package pl.selvalor.ksnaviconevents;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Common ground of the events jobs: the screens run under the app's Application with reference data
 * and visits in the app's database (EventsTestData). A background thread that dies would reach the
 * app's uncaught-exception handler, which ends the process; the tests keep the throwable and fail.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EventsJobTestBase {

    protected EventsTestData data;

    private volatile Throwable backgroundFailure;

    @Before
    public void seed() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> backgroundFailure = e);
        data = EventsTestData.seed();
    }

    @After
    public void reportBackgroundFailure() {
        if (backgroundFailure != null)
            throw new AssertionError("a background thread failed", backgroundFailure);
    }
}
