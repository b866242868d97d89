/*
 * Checks the demo login from a fresh start. After openDemoLogin switches demo mode on, the company
 * code reads 000000, and the password demo reaches the menu and records demo as the last user. Any
 * other password leaves the login screen on top, with an alert showing the screen's
 * demo_password_incorrect text.
 */
package pl.selvalor.ksnavicon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksnavicon.AppTestBase;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.NaviconPreferences;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    @Test
    public void demoSwitchLeadsToTheDemoLoginAndPasswordDemoReachesTheMenu() {
        LoginActivity login = openDemoLogin();
        NaviconPreferences prefs = NaviconApplication.getInstance().getPreferences();
        assertTrue(prefs.isDemoMode());
        assertEquals("000000", prefs.getCompanyCode());

        logIn(login, "demo", "demo");

        host.top(MenuActivity.class);
        assertTrue(NaviconApplication.getInstance().isDemoUserLogged());
        assertEquals("demo", prefs.getLastLoggedUser());
    }

    @Test
    public void wrongDemoPasswordIsRefusedWithTheScreensMessage() {
        LoginActivity login = openDemoLogin();

        logIn(login, "demo", "secret");

        host.top(LoginActivity.class);
        // The newest dialog Robolectric recorded is taken as the refusal. Its text is read from
        // android.R.id.message, the standard message view of an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.demo_password_incorrect), message.getText().toString());
    }
}
