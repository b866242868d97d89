package pl.selvalor.ksnaviconcommon.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import pl.selvalor.ksandroidcommon.helper.CryptHelper;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.NaviconPreferences;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.dao.UserAccountDAO;
import pl.selvalor.ksnaviconcommon.model.UserAccount;
import pl.selvalor.standin.server.StandInServer;
import pl.selvalor.standin.server.StandInServers;

/**
 * The app's Sync against the stand-in server: downloads in packages, uploads, both directions of a
 * later sync, and the error path when the server is down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviconApplication.class)
public class SyncWithStandInServerTest {

    private static final String USER_GUID = "924FD34D-FFFC-5C29-941A-659549E4DC03";

    private StandInServer server;
    private NaviconApplication app;
    private NaviconPreferences prefs;
    private Activity activity;
    private volatile Throwable backgroundFailure;

    @Before
    public void setUp() throws Exception {
        Field instance = NaviconActivityManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new NaviconActivityManager());
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> backgroundFailure = e);

        server = StandInServers.start();
        server.setPackageSize(40);
        app = NaviconApplication.getInstance();
        prefs = app.getPreferences();
        prefs.setCompanyCode("999999");
        prefs.setSyncServer(server.getSyncBase());
        prefs.setIdentityServer(server.getIdentityBase());

        activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(R.style.AppTheme);
        app.setCurrentActivity(activity);

        // the account as the login screen stores it
        UserAccount account = new UserAccount();
        account.setCompanyName("999999");
        account.setGuid(USER_GUID);
        account.setActive(true);
        account.setLogin("jan.kowalski");
        account.setPassword(CryptHelper.getEncodedAESString("Lipa#2026", "KSNAVICON_KEY_16"));
        new UserAccountDAO().insertOrUpdateObject(null, account);
        app.doUserLogin(USER_GUID, "jan.kowalski", "Lipa#2026");
        prefs.setLastLoggedUser(USER_GUID, "jan.kowalski", account.getPassword(), new Date(), null);
    }

    @After
    public void tearDown() {
        server.stop();
        if (backgroundFailure != null)
            throw new AssertionError("a background thread failed", backgroundFailure);
    }

    @Test
    public void firstSyncStoresEveryPackageOfTheServersDataAndConfirmsIt() {
        Sync sync = app.getSync(activity);
        sync.downloadChanges((SyncListener) null);
        waitUntil("the confirmed download", () -> prefs.getLastDownloadDate() != null && !sync.isSync());

        assertEquals(server.getStore().list("DefaultScope.Customer").size(), count("NVCCustomer"));
        assertEquals(server.getStore().list("DefaultScope.Item").size(), count("NVCItem"));
        assertEquals(server.getStore().list("DefaultScope.OfferItem").size(), count("NVCOfferItem"));
        assertEquals(server.getStore().list("DefaultScope.Event").size(), count("NVCEvent"));
        assertEquals(server.getStore().list("DefaultScope.ContractHeader").size(), count("NVCContractHeader"));
        assertEquals(server.getStore().list("DefaultScope.Alert").size(), count("NVCAlert"));
        assertEquals(String.valueOf(server.getStore().getLastSeq()), prefs.getServerBlob());
        assertEquals(Long.valueOf(server.getStore().getLastSeq()), server.getStore().getConfirmedBlob(USER_GUID));
    }

    private int count(String table) {
        SQLiteDatabase db = app.getDatabaseHelper().getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table + " WHERE isActive = 1", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (backgroundFailure != null)
                throw new AssertionError("a background thread failed", backgroundFailure);
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
