/*
 * Drives the screen that shows, creates or edits a single order as a set of swipeable tab pages,
 * and decides how the order is saved, cancelled or left when the user exits. On creation it reads
 * the sending-info dictionary, then loads or inserts the order and works out read-only mode from
 * the mode extra, the status and the update rights. Only after that does it build the pager, whose
 * fragments call back into onCreateFragmentView to share the one mOrder instance. A background
 * loader fills the order items. Exit goes through a chain of checks and confirmation dialogs that
 * ends in a single database transaction and a finished activity result.
 */
package pl.selvalor.ksnaviconorders.activity;

import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.selvalor.ksandroidcommon.Ref;
import pl.selvalor.ksandroidcommon.Result;
import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.ActivityObjectDAO;
import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.EventActivityDAO;
import pl.selvalor.ksnaviconcommon.dao.EventDAO;
import pl.selvalor.ksnaviconcommon.dao.OfferDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderItemDAO;
import pl.selvalor.ksnaviconcommon.dao.PromotionDAO;
import pl.selvalor.ksnaviconcommon.dao.PromotionHeaderDAO;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
import pl.selvalor.ksnaviconcommon.dao.SupplierDAO;
import pl.selvalor.ksnaviconcommon.helper.BooleanHelper;
import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Event;
import pl.selvalor.ksnaviconcommon.model.EventActivity;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.OfferItem;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.Promotion;
import pl.selvalor.ksnaviconcommon.model.PromotionAction;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconcommon.model.Right;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconcommon.sync.SyncListener;
import pl.selvalor.ksnaviconcommon.webservice.ApplicationFunctionality;
import pl.selvalor.ksnaviconcommon.webservice.ApplicationInsightsApiService;
import pl.selvalor.ksnaviconcommon.webservice.ApplicationOperation;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.fragment.OrderDetailsBaseFragment;
import pl.selvalor.ksnaviconorders.fragment.OrderItemListFragment;
import pl.selvalor.ksnaviconorders.loader.OrderItemListLoader;
import pl.selvalor.ksnaviconorders.pageadapter.OrderDetailsPagerAdapter;
import pl.selvalor.ksnaviconorders.promotion.validator.PromotionValidationResult;
import pl.selvalor.ksnaviconorders.promotion.validator.PromotionValidator;

public class OrderDetailsFragmentActivity extends NaviconCommonActivity {
    /**
     * Values of the "orderMode" intent extra; a missing extra falls back to view mode, which
     * always makes the screen read-only.
     */
    public static final int ORDER_MODE_VIEW = 0;
    public static final int ORDER_MODE_NEW = 1;
    public static final int ORDER_MODE_EDIT = 2;
    /**
     * Menu group ids let setMenuItemsVisibility show or hide a page's items in one call; they
     * reuse the same numeric values as the action ids below, which are separate id spaces.
     */
    private static final int MENU_GROUP_SEARCH = 0;
    private static final int MENU_GROUP_ACCEPT_ORDER = 1;
    private static final int MENU_GROUP_ORDER_DETAILS = 2;
    private static final int MENU_GROUP_PRODUCTS = 3;
    private static final int MENU_GROUP_AVAILABILITY = 4;
    private static final int MENU_ACTION_SEARCH = 0;
    private static final int MENU_ACTION_ACCEPT_ORDER = 1;
    private static final int MENU_ACTION_MANAGE_SUPPLIERS_FOR_DETAILS = 2;
    private static final int MENU_ACTION_SHOW_SELECTED_POSITIONS = 3;
    private static final int MENU_ACTION_GET_AVAILABILITY = 4;
    /**
     * mViewPager is easy way to implement horizontal swipe to browse tabs.
     */
    private ViewPager mViewPager;
    /**
     * This pager adapter provides fragments representing tabs.
     */
    private OrderDetailsPagerAdapter mAdapter;
    /**
     * Kept from onCreateOptionsMenu so setMenuItemsVisibility can change groups later; it is used
     * only after the menu has been created.
     */
    private Menu mMenu;
    /**
     * Set only for view or edit mode from the "orderGuid" extra; for a new order it stays null and
     * the guid is read from mOrder instead.
     */
    private String mOrderGuid;
    /**
     * Single order instance shared with every tab fragment through onCreateFragmentView, so edits
     * made in any page are seen by the save logic here.
     */
    private Order mOrder;
    /**
     * Cached target status used when the details page reports none. It is set for new orders in
     * initialize and to an "accepted" entry by the accept-proposal dialog.
     */
    private DictionaryData mNewStatus;
    /**
     * Guids of the "sendlater", "date" and "donotsend" entries of the "expsendinf" dictionary,
     * filled by initData; an accepted order may still be saved from the menu only when its sending
     * info matches one of them.
     */
    private String mSendLaterGuid = null;
    private String mDateGuid = null;
    private String mDoNotSendGuid = null;
    /**
     * Read from an application option in initialize.
     */
    private boolean canEditSupplierComments = true;
    /**
     * True unless the order is being created or edited, is "open" and the user holds the matching
     * update right; it hides the edit menu groups and skips promotion validation.
     */
    private boolean isReadOnly = true;
    private ArrayList<DictionaryData> mSupplierCommentDictionary;
    private ArrayList<DictionaryData> mSendingInfoDictionary;
    /**
     * Index of the page shown last; it is read before being updated in onPageSelected so the
     * previous page's search can be finalized.
     */
    private int mCurrentPage;
    /**
     * Toggled by the selected-positions menu action and reset to false whenever the page changes.
     */
    private boolean mShowOrderedItemsOnly = false;
    /**
     * Set after a promotion list returns a result, so the next loader completion also refreshes
     * the page at index 1.
     */
    private boolean hasToRefreshItemList = false;
    private int mMode = ORDER_MODE_VIEW;
    private OrderDAO mOrderDAO;
    /**
     * Read from an application option; when it is 0, acceptance does not rebuild the supplier info
     * from dictionary comments.
     */
    private int mMaxSupplierComments = 1;
    /**
     * Each flag is true when the update right for its order kind is missing: the network flag for
     * chain orders, the standard flag for the rest.
     */
    private boolean cantUpdateNetworkOrder;
    private boolean cantUpdateStandardOrder;
    /**
     * Set once the exit flow has a target status, so an exit without unsaved changes still returns
     * a refresh result to the caller.
     */
    private boolean refreshOrderList;

    private String mCustomerGuid;
    /**
     * Becomes true once availability is requested and is reported as 0 or 1 in the order
     * statistic.
     */
    private boolean isDownloadAvailability = false;
    /**
     * Offer items taken from the first promotion prepared during validation and handed to every
     * promotion prepared after it, including those in later validation runs.
     */
    private HashMap<String, OfferItem> currentOfferItems = null;
    /**
     * Start of the editing session, set in initData; sendStatistic measures the edit duration from
     * it.
     */
    private Date startEditDate;
    /**
     * Receives the order items loaded in the background and pushes them into mOrder and the
     * product page.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<OrderItem>> orderItemLoaderCallback = new LoaderManager.LoaderCallbacks<ArrayList<OrderItem>>() {

        @Override
        public void onLoaderReset(Loader<ArrayList<OrderItem>> loader) {
        }

        @Override
        public Loader<ArrayList<OrderItem>> onCreateLoader(int id, Bundle args) {
            // The supplier is taken from mOrder when the loader is created, so a later supplier
            // change applies only after the loader is restarted.
            return new OrderItemListLoader(OrderDetailsFragmentActivity.this, args, mOrder.getSupplier());
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<OrderItem>> loader, ArrayList<OrderItem> data) {
            // Replaces the whole item list on the shared order before any page reads it.
            mOrder.setOrderItems(data);
            // refresh product lists on the productsFragment
            OrderItemListFragment productsFragment = mAdapter.getProductListFragment();
            // The product fragment may not exist yet on the first load; in that case neither
            // promotion validation nor the list adapter runs for this result.
            if (productsFragment != null) {
                if (!isReadOnly) {
                    // Validation sets or clears the invalid-promotion flag on each item, so it
                    // runs before the adapter is rebuilt to show those flags.
                    validateOrderPromotions();
                }
                productsFragment.initListViewAdapter();
            }
            // refresh the page at index 1 after the items were reloaded
            if (hasToRefreshItemList) {
                // Cleared before refreshing so only the load started from onActivityResult
                // triggers this extra refresh.
                hasToRefreshItemList = false;
                OrderDetailsBaseFragment detailsFragment = (OrderDetailsBaseFragment) mAdapter.getItem(1);
                detailsFragment.refreshFragment();
            }
        }
    };

    /**
     * Must run before initialize, because initCommonMenuItems later compares the order's sending
     * info against the guids set here.
     */
    private void initData() {
        // The duration reported by sendStatistic is counted from this moment in onCreate.
        startEditDate = new Date();
        Bundle extras = getIntent().getExtras();

        String activitySubtitle = null;
        if (extras != null) {
            activitySubtitle = extras.getString("activitySubtitle", null);
        }
        // The subtitle is set only when the caller passed a non-empty "activitySubtitle" extra.
        if (!TextUtils.isEmpty(activitySubtitle)) {
            getSupportActionBar().setSubtitle(activitySubtitle);
        }

        ArrayList<DictionaryData> expSendIfnodictionary = new DictionaryDataDAO().getDictionaryDataByDictShortcut("expsendinf");
        // Entries whose code matches none of the three leave their field null.
        for (DictionaryData data : expSendIfnodictionary) {
            if ("sendlater".equals(data.getDictionaryEntryCode())) {
                mSendLaterGuid = data.getGuid();
            } else if ("date".equals(data.getDictionaryEntryCode())) {
                mDateGuid = data.getGuid();
            } else if ("donotsend".equals(data.getDictionaryEntryCode())) {
                mDoNotSendGuid = data.getGuid();
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The pager restores its own position, so the tracked page is synced from it; otherwise
        // menu visibility and search finalization would use page 0 after a rotation.
        mCurrentPage = mViewPager.getCurrentItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the base onCreate, which receives the screen title and provides drawerHeader
        // for the pager layout.
        mSyncDrawerOptionEnable = false;
        super.onCreate(savedInstanceState, getString(R.string.activity_name_order_details));
        getLayoutInflater().inflate(R.layout.pager_view, drawerHeader);

        // Order matters: sending-info guids first, then the order and read-only flag, then the
        // pager adapter that needs both.
        initData();
        initialize();
        initUiComponents();
    }

    /**
     * Called by each tab fragment as it builds its view. It hands the fragment the shared order
     * through the Ref and registers the fragment in the adapter, so getItem later returns that
     * same instance.
     */
    public void onCreateFragmentView(int currentPage, OrderDetailsBaseFragment fragment, Ref<Order> order) {
        if (order != null) {
            order.set(mOrder);
        }
        // add fragments to adapter to have access to it
        if (mAdapter != null) {
            mAdapter.setItem(currentPage, fragment);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Requires mOrder and isReadOnly from onCreate; the sequence id is reset so every rebuild
        // of the menu numbers its items the same way.
        mMenu = menu;
        resetMenuSequenceId();
        initCommonMenuItems(menu);
        initOrderDetailsMenuItems(menu);
        initProductsFragmentMenuItems(menu);
        initAvailabilityFragmentMenuItems(menu);
        // Applies the current page's visibility to the freshly added groups.
        setMenuItemsVisibility();
        return super.onCreateOptionsMenu(menu);
    }

    private void initOrderDetailsMenuItems(Menu menu) {
        // The supplier, selected-positions and availability actions exist only when the order can
        // be edited, so in read-only mode setMenuItemsVisibility toggles empty groups.
        if (!isReadOnly) {
            addItemToMenuToGroup(menu, MENU_GROUP_ORDER_DETAILS, R.drawable.ic_truck_darkgray, R.string.order_details_menu_manage_suppliers, MENU_ACTION_MANAGE_SUPPLIERS_FOR_DETAILS);
        }
    }

    private void initProductsFragmentMenuItems(Menu menu) {
        if (!isReadOnly) {
            addItemToMenuToGroup(menu, MENU_GROUP_PRODUCTS, R.drawable.ic_cart_darkgray, R.string.order_details_menu_selected_positions, MENU_ACTION_SHOW_SELECTED_POSITIONS);
        }
    }

    private void initAvailabilityFragmentMenuItems(Menu menu) {
        if(!isReadOnly) {
            addItemToMenuToGroup(menu, MENU_GROUP_AVAILABILITY, R.drawable.ic_availability_darkgray, R.string.order_details_menu_get_availability, MENU_ACTION_GET_AVAILABILITY);
        }
    }

    private void initCommonMenuItems(Menu menu) {
        // Search is added regardless of mode; setMenuItemsVisibility hides it on page 0.
        addItemToMenuToGroup(menu, MENU_GROUP_SEARCH, R.drawable.ic_search, R.string.search, MENU_ACTION_SEARCH);

        // hide action button depending on order status
        String currentOrderStatus = mOrder.getStatus().getDictionaryEntryCode();
        String currentOrderSendingInfo = mOrder.getExpectedSendingInfoGuid();
        // The save action needs both update rights and either an "open" status or an "accepted"
        // status whose sending info is send-later, by date or do-not-send. For example, an
        // accepted order with sending info "now" gets no save action.
        if (!cantUpdateNetworkOrder && !cantUpdateStandardOrder &&
                (currentOrderStatus.equals("open")
                        || (currentOrderStatus.equals("accepted") && (mSendLaterGuid.equals(currentOrderSendingInfo) || mDateGuid.equals(currentOrderSendingInfo) || mDoNotSendGuid.equals(currentOrderSendingInfo))))) {
            addItemToMenuToGroup(menu, MENU_GROUP_ACCEPT_ORDER, R.drawable.ic_checkmark_darkgray, R.string.action_save_order, MENU_ACTION_ACCEPT_ORDER);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // search
            case MENU_ACTION_SEARCH:
                // The current page must implement SearchableView; the search group is visible only
                // on pages 1 to 4.
                SearchableView searchableView = (SearchableView) mAdapter.getItem(mViewPager.getCurrentItem());
                searchableView.showSearchView();
                break;

            // accept order
            case MENU_ACTION_ACCEPT_ORDER:
                // Saving from the menu runs the same validation and dialog chain as leaving with
                // the back key.
                validateOrderDetailsExit();
                break;

            case MENU_ACTION_MANAGE_SUPPLIERS_FOR_DETAILS:
                showSuppliers();
                break;

            case MENU_ACTION_SHOW_SELECTED_POSITIONS:
                // toggle showing ordered items only
                mShowOrderedItemsOnly = !mShowOrderedItemsOnly;

                // The selected-positions group is visible only on page 1, which holds the item
                // list fragment.
                OrderItemListFragment itemListFragment = (OrderItemListFragment) mAdapter.getItem(1);
                itemListFragment.switchShowOnlyOrderedItems();
                break;
            case MENU_ACTION_GET_AVAILABILITY:
                getAvailability();
                break;
            default:
                break;
        }
        // The base class still sees every item, including ones handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests availability for the order's client and the current offer, passing the guids of all
     * suppliers that cooperate with the client. The current page is passed as the sync listener,
     * so it must implement SyncListener; the availability group is visible only on page 2.
     */
    private void getAvailability() {
        // Recorded so the order statistic reports that availability was checked.
        isDownloadAvailability = true;
        Fragment f = mAdapter.getItem(mViewPager.getCurrentItem());
        String currentOfferGuid = new OfferDAO().getCurrentOfferGuid();

        ArrayList<ClientSupplierRelation> suppliers = new ClientSupplierRelationDAO().getCooperatingCustomers(mOrder.getClientGuid(), false);

        String[] suppliersGuids = new String[suppliers.size()];
        for(int i = 0; i < suppliers.size(); i++) {
            suppliersGuids[i] = suppliers.get(i).getSupplierGuid();
        }
        NaviconActivityManager.getInstance().doAvailabilitySync(f.getActivity(), (SyncListener) f, mOrder.getClientGuid(), currentOfferGuid, suppliersGuids);

    }

    /**
     * Opens supplier management for the order's client; a result with "refresh" and "supplierGuid"
     * is applied in onActivityResult.
     */
    private void showSuppliers() {
        Intent intentOrder = new Intent(this, OrderRelatedSuppliersActivity.class);
        intentOrder.putExtra("clientGuid", mOrder.getClientGuid());

        intentOrder.putExtra("orderGuid", mOrder.getGuid());

        startActivityForResult(intentOrder, ActivityRequestCode.CLIENT_SUPPLIER_RELATION_LIST_ACTIVITY);
    }

    /**
     * Back closes one layer at a time: an open search view first, then the custom keyboard on the
     * product page, and only then the exit validation.
     */
    @Override
    public void onBackPressed() {
        Fragment currentPage = mAdapter.getItem(mViewPager.getCurrentItem());
        if (currentPage instanceof SearchableView && ((SearchableView) currentPage).isSearchViewVisible()) {
            ((SearchableView) currentPage).hideSearchView();
        } else if (mAdapter.getProductListFragment().isCustomKeyboardVisible()) {
            hideKeyboard();
            // The product fragment may have disabled list scrolling while its keyboard was shown,
            // so scrolling is restored with the keyboard hidden.
            if (!mAdapter.getProductListFragment().isListViewScrollEnabled()) {
                mAdapter.getProductListFragment().setListViewScrollDisabled(false);
            }
        } else {
            validateOrderDetailsExit();
        }
    }

    private void hideKeyboard() {
        mAdapter.getProductListFragment().hideCustomKeyboard();
        // Moving focus to the fragment's root view takes it away from the field the custom
        // keyboard was editing.
        mAdapter.getProductListFragment().getView().requestFocus();
    }

    /**
     * Picks the exit path. A pending "canceled" status asks to cancel; read-only orders finish at
     * once; a send date that is now too early resets the sending info. Otherwise the order is
     * validated and ends in the status-change, zero-value or default exit dialog, each of which
     * decides how to save.
     */
    private void validateOrderDetailsExit() {
        DictionaryData newStatus = null;
        // The details fragment's pending status wins; mNewStatus is only a fallback when the
        // fragment reports none.
        newStatus = mAdapter.getDetailsFragment().getNewStatus();
        boolean isAccepted = false;

        if (newStatus == null) {
            // use cached value
            if (mNewStatus != null) {
                newStatus = mNewStatus;
            }
        }
        // Cancellation is offered even for read-only orders, because this check comes before the
        // read-only exit.
        if (newStatus != null && newStatus.getDictionaryEntryCode().equals("canceled")) {
            DialogHelper.showDialogYesNo(this, getString(R.string.dialog_cancel_order_header),
                    getString(R.string.dialog_cancel_order_body), orderCancelDialogOnCancelClick());
        } else if (isReadOnly) {
            ActivityHelper.doFinishActivityWithResultOk(OrderDetailsFragmentActivity.this);
            return;
        } else if (!validateSendingInfo(mOrder.getStatusCode())) {
            showSendingInfoChangeInfoDialog();
        } else if (newStatus != null) {
            // From here on a status was chosen, so the caller's list is refreshed even if nothing
            // is saved.
            refreshOrderList = true;
            String statusCode = newStatus.getDictionaryEntryCode();

            if (!validateSendingInfo(statusCode)) {
                showSendingInfoChangeInfoDialog();
                return;
            }
            isAccepted = statusCode.equals("accepted");
            // A new "open" status with no items offers save, cancel or delete instead of the
            // normal checks.
            if (statusCode.equals("open") && mOrder.getItemsCount() == 0) {
                showZeroOpenOrderValueWarningDialog();
            } else if (!validateItemCountDividerAndPromotion(statusCode, isAccepted)) {
                return;
            } else if (!statusCode.equals(mOrder.getStatusCode())) {
                showChangeOrderStatusDialog(newStatus);
            } else {
                showDefaultWarningDialog();
            }
        } else {
            // Without a target status the order is checked against its stored status, so
            // isAccepted stays false and any chain or promotion warning offers saving anyway.
            if (!validateItemCountDividerAndPromotion(mOrder.getStatusCode(), isAccepted)) {
                return;
            }
            showDefaultWarningDialog();
        }
    }

    /**
     * Tells the user the sending info was changed, then resets it: "afterevent" when an activity
     * object is linked to the order guid, otherwise "now". The send date is cleared and the order
     * is marked unsaved, so the new value is stored on the next save, and page 0 is refreshed to
     * show it.
     */
    private void showSendingInfoChangeInfoDialog() {
        DialogHelper.showDialogOk(this, getString(R.string.dialog_send_info_change_title),
                getString(R.string.dialog_send_info_change_message));
        DictionaryDataDAO ddd = new DictionaryDataDAO();
        DictionaryData expectedSendingInfo;
        if (new ActivityObjectDAO().getActivityObjectByOrderGuid(mOrderGuid) != null) {
            expectedSendingInfo = ddd.getDictionaryDataByEntryCode("expsendinf", "afterevent");
        } else {
            expectedSendingInfo = ddd.getDictionaryDataByEntryCode("expsendinf", "now");
        }
        mOrder.setSendDate(null);
        mOrder.setExpectedSendingInfo(expectedSendingInfo);
        mOrder.setExpectedSendingInfoGuid(expectedSendingInfo.getGuid());
        mOrder.setContainsUnsavedChanges(true);

        OrderDetailsBaseFragment fragment = (OrderDetailsBaseFragment) mAdapter.getItem(0);
        fragment.refreshFragment();
    }

    /**
     * Returns whether the cancel succeeded. An order the DAO allows to remove is saved, its linked
     * event activity is set to "unrealized" and the order is deleted with its items; any other
     * order only gets the "canceled" status.
     */
    private boolean doCancelOrder(Order order) {
        DictionaryDataDAO dicDAO;
        boolean deleteObject = true;
        if (mOrderDAO.canRemoveObjectFromDB(order)) {
            mOrderDAO.saveOrderWithItems(null, order, true);
            EventActivityDAO eventActDAO = new EventActivityDAO();
            EventActivity ea = eventActDAO.getEventActivityForOrder(order.getGuid());
            if (ea != null) {
                dicDAO = new DictionaryDataDAO();
                DictionaryData dd = dicDAO.getDictionaryDataByEntryCode("activitystatus", "unrealized");
                ea.setStatusGuid(dd.getGuid());
                eventActDAO.updateObject(ea);
            }
            deleteObject = mOrderDAO.deleteObjectWithItems(order);
        } else {
            deleteObject = mOrderDAO.changeOrderStatus(order, "canceled");
        }
        return deleteObject;
    }

    private DialogInterface.OnClickListener orderCancelDialogOnCancelClick() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button cancels; on failure the screen stays open.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (doCancelOrder(mOrder)) {
                        OrderDetailsFragmentActivity.this.doFinishActivityWithRefreshStatus();
                    }
                }
            }
        };
    }

    /**
     * An order being accepted with invalid promotions gets an error with only an OK button.
     * Otherwise the user may still save and exit without changing the status.
     */
    private void showPromotionWarningDialog(boolean accepted) {
        String title = getString(R.string.order);

        if (accepted) {
            DialogHelper.showDialogOk(this, title, getString(R.string.dialog_promotion_error_message));
        } else {
            DialogHelper.showDialogYesNo(this, title, getString(R.string.dialog_promotion_warning_message), getSaveAndExitClickListener(accepted), null);
        }
    }

    private void showNoSelectedSupplierErrorDialog() {
        DialogHelper.showDialogOk(this, getString(R.string.dialog_order_title), getString(R.string.dialog_no_supplier_message));
    }

    /*
     * validates item count, supplier, chain order dividers and promotions before the order is saved
     * @param statusCode status code of new order status
     * @param isAccepted status code is accepted
     */
    private boolean validateItemCountDividerAndPromotion(String statusCode, boolean isAccepted) {
        if (statusCode.equals("open") && mOrder.getItemsCount() == 0) {
            showZeroOpenOrderValueWarningDialog();
            return false;
        }
        if (!statusCode.equals("canceled") && mOrder.getSupplierGuid() == null) {
            showMissingSupplierOrderValueErrorDialog();
            return false;
        }
        if (statusCode.equals("accepted") && mOrder.getItemsCount() == 0) {
            showZeroAcceptedOrderValueErrorDialog();
            return false;
        }
        if (statusCode.equals("accepted") && mOrder.getSupplierGuid() == null) {
            showZeroAcceptedOrderValueErrorDialog();
            return false;
        }
        if (mOrder.isChainOrder() && hasBadDefinedDivider()) {
            showChainOrderWarningDialog(isAccepted);
            return false;
        }
        if (!validateOrderPromotions()) {
            showPromotionWarningDialog(statusCode.equals("accepted"));
            return false;
        }
        return true;
    }

    /**
     * Loads the order's non-null items from the database and reports true as soon as one item's
     * order amount differs from its sub-item amount; an order with no such items returns false.
     */
    private boolean hasBadDefinedDivider() {
        String orderGuid = mOrder.getGuid();
        OrderItemDAO itemDAO = new OrderItemDAO();
        ArrayList<OrderItem> items = itemDAO.getNotNullOrderItems(orderGuid, null);
        for (OrderItem item : items) {
            if (item.getOrderAmount() != item.getSubItemAmount()) {
                return true;
            }
        }
        return false;
    }

    /**
     *  validate all order items promotion
     * @return false if any promotion is invalid
     */
    private boolean validateOrderPromotions() {
        // Read-only orders are never blocked or flagged by promotions.
        if (isReadOnly) return true;
        boolean isValid = true;
        ArrayList<OrderItem> orderItems = mOrder.getOrderItems();
        boolean hasPromotion = false;
        for (OrderItem i : orderItems) {
            if (i.hasPromotion() || i.hasAdditionalPromotion()) {
                hasPromotion = true;
                break;
            }
        }
        if (!hasPromotion) {
            // no promotions, no checking
            return true;
        }
        // preload all order promotions
        Promotion.loadOrderPromotionActions(mOrder);

        HashMap<String, Promotion> preparedPromotions = new HashMap<>();
        HashMap<String, PromotionValidationResult> validationResults = new HashMap<>();
        HashSet<String> invalidPromoHeaderGuids = new HashSet<>();
        // clear invalid promotion indexes
        for (OrderItem orderItem : orderItems) {
            // Flags from an earlier run are cleared first, so an item that became valid loses its
            // mark.
            orderItem.clearInvalidPromotionFlag();
            String promotionHeaderGuid = orderItem.getPromotionHeaderGuid();
            if (!TextUtils.isEmpty(promotionHeaderGuid)) {
                String orderItemPromotionActionGuid = orderItem.getPromotionActionGuid();
                if (TextUtils.isEmpty(orderItemPromotionActionGuid)) {
                    PromotionValidationResult validationResult = getPromotionValidationResult(preparedPromotions, validationResults, promotionHeaderGuid);
                    if (!validationResult.isSuccess()) {
                        invalidPromoHeaderGuids.add(promotionHeaderGuid);
                        orderItem.setHasInvalidPromotion(true);
                        isValid = false;
                    }
                } else {
                    boolean validAction = validateAction(preparedPromotions, validationResults, promotionHeaderGuid, orderItemPromotionActionGuid, orderItem.getItemGuid());
                    if (!validAction) {
                        invalidPromoHeaderGuids.add(promotionHeaderGuid);
                        orderItem.setHasInvalidPromotion(true);
                        isValid = false;
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Memoizes per header guid in the caller's two maps: the first request loads and prepares the
     * promotion for this order and client, later ones reuse it. The validation result is computed
     * once and shared, so several items under the same header cause a single validation.
     */
    private PromotionValidationResult getPromotionValidationResult(HashMap<String, Promotion> preparedPromotions, HashMap<String,
            PromotionValidationResult> validationResults, String promotionHeaderGuid) {
        Promotion preparedPromo = preparedPromotions.get(promotionHeaderGuid);
        if (preparedPromo == null) {
            PromotionDAO promotionDAO = new PromotionDAO();
            preparedPromo = promotionDAO.getPromotionByGuid(promotionHeaderGuid, mOrder.getGuid(), mOrder.getClientGuid(), true, true);
            preparedPromo.setOrder(mOrder);
            preparedPromo.setCurrentOfferItems(currentOfferItems);
            preparedPromo.preparePromotion(true, true);
            // save for further use
            if (currentOfferItems == null) {
                currentOfferItems = preparedPromo.getCurrentOfferItems();
            }
            preparedPromotions.put(promotionHeaderGuid, preparedPromo);
        }
        PromotionValidationResult validationResult = validationResults.get(promotionHeaderGuid);
        if (validationResult == null) {
            validationResult = new PromotionValidationResult();
            PromotionValidator validator = new PromotionValidator();
            validator.validate(validationResult, preparedPromo);
            validationResults.put(promotionHeaderGuid, validationResult);
        }
        return validationResult;
    }

    /**
     * True only when the whole promotion validates and the item's stored action guid is among the
     * actions the validator picks for this item from the variants it would apply; a failed
     * promotion returns false without checking actions.
     */
    private boolean validateAction(HashMap<String, Promotion> preparedPromotions, HashMap<String, PromotionValidationResult> validationResults, String promotionHeaderGuid,
                                   String orderItemPromotionActionGuid, String orderItemGuid) {
        PromotionValidationResult promotionValidationResult = getPromotionValidationResult(preparedPromotions, validationResults, promotionHeaderGuid);
        if (promotionValidationResult.isSuccess()) {
            Promotion preparedPromotion = preparedPromotions.get(promotionHeaderGuid);
            PromotionValidator promotionValidator = new PromotionValidator();
            for (PromotionAction action : promotionValidator.getActionsForItem(promotionValidationResult,
                    promotionValidator.getVariantsToApply(promotionValidationResult, preparedPromotion), orderItemGuid)) {
                if (action.getGuid().equals(orderItemPromotionActionGuid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepting a chain order with mismatched dividers is blocked with an error; otherwise the
     * user may confirm saving without a status change.
     */
    private void showChainOrderWarningDialog(boolean accepted) {
        if (accepted) {
            DialogHelper.showDialogOk(this, getString(R.string.order_accept_title), getString(R.string.order_accept_error_bad_divider));
        } else {
            DialogHelper.showDialogYesNo(OrderDetailsFragmentActivity.this, getString(R.string.dialog_order_title),
                    getString(R.string.dialog_order_chain_exit_warning), getString(R.string.dialog_change_order_status_yes),
                    getString(R.string.dialog_change_order_status_cancel), getSaveAndExitClickListener(false), null);
        }
    }

    private void showDefaultWarningDialog() {
        DialogHelper.showDialogYesNo(OrderDetailsFragmentActivity.this, getString(R.string.order_exit_warning),
                getString(R.string.order_exit_message), getValidateAcceptOrderClickListener(), null);
    }

    /**
     * Used by the default exit dialog. An "open" order with items is first offered acceptance; any
     * other order is saved with its status unchanged.
     */
    private DialogInterface.OnClickListener getValidateAcceptOrderClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sendingInfoGuid = mOrder.getExpectedSendingInfo().getDictionaryEntryCode();

                if (mOrder.getStatusCode().equals("open") && mOrder.getItemsCount() > 0) {
                    showAcceptOrderProposalDialog();
                } else {
                    saveOrderAndFinish(false);
                }
            }
        };
    }

    /**
     * Yes saves the new status, No saves the other changes but keeps the stored status, and Cancel
     * keeps the screen open.
     */
    private void showChangeOrderStatusDialog(DictionaryData newStatus) {
        DialogHelper.createDialogYesNoCancel(OrderDetailsFragmentActivity.this,
                getString(R.string.dialog_change_order_status_title),
                getString(R.string.dialog_change_order_status_message),
                false,
                getString(R.string.dialog_change_order_status_yes),
                getString(R.string.dialog_change_order_status_no),
                getString(R.string.dialog_change_order_status_cancel),
                getSaveAndExitClickListener(true),
                getExitDialogNoOnClickListener(newStatus),
                null)
                .show();
    }

    /**
     * Ends the screen, saving first when needed. Passing true forces the unsaved flag so the
     * status change is written even when nothing else changed. A missing supplier blocks the exit
     * with an error.
     */
    private void saveOrderAndFinish(boolean saveOrderStatus) {
        if (saveOrderStatus && !mOrder.containsUnsavedChanges()) {
            mOrder.setContainsUnsavedChanges(true);
        }

        if (mOrder.getSupplier() == null) {
            showNoSelectedSupplierErrorDialog();
            return;
        }

        // A cached "accepted" target status also forces a save, because the accept-proposal dialog
        // sets mNewStatus without marking other changes.
        if (mOrder.containsUnsavedChanges() || mNewStatus != null && mNewStatus.getDictionaryEntryCode().equals("accepted")) {
            // save item
            if (!trySaveOrder(saveOrderStatus)) {
                return;
            }
            doFinishActivityWithRefreshStatus();

            // The statistic is sent only when this application option is enabled, and only after a
            // successful save.
            if(NaviconApplication.getInstance().getOptionBoolean("OPC245", false)) {
                sendStatistic();
            }
        } else {
            // With nothing to save, the refresh flag set by the exit flow chooses between a
            // refresh result and a plain OK result.
            if (refreshOrderList) {
                doFinishActivityWithRefreshStatus();
            } else {
                ActivityHelper.doFinishActivityWithResultOk(this);
            }
        }
    }

    /**
     * Sends usage data for the finished edit. The duration is whole seconds since startEditDate,
     * for example 95,400 ms gives "95". A linked event activity adds its own event statistic and
     * supplies the event used to label the order statistic. A chain order sends one statistic per
     * sub order instead of one for itself.
     */
    private void sendStatistic() {
        EventActivityDAO eventActivityDAO = new EventActivityDAO();
        EventActivity eventActivity = eventActivityDAO.getEventActivityForOrder(mOrder.getGuid());
        Event event = null;

        Date stopEditDate = new Date();
        long duration = (stopEditDate.getTime() - startEditDate.getTime())/1000;
        String durationStr = "" + duration;
        if(eventActivity != null) {
            EventDAO eventDAO = new EventDAO();
            event  = eventDAO.getFullEventByGuid(eventActivity.getEventGuid());
            sendStatisticForEventActivity(eventActivity, durationStr);
        }

        if(mOrder.isChainOrder()) {
            OrderDAO orderDao = new OrderDAO();
            ArrayList<Order> subOrders = orderDao.getSubOrdersDetails(mOrder.getGuid(), null);
            for(Order subOrder : subOrders) {
                sendStatisticForOrder(subOrder, event, durationStr);
            }
        } else {
            sendStatisticForOrder(mOrder, event, durationStr);
        }


    }

    /**
     * Builds and sends one order statistic. The place-of-use label is chosen in order: a base
     * order guid on mOrder, an event created before the start of today, any other event, or no
     * event. Item counts, the availability flag, client and supplier identifiers and whether the
     * order has promotions are added as string properties.
     */
    private void sendStatisticForOrder(Order order, Event event, String durationStr) {
        String placeOfUse;
        if(mOrder.getBaseOrderGuid() != null && mOrder.getBaseOrderGuid().length() > 0) {
            placeOfUse = "Domówienie";
        } else if(event != null && event.getCreatedAt().before(DateTimeHelper.startOfDay(new Date()))){
            placeOfUse = "Wizyta zaplanowana";// schedule activity
        } else if(event != null) {
            placeOfUse = "Wizyta Ad-hoc";
        } else {
            placeOfUse = "Zamówienia";
        }
        String clientId = order.getClient().getIdentifier();
        String supplierId = order.getSupplier().getIdentifier();
        OrderItemDAO orderItemDAO = new OrderItemDAO();

        BooleanHelper boolHelper = new BooleanHelper();

        ApplicationInsightsApiService apiService = NaviconApplication.getInstance().getApplicationInsightApi();
        Map<String, String> properties = new HashMap<>();
        properties.put("Duration", durationStr);
        properties.put("PlaceOfUse", placeOfUse);
        properties.put("PozycjeIlosc", orderedItemsCount(order).toString());
        properties.put("DostepnoscPozycje", availableItemsCount().toString());
        properties.put("DostepnoscSprawdzenie", boolHelper.booleanToInteger(isDownloadAvailability).toString());
        properties.put("Klient", clientId);
        properties.put("Dostawca", supplierId);
        properties.put("Kontrakt", "0");

        PromotionHeaderDAO promotionHeaderDAO = new PromotionHeaderDAO();
        ArrayList<PromotionHeader> activePromotionNames = promotionHeaderDAO.getPromotionNamesByOrderGuid(order.getGuid());
        // Sent as 1 when at least one promotion name is found for the order, otherwise 0.
        properties.put("Promocja", boolHelper.booleanToInteger(activePromotionNames.size() > 0).toString());


        // The guid sent is mOrder's even when the properties belong to a sub order.
        apiService.sendStatisticDiagnostic(ApplicationFunctionality.Order, ApplicationOperation.MakingOrder, mOrder.getGuid(), properties);
    }

    /**
     * Sends the event-activity statistic with the client of mOrder and the edit duration; an empty
     * string is passed as the object guid.
     */
    private void sendStatisticForEventActivity(EventActivity eventActivity, String durationStr) {
        ApplicationInsightsApiService apiService = NaviconApplication.getInstance().getApplicationInsightApi();
        String typ = "Zamówienie";

        Map<String, String> properties = new HashMap<>();
        properties.put("PlaceOfUse", "Zdarzenie");
        properties.put("Duration", durationStr);
        properties.put("Typ", typ);
        properties.put("Klient", mOrder.getClient().getIdentifier());
        apiService.sendStatisticDiagnostic(ApplicationFunctionality.Event, ApplicationOperation.RealizationEventActivity,"", properties);

    }

    /**
     * Counts distinct items rather than order rows, so two rows for the same item with positive
     * amounts count as 1. Rows come from the database with an "orderAmount > 0" filter and the
     * amount is checked again in memory.
     */
    private Integer orderedItemsCount(Order order) {
        OrderItemDAO orderItemDAO = new OrderItemDAO();
        Set<String> orderItemGuids = new HashSet<>();
        ArrayList<OrderItem> orderedItems = orderItemDAO.getOrderItemsWithItems(order.getGuid(), "orderAmount > 0");
        for (OrderItem oi : orderedItems) {
            if(oi.getOrderAmount() > 0) {
                orderItemGuids.add(oi.getItem().getGuid());
            }
        }
        return orderItemGuids.size();
    }

    /**
     * Counts distinct items among the in-memory order rows that have a positive amount and whose
     * item is marked available; unlike orderedItemsCount it reads mOrder, not the database.
     */
    private Integer availableItemsCount() {
        Set<String> orderItemGuids = new HashSet<>();
        ArrayList<OrderItem> orderedItems = mOrder.getOrderItems();
        for (OrderItem oi : orderedItems) {
            if(oi.getOrderAmount() > 0) {
                if(oi.getItem().getItemAvailability() == Item.ITEM_AVAILABLE) {
                    orderItemGuids.add(oi.getItem().getGuid());
                }
            }
        }
        return orderItemGuids.size();
    }

    private DialogInterface.OnClickListener getSaveAndExitClickListener(final boolean saveOrderStatus) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveOrderAndFinish(saveOrderStatus);
            }
        };
    }

    private void showAcceptOrderProposalDialog() {
        DialogHelper.showDialogYesNo(this, getString(R.string.order),
                getString(R.string.dialog_accept_proposal_message),
                getString(R.string.dialog_accept_proposal_yes),
                getString(R.string.dialog_accept_proposal_no),
                getAcceptOrderAndSaveClickListener(),
                getSaveAndExitClickListener(false));

    }

    /**
     * Marks the order accepted through a dictionary entry carrying only the code, then saves with
     * status so the acceptance is written.
     */
    private DialogInterface.OnClickListener getAcceptOrderAndSaveClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mNewStatus = new DictionaryData();
                mNewStatus.setDictionaryEntryCode("accepted");
                mOrder.setStatus(mNewStatus);
                saveOrderAndFinish(true);
            }
        };
    }

    /**
     * Three choices for a new "open" order with no items: save with status, cancel, or delete.
     * Delete saves the order, marks its linked event activity "unrealized", deletes the order with
     * its items and finishes with a refresh result.
     */
    private void showZeroOpenOrderValueWarningDialog() {
        DialogInterface.OnClickListener deleteClickListener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOrderDAO.saveOrderWithItems(null, mOrder, true);
                EventActivityDAO eventActDAO = new EventActivityDAO();
                EventActivity ea = eventActDAO.getEventActivityForOrder(mOrder.getGuid());
                if (ea != null) {
                    DictionaryDataDAO dicDAO = new DictionaryDataDAO();
                    DictionaryData dd = dicDAO.getDictionaryDataByEntryCode("activitystatus", "unrealized");

                    ea.setStatusGuid(dd.getGuid());
                    eventActDAO.updateObject(ea);

                }
                mOrderDAO.deleteObjectWithItems(mOrder);

                doFinishActivityWithRefreshStatus();
            }
        };
        DialogHelper.createDialogYesNoCancel(OrderDetailsFragmentActivity.this, getString(R.string.order_exit_warning), getString(R.string.order_exit_zero_value_new), true,
                getString(R.string.btnSave), getString(R.string.btnCancel), getString(R.string.btnDelete), getSaveAndExitClickListener(true), null, deleteClickListener).show();
    }

    /**
     * Returns RESULT_OK with "refresh" set and the order guid, so the caller can reload its list
     * and locate this order.
     */
    protected void doFinishActivityWithRefreshStatus() {
        Intent retData = new Intent();
        retData.putExtra("refresh", true);
        retData.putExtra("orderGuid", mOrder.getGuid());
        ActivityHelper.doFinishActivityWithResultOk(OrderDetailsFragmentActivity.this, retData);
    }

    private void showZeroAcceptedOrderValueErrorDialog() {
        DialogHelper.showDialogOk(this, getString(R.string.order_accept_title), getString(R.string.order_accept_error_zero_value));
    }

    private void showMissingSupplierOrderValueErrorDialog() {
        DialogHelper.showDialogOk(this, getString(R.string.order_save_title), getString(R.string.order_save_error_supplier));
    }

    private DialogInterface.OnClickListener getExitDialogNoOnClickListener(final DictionaryData newStatus) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveOrderAndFinish(false);
            }
        };
    }

    /**
     * Needs mOrder and isReadOnly already set, because the adapter takes both when constructed.
     */
    private void initUiComponents() {

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mAdapter = new OrderDetailsPagerAdapter(this, getSupportFragmentManager(), mOrder, isReadOnly);

        // Chain pages are switched before the adapter is attached, so the pager reads the right
        // page count on its first layout.
        showChainOrderPages(mOrder.isChainOrder());
        mViewPager.setAdapter(mAdapter);

        // get indicator from layout and attach with view pager
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tabs);
        indicator.setViewPager(mViewPager);

        // Runs on every tab switch. Unsaved changes are written first so the new page reads
        // current data, keyboards are closed, search moves from the old page to the new one, and
        // the menu is adjusted to the new page.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Becomes true when the order was just saved or the item list asked for its
                // neighbours to refresh; only then is the new page refreshed.
                boolean isReloadViewPage = false;
                OrderDetailsBaseFragment currentFragment = (OrderDetailsBaseFragment) mAdapter.getItem(position);
                // First save any changes to order and then refresh fragment view
                if (mOrder.containsUnsavedChanges()) {
                    isReloadViewPage = true;
                    mOrderDAO.saveOrderWithItems(null, mOrder, true);
                }
                // Hide soft input methods
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);


                OrderItemListFragment itemList = mAdapter.getProductListFragment();
                if (itemList != null) {
                    itemList.hideCustomKeyboard();
                    if (itemList.isRefreshNeighbourFragment()) {
                        itemList.resetRefreshNeighbourFragment();
                        isReloadViewPage = true;
                    }
                }
                // mCurrentPage still holds the page being left here, so its search view is
                // finalized before the new page's is started.
                if (mAdapter.getItem(mCurrentPage) instanceof SearchableView) {
                    ((SearchableView) mAdapter.getItem(mCurrentPage)).finalizeSearchView();
                }
                if (currentFragment instanceof SearchableView) {
                    ((SearchableView) currentFragment).initSearchView();
                }

                // refresh fragment after data have been saved
                if (isReloadViewPage) {
                    currentFragment.refreshFragment();
                }

                // the rest of changes and refresh of menu
                mCurrentPage = position;
                mShowOrderedItemsOnly = false;
                setMenuItemsVisibility();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

    }

    /**
     * notifyDataSetChanged makes the pager recount its pages after chain order pages are shown or
     * hidden.
     */
    public void showChainOrderPages(boolean b) {
        mAdapter.showChainOrderPages(b);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Page index decides which groups show: details on 0 (no search), products on 1, availability
     * on 2, only search and save on 3 and 4. Any other index leaves the menu unchanged. Requires
     * onCreateOptionsMenu to have stored mMenu.
     */
    private void setMenuItemsVisibility() {
        switch (mCurrentPage) {
            case 0:
                mMenu.setGroupVisible(MENU_GROUP_SEARCH, false);
                mMenu.setGroupVisible(MENU_GROUP_ACCEPT_ORDER, true);
                mMenu.setGroupVisible(MENU_GROUP_ORDER_DETAILS, true);
                mMenu.setGroupVisible(MENU_GROUP_AVAILABILITY, false);
                mMenu.setGroupVisible(MENU_GROUP_PRODUCTS, false);
                break;
            case 1:
                mMenu.setGroupVisible(MENU_GROUP_SEARCH, true);
                mMenu.setGroupVisible(MENU_GROUP_ACCEPT_ORDER, true);
                mMenu.setGroupVisible(MENU_GROUP_ORDER_DETAILS, false);
                mMenu.setGroupVisible(MENU_GROUP_AVAILABILITY, false);
                mMenu.setGroupVisible(MENU_GROUP_PRODUCTS, true);
                break;
            case 2:
                mMenu.setGroupVisible(MENU_GROUP_SEARCH, true);
                mMenu.setGroupVisible(MENU_GROUP_ACCEPT_ORDER, true);
                mMenu.setGroupVisible(MENU_GROUP_AVAILABILITY, true);
                mMenu.setGroupVisible(MENU_GROUP_ORDER_DETAILS, false);
                mMenu.setGroupVisible(MENU_GROUP_PRODUCTS, false);
                break;
            case 3:
                mMenu.setGroupVisible(MENU_GROUP_SEARCH, true);
                mMenu.setGroupVisible(MENU_GROUP_ACCEPT_ORDER, true);
                mMenu.setGroupVisible(MENU_GROUP_ORDER_DETAILS, false);
                mMenu.setGroupVisible(MENU_GROUP_AVAILABILITY, false);
                mMenu.setGroupVisible(MENU_GROUP_PRODUCTS, false);
                break;
            case 4:
                mMenu.setGroupVisible(MENU_GROUP_SEARCH, true);
                mMenu.setGroupVisible(MENU_GROUP_ACCEPT_ORDER, true);
                mMenu.setGroupVisible(MENU_GROUP_ORDER_DETAILS, false);
                mMenu.setGroupVisible(MENU_GROUP_AVAILABILITY, false);
                mMenu.setGroupVisible(MENU_GROUP_PRODUCTS, false);
                break;
            default:
                break;
        }
    }

    /**
     * Loads or creates the order and derives the access flags, then starts the item loader. For
     * example, an edit of an "open" standard order with its update right present gives isReadOnly
     * false; the same order in view mode, or with status "accepted", gives true.
     */
    private void initialize() {
        Bundle extras = getIntent().getExtras();
        // This local shadows the field until it is copied to it at the end of the method.
        boolean isReadOnly = false;
        if (extras != null) {
            mMode = extras.getInt("orderMode", ORDER_MODE_VIEW);
            if (mMode == ORDER_MODE_NEW) {
                mCustomerGuid = extras.getString("customerGuid", null);
            } else {
                mOrderGuid = extras.getString("orderGuid", null);
            }
        }

        canEditSupplierComments = NaviconApplication.getInstance().getOption("OPC125").getValueBoolean();
        mMaxSupplierComments = NaviconApplication.getInstance().getOption("OPC140").getValueInteger();

        mOrderDAO = new OrderDAO();
        String userGuid = NaviconApplication.getInstance().getCurrentUserId();

        if (mMode == ORDER_MODE_NEW) {
            initNewOrder(userGuid, mCustomerGuid);
            // A new order starts with its own status as the cached target status, so exit takes
            // the status path in validateOrderDetailsExit.
            mNewStatus = mOrder.getStatus();
        } else {
            mOrder = mOrderDAO.getOrderDetailsByGuid(mOrderGuid);
            // For chain orders the sub-item amounts are recomputed on open, so the divider check
            // on exit compares fresh values.
            if(mOrder.isChainOrder()) {
                OrderItemDAO orderItemDAO = new OrderItemDAO();
                orderItemDAO.updateSubItemsAmount(mOrderGuid);
            }

        }

        RightDAO rightDAO = new RightDAO();
        Right standardOrderRight = rightDAO.getRighByShortcut("ORDSTDUPD");
        Right networkOrderRight = rightDAO.getRighByShortcut("ORDNETUPD");

        boolean isChainOrder = mOrder != null ? mOrder.isChainOrder() : false;

        // A missing right matters only for its own order kind; for example, a chain order without
        // the standard right still has cantUpdateStandardOrder false.
        this.cantUpdateStandardOrder = standardOrderRight == null && !isChainOrder;
        this.cantUpdateNetworkOrder = networkOrderRight == null && isChainOrder;

        String statusCode = mOrder.getStatusCode();
        isReadOnly = mMode == ORDER_MODE_VIEW || !"open".equals(statusCode) || cantUpdateNetworkOrder || cantUpdateStandardOrder;

        this.isReadOnly = isReadOnly;

        // Started last, because the loader's bundle and supplier come from the order loaded above.
        startLoader(null);
    }


    private void initNewOrder(String userGuid, String customerGuid) {
        mOrder = mOrderDAO.insertNewOrder(userGuid, customerGuid);
    }

    private Supplier loadSupplier(String supplierGuid) {
        return new SupplierDAO().getSupplierForOrderByGuid(supplierGuid);
    }

    /**
     * Fills the bundle with the order guid, mode and client guid for the item loader. An existing
     * loader is restarted so it picks up the new arguments and the current supplier. forceLoad
     * starts loading at once in both cases.
     */
    private void startLoader(Bundle b) {
        if (b == null) {
            b = new Bundle();
        }
        b.putString("orderGuid", mOrder.getGuid());
        b.putInt("orderMode", mMode);
        b.putString("customerGuid", mOrder.getClientGuid());

        if (getLoaderManager().getLoader(LoaderType.ORDER_ITEM_LIST_FRAGMENT) != null) {
            getLoaderManager().restartLoader(LoaderType.ORDER_ITEM_LIST_FRAGMENT, b, orderItemLoaderCallback).forceLoad();
        } else {
            getLoaderManager().initLoader(LoaderType.ORDER_ITEM_LIST_FRAGMENT, b, orderItemLoaderCallback).forceLoad();
        }

    }

    /**
     * Reports failure by showing the result's error text and returning false, which keeps the
     * screen open.
     */
    private boolean trySaveOrder(boolean saveOrderStatus) {
        boolean success = true;

        Result result = saveOrderTransaction(saveOrderStatus);
        if (!result.isSuccess()) {
            // error
            success = false;
            DialogHelper.showDialogOk(this, getString(R.string.order_accept_title), result.getErrString());
        }

        return success;
    }

    /**
     * Writes the order inside one database transaction. With saveOrderStatus the target status
     * comes from the details page, or the stored status when it reports none. Accepting rebuilds
     * the supplier info and marks the linked event activity "realized"; cancelling marks it
     * "unrealized". Any exception rolls back and restores the supplier info captured at the start,
     * returning an error result.
     */
    private Result saveOrderTransaction(boolean saveOrderStatus) {
        Result result = null;
        String orderInfoForSupplier = mOrder.getInfoForSupplier();
        boolean accepted = false;
        SQLiteDatabase database = null;
        try {

            if (saveOrderStatus) {
                DictionaryData newStatus = mAdapter.getDetailsFragment().getNewStatus();

                String newOrderStatusCode;
                if (newStatus != null) {
                    newOrderStatusCode = newStatus.getDictionaryEntryCode();
                } else {
                    newOrderStatusCode = mOrder.getStatusCode();
                }
                accepted = newOrderStatusCode.equals("accepted");
                boolean canceled = newOrderStatusCode.equals("canceled");


                if (accepted) {
                    // Dictionary comments are resolved only when supplier comments are allowed and
                    // the order holds selected entry guids.
                    if (mMaxSupplierComments != 0) {
                        String[] guids = mOrder.getInfoForSupplierDictGuids();
                        if (guids.length > 0) {
                            DictionaryDataDAO ddDAO = new DictionaryDataDAO();
                            ArrayList<DictionaryData> data = ddDAO.getDictionaryDataByDictShortcutAndGuids("suppliercomment", guids);
                            mOrder.setInfoForSupplier(data);
                        }
                    }

                    String infoFromPromo = TextHelper.notNull(mOrder.getInfoFromPromotion());
                    // The promotion info ends with a period before the free text is appended. For
                    // example, "Gratis" and "Call first" become "Gratis.Call first".
                    if (!TextUtils.isEmpty(infoFromPromo) && !infoFromPromo.endsWith(".")) {
                        infoFromPromo += ".";
                    }
                    String infoForSupplierText = TextHelper.notNull(mOrder.getInfoForSupplierText());
                    infoForSupplierText = infoFromPromo + infoForSupplierText;
                    mOrder.setInfoForSupplier(infoForSupplierText);

                    EventActivityDAO eventActDAO = new EventActivityDAO();
                    EventActivity ea = eventActDAO.getEventActivityForOrder(mOrder.getGuid());
                    if (ea != null) {
                        DictionaryDataDAO dicDAO = new DictionaryDataDAO();
                        DictionaryData dd = dicDAO.getDictionaryDataByEntryCode("activitystatus", "realized");
                        ea.setStatusGuid(dd.getGuid());
                        eventActDAO.updateObject(ea);
                    }
                } else if (canceled) {
                    EventActivityDAO eventActDAO = new EventActivityDAO();
                    EventActivity ea = eventActDAO.getEventActivityForOrder(mOrder.getGuid());
                    if (ea != null) {
                        DictionaryDataDAO dicDAO = new DictionaryDataDAO();
                        DictionaryData dd = dicDAO.getDictionaryDataByEntryCode("activitystatus", "unrealized");
                        ea.setStatusGuid(dd.getGuid());
                        eventActDAO.updateObject(ea);
                    }
                }

                database = DbHelper.transactionBegin(mOrderDAO.getWritableDatabase());
                mOrderDAO.saveOrderWithItems(database, mOrder, false);
                mOrderDAO.changeOrderStatus(database, mOrder, newOrderStatusCode);
                // A non-chain order keeps no sub orders; an accepted chain order drops only its
                // empty ones.
                if(!mOrder.isChainOrder()) {
                    mOrderDAO.deleteSubOrders(database, mOrder.getGuid());
                } else {
                    if(saveOrderStatus && accepted) {
                        mOrderDAO.deleteEmptySubOrders(database, mOrder.getGuid());
                    }
                }
                DbHelper.transactionCommit(database);
            } else {
                database = DbHelper.transactionBegin(mOrderDAO.getWritableDatabase());
                mOrderDAO.saveOrderWithItems(database, mOrder, false);
                DbHelper.transactionCommit(database);
            }

            // An accepted order whose sending info is "now" starts a sync right after the commit.
            if (accepted && mOrder.getExpectedSendingInfo().getDictionaryEntryCode().equals("now")) {
                NaviconActivityManager.getInstance().doSync(getApplicationContext());
            }

            result = Result.resultOK();
        } catch (Exception e) {
            e.printStackTrace();
            result = Result.resultError(-1, getResources().getString(R.string.order_accept_error), e.getMessage());

            // rollback
            DbHelper.transactionRollback(database);
            // Restores the text replaced during acceptance so a retry starts from the user's
            // original supplier info.
            mOrder.setInfoForSupplier(orderInfoForSupplier);

        }
        return result;
    }

    /**
     * Unsaved edits are written on every pause, before the base class runs, so leaving or rotating
     * the screen keeps them.
     */
    @Override
    public void onPause() {
        // before calling activity onPause, save order, when changes had been made
        if (mOrder != null && mOrder.containsUnsavedChanges()) {
            mOrderDAO.saveOrderWithItems(null, mOrder, false);
        }
        if (mAdapter.getProductListFragment() != null && mAdapter.getProductListFragment().isCustomKeyboardVisible()) {
            mAdapter.getProductListFragment().hideCustomKeyboard();
        }
        super.onPause();
    }

    /**
     * A result carrying "refresh" is treated as a supplier change from any request code: the
     * supplier is loaded, set on the order, marked unsaved and shown on page 0. Otherwise, an OK
     * result from either promotion list sets the chosen promotion as a filter on the item list and
     * reloads the items.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean refresh = false;
        // supplier was changed
        if (data != null && data.getExtras() != null) {
            refresh = data.getBooleanExtra("refresh", false);
        }

        if (refresh) {
            String supplierGuid = data.getStringExtra("supplierGuid");
            Supplier supplier = loadSupplier(supplierGuid);
            mOrder.setSupplier(supplier);
            mOrder.setSupplierGuid(supplierGuid);
            mOrder.setContainsUnsavedChanges(true);

            OrderDetailsBaseFragment detailsFragment = (OrderDetailsBaseFragment) mAdapter.getItem(0);
            detailsFragment.refreshFragment();
        } else {

            if ((requestCode == ActivityRequestCode.PROMOTION_LIST_ACTIVITY || requestCode == ActivityRequestCode.PROMOTION_ITEM_LIST_ACTIVITY) && resultCode == RESULT_OK) {
                if (data != null) {
                    String promotionName = data.getStringExtra("promotionName");
                    String promotionGuid = data.getStringExtra("promotionGuid");

                    OrderItemListFragment itemFrag = (OrderItemListFragment) mAdapter
                            .getItem(1);
                    itemFrag.setSaveFilters(true);
                    itemFrag.putPromotionToHashMap(promotionGuid,
                            promotionName);
                    itemFrag.initSearchView();
                }
                // The reload also refreshes the item page once its data arrives.
                hasToRefreshItemList = true;
                startLoader(null);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True when no send date is set, when the status is neither "open" nor "accepted", or when the
     * send date is not earlier than the valid order date. For example, a send date of today on an
     * "open" order is before tomorrow's midnight and returns false.
     */
    private boolean validateSendingInfo(String newOrderStatusCode) {
        Date sendDate = mOrder.getSendDate();
        Date tomorrowDate = getValidOrderDate();
        return sendDate == null
                || !(newOrderStatusCode.equals("open") || newOrderStatusCode.equals("accepted"))
                || !sendDate.before(tomorrowDate);
    }

    /**
     * Returns the later of tomorrow's midnight and the order's maximum valid date from the
     * database; a null maximum leaves tomorrow.
     */
    private Date getValidOrderDate() {
        Date result = getTomorrowDate();
        // use the later of tomorrow and the maximum valid date for the order
        OrderDAO orderDAO = new OrderDAO();
        Date maximumValidDateForOrder = orderDAO.getMaximumValidDateForOrder(mOrder.getGuid());

        if (maximumValidDateForOrder != null) {
            if (maximumValidDateForOrder.after(result)) {
                result = maximumValidDateForOrder;
            }
        }

        return result;
    }

    /**
     * Clears the time fields, including the 12-hour ones, so the result is local midnight, then
     * moves one day ahead. For example, 14:35:20.123 on the 10th becomes 00:00:00.000 on the 11th.
     */
    private Date getTomorrowDate() {
        Calendar tmpDate = Calendar.getInstance();
        tmpDate.setTime(new Date());
        tmpDate.clear(Calendar.MILLISECOND);
        tmpDate.clear(Calendar.HOUR_OF_DAY);
        tmpDate.clear(Calendar.MINUTE);
        tmpDate.clear(Calendar.SECOND);
        tmpDate.clear(Calendar.HOUR);
        tmpDate.clear(Calendar.AM_PM);

        tmpDate.add(Calendar.DAY_OF_MONTH, 1);

        return tmpDate.getTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The item loader is destroyed with the activity so it is not reused for another order.
        getLoaderManager().destroyLoader(LoaderType.ORDER_ITEM_LIST_FRAGMENT);
    }

    public boolean isShowOrderedItemsOnly() {
        return mShowOrderedItemsOnly;
    }

    /**
     * The sending-info and supplier-comment lists are only held here for the fragments; this class
     * never reads them itself.
     */
    public void setSendingInfoDictionary(ArrayList<DictionaryData> sendingInfoDictionary) {
        mSendingInfoDictionary = sendingInfoDictionary;
    }

    public void setSupplierCommentDictionary(ArrayList<DictionaryData> supplierCommentDictionary) {
        mSupplierCommentDictionary = supplierCommentDictionary;
    }

    public ArrayList<DictionaryData> getSendingInfoDictionary() {
        return mSendingInfoDictionary;
    }

    public ArrayList<DictionaryData> getSupplierCommentDictionary() {
        return mSupplierCommentDictionary;
    }

    public String getSendLaterGuid() {
        return mSendLaterGuid;
    }

    public String getDateGuid() {
        return mDateGuid;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }
}
