/*
 * Shows and edits the app's settings screen, choosing between an editable form and a read-only
 * summary from the login and demo state found at creation. In the editable form, editing the
 * company number or flipping the demo switch looks up that company's default sync and identity
 * servers and writes the form back to NaviconPreferences. The logged summary only displays values
 * from preferences and options. Both forms wire the help-desk email and phone buttons to
 * CommunicationHelper.
 */
package pl.selvalor.ksnavicon.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.CommunicationHelper;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.NaviconDefaults;
import pl.selvalor.ksnaviconcommon.NaviconPreferences;
import pl.selvalor.ksnaviconcommon.SyncParams;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.OptionDAO;
import pl.selvalor.ksnaviconcommon.helper.ColorHelper;

/**
 * Widget fields are assigned only by fillNotLoggedComponents; the logged path leaves them null, so
 * save and the listeners can run only after the editable form is filled.
 */
public class SettingsActivity extends NaviconCommonActivity {

    /**
     * Used both as the menu item id and as the case in onOptionsItemSelected, so the two must stay
     * equal.
     */
    private static final int SAVE_ACTION = 0;

    private NaviconPreferences mPreferences;

    private View contentView;

    private EditText edCompanyNumber;
    private Switch switchDemoMode;
    private EditText edSyncServerAddress;

    /**
     * Last padded company number written by fillCompanyNumber; null until the first edit, and
     * compared in the text watcher to tell its own setText from user typing.
     */
    private String mCompanyNumber;
    private String helpDeskPhone;
    private String helpDeskEmail;
    /**
     * Not shown on screen; kept here between default lookups so save can persist it alongside the
     * visible fields.
     */
    private String identityServer;

    private ImageButton phoneButton;
    private ImageButton emailButton;

    /**
     * Read once in onCreate, so the layout and menu stay as chosen even if the login state changes
     * while the screen is open.
     */
    private boolean isLogged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate runs; the title string is passed to the parent at the same
        // time.
        mSettingsDrawerOptionEnable = false;
        super.onCreate(savedInstanceState, getResources().getString(R.string.settings_activity_name));

        isLogged = NaviconApplication.getInstance().isUserLogged();

        mPreferences = NaviconApplication.getInstance().getPreferences();

        // The layout depends on the login state. fillControls must only look up ids that exist in
        // the chosen layout, and it fills the not-logged views in demo mode, so demo mode takes
        // that layout too.
        contentView = getLayoutInflater().inflate(isLogged && !mPreferences.isDemoMode() ? R.layout.activity_logged_settings : R.layout.activity_settings, drawerHeader);

        // Must be set before the buttons can be clicked; the click listeners read these fields,
        // not the text shown in the rows.
        helpDeskPhone = NaviconDefaults.getHelpdeskPhone();
        helpDeskEmail = NaviconDefaults.getHelpdeskMail();

        fillControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save item only when not logged, so a logged user, even in demo mode, has no way
        // to trigger save from the menu.
        addItemToMenu(menu, SAVE_ACTION);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case SAVE_ACTION:
                // save runs before finish so the preferences hold the form's values when the
                // screen closes.
                save();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void addItemToMenu(Menu menu, int saveAction) {
        if (!isLogged)
            menu.add(0, saveAction, 0, getString(R.string.settings)).setIcon(R.drawable.ic_checkmark_lightgray)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    private void fillControls() {
        // Demo mode is checked first, so a logged user in demo mode still gets the editable form,
        // with the sync server rows hidden.
        if (NaviconApplication.getInstance().getPreferences().isDemoMode()) { // demo
            fillNotLoggedComponents();
            hideSyncServerAddress();
        } else if (!isLogged) { // normal
            fillNotLoggedComponents();
        } else { // logged
            fillLoggedComponents();
        }
    }

    private void fillNotLoggedComponents() {
        setTextViewText(R.id.separator_company_info, R.id.titleTextView, R.string.company_info);
        setTextViewText(R.id.company_number, R.id.titleTextView, R.string.company_number);
        setTextViewText(R.id.demo_mode, R.id.titleTextView, R.string.demo_mode);
        setTextViewText(R.id.separator_synchronization_server, R.id.titleTextView, R.string.sync_server);
        setTextViewText(R.id.synchronization_server_address, R.id.titleTextView, R.string.address);
        setTextViewText(R.id.separator_info, R.id.titleTextView, R.string.info);
        setTextViewText(R.id.version_number, R.id.titleTextView, R.string.version_number);
        setTextViewText(R.id.sync_log, R.id.titleTextView, R.string.sync_log);
        setTextViewText(R.id.email, R.id.titleTextView, R.string.email);
        setTextViewText(R.id.help_desk, R.id.titleTextView, R.string.help_desk);

        edCompanyNumber = (EditText) findViewInGroupById(R.id.company_number, R.id.editText);
        edCompanyNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        // An empty stored code shows as "000000". The text is set before the watcher is attached,
        // so filling the form does not trigger padding, a default lookup or save. The watcher also
        // reads switchDemoMode, which is only assigned below.
        edCompanyNumber.setText(mPreferences.getCompanyCode().length() > 0 ? mPreferences.getCompanyCode() : "000000");
        edCompanyNumber.addTextChangedListener(mTextEditorWatcher);

        ColorHelper.setRowBackgroundColor(this, (LinearLayout) findViewInGroupById(R.id.company_number, R.id.secondPartOfTheRow), false);

        switchDemoMode = (Switch) findViewInGroupById(R.id.demo_mode, R.id.switchView);
        // Checked before the listener is attached, so restoring the stored state does not run the
        // reset and save logic.
        switchDemoMode.setChecked(mPreferences.isDemoMode());
        switchDemoMode.setOnCheckedChangeListener(mSwitchDemoModeCheckedChange);
        // While a demo user is logged, the switch shows its state but cannot be toggled.
        switchDemoMode.setClickable(!NaviconApplication.getInstance().isDemoUserLogged());

        ColorHelper.setRowBackgroundColor(this, (LinearLayout) findViewInGroupById(R.id.demo_mode, R.id.secondPartOfTheRow), false);

        edSyncServerAddress = (EditText) findViewInGroupById(R.id.synchronization_server_address, R.id.editText);
        edSyncServerAddress.setInputType(InputType.TYPE_CLASS_TEXT);
        // The shown address is read through getOptionString under OPC235, with the stored sync
        // server passed as the second argument. The field is disabled, so it only displays it.
        String syncServer = NaviconApplication.getInstance().getOptionString("OPC235", NaviconApplication.getInstance().getPreferences().getSyncServer());
        edSyncServerAddress.setText(syncServer, EditText.BufferType.NORMAL);
        edSyncServerAddress.setEnabled(false);

        identityServer = mPreferences.getIdentityServer();

        ColorHelper.setRowBackgroundColor(this, (LinearLayout) findViewInGroupById(R.id.synchronization_server_address, R.id.secondPartOfTheRow), false);

        setTextViewText(R.id.version_number, R.id.valueTextView, NaviconApplication.getInstance().getAppVersion());
        // Uses the full date-time format, while the logged summary uses the short one.
        setTextViewText(R.id.sync_log, R.id.valueTextView, DateTimeHelper.dateTimeToString(NaviconApplication.getInstance().getPreferences().getLastDownloadDate()));
        setTextViewText(R.id.email, R.id.valueTextView, NaviconDefaults.getHelpdeskMail());
        setTextViewText(R.id.help_desk, R.id.valueTextView, NaviconDefaults.getHelpdeskPhone());

        emailButton = (ImageButton) findViewInGroupById(R.id.email, R.id.imageButton);
        emailButton.setImageResource(R.drawable.ic_email_darkgray);
        emailButton.setOnClickListener(clickEmail);

        phoneButton = (ImageButton) findViewInGroupById(R.id.help_desk, R.id.imageButton);
        phoneButton.setImageResource(R.drawable.ic_phone_darkgray);
        phoneButton.setOnClickListener(clickPhone);
    }

    View.OnClickListener clickPhone = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Empty or null phone numbers are ignored, so the button does nothing rather than
            // starting a call with no number.
            if (!TextUtils.isEmpty(helpDeskPhone))
                CommunicationHelper.getInstance().makeCall(SettingsActivity.this, helpDeskPhone);
        }
    };

    View.OnClickListener clickEmail = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(helpDeskEmail))
                CommunicationHelper.getInstance().sendEmail(SettingsActivity.this, helpDeskEmail);
        }
    };

    private void fillLoggedComponents() {
        setTextViewText(R.id.separator_info, R.id.titleTextView, R.string.info);
        setTextViewText(R.id.login, R.id.titleTextView, R.string.login);
        setTextViewText(R.id.version_number, R.id.titleTextView, R.string.version_number);
        setTextViewText(R.id.company_number, R.id.titleTextView, R.string.company_number);
        setTextViewText(R.id.last_download_date, R.id.titleTextView, R.string.last_download_date);
        setTextViewText(R.id.last_upload_date, R.id.titleTextView, R.string.last_upload_date);
        setTextViewText(R.id.help_desk, R.id.titleTextView, R.string.help_desk);
        setTextViewText(R.id.email, R.id.titleTextView, R.string.email);
        setTextViewText(R.id.separator_synchronization_server, R.id.titleTextView, R.string.sync_server);
        setTextViewText(R.id.synchronization_server_address, R.id.titleTextView, R.string.address);
        setTextViewText(R.id.separator_parameters, R.id.titleTextView, R.string.parameters);
        setTextViewText(R.id.objects_awaiting_shipment, R.id.titleTextView, R.string.objects_awaiting_shipment);
        setTextViewText(R.id.synchronization_frequency, R.id.titleTextView, R.string.synchronization_frequency);
        setTextViewText(R.id.gps_tolerance_radius, R.id.titleTextView, R.string.gps_radius);
        setTextViewText(R.id.separator_service_center, R.id.titleTextView, R.string.service_center);
        setTextViewText(R.id.service_center, R.id.titleTextView, R.string.service_center);

        setTextViewText(R.id.login, R.id.valueTextView, NaviconApplication.getInstance().getUserName());
        setTextViewText(R.id.version_number, R.id.valueTextView, NaviconApplication.getInstance().getAppVersion());
        setTextViewText(R.id.company_number, R.id.valueTextView, mPreferences.getCompanyCode());
        setTextViewText(R.id.last_download_date, R.id.valueTextView, DateTimeHelper.dateTimeShortToString(mPreferences.getLastDownloadDate()));
        setTextViewText(R.id.last_upload_date, R.id.valueTextView, DateTimeHelper.dateTimeShortToString(mPreferences.getLastUploadDate()));
        setTextViewText(R.id.email, R.id.valueTextView, NaviconDefaults.getHelpdeskMail());
        setTextViewText(R.id.help_desk, R.id.valueTextView, NaviconDefaults.getHelpdeskPhone());

        emailButton = (ImageButton) findViewInGroupById(R.id.email, R.id.imageButton);
        emailButton.setImageResource(R.drawable.ic_email_darkgray);
        emailButton.setOnClickListener(clickEmail);

        phoneButton = (ImageButton) findViewInGroupById(R.id.help_desk, R.id.imageButton);
        phoneButton.setImageResource(R.drawable.ic_phone_darkgray);
        phoneButton.setOnClickListener(clickPhone);

        setTextViewText(R.id.synchronization_server_address, R.id.valueTextView, NaviconApplication.getInstance().getOptionString("OPC235", NaviconApplication.getInstance().getPreferences().getSyncServer()));
        setTextViewText(R.id.synchronization_frequency, R.id.valueTextView, new OptionDAO().getOption("OPC121").getValue());
        // The radius is option OPC118 as an integer with 0 passed as the default; for example, 50
        // is shown as "50m".
        setTextViewText(R.id.gps_tolerance_radius, R.id.valueTextView, String.format("%dm", NaviconApplication.getInstance().getOptionInteger("OPC118", 0)));
    }

    /**
     * Both lookups search inside contentView, first for the row with groupId and then for its
     * child viewId. This lets every row reuse the same child ids, such as titleTextView and
     * valueTextView.
     */
    private View findViewInGroupById(int groupId, int viewId) {
        return ActivityHelper.findViewInGroupById(contentView, groupId, viewId);
    }

    private View setTextViewText(int groupId, int viewId, int resourceId) {
        return ActivityHelper.setTextViewText(contentView, groupId, viewId, resourceId);
    }

    private View setTextViewText(int groupId, int viewId, String text) {
        return ActivityHelper.setTextViewText(contentView, groupId, viewId, text);
    }

    private final TextWatcher mTextEditorWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // When fillCompanyNumber replaces "42" with "000042", that setText fires this method
        // again. The new text equals mCompanyNumber, so the nested call skips padding and only
        // looks up defaults, then the outer call looks them up once more.
        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals(mCompanyNumber))
                fillCompanyNumber();

            setDefaultServerAddress();
        }
    };

    private final TextWatcher mTextEditorSynchAddressWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Writes every field to preferences on each change of the address text.
            save();
        }
    };

    private void fillCompanyNumber() {
        String text = edCompanyNumber.getText().toString();
        // an empty field has no number to pad
        if (TextUtils.isEmpty(text))
            return;

        // The field accepts only digits, at most nine (the layout's maxLength), so parseInt gets a
        // number that fits an int. Padding to six places turns "42" into "000042" and "0042" into
        // "000042". A value already longer than six digits is kept as it is.
        mCompanyNumber = String.format("%06d", Integer.parseInt(text));
        edCompanyNumber.setText(mCompanyNumber);
        edCompanyNumber.setSelection(mCompanyNumber.length());
    }

    /**
     * Checking it sets the company to "000000", which also fires the text watcher. It then clears
     * the address and identity server and hides the server rows. Unchecking shows the rows again.
     * In both cases the company field is locked to the switch state, defaults are looked up for
     * the new state, the form is saved, and the database helper and last logged user are reset.
     */
    private final Switch.OnCheckedChangeListener mSwitchDemoModeCheckedChange = new Switch.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(Switch view, boolean isChecked) {
            if (isChecked) {
                edCompanyNumber.setText("000000");
                edSyncServerAddress.setText("");
                identityServer = "";
                hideSyncServerAddress();
            } else {
                displaySyncServerAddress();
            }

            edCompanyNumber.setEnabled(!isChecked);
            setDefaultServerAddress();

            save();
            NaviconApplication.getInstance().resetDbHelper();
            NaviconApplication.getInstance().getPreferences().resetLastLoggedUser();
        }
    };

    /**
     * Looks the rows up through the activity's view tree rather than contentView. The text view
     * with id switchTextView is shown only while the server rows are hidden, and
     * displaySyncServerAddress reverses this.
     */
    private void hideSyncServerAddress() {
        findViewById(R.id.synchronization_server_address).setVisibility(View.GONE);
        findViewById(R.id.separator_synchronization_server).setVisibility(View.GONE);

        findViewById(R.id.switchTextView).setVisibility(View.VISIBLE);
    }

    private void displaySyncServerAddress() {
        findViewById(R.id.synchronization_server_address).setVisibility(View.VISIBLE);
        findViewById(R.id.separator_synchronization_server).setVisibility(View.VISIBLE);

        findViewById(R.id.switchTextView).setVisibility(View.GONE);
    }

    /**
     * Defaults are keyed by the current company text and the switch state. When a match is found,
     * the address goes through OPC235 with the default server as the second argument, the identity
     * server is taken as is, and the form is saved. With no match, nothing changes and nothing is
     * saved.
     */
    private void setDefaultServerAddress() {
        SyncParams syncParams = NaviconDefaults.getCompanyDefaultSyncParams(edCompanyNumber.getText().toString(), switchDemoMode.isChecked());

        if (syncParams != null) {
            String syncServer = NaviconApplication.getInstance().getOptionString("OPC235", syncParams.getSyncServer());
            edSyncServerAddress.setText(syncServer, EditText.BufferType.NORMAL);
            identityServer = syncParams.getIdentityServer();

            save();
        }
    }

    /**
     * Unlike setDefaultServerAddress, this writes the default sync server directly without reading
     * OPC235 and does not save.
     */
    private void applyDefaultServerAddressWithoutSaving() {
        SyncParams syncParams = NaviconDefaults.getCompanyDefaultSyncParams(edCompanyNumber.getText().toString(), switchDemoMode.isChecked());

        if (syncParams != null) {
            edSyncServerAddress.setText(syncParams.getSyncServer(), TextView.BufferType.EDITABLE);
            identityServer = syncParams.getIdentityServer();
        }
    }

    /**
     * Copies the current state of the editable form into preferences, including the identity
     * server that has no field on screen. It needs the widgets assigned by
     * fillNotLoggedComponents.
     */
    private void save() {
        mPreferences.setCompanyCode(edCompanyNumber.getText().toString());
        mPreferences.setSyncServer(edSyncServerAddress.getText().toString());
        mPreferences.setDemoMode(switchDemoMode.isChecked());
        mPreferences.setIdentityServer(identityServer);
    }
}
