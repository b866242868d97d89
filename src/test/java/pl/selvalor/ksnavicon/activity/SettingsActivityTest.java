/*
 * A fresh start opens the settings screen. The company code field keeps up to nine digits, pads
 * shorter codes to six, and fills the servers for a known company. Saving stores the code and
 * moves on to the login screen. A demo user reaches the same screen from the drawer.
 */
package pl.selvalor.ksnavicon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksnavicon.AppTestBase;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.NaviconPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestBase {

    @Test
    public void freshInstallOpensTheSettingsScreen() {
        start();

        SettingsActivity settings = host.top(SettingsActivity.class);
        assertEquals(settings.getString(R.string.settings_activity_name), settings.getSupportActionBar().getTitle());
        // With nothing saved, the company field shows 000000.
        assertEquals("000000", companyField(settings).getText().toString());
    }

    @Test
    public void typedCompanyCodeIsKeptWithSixDigitsAndTheCompanysDefaultsAreFilled() {
        start();
        SettingsActivity settings = host.top(SettingsActivity.class);
        EditText company = companyField(settings);
        // Each settings row contains an editText of the same id, so the row is resolved first.
        EditText server = (EditText) settings.findViewById(R.id.synchronization_server_address).findViewById(R.id.editText);
        NaviconPreferences prefs = NaviconApplication.getInstance().getPreferences();

        // a company the built-in table knows: its servers are filled in and saved at once
        company.setText("");
        type(company, "869105");
        assertEquals("869105", company.getText().toString());
        assertEquals("https://mobile.service.example/api", server.getText().toString());
        // Preferences already hold both servers, without the save menu item being pressed.
        assertEquals("https://mobile.service.example/api", prefs.getSyncServer());
        assertEquals("https://login.service.example", prefs.getIdentityServer());

        // a tenth digit would not fit the number the screen parses: it is not taken
        company.setText("");
        type(company, "1234567890");
        assertEquals("123456789", company.getText().toString());

        // 42 is shown and kept as 000042; the save mark stores it and the app goes on to the login
        company.setText("");
        type(company, "42");
        assertEquals("000042", company.getText().toString());
        // The first options-menu item is the save mark.
        shadowOf(settings).clickMenuItem(0);
        host.settle();
        assertEquals("000042", prefs.getCompanyCode());
        host.top(LoginActivity.class);
    }

    @Test
    public void demoUserOpensTheSettingsFromTheDrawer() {
        MenuActivity menu = openDemoMenu();

        menu.findViewById(R.id.settings_layout).performClick();
        host.settle();
        SettingsActivity settings = host.top(SettingsActivity.class);
        // The demo session shows the default company code.
        assertEquals("000000", companyField(settings).getText().toString());
    }

    private static EditText companyField(SettingsActivity settings) {
        // Resolves the company row before its shared editText id, as the server field does.
        return (EditText) settings.findViewById(R.id.company_number).findViewById(R.id.editText);
    }
}
