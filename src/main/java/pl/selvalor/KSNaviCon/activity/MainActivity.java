/*
 * Dispatches the app start: it starts DestroyService on each create and then goes to exactly one
 * place. An EXIT extra finishes the activity. A run without settings, outside demo mode and with
 * no demo user, opens settings. A demo user, or a logged user with a current id, gets the menu,
 * and anyone else gets the login screen. When settings returns, the app closes if it is still
 * unconfigured outside demo mode, and otherwise shows login.
 */
package pl.selvalor.ksnavicon.activity;

import android.content.Intent;
import android.os.Bundle;

import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.service.DestroyService;

public class MainActivity extends NaviconCommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the EXIT check, so the service is started even when this create only
        // finishes the activity.
        startServices();
        Intent intent = getIntent();
        final boolean shouldExit = intent.getBooleanExtra("EXIT", false);
        if (shouldExit) finish();
        else if (NaviconApplication.getInstance().isRunWithoutSettings() &&
                !NaviconApplication.getInstance().getPreferences().isDemoMode() &&
                !NaviconApplication.getInstance().isDemoUserLogged()) {
            doShowSettinsActivity();
        } else if (NaviconApplication.getInstance().isDemoUserLogged()) {
            doShowMenu();
        } else if (NaviconApplication.getInstance().isUserLogged() &&
                NaviconApplication.getInstance().getCurrentUserId() != null) {
            doShowMenu();
        } else {
            doShowLoginActivity();
        }
    }

    private void startServices() {
        Intent intent = new Intent(this, DestroyService.class);
        startService(intent);
    }

    private void doShowLoginActivity() {
        NaviconActivityManager.getInstance().showLoginActivity(this);
    }

    private void doShowSettinsActivity() {
        NaviconActivityManager.getInstance().showSettingsActivity(this);
    }

    private void doShowMenu() {
        NaviconActivityManager.getInstance().showMenuActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Login results are handled entirely by the activity manager; only other request codes
        // reach the switch.
        if (NaviconActivityManager.getInstance().processOnLoginActivityResult(this,
                requestCode, resultCode, intent)) {
            return;
        }
        switch (requestCode) {
            // returning from the settings screen
            case ActivityRequestCode.SETTINGS_ACTIVITY:
                if (NaviconApplication.getInstance().isRunWithoutSettings() &&
                        !NaviconApplication.getInstance().getPreferences().isDemoMode()) {
                    NaviconApplication.getInstance().closeApplication(this);
                } else {
                    doShowLoginActivity();
                }
                break;
        }
    }
}
