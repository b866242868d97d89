/*
 * Builds a shared screen frame: on creation it registers itself with NaviconApplication, colours
 * the status bar, inflates a drawer layout and wires its settings, turn-off, sync and
 * notifications entries, hiding the sync and notifications ones when no user is logged in. The
 * protected addItemToMenu helpers share one counter that gives each added item its order and
 * decides which items go on the toolbar. invalidateOptionsMenu and onContextItemSelected reset
 * that counter. The activity also installs its calling-permission callback on the shared
 * CommunicationHelper, on create and again on resume, and passes permission results to its
 * PermissionHelper.
 */
package pl.selvalor.ksnaviconcommon.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;

import pl.selvalor.ksandroidcommon.app.KSAndroidApplication;
import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.CommunicationHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.PermissionHelper;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;

public class NaviconCommonActivity extends AppCompatActivity {

	/**
	 * Same object as this, kept so the anonymous listeners below can pass the activity as a
	 * Context without writing NaviconCommonActivity.this.
	 */
	private final Context mContext 	= this;
	/**
	 * Count of menu items added since the last reset; each add uses the current value as the
	 * item's order and then increments it, and addIconToMenuItem finds the new item at index value
	 * minus one.
	 */
	private int mMenuSequenceId;
	
	private ActionBarDrawerToggle mDrawerToggle;
	private RelativeLayout mNotificationsLayout;
	private RelativeLayout mNotificationsIconLayout;
	protected FrameLayout drawerHeader;
	protected DrawerLayout mDrawerLayout;
	/**
	 * The three drawer flags are read while onCreateInternal builds the drawer, so a subclass must
	 * set them before that call to change what is shown; the settings and notifications click
	 * handlers also check their flags again at click time.
	 */
	protected boolean mSettingsDrawerOptionEnable = true;
	protected boolean mNotificationsDrawerOptionEnable = true;
	protected boolean mSyncDrawerOptionEnable = true;

    /**
     * Null until onCreateInternal runs; onRequestPermissionsResult and the calling callback both
     * use it.
     */
    protected PermissionHelper mPermissionHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInternal(savedInstanceState, null);
	}

	/**
	 * Same setup as onCreate, but hands back the result of NaviconApplication.onCreateActivity.
	 */
	protected boolean onCreateEx(Bundle savedInstanceState) {
		return onCreateInternal(savedInstanceState, null);
	}

	/**
	 * A null or empty header keeps the action bar's default title.
	 */
	protected boolean onCreate(Bundle savedInstanceState, String header) {
		return onCreateInternal(savedInstanceState, header);
	}
	
	/**
	 * Order matters: setContentView must come before setNavigationDrawer, because every
	 * findViewById there looks inside drawer_layout. The returned value is the one from
	 * onCreateActivity; the rest of the setup runs whatever it returned.
	 */
	protected boolean onCreateInternal(Bundle savedInstanceState, String header) {
		ActivityHelper.setKeepScreenOn(this);
		NaviconApplication.getInstance().setCurrentActivity(this);

        // Setting FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and clearing translucent status are needed for
        // setStatusBarColor to take effect, and those APIs exist only from Lollipop on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.tab_color));
        }
		boolean returnValue = NaviconApplication.getInstance().onCreateActivity(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_layout);
		setNavigationDrawer();

		if(!TextUtils.isEmpty(header))
			getSupportActionBar().setTitle(header);
		
		// Forces the overflow button to show even on devices that report a hardware menu key.
		makeActionOverflowMenuShown();
		
		mPermissionHelper = new PermissionHelper(this);
		CommunicationHelper.getInstance().setNotifyPermissionCheckListener(getNotifyPermissionCheckState());

		return returnValue;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// App-wide state from KSAndroidApplication is saved into the same bundle as the activity's
		// own state, and restored from it below.
		KSAndroidApplication.saveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		KSAndroidApplication.restoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer indicator in line with the drawer's restored open state; mDrawerToggle
		// already exists because onCreateInternal built it.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void invalidateOptionsMenu() {
		// Resets the counter so a rebuilt menu numbers its items from 0 again and the first
		// showOnStart items return to the toolbar.
		resetMenuSequenceId();
		super.invalidateOptionsMenu();
	}
	
	private void setNavigationDrawer(){
		mDrawerLayout 	= (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerHeader 	= (FrameLayout) findViewById(R.id.content_frame);
		mDrawerToggle 	= getActionBarDrawerToggle();
		// Registering the toggle as drawer listener keeps the home indicator in step as the drawer
		// opens and closes.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		initDrawerComponents();
		
		// Enables the home button that the toggle uses; taps on it reach the toggle through
		// onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private void initDrawerComponents(){
		initSettingsComponent();
		initTurnOffComponent();
		initSyncComponents();
		initNotificationsCommonComponents();
		updateNotificationsDisplay();
		// Hiding runs after the init calls because initNotificationsCommonComponents sets the
		// entry VISIBLE when its flag is on; hiding first would be undone.
		if(!NaviconApplication.getInstance().isUserLogged()) {
			hideNotificationsComponents();
			hideSyncComponents();
		}
	}

	/**
	 * Shows the count badge only when the stored count is above 0 and a user is logged in: a count
	 * of 3 while logged in shows "3", while a count of 3 when logged out, or a count of 0, hides
	 * the badge. It runs on create and again in onResume.
	 */
	protected void updateNotificationsDisplay(){
		int notificationAmount = NaviconApplication.getInstance().getPreferences().getNotificationNumber();
		boolean logged = NaviconApplication.getInstance().isUserLogged();
		if(notificationAmount > 0 && logged){
			showNotificationsDetails(notificationAmount);
		}else{
			hideNotificationsDetails();
		}
	}

	private void initTurnOffComponent(){
		// Turn-off has no enable flag, so this entry is always shown and wired.
		RelativeLayout turnOffLayout = (RelativeLayout) findViewById(R.id.turn_off_layout);
		ImageView turnOffImage = (ImageView) turnOffLayout.findViewById(R.id.imageView);
		turnOffImage.setImageResource(R.drawable.ic_turnoff);
		TextView turnOffTextView = (TextView) turnOffLayout.findViewById(R.id.titleTextView);
		turnOffTextView.setText(R.string.turn_off);
		turnOffLayout.setOnClickListener(getOnTurnOffClickListener());
	}

	private void initSyncComponents(){
		RelativeLayout syncLayout 	= (RelativeLayout) findViewById(R.id.sync_layout);
		View syncSeparator			= findViewById(R.id.sync_drawer_separator);
		// When disabled, no click listener is set and both the entry and its separator are gone.
		if(mSyncDrawerOptionEnable){
			ImageView syncImage 		= (ImageView) syncLayout.findViewById(R.id.imageView);
			syncImage.setImageResource(R.drawable.ic_sync);
			TextView syncTextView	= (TextView) syncLayout.findViewById(R.id.titleTextView);
			syncTextView.setText(R.string.sync);
			syncLayout.setOnClickListener(getSyncClickListener());
		}
		else{
			syncLayout.setVisibility(View.GONE);
			syncSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the disabled branch of initSyncComponents, this hides the entry even when
	 * mSyncDrawerOptionEnable is true.
	 */
	private void hideSyncComponents(){
		((RelativeLayout) findViewById(R.id.sync_layout)).setVisibility(View.GONE);
		findViewById(R.id.sync_drawer_separator).setVisibility(View.GONE);
	}
	
	private void initNotificationsCommonComponents(){
		mNotificationsLayout 	= (RelativeLayout) findViewById(R.id.notifications_layout);
		// The listener is attached even when the entry is disabled; the handler itself checks the
		// flag and login state before acting.
		mNotificationsLayout.setOnClickListener(getOnNotificationsItemClickListener());
		mNotificationsIconLayout= (RelativeLayout) findViewById(R.id.icon_layout);
		View notificationSeparator 	= findViewById(R.id.notifications_drawer_separator);
		if(mNotificationsDrawerOptionEnable){
			mNotificationsLayout.setVisibility(View.VISIBLE);
			notificationSeparator.setVisibility(View.VISIBLE);
		}else{
			mNotificationsLayout.setVisibility(View.GONE);
			notificationSeparator.setVisibility(View.GONE);
		}
		// Title and icon are set whether the entry ends up shown or hidden.
		TextView textViewTitle = (TextView) mNotificationsLayout.findViewById(R.id.titleTextView);
		textViewTitle.setText(R.string.notifications);
		ImageView iconNotification = (ImageView) mNotificationsLayout.findViewById(R.id.imageView);
		iconNotification.setImageResource(R.drawable.ic_alert);
	}

	private void hideNotificationsDetails(){
		mNotificationsIconLayout.setVisibility(View.GONE);
	}

	private void showNotificationsDetails(int amount){
		// mNotificationsIconLayout holds the badge; its text is the count in decimal.
		mNotificationsIconLayout.setVisibility(View.VISIBLE);
		TextView amountTextView = (TextView) mNotificationsLayout.findViewById(R.id.image_text);
		amountTextView.setText(Integer.toString(amount));
	}

	private void hideNotificationsComponents(){
		// Hides the whole entry and its separator, whereas hideNotificationsDetails hides only the
		// badge.
		mNotificationsLayout.setVisibility(View.GONE);
		findViewById(R.id.notifications_drawer_separator).setVisibility(View.GONE);
	}
	
	private void initSettingsComponent(){
		RelativeLayout settingsLayout = (RelativeLayout) findViewById(R.id.settings_layout);
		View settingsSeparator		  = findViewById(R.id.settings_drawer_separator);
		if(mSettingsDrawerOptionEnable){
			settingsSeparator.setVisibility(View.VISIBLE);
			settingsLayout.setVisibility(View.VISIBLE);
			ImageView settingsImage 		= (ImageView) settingsLayout.findViewById(R.id.imageView);
			settingsImage.setImageResource(R.drawable.ic_settings);
			TextView settingsTextView	= (TextView) settingsLayout.findViewById(R.id.titleTextView);
			settingsTextView.setText(R.string.settings);
			settingsLayout.setOnClickListener(getOnSettingsClickListener());
		}else{
			settingsLayout.setVisibility(View.GONE);
			settingsSeparator.setVisibility(View.GONE);
		}
	}
	
	private ActionBarDrawerToggle getActionBarDrawerToggle(){
		// app_name serves as both the open and the close description.
		return new ActionBarDrawerToggle(this, mDrawerLayout, 
				R.string.app_name, 
				R.string.app_name);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and is consumed there; the default back behaviour runs
		// only when the drawer was already closed.
		if(!closeDrawer()) {
			super.onBackPressed();
		}
	}

	protected boolean closeDrawer(){
		// Only the left-edge drawer is checked and closed.
		if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			return true;
		}
		return false;
	}
	
	private View.OnClickListener getOnSettingsClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSettingsDrawerOptionEnable)
					NaviconActivityManager.getInstance().showSettingsActivity(NaviconCommonActivity.this);
			}
		};
	}
	
	private View.OnClickListener getOnTurnOffClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String turnOffMessage = getResources().getString(R.string.turn_off);
				// The turn_off text is passed as the dialog's text; only the yes button acts,
				// closing the app through getExitDialogOnYesClickListener.
				DialogHelper.showDialogYesNo(mContext, turnOffMessage, null, getExitDialogOnYesClickListener(), null);
			}
		};
	}

	private View.OnClickListener getSyncClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NaviconActivityManager.getInstance().doSync(mContext);
				// The drawer is closed after the sync has been started; the null check guards the
				// close.
				if(mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				}
			}
		};
	}
	
	private View.OnClickListener getOnNotificationsItemClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean logged = NaviconApplication.getInstance().isUserLogged();
				// Login is checked when the entry is clicked, not when the drawer was built.
				if(mNotificationsDrawerOptionEnable && logged)
					NaviconActivityManager.getInstance().showNotificationsActivity(NaviconCommonActivity.this);
			}
		};
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes home-button taps that open or close the drawer; any other item goes
		// to the superclass.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void addItemToMenu(Menu menu, int itemId, int imageId, int textId){
		// Group 0 with a toolbar limit of one: only the first item added since the last reset goes
		// on the toolbar.
		addItemToMenuToGroup(menu, itemId, imageId, textId, 0);
	}

	protected void addItemToMenu(Menu menu, int itemId, int imageId, int textId, int showOnStart){
		// Group 0 with a caller-chosen toolbar limit.
		addItemToMenuToGroup(menu, itemId, imageId, textId, 0, showOnStart);
	}

	protected void addItemToMenuToGroup(Menu menu, int itemId, int imageId, int textId, int group) {
		addItemToMenuToGroup(menu, itemId, imageId, textId, group, 1);
	}

	/**
	 * @param menu
	 * @param itemId
	 * @param imageId
	 * @param textId
	 * @param group
	 * @param showOnStart limit of items displayed as first level menu on toolbar: 0 - none, 1 - one etc.
	 */
	protected void addItemToMenuToGroup(Menu menu, int itemId, int imageId, int textId, int group, int showOnStart) {
		// Items added while the counter is below showOnStart go on the toolbar, and the rest go to
		// overflow. With showOnStart 2, the first two items after a reset (counter 0 and 1) are
		// ALWAYS and the third (counter 2) is NEVER. With showOnStart 0, every item goes to
		// overflow.
		if (mMenuSequenceId < showOnStart) {
			menu.add(group, itemId, getNextMenuSequenceId(), getString(textId))
					.setIcon(imageId).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			addIconToMenuItem(menu, itemId, imageId);
		} else {
			menu.add(group, itemId, getNextMenuSequenceId(), getString(textId))
					.setIcon(imageId).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

			addIconToMenuItem(menu, itemId, imageId);
		}
	}

	protected void addItemToMenuToGroupAndShowAsAction(Menu menu, int itemId, int imageId, int textId, int group, int showAsAction) {
		// The caller picks the show-as-action mode, but the item still takes the next order value,
		// so it counts toward showOnStart for the items added after it.
		menu.add(group, itemId, getNextMenuSequenceId(), getString(textId))
			.setIcon(imageId).setShowAsAction(showAsAction);

		addIconToMenuItem(menu, itemId, imageId);
	}

	private void addIconToMenuItem(Menu menu, int itemId, int imageId) {
		// The item just added is taken by index counter minus one, which is the new item only when
		// every item in this menu was added through these helpers since the last reset.
		MenuItem menuItem = menu.getItem(mMenuSequenceId - 1);
		ImageSpan imageSpan = new ImageSpan(this, imageId);

		// The plain title is kept as the condensed title before the spanned version replaces the
		// title.
		menuItem.setTitleCondensed(menuItem.getTitle());
		String imgMenuTitle = "   " + menuItem.getTitle();

		SpannableString spannableString = new SpannableString(imgMenuTitle);
		// The span covers the first of the three leading spaces, so the icon takes its place: a
		// title of "Save" becomes the icon, two spaces, then "Save".
		spannableString.setSpan(imageSpan, 0, 1, 0);

		menuItem.setTitle(spannableString);
	}
	
	private DialogInterface.OnClickListener getExitDialogOnYesClickListener(){
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NaviconApplication.getInstance().closeApplication(NaviconCommonActivity.this);
			}
		};
	}
	
	private void makeActionOverflowMenuShown() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Setting sHasPermanentMenuKey to false makes ViewConfiguration report no hardware
			// menu key, so the action bar shows its overflow button. getDeclaredField throws when
			// the field does not exist, and any exception is only logged.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			Log.d("NaviconCommonActivity", e.getLocalizedMessage());
		}
	}
	
	@Override
	protected void onPause() {
		// The drawer is closed whenever the activity leaves the foreground, so it is shut when the
		// screen comes back.
		if(mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// The badge is refreshed each time the screen returns, since the stored count may have
		// changed meanwhile.
		updateNotificationsDisplay();
		NaviconApplication.getInstance().setCurrentActivity(this);
		// The shared CommunicationHelper is pointed back at this instance, since another activity
		// may have replaced the callback while this one was in the background.
		CommunicationHelper.getInstance().setNotifyPermissionCheckListener(getNotifyPermissionCheckState());
		super.onResume();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Choosing a context menu item also resets the shared menu counter.
		resetMenuSequenceId();
		return super.onContextItemSelected(item);
	}
	
	private int getNextMenuSequenceId(){
		return mMenuSequenceId++;
	}
	
	protected void resetMenuSequenceId(){
		mMenuSequenceId = 0;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result decides the outcome; an empty array counts as denied. The request
		// code is passed on unchanged.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mPermissionHelper.firePermissionCheckListener(requestCode, true);
		}else{
			mPermissionHelper.firePermissionCheckListener(requestCode, false);
		}
	}

	private PermissionHelper.NotifyCallingPermissionStateChanged getNotifyPermissionCheckState(){
		return new PermissionHelper.NotifyCallingPermissionStateChanged() {
			@Override
			public void notifyCallingPermission(String phoneNumber) {
				// When no prompt is needed, permission is marked granted and the call starts at
				// once. Otherwise only a listener is registered, and the call waits until that
				// listener reports granted.
				if(mPermissionHelper.shouldAskAboutCallingPermission()){
					mPermissionHelper.setPermissionCheckListener(onPermissionCheckStateListener());
				}else{
					CommunicationHelper.getInstance().setGrantedPermissions(true);
					CommunicationHelper.getInstance().makeCall(NaviconCommonActivity.this, phoneNumber);
				}
			}
		};
	}

	private PermissionHelper.PermissionCheckState onPermissionCheckStateListener(){
		return new PermissionHelper.PermissionCheckState() {
			@Override
			public void currentPermissionState(int type, boolean permissions) {
				// A denial makes no call, and the type argument is not used.
				if(permissions){
					CommunicationHelper.getInstance().makeCallWithPermission(NaviconCommonActivity.this);
				}
			}
		};
	}
}
