/*
 * Shows the user's alerts in a swipeable list and lets them be filtered, searched and marked as
 * read. A SearchView is built from search columns and five filter items, and the SQL where clause
 * it produces goes to a NotificationsListLoader through a LoaderManager. onLoadFinished swaps the
 * results into the list field and the adapter. A swipe or the "read all" dialog writes a read date
 * through AlertDAO, refreshes the application-wide unread count and starts a new load with the
 * same clause. The read-all menu item stays null until the options menu is created, so any code
 * that touches it runs after that or checks for null first.
 */
package pl.selvalor.ksnavicon.activity;

import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksnavicon.listadapter.NotificationsListAdapter;
import pl.selvalor.ksnavicon.loader.NotificationsListLoader;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.AlertDAO;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.list.FilterItem;
import pl.selvalor.ksnaviconcommon.list.FilterList;
import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.Alert;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.swipe.SwipeMenu;
import pl.selvalor.ksnaviconcommon.swipe.SwipeMenuCreator;
import pl.selvalor.ksnaviconcommon.swipe.SwipeMenuItem;
import pl.selvalor.ksnaviconcommon.swipe.SwipeMenuListView;

/**
 * Implements SearchableView: the show, hide, visibility and finalize methods pass through to the
 * SearchView built in initSearchView, and the search and filter settings decide which alerts the
 * loader returns.
 */
public class NotificationsListActivity extends NaviconCommonActivity implements SearchableView {

    /**
     * Keys that identify each FilterItem in the FilterList given to the search view.
     */
    public static final String TYPE_KEY_FILTER = "keyType";
    public static final String TIME_KEY_FILTER = "keyTime";
    public static final String MEMBERSHIP_KEY_FILTER = "keyMembership";
    public static final String PRIORITY_KEY_FILTER = "keyPriority";
    public static final String STATUS_KEY_FILTER = "keyStatus";

    /**
     * Inclusive date range compared inside the SQL with the date part of the stored date-time. The
     * first %s is the start date and the second is the end date.
     */
    private static final String DATE_FILTER_WHERE_CLAUSE = " '%s' <= date(NVCAlert.alertDate) AND '%s' >= date(NVCAlert.alertDate) ";

    //SearchView
    private SearchView mSearchView;
    /**
     * Backing list for the adapter, replaced by every finished load. Click and swipe positions
     * index into it, so it must stay the same list the adapter shows.
     */
    private ArrayList<Alert> mNotificationList = new ArrayList<>();
    private NotificationsListAdapter mNotificationListAdapter;
    private SwipeMenuListView mNotificationListView;
    private AlertDAO mAlertDao;

    /**
     * Stays null until onCreateOptionsMenu assigns it, which is why onLoadFinished checks it
     * before updating visibility.
     */
    MenuItem mReadAllNotificationsMenuItem;

    /**
     * Set when the details activity returns result code 160. It tells the next onLoadFinished to
     * restore the first visible row.
     */
    private boolean mRefresh;

    /**
     * Used both as menu item ids when items are added and as cases in onOptionsItemSelected.
     * Read-all being added second is what makes menu.getItem(1) return it.
     */
    private static final int MENU_ACTION_SEARCH = 0;
    private static final int MENU_ACTION_READ_ALL_NOTIFICATIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mNotificationsDrawerOptionEnable = false;
        super.onCreate(savedInstanceState, getString(R.string.notifications_activity_name));
        // The layout is inflated into the inherited drawerHeader container, not set as the whole
        // content view.
        getLayoutInflater().inflate(R.layout.activity_notifications, drawerHeader);
        // Must run before startLoaderWithWhereClause, because initSearchView creates mSearchView
        // and the loader start reads its where clause.
        initUiComponents();
        startLoaderWithWhereClause();
        mAlertDao = new AlertDAO();
        // Seeds the application-wide unread count from the DAO when the screen opens.
        NaviconApplication.getInstance().setNotificationNumber(mAlertDao.getNumberOfUnreadAlert());
    }

    /**
     * Function initializes swipe list view for alerts
     */
    private void initUiComponents() {
        mNotificationListView = (SwipeMenuListView) findViewById(R.id.swipeListView);
        // The adapter starts with the empty list; the first load replaces its data through
        // setNotificationList.
        mNotificationListAdapter = new NotificationsListAdapter(this, mNotificationList);
        mNotificationListView.setAdapter(mNotificationListAdapter);
        mNotificationListView.setOnItemClickListener(onAlertClickListener);
        mNotificationListView.setMenuCreator(getNotificationSwipeMenuCreator());
        mNotificationListView.setOnMenuItemClickListener(getSwipeMenuItemClickListener());
        initSearchView();
    }

    /**
     * Starts or restarts the loader with an appropriate where clause
     */
    private void startLoaderWithWhereClause() {
        // The loader receives the search view's full clause under the "whereClause" key of its
        // arguments bundle.
        String whereClause = mSearchView.getFullWhereClause();
        Bundle bundle = new Bundle();
        bundle.putString("whereClause", whereClause);
        Loader<ArrayList<Alert>> loaderAlerts =  getLoaderManager().getLoader(LoaderType.NOTIFICATION_LIST);
        // restartLoader is used once the loader exists, so the new bundle takes effect; initLoader
        // on an existing id would keep the old loader and ignore the new arguments. forceLoad then
        // starts loading at once.
        if ( loaderAlerts != null) {
            getLoaderManager().restartLoader(LoaderType.NOTIFICATION_LIST, bundle, loader).forceLoad();
        }else{
            getLoaderManager().initLoader(LoaderType.NOTIFICATION_LIST, bundle, loader).forceLoad();
        }
    }

    /**
     * Initializes the search view
     */
    @Override
    public void initSearchView() {
        mSearchView = new SearchView(this);
        // add search
        SearchList searchList = new SearchList();
        // Text search covers the subject and message columns.
        searchList.add(new SearchItem("subject", 0));
        searchList.add(new SearchItem("message", 0));
        mSearchView.setSearch(searchList);
        // create filters
        FilterList filterList = new FilterList();

        //
        //time filters
        String[] timeLabelsArray = {getString(R.string.notification_filter_time_today),
                getString(R.string.notification_filter_time_current_week),
                getString(R.string.notification_filter_time_previous_week),
                getString(R.string.notification_filter_time_current_month),
                getString(R.string.notification_filter_time_date_scope)};
        // Each value sits at the same index as its label: today, current week, previous week,
        // current month, chosen range.
        String[] timeFilterValuesArray = getTimeFilterValuesArray();

        // The "%s" format passes the chosen value through unchanged, because each time value is
        // already a complete date clause.
        filterList.add(new FilterItem(TIME_KEY_FILTER, FilterItem.FilterType.DATE_LIST,
                getString(R.string.notification_filter_time), "%s", timeLabelsArray, timeFilterValuesArray));

        //
        //status filter
        String[] statusLabelsArray = {getString(R.string.notification_filter_status_new),
                getString(R.string.notification_filter_status_read)};
        // These fill "NVCAlert.alertReadDate %s". Index 0 gives "NVCAlert.alertReadDate IS NULL",
        // which matches alerts never read.
        String[] statusFilterValuesArray = {"IS NULL", "IS NOT NULL"};

        FilterItem statusFilterItem = new FilterItem(STATUS_KEY_FILTER, FilterItem.FilterType.LIST,
                getString(R.string.notification_filter_status), "NVCAlert.alertReadDate %s", statusLabelsArray, statusFilterValuesArray);
        // Enabled with index 0 selected, so the list opens showing only new alerts.
        statusFilterItem.setEnabled(true);
        statusFilterItem.selectValue(0);

        filterList.add(statusFilterItem);

        //
        //priority filter
        ArrayList<DictionaryData> priorityDictionaryData = new DictionaryDataDAO().getDictionaryDataByDictShortcut("alertpriority");
        // Labels are dictionary abbreviations and values are the matching guids, at the same
        // index, so a chosen label puts its guid into the LIKE clause.
        final String[] priorityArray = getDescArrayFromDict(priorityDictionaryData);
        final String[] priorityValuesArray = getValueArrayFromDict(priorityDictionaryData);

        filterList.add(new FilterItem(PRIORITY_KEY_FILTER, FilterItem.FilterType.LIST,
                getString(R.string.notification_filter_priority),"NVCAlert.priorityGuid LIKE '%s'", priorityArray, priorityValuesArray));


        //
        //type filter
        ArrayList<DictionaryData> typeDictionaryData = new DictionaryDataDAO().getDictionaryDataByDictShortcut("alerttype");
        // Same label and guid pairing as the priority filter, but from the "alerttype" dictionary.
        final String[] typesArray = getDescArrayFromDict(typeDictionaryData);
        final String[] typesValuesArray = getValueArrayFromDict(typeDictionaryData);
        filterList.add(new FilterItem(TYPE_KEY_FILTER, FilterItem.FilterType.LIST,
                getString(R.string.notification_filter_type), "NVCAlert.typeGuid LIKE '%s'", typesArray, typesValuesArray));


        //
        //membership filter
        String[] membershipLabelsArray = {getString(R.string.notification_filter_membership_mine_representation),
                                          getString(R.string.notification_filter_membership_mine)};
        // Index 0 lists both the PROPERTY_MY and PROPERTY_REPLACEMENT values, and index 1 lists
        // only PROPERTY_MY. Each fills "alertMembership IN (%s)".
        String[] membershipValuesArray = getMembershipFilterValues();
        FilterItem membershipFilterItem = new FilterItem(MEMBERSHIP_KEY_FILTER, FilterItem.FilterType.LIST,
                getString(R.string.notification_filter_membership), "alertMembership IN (%s)", membershipLabelsArray, membershipValuesArray);
        membershipFilterItem.setEnabled(true);
        // Enabled with index 1 selected, so by default only alerts with the PROPERTY_MY membership
        // are loaded.
        membershipFilterItem.selectValue(1);

        filterList.add(membershipFilterItem);

        mSearchView.setFilter(filterList);
        mSearchView.setSearchViewListener(mSearchViewListener);
        mSearchView.setFilterIcon();
    }

    /**
     * Shows the read-all icon only when the list has an alert that is unread and not
     * PROPERTY_FOREIGN. This is the same test readAllDisplayedNotifications uses, so the icon
     * appears exactly when read-all would change something. An empty list hides it.
     */
    protected void updateReadAllNotificationsIconVisiblity() {
        boolean hasUnreadNotifications = false;
        if (mNotificationList.size() > 0) {
            for (Alert notification : mNotificationList) {
                if (!notification.isRead() && notification.getAlertMembership() != Alert.PROPERTY_FOREIGN) {
                    hasUnreadNotifications = true;
                    break;
                }
            }
            if (hasUnreadNotifications) {
                mReadAllNotificationsMenuItem.setVisible(true);
            } else {
                mReadAllNotificationsMenuItem.setVisible(false);
            }
        } else {
            mReadAllNotificationsMenuItem.setVisible(false);
        }
    }

    /**
     * Creates values for membership filter
     * @return selections' values
     */
    private String[] getMembershipFilterValues() {
        // Builds the two constants into a comma-separated list, ready to be placed inside the IN
        // parentheses.
        String excludes = String.format("%s, %s", Integer.valueOf(Alert.PROPERTY_MY), Integer.valueOf(Alert.PROPERTY_REPLACEMENT));
        String[] membershipValuesArray = new String[2];
        membershipValuesArray[0] = excludes;
        membershipValuesArray[1] = Integer.toString(Alert.PROPERTY_MY);
        return membershipValuesArray;
    }

    /**
     * Creates values for time filter
     * @return array of date range where clauses
     */
    private String[] getTimeFilterValuesArray() {
        // Five slots, one for each time label in initSearchView.
        String[] timeFilterValuesArray = new String[5];
        Calendar calendar = Calendar.getInstance();
        //today
        timeFilterValuesArray[0] = getDateFilterWhereClause(new Date(), new Date());
        //current week
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Date weekStart = calendar.getTime();
        // Adding six days to Monday gives that week's Sunday: a Monday on day 10 of a month ends
        // on day 16.
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        Date weekEnd = calendar.getTime();
        timeFilterValuesArray[1] = getDateFilterWhereClause(weekStart, weekEnd);
        //previous week
        Calendar previousWeek = Calendar.getInstance();
        previousWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // The day before this week's Monday is the last Sunday. Six more days back is the Monday
        // before it, so the range runs from previousWeekStart to previousWeekEnd.
        previousWeek.add(Calendar.DAY_OF_MONTH, -1);
        Date previousWeekEnd = previousWeek.getTime();
        previousWeek.add(Calendar.DAY_OF_MONTH, -6);
        Date previousWeekStart = previousWeek.getTime();
        timeFilterValuesArray[2] = getDateFilterWhereClause(previousWeekStart, previousWeekEnd);
        //current month
        Calendar month = Calendar.getInstance();
        // Moves the calendar to the first day of the current month.
        month.set(Calendar.DAY_OF_MONTH, month.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date monthStart = month.getTime();
        // Adding the month's length minus one lands on its last day: in a 30-day month, day 1 plus
        // 29 days is day 30.
        month.add(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH)-1);
        Date monthEnd = month.getTime();
        timeFilterValuesArray[3] = getDateFilterWhereClause(monthStart, monthEnd);

        // Left unformatted with both %s placeholders, to be filled later with the range the user
        // picks.
        timeFilterValuesArray[4] = DATE_FILTER_WHERE_CLAUSE;  //format to be filled with a chosen date range
        return timeFilterValuesArray;
    }

    /**
     * The SQL compares the dates as text, so DateTimeHelper's output must have the same form as
     * the value SQL date() returns, or the range checks fail.
     */
    private String getDateFilterWhereClause(Date date1, Date date2) {
        String from = DateTimeHelper.parseDateToString(date1);
        String to = DateTimeHelper.parseDateToString(date2);
        return String.format(DATE_FILTER_WHERE_CLAUSE, from, to);
    }

    /**
     * Returns the abbreviations in dictionary order; an empty dictionary gives an empty array and
     * a filter with no choices.
     */
    private String[] getDescArrayFromDict(ArrayList<DictionaryData> dictionaryData) {
        String[] descArray = new String[dictionaryData.size()];
        for(int i = 0; i < dictionaryData.size(); i++) {
            descArray[i] = dictionaryData.get(i).getDictionaryEntryAbbreviation();
        }
        return descArray;
    }

    /**
     * Returns the guids in the same order as getDescArrayFromDict, which keeps labels and values
     * aligned.
     */
    private String[] getValueArrayFromDict(ArrayList<DictionaryData> dictionaryData) {
        String[] valueArray = new String[dictionaryData.size()];
        for(int i = 0; i < dictionaryData.size(); i++) {
            valueArray[i] = dictionaryData.get(i).getGuid();
        }
        return valueArray;
    }

    @Override
    public void finalizeSearchView() {
        // Once this is null, the filter listener returns early and starts no more loads.
        mSearchView = null;
    }

    @Override
    public void showSearchView() {
        mSearchView.showSearchView();
    }

    @Override
    public void hideSearchView() {
        mSearchView.hideSearchView();
    }

    @Override
    public boolean isSearchViewVisible() {
        return mSearchView.isVisible();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search);
        addItemToMenu(menu, MENU_ACTION_READ_ALL_NOTIFICATIONS, R.drawable.ic_checkmark_lightgray,
                R.string.notification_menu_action_read_all);
        // Index 1 is the read-all item because it was added second, and the base class's menu
        // creation runs only after this.
        mReadAllNotificationsMenuItem = menu.getItem(1);
        mReadAllNotificationsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Hidden first, then recalculated from the list that is currently loaded.
        mReadAllNotificationsMenuItem.setVisible(false);
        updateReadAllNotificationsIconVisiblity();
        return super.onCreateOptionsMenu(menu);
    }

    private LoaderManager.LoaderCallbacks<ArrayList<Alert>> loader
            = new LoaderManager.LoaderCallbacks<ArrayList<Alert>>() {
        @Override
        public Loader<ArrayList<Alert>> onCreateLoader(int id, Bundle arguments) {
            // The arguments bundle carries the where clause built in startLoaderWithWhereClause.
            NotificationsListLoader notificationsListLoader = new NotificationsListLoader(NotificationsListActivity.this, arguments);
            return notificationsListLoader;
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Alert>> loader, ArrayList<Alert> alerts) {
            // A null result is ignored, so the list on screen stays as it was.
            if (alerts != null) {
                int pos = -1;
                // The scroll position is kept only for the reload after the details activity
                // returns. The flag is reset here so later filter loads don't restore it.
                if (mRefresh) {
                    mRefresh = false;
                    pos = mNotificationListView.getFirstVisiblePosition();
                }
                // The field is reassigned as well as the adapter data, so that click positions
                // index into the new results.
                mNotificationList = alerts;
                mNotificationListAdapter.setNotificationList(alerts);
                mNotificationListAdapter.notifyDataSetInvalidated();
                if (pos >= 0) {
                    mNotificationListView.setSelection(pos);
                }
                if (mReadAllNotificationsMenuItem != null) {
                    updateReadAllNotificationsIconVisiblity();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Alert>> loader) {

        }
    };

    /**
     * Opens the details of the alert that was clicked, looked up by position in mNotificationList.
     */
    private AdapterView.OnItemClickListener onAlertClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(NotificationsListActivity.this, NotificationDetailsActivity.class);
            Alert selectedAlert = mNotificationList.get(position);
            intent.putExtra("alertItemGuid", selectedAlert.getGuid());
            // The result comes back in onActivityResult, where code 160 triggers a reload.
            startActivityForResult(intent, ActivityRequestCode.NOTIFICATIONS_DETAILS_ACTIVITY);
        }
    };


    /**
     * Creates the swipe menu for notification items
     * @return swipe menu
     */
    private SwipeMenuCreator getNotificationSwipeMenuCreator() {
        SwipeMenuCreator onCreateNotificationMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only rows of the adapter's TYPE_SWIPE_ROW view type get the read action; other
                // rows get an empty menu.
                if (menu.getViewType() == NotificationsListAdapter.TYPE_SWIPE_ROW) {
                    SwipeMenuItem notNewNotificationsMenuItem = new SwipeMenuItem(
                            NotificationsListActivity.this);
                    notNewNotificationsMenuItem.setBackground(R.color.accepted_status_color);
                    // One third of the display width: 1080 pixels gives a 360-pixel button.
                    notNewNotificationsMenuItem.setWidth(getScreenWidth() / 3);
                    notNewNotificationsMenuItem.setTitle(R.string.notification_status_read);
                    notNewNotificationsMenuItem.setTitleSize(14);
                    notNewNotificationsMenuItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(notNewNotificationsMenuItem);
                }
            }

        };
        return onCreateNotificationMenuCreator;
    }

    /**
     * Gets current screen width
     * @return screen's width
     */
    private int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }

    /**
     * Creates listener that responds to swiping on notifications
     * @return OnMenuItemClickListener object custom made for notifications
     */
    private SwipeMenuListView.OnMenuItemClickListener getSwipeMenuItemClickListener() {
        return new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu has one item, so any index marks the swiped alert as read. The adapter
                // is then refreshed at once, the unread count is updated, and a reload follows.
                saveNotificationRead(mNotificationList.get(position));
                mNotificationListAdapter.notifyDataSetChanged();
                updateSharedPreferencesNotificationNumber();
                startLoaderWithWhereClause();
                return false;
            }
        };
    }

    /**
     * Updates the stored number of unread notifications and its display
     */
    protected void updateSharedPreferencesNotificationNumber() {
        // The count comes from the DAO, not from the list, so it includes alerts hidden by the
        // current filters.
        NaviconApplication.getInstance().setNotificationNumber(mAlertDao.getNumberOfUnreadAlert());
        updateNotificationsDisplay();
    }

    /**
     * Handles the selection of items from the alert options menu
     * @param item menu item that was selected
     * @return result of the superclass handling
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both cases still reach the superclass handling afterwards.
        switch (item.getItemId()) {
            case MENU_ACTION_SEARCH:
                showSearchView();
                break;
            case MENU_ACTION_READ_ALL_NOTIFICATIONS:
                showReadAllNotificationsWarningDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Displays a warning dialog used for confirming a "read all notifications" action
     */
    private void showReadAllNotificationsWarningDialog() {
        // The "no" action is null, so declining only closes the dialog.
        DialogHelper.showDialogYesNo(this, getString(R.string.notification_read_all_warning_dialog_title),
                getString(R.string.notification_read_all_warning_dialog_message),
                getReadAllNotificationsDialogYesOnClick(),
                null);
    }

    /**
     * Creates an action that will be performed when accepting the "read all notifications" dialog
     * @return DialogInterface.OnClickListener with "read all notifications" action
     */
    private DialogInterface.OnClickListener getReadAllNotificationsDialogYesOnClick() {
        DialogInterface.OnClickListener onYesClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                readAllDisplayedNotifications();
            }
        };
        return onYesClick;
    }

    /**
     * Marks all displayed unread notifications, except observed ones, as read
     */
    protected void readAllDisplayedNotifications() {

        boolean anyMarkedRead = false;

        // Only unread alerts whose membership is not PROPERTY_FOREIGN are marked. Each one costs a
        // DAO lookup and an update.
        for (Alert notification : mNotificationList) {
            if (!notification.isRead() && notification.getAlertMembership() != Alert.PROPERTY_FOREIGN) {
                saveNotificationRead(notification);
                anyMarkedRead = true;
            }
        }

        // If nothing was marked, the count is left alone and no reload starts.
        if (anyMarkedRead) {
            updateSharedPreferencesNotificationNumber();
            // Reloads through the filter listener, which returns without loading when the search
            // view has been finalized.
            mSearchViewListener.doNotifyFilterChanged();
        }

    }

    /**
     * Marks notification as read
     * @param notification that will be marked as read
     */
    private void saveNotificationRead(Alert notification) {
        // The read date is set in memory before the update, so the in-memory list and the stored
        // row agree without waiting for a reload. The list's alert holds the list columns only,
        // so the date is saved on the full stored alert.
        notification.setAlertReadDate(DateTimeHelper.getCurrentDate());
        Alert storedNotification = mAlertDao.getAlertByGuid(notification.getGuid());
        storedNotification.setAlertReadDate(notification.getAlertReadDate());
        // Persists the stored alert, which now carries the read date set in memory.
        mAlertDao.updateObject(storedNotification);
    }

    private SearchView.SearchViewListener mSearchViewListener = new SearchView.SearchViewListener() {

        @Override
        public void doNotifyFilterChanged() {
            // Guards loads that fire after finalizeSearchView has cleared the view.
            if (mSearchView == null) {
                return;
            }
            startLoaderWithWhereClause();
        }
    };

    @Override
    public void onBackPressed() {
        // The first back press closes an open search view. The next one destroys the loader and
        // leaves the screen.
        if (isSearchViewVisible()) {
            hideSearchView();
        } else {
            getLoaderManager().destroyLoader(LoaderType.NOTIFICATION_LIST);
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 160 from the details activity asks for a reload that restores the scroll
        // position.
        if (resultCode == 160) {
            mRefresh = true;
            startLoaderWithWhereClause();
        }
        // Every result is also passed on to the search view; what it returns is not used.
        if (mSearchView.onActivityResult(requestCode, resultCode, data)) {

        }
    }

}
