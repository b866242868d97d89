package pl.selvalor.ksnavicon;

import static org.junit.Assert.assertNotNull;

import android.database.Cursor;


import pl.selvalor.ksnavicon.activity.LoginActivity;
import pl.selvalor.ksnavicon.activity.MenuActivity;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.NaviconPreferences;
import pl.selvalor.standin.server.StandInServers;

/**
 * Tests against the stand-in company and identity server: the app is pointed at it through
 * its settings (company code, sync server, identity server) and started from its launcher.
 */
public abstract class OnlineTestBase extends AppTestBase {

    protected static final String JAN_GUID = "924FD34D-FFFC-5C29-941A-659549E4DC03";

    protected NaviconPreferences prefs;

    protected void pointAtServer() throws Exception {
        server = StandInServers.start();
        prefs = NaviconApplication.getInstance().getPreferences();
        prefs.setCompanyCode("999999");
        prefs.setSyncServer(server.getSyncBase());
        prefs.setIdentityServer(server.getIdentityBase());
    }

    /** From the start (or a restart): the login screen, the user's credentials, the menu and its sync. */
    protected MenuActivity logInFromTheStart(String user, String password) {
        start();
        logIn(host.top(LoginActivity.class), user, password);
        waitForSyncEnd("the menu after the sync");
        return host.top(MenuActivity.class);
    }

    /** A restart of the app: the user is no longer logged in, the stored data stays. */
    protected void restart() {
        NaviconApplication.getInstance().doUserLogout();
    }

    protected static int count(String tableAndWhere) {
        try (Cursor c = NaviconApplication.getInstance().getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT count(*) FROM " + tableAndWhere, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    protected static String value(String sql, String arg) {
        try (Cursor c = NaviconApplication.getInstance().getDatabaseHelper().getReadableDatabase()
                .rawQuery(sql, new String[]{arg})) {
            assertNotNull(sql, c.moveToFirst() ? "" : null);
            return c.getString(0);
        }
    }
}
