package pl.selvalor.ksnaviconcommon.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import pl.selvalor.ksandroidcommon.helper.CryptHelper;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.NaviconPreferences;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.dao.UserAccountDAO;
import pl.selvalor.ksnaviconcommon.model.Customer;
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
    private static final String PHARMACY_GUID = "18B94980-E6CA-543A-83F3-4B09F4555082";
    private static final String SUPPLIER_GUID = "FB7173C5-CCFD-5C02-9249-E2BFE995EB1A";
    private static final String OFFER_GUID = "0925DD8C-1B96-5013-B1A2-AB57EEE8E7EC";
    private static final String ITEM_GUID = "5AFC0FF6-1965-506F-9AF5-64DA747EA3D0";
    private static final String CATEGORY_GUID = "9301CF97-D10A-5135-9955-5C1160C79904";
    private static final String CATEGORY_B_GUID = "DB9DEC03-19B9-573B-8545-B2AF0241491C";
    private static final String PARTICIPANT_GUID = "7DACB361-48C3-5F8B-BDE7-3A975E1BAF3F";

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
        firstSync();

        assertEquals(server.getStore().list("DefaultScope.Customer").size(), count("NVCCustomer"));
        assertEquals(server.getStore().list("DefaultScope.Item").size(), count("NVCItem"));
        assertEquals(server.getStore().list("DefaultScope.OfferItem").size(), count("NVCOfferItem"));
        assertEquals(server.getStore().list("DefaultScope.Event").size(), count("NVCEvent"));
        assertEquals(server.getStore().list("DefaultScope.ContractHeader").size(), count("NVCContractHeader"));
        assertEquals(server.getStore().list("DefaultScope.Alert").size(), count("NVCAlert"));
        assertEquals(String.valueOf(server.getStore().getLastSeq()), prefs.getServerBlob());
        assertEquals(Long.valueOf(server.getStore().getLastSeq()), server.getStore().getConfirmedBlob(USER_GUID));
    }

    @Test
    public void laterSyncUploadsTheLocalChangeAndBringsTheServersChange() {
        firstSync();
        CustomerDAO customers = new CustomerDAO();
        Customer customer = customers.getCustomerByGuid(PHARMACY_GUID);
        customer.setName("Apteka Pod Lipami II");
        customer.setLocalUpdate(true);
        customers.updateObject(customer);
        JsonObject event = server.getStore().list("DefaultScope.Event").get(0);
        event.addProperty("Subject", "Wizyta przeniesiona");
        server.getStore().put(event);

        Sync sync = app.getSync(activity);
        sync.uploadChanges(false, null);
        waitUntil("upload and download", () -> !sync.isSync() && prefs.getLastUploadDate() != null);

        assertEquals("Apteka Pod Lipami II", server.getStore().get("DefaultScope.Customer", PHARMACY_GUID).get("Name").getAsString());
        assertEquals("Apteka Pod Lipami II", new CustomerDAO().getCustomerByGuid(PHARMACY_GUID).getName());
        assertEquals("Wizyta przeniesiona", queryString("SELECT subject FROM NVCEvent WHERE guid = ?", event.get("Guid").getAsString()));
    }

    @Test
    public void syncWithTheServerDownShowsTheSyncErrorInsteadOfCrashing() throws Exception {
        firstSync();
        prefs.setSyncServer(StandInServers.stoppedServerBase() + "/Services/Mobile/api");
        prefs.setIdentityServer(StandInServers.stoppedServerBase() + "/identity");
        // the downloaded options OPC234/OPC235 point at the running server: a new process reads them anew
        server.stop();

        Sync sync = app.getSync(activity);
        sync.downloadChanges((SyncListener) null);
        waitUntil("the error", () -> !sync.isSync() && ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.sync_error), message.getText().toString());
    }

    @Test
    public void availabilityCategoriesAndRealizationComeFromWhatTheServerHolds() {
        firstSync();
        Sync sync = app.getSync(activity);
        Listener availability = new Listener();
        sync.updateProductAvailability(availability, PHARMACY_GUID, OFFER_GUID, new String[]{SUPPLIER_GUID});
        waitUntil("availability", () -> availability.finished);
        assertEquals(3, count("NVCProductAvailabilityItem"));
        assertEquals("120", queryString("SELECT amount FROM NVCProductAvailabilityItem WHERE itemGuid = ?", ITEM_GUID).replace(".0", ""));

        JsonObject category = server.getStore().get("DefaultScope.ObjectDictionaryData", CATEGORY_GUID);
        server.getStore().delete("DefaultScope.ObjectDictionaryData", CATEGORY_GUID);
        category.addProperty("Guid", "0B0B0B0B-0000-0000-0000-000000000001");
        category.addProperty("DictionaryDataGuid", CATEGORY_B_GUID);
        server.getStore().put(category);
        Listener categories = new Listener();
        app.getSync(activity).getCategoriesForCustomerGuid(categories, PHARMACY_GUID);
        waitUntil("categories", () -> categories.finished);
        assertEquals(CATEGORY_B_GUID, queryString("SELECT group_concat(dictionaryDataGuid) FROM NVCObjectDictionaryData WHERE objectGuid = ?", PHARMACY_GUID));

        Listener realization = new Listener();
        JsonObject target = server.getStore().list("DefaultScope.ContractRealizationTargetItem").get(0);
        target.addProperty("RealizedValue", 80.0);
        server.getStore().put(target);
        app.getSync(activity).getContractRealization(realization, PARTICIPANT_GUID, null);
        waitUntil("realization", () -> realization.finished);
        assertEquals("80", queryString("SELECT realizedValue FROM NVCContractRealizationTargetItem WHERE guid = ?", target.get("Guid").getAsString()).replace(".0", ""));
    }

    private static class Listener implements SyncListener {
        volatile boolean finished;

        @Override
        public void onSyncError() {
            throw new AssertionError("sync error");
        }

        @Override
        public void onSyncFinish() {
            finished = true;
        }
    }

    private void firstSync() {
        Sync sync = app.getSync(activity);
        sync.downloadChanges((SyncListener) null);
        waitUntil("the confirmed download", () -> prefs.getLastDownloadDate() != null && !sync.isSync());
    }

    private String queryString(String sql, String arg) {
        SQLiteDatabase db = app.getDatabaseHelper().getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, new String[]{arg})) {
            assertTrue(sql, c.moveToFirst());
            return c.getString(0);
        }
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
