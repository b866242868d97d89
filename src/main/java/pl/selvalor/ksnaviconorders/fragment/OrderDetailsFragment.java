/*
 * Shows and edits one order's details in a fragment. onCreateView fills each labelled row from the
 * inherited mOrder. For each row it decides whether the row can be edited, using isReadOnly(),
 * rights looked up by shortcut, the order status and the expected sending entry. Editable rows
 * open a ListDialog (status, main supplier, supplier comments) or start ChooseDateActivity
 * (sending term). Their dismiss listeners and onActivityResult write the choice back into mOrder
 * and mark it as having unsaved changes. The supplier comment and sending term dictionaries are
 * cached on the parent OrderDetailsFragmentActivity, and the sending term list is rebuilt after
 * the order type switch changes.
 */
package pl.selvalor.ksnaviconorders.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Date;

import pl.selvalor.ksandroidcommon.data.CustomAdapter;
import pl.selvalor.ksandroidcommon.data.IObjectDescription;
import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksandroidcommon.helper.ViewHelper;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.ActivityObjectDAO;
import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
import pl.selvalor.ksnaviconcommon.data.DateSelectActivityModel;
import pl.selvalor.ksnaviconcommon.data.ListDialog;
import pl.selvalor.ksnaviconcommon.helper.AddressHelper;
import pl.selvalor.ksnaviconcommon.helper.ColorHelper;
import pl.selvalor.ksnaviconcommon.list.ChooseDateActivity;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Right;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.activity.OrderDetailsFragmentActivity;

/**
 * Fields keep the views that later dialogs and results update, the adapters and dialogs that must
 * outlive one click, and option values read again on each view creation.
 */
public class OrderDetailsFragment extends OrderDetailsBaseFragment {
    /**
     * Read at construction, when the fragment may not yet be attached, so this can be null;
     * fillSupplierCommentDictionary fetches it again, and the other methods rely on that call
     * having run first.
     */
    private OrderDetailsFragmentActivity mParentActivity = (OrderDetailsFragmentActivity) getActivity();
    /**
     * Index of the 'date' entry in the last sending term list shown, -1 until one is seen;
     * onActivityResult compares the returned position with it to decide whether to keep a send
     * date.
     */
    private int mDatePickerPosition = -1;
    private Context mContext;
    private TextView mOrderTermValue;
    private TextView mStatusValue;
    private TextView mMainSupplierValue;
    private ListDialog mStatusMenuDialog;
    private ArrayList<Supplier> mSupplierList;
    private CustomAdapter<Supplier> mSupplierChooseAdapter;
    private ListDialog mMainSupplierMenuDialog;
    private TextView mSupplierCommentValueDictionary;
    /**
     * A value of 0 selects the free-text comment row; any other value selects the dictionary row
     * and caps how many entries can be picked there.
     */
    private int mMaxSupplierCommentsNumber = 1;
    /**
     * Taken from option OPC125; editing also needs the order not to be read-only.
     */
    private boolean mCanEditSupplierComments = true;
    /**
     * GUIDs split from the order's semicolon-separated supplier info; used only to preselect
     * entries when the comment adapter is first built.
     */
    private ArrayList<String> mSupplierCommentsGuids;
    private CustomAdapter<DictionaryData> mSupplierCommentAdapter;
    private ListDialog mSupplierCommentMenuDialog;
    private EditText mSupplierCommentValueEditText;
    /**
     * Set by the order type switch so that the next term click rebuilds the cached sending term
     * list for the new type; fillSendingInfoDictionary clears it after rebuilding.
     */
    private boolean mHasReloadSendingInfoDictionary = false;
    private DictionaryDataDAO mDictionaryDataDAO;
    private String mCurrency;
    /**
     * Status shown in the row and used to preselect the status dialog; it prefers mNewStatus over
     * the order's own status.
     */
    private DictionaryData mStatus;
    private CustomAdapter<DictionaryData> mStatusAdapter;

    /**
     * Shared budget for the promotion text and the supplier comment together; the edit box gets
     * whatever the promotion text leaves.
     */
    private static final int MAX_SUPPLIER_COMMENT_LENGTH = 200;
    /**
     * Comment limit value that selects the free-text row.
     */
    private static final int EDIT_TEXT_SUPPLIER_COMMENT_INPUT_METHOD = 0;
    /**
     * Option value meaning no limit; it is replaced by the adapter's own no-limit constant.
     */
    private static final int DICTIONARY_SUPPLIER_COMMENT_INPUT_METHOD = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before any fill method reads the inherited mOrder or isReadOnly().
        super.onCreateFragmentView(savedInstanceState);
        View view;

        mContext = getActivity();
        mCurrency = getString(R.string.currency);
        mDictionaryDataDAO = new DictionaryDataDAO();

        // Must run before the choice between the free-text row and the dictionary comment row
        // further down.
        getSupplierCommentOptions();

        view = inflater.inflate(R.layout.fragment_order_details, container, false);

        // Besides caching the comment dictionary, this call assigns mParentActivity, which
        // fillStatusComponent and fillExpectedSendingInfoComponent dereference, so it must stay
        // ahead of them.
        fillSupplierCommentDictionary();
        fillSupplierCommentsGuids();

        fillOrderTitleComponent(view);
        fillClientNameComponent(view);
        fillAddressComponent(view);
        fillMainSupplierComponent(view);
        fillStatusComponent(view);
        fillOrderValueComponent(view);
        fillOrderValueAfterDiscountComponent(view);
        fillClientCommentComponent(view);
        fillRealizationInfoComponent(view);

        // For example, an option of 0 shows the edit box, 1 a single-choice dictionary list, and 3
        // a list that allows up to three picks.
        if (mMaxSupplierCommentsNumber == EDIT_TEXT_SUPPLIER_COMMENT_INPUT_METHOD) {
            fillSupplierCommentEditTextComponent(view);
        } else {
            fillSupplierCommentDictionaryComponent(view);
        }

        fillInternalCommentComponent(view);
        fillDestinationComponent(view);
        fillDiscountValueComponent(view);
        fillExpectedSendingInfoComponent(view);
        fillChainOrderComponent(view);
        fillSeparatorsComponents(view);

        return view;
    }

    private void getSupplierCommentOptions() {
        // The OPC140 option value becomes the comment limit; -1 is mapped to CustomAdapter's
        // constant so it can go straight to setMaxAllowedSelectedPositions.
        mMaxSupplierCommentsNumber = NaviconApplication.getInstance().getOption("OPC140").getValueInteger();
        if (mMaxSupplierCommentsNumber == DICTIONARY_SUPPLIER_COMMENT_INPUT_METHOD) {
            mMaxSupplierCommentsNumber = CustomAdapter.NO_LIMITED_SELECTED_POSITIONS;
        }

        mCanEditSupplierComments = NaviconApplication.getInstance().getOption("OPC125").getValueBoolean();
    }

    private void fillSupplierCommentsGuids() {
        // Rebuilt on every view creation, e.g. stored text 'g1;g2' gives [g1, g2]; a null text
        // leaves the list empty.
        mSupplierCommentsGuids = new ArrayList<String>();
        String infoForSupplier = mOrder.getInfoForSupplier();

        if (infoForSupplier != null) {
            for (String infoForSupplierGuid : infoForSupplier.split(";")) {
                mSupplierCommentsGuids.add(infoForSupplierGuid);
            }
        }
    }

    private void fillSupplierCommentDictionary() {
        // Covers the case where the field initializer ran before the fragment was attached.
        if (mParentActivity == null) {
            mParentActivity = (OrderDetailsFragmentActivity) getActivity();
        }

        // Loaded once per parent activity and reused on later view creations and by the comment
        // dialog.
        if (mParentActivity.getSupplierCommentDictionary() == null) {
            ArrayList<DictionaryData> items = this.mDictionaryDataDAO.getDictionaryDataByDictShortcut("suppliercomment");
            mParentActivity.setSupplierCommentDictionary(items);
        }
    }

    private ArrayList<DictionaryData> getOrderStatusDictionary() {
        ArrayList<DictionaryData> items;

        String filter;
        // Throws if the order has no expected sending entry; the entry code decides whether a
        // read-only order may still change status.
        String sendInfoEntryCode = this.mOrder.getExpectedSendingInfo().getDictionaryEntryCode();
        String chooseFrom = String.format("'%s', '%s', '%s'", "canceled", "open", "accepted");

        boolean expSendInfoSetToSendAfterEvent = sendInfoEntryCode.equals("afterevent");

        // The read-only check wins first: read-only without 'afterevent' allows canceled/accepted.
        // Otherwise an order with no items that is not accepted allows canceled/open, and every
        // other case allows all three. For example, an editable open order with zero items can be
        // cancelled or stay open but not be accepted.
        if (isReadOnly() && !expSendInfoSetToSendAfterEvent) {
            chooseFrom = String.format("'%s', '%s'", "canceled", "accepted");
        } else if (this.mOrder.getItemsCount() <= 0 && !this.mOrder.getStatusCode().equals("accepted")) {
            chooseFrom = String.format("'%s', '%s'", "canceled", "open");
        }

        filter = String.format(" NVCDictionaryData.dictionaryEntryCode IN (%s) ", chooseFrom);
        // The IN list becomes a filter on the 'orderstat' dictionary, so only matching statuses
        // reach the dialog.
        items = this.mDictionaryDataDAO.getDictionaryDataByDictShortcut("orderstat", filter);

        return items;
    }

    private void fillSendingInfoDictionary() {
        // Rebuilds only when nothing is cached yet or after the order type changed; otherwise the
        // cached list is reused.
        if (mParentActivity.getSendingInfoDictionary() == null || mHasReloadSendingInfoDictionary) {
            String sendTerms = "";
            ActivityObjectDAO activityObjectDAO = new ActivityObjectDAO();

            // 'afterevent' is excluded when no activity object is linked to the order, and
            // 'donotsend' is excluded for non-chain orders.
            if (activityObjectDAO.getActivityObjectByOrderGuid(mOrder.getGuid()) == null) {
                sendTerms = sendTerms.concat(String.format("'%s'", "afterevent"));
            }

            // The separator is added only when both exclusions apply, e.g. a plain order without
            // an activity gives NOT IN ('afterevent',  'donotsend').
            if (sendTerms.length() > 0 && !mOrder.isChainOrder()) {
                sendTerms = sendTerms.concat(",  ");
            }

            if (!mOrder.isChainOrder()) {
                sendTerms = sendTerms.concat(String.format("'%s'", "donotsend"));
            }

            String filter = String.format(" NVCDictionaryData.dictionaryEntryCode NOT IN (%s) ", sendTerms);
            ArrayList<DictionaryData> items = this.mDictionaryDataDAO.getDictionaryDataByDictShortcut("expsendinf", filter);
            mParentActivity.setSendingInfoDictionary(items);

            // Cleared so that later clicks reuse the list just stored on the parent activity.
            mHasReloadSendingInfoDictionary = false;
        }
    }

    private DictionaryData getOrderTypeDictData(String dictEntryCode) {
        DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
        // Returns the 'ordertype' entry with the given code, such as 'simple' or 'chain'.
        return dictionaryDataDAO.getDictionaryDataByEntryCode("ordertype", dictEntryCode);
    }

    private void fillRealizationInfoComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.realization_info_row, R.id.titleTextView, R.string.realization_info);
        ActivityHelper.setTextViewText(view, R.id.realization_info_row, R.id.valueTextView, mOrder.getRealizationInfo());

    }

    private void fillChainOrderComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.onlineOrder, R.id.titleTextView, R.string.order_chain);

        // Both views sit inside the onlineOrder row; the value half is the part whose background
        // shows whether it is editable.
        LinearLayout viewRow = (LinearLayout) view.findViewById(R.id.onlineOrder).findViewById(R.id.secondPartOfTheRow);
        Switch dSwitch = (Switch) view.findViewById(R.id.onlineOrder).findViewById(R.id.switchView);

        boolean enableSwitch = false;

        // In read-only mode the switch gets no listener and stays disabled.
        if (!isReadOnly()) {
            RightDAO rightDAO = new RightDAO();
            Right createNetOrderRight = rightDAO.getRighByShortcut("ORDNETCRT");

            // Enabled only when the order can be a chain order and the ORDNETCRT right both exists
            // and is active.
            if (this.mOrder.canBeChainOrder() && createNetOrderRight != null && createNetOrderRight.isActive()) {
                enableSwitch = true;
            } else if (this.mOrder.isChainOrder()) {
                DictionaryData dictData = getOrderTypeDictData("simple");
                this.mOrder.setOrderType(dictData);
                this.mOrder.setContainsUnsavedChanges(true);
                ((OrderDetailsFragmentActivity) getActivity()).showChainOrderPages(false);
                showOrderTypeChangedInfoDialog();
            }

            // Set before the listener is attached so that showing the current state does not run
            // onDistributorOrderSwitchChange.
            dSwitch.setChecked(this.mOrder.isChainOrder());
            dSwitch.setOnCheckedChangeListener(onDistributorOrderSwitchChange);
        }

        // Applied in both modes, so a read-only view still shows the current order type.
        ColorHelper.setRowBackgroundColor(mContext, viewRow, enableSwitch);
        dSwitch.setChecked(this.mOrder.isChainOrder());
        dSwitch.setEnabled(enableSwitch);
    }

    private void showOrderTypeChangedInfoDialog() {
        String title = getString(R.string.dialog_type_change_title);
        String message = getString(R.string.dialog_type_change_message);

        DialogHelper.showDialogOk(mContext, title, message);
    }

    private void fillExpectedSendingInfoComponent(View view) {
        final LinearLayout viewOrderTermRow = (LinearLayout) view.findViewById(R.id.orderDeadline);
        ActivityHelper.setTextViewText(view, R.id.orderDeadline, R.id.titleTextView, R.string.send_term);
        LinearLayout valueRow = (LinearLayout) viewOrderTermRow.findViewById(R.id.secondPartOfTheRow);

        String sendLaterGuid;
        String dateGuid;
        String expectedSendInfoGuid;
        String expectedSendingInfo = this.mOrder.getExpectedSendingInfo().getDictionaryEntryCode();
        String orderStatus = this.mOrder.getStatusCode();

        // These two entry GUIDs come from the parent activity and are compared with the order's
        // current sending entry GUID below.
        sendLaterGuid = mParentActivity.getSendLaterGuid();
        dateGuid = mParentActivity.getDateGuid();
        expectedSendInfoGuid = this.mOrder.getExpectedSendingInfoGuid();

        this.mOrderTermValue = (TextView) viewOrderTermRow.findViewById(R.id.valueTextView);

        // A stored send date takes priority over the entry text.
        Date sendDate = this.mOrder.getSendDate();
        if (sendDate != null) {
            this.mOrderTermValue.setText(DateTimeHelper.parseDateToString(sendDate));
        } else {
            this.mOrderTermValue.setText(this.mOrder.getExpectedSendingInfo().getDictionaryEntry());
        }

        RightDAO rightDAO = new RightDAO();
        Right updateOrderRight = rightDAO.getRighByShortcut("ORDSTDUPD");

        Right updateNetOrderRight = rightDAO.getRighByShortcut("ORDNETUPD");
        boolean isNetOrder = this.mOrder.isChainOrder();

        // The row is editable when the right for the order's type (ORDSTDUPD or ORDNETUPD) is
        // found, since only non-null is tested here. The order must also be open, or accepted with
        // the send-later entry, or accepted with the date entry and a send date later than now.
        // For example, an accepted order with the date entry and a send date that has passed stays
        // locked.
        if (((updateOrderRight != null && !isNetOrder) ||
                (updateNetOrderRight != null && isNetOrder)) &&
                (orderStatus.equals("open") ||
                        (orderStatus.equals("accepted") &&
                                (sendLaterGuid.equals(expectedSendInfoGuid) ||
                                        ((dateGuid.equals(expectedSendInfoGuid) && this.mOrder.getSendDate() != null && this.mOrder.getSendDate().after(new Date()))))))) {
            ColorHelper.setRowBackgroundColor(mContext, valueRow, true);
            // The term row gets its click listener only on this branch.
            viewOrderTermRow.setOnClickListener(this.onTermChooseClickListener);
        } else {
            ColorHelper.setRowBackgroundColor(mContext, valueRow, false);
        }
    }

    private void fillDiscountValueComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.saleValue, R.id.titleTextView, R.string.discount_value);
        TextView discountValue = (TextView) view.findViewById(R.id.saleValue).findViewById(R.id.valueTextView);
        // Uses the same currency string as mCurrency with the same formatting call as the other
        // value rows.
        ViewHelper.formatCurrencyTextViewWithNoUpperIndex(discountValue, getString(R.string.currency), mOrder.getTotalDiscountValue(), false);
    }

    private void fillDestinationComponent(View view) {
        DictionaryData destinyDictionaryData = this.mOrder.getDestiny();

        ActivityHelper.setTextViewText(view, R.id.orderDestination, R.id.titleTextView, R.string.send_target);
        ActivityHelper.setTextViewText(view, R.id.orderDestination, R.id.valueTextView, destinyDictionaryData.getDictionaryEntry());
    }

    private void fillInternalCommentComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.internalComment, R.id.titleTextView, R.string.internal_notes);

        EditText editTextView = (EditText) view.findViewById(R.id.internalComment).findViewById(R.id.editText);
        editTextView.setText(mOrder.getInfoForInternalUse());
        // Disabled and without a watcher when read-only, so the order cannot change through this
        // box.
        editTextView.setEnabled(!isReadOnly());

        if (!isReadOnly()) {
            // Added after setText, so loading the stored note is not taken as a user edit.
            editTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable text) {
                    String previousInfoForInternal = OrderDetailsFragment.this.mOrder.getInfoForInternalUse();
                    // A missing stored note goes through TextHelper.notNull before the comparison,
                    // and the order is updated only when the text really differs, so edits that
                    // restore the old text set no unsaved flag.
                    previousInfoForInternal = TextHelper.notNull(previousInfoForInternal);
                    String newInfoForInternal = text.toString();
                    if (previousInfoForInternal != null && !previousInfoForInternal.equals(newInfoForInternal)) {
                        OrderDetailsFragment.this.mOrder.setInfoForInternalUse(newInfoForInternal);
                        OrderDetailsFragment.this.mOrder.setContainsUnsavedChanges(true);
                    }
                }
            });
        }

        LinearLayout valueRow = (LinearLayout) view.findViewById(R.id.internalComment).findViewById(R.id.secondPartOfTheRow);
        ColorHelper.setRowBackgroundColor(mContext, valueRow, !isReadOnly());
    }

    private void fillSupplierCommentDictionaryComponent(View view) {
        final LinearLayout viewRow = (LinearLayout) view.findViewById(R.id.supplier_comment_dictionary_row);
        viewRow.setVisibility(View.VISIBLE);

        boolean editMode = false;

        // Edit mode needs both the OPC125 option and a non-read-only order.
        if (mCanEditSupplierComments && !isReadOnly()) {
            editMode = true;
        }

        if (editMode) {
            // Without edit mode the row has no click listener, so the comment dialog cannot open.
            viewRow.setOnClickListener(this.onSupplierCommentChooseClickListener);
        }

        ActivityHelper.setTextViewText(view, R.id.supplier_comment_dictionary_row, R.id.titleTextView, R.string.merchant_notes);

        mSupplierCommentValueDictionary = (TextView) viewRow.findViewById(R.id.valueTextView);
        String infoForSupplierDictionary = TextHelper.notNull(mOrder.getInfoForSupplier());

        // Before acceptance the stored value is shown with its GUIDs translated into entry text;
        // once the order is accepted the stored value is shown untranslated.
        if (!"accepted".equals(mOrder.getStatusCode())) {
            infoForSupplierDictionary = convertInfoGuidToString(infoForSupplierDictionary);
            mSupplierCommentValueDictionary.setText(infoForSupplierDictionary);
        } else {
            mSupplierCommentValueDictionary.setText(mOrder.getInfoForSupplier());
        }

        LinearLayout valueRow = (LinearLayout) view.findViewById(R.id.supplier_comment_dictionary_row).findViewById(R.id.secondPartOfTheRow);
        ColorHelper.setRowBackgroundColor(mContext, valueRow, editMode);
    }

    private String convertInfoGuidToString(String infoForSupplierDictionary) {
        // Separators become spaces first, then each dictionary GUID is replaced by its entry. For
        // example, 'g1;g2' with g1 = Fragile and g2 = Call first becomes 'Fragile Call first'.
        // GUIDs not in the dictionary stay as they are.
        infoForSupplierDictionary = infoForSupplierDictionary.replaceAll(";", " ");
        ArrayList<DictionaryData> dictData = mParentActivity.getSupplierCommentDictionary();

        for (DictionaryData item : dictData) {
            infoForSupplierDictionary = infoForSupplierDictionary.replaceAll(item.getGuid(), item.getDictionaryEntry());
        }

        return infoForSupplierDictionary;
    }

    private void fillSupplierCommentEditTextComponent(View view) {
        LinearLayout viewRow = (LinearLayout) view.findViewById(R.id.supplier_comment_edittext_row);
        viewRow.setVisibility(View.VISIBLE);

        ActivityHelper.setTextViewText(view, R.id.supplier_comment_edittext_row, R.id.titleTextView, R.string.merchant_notes);

        int infoFromPromotionLength = mOrder.getInfoFromPromotion().length();
        // For example, 50 characters of promotion info leave 150 for the supplier comment.
        int suppliernCommentLength = MAX_SUPPLIER_COMMENT_LENGTH - infoFromPromotionLength;
        InputFilter lengthFilter = new InputFilter.LengthFilter(suppliernCommentLength);
        InputFilter[] editFilters = {lengthFilter};

        boolean editMode = mCanEditSupplierComments && !isReadOnly();
        mSupplierCommentValueEditText = (EditText) viewRow.findViewById(R.id.editText);
        // The text is set before the length filter and the watcher are attached, so loading the
        // stored comment is not reported as an edit.
        mSupplierCommentValueEditText.setText(mOrder.getInfoForSupplier());
        mSupplierCommentValueEditText.setFilters(editFilters);
        mSupplierCommentValueEditText.addTextChangedListener(getSupplierCommentTextWatcher());
        // The watcher is attached even when the box is disabled; it only fires on text changes.
        mSupplierCommentValueEditText.setEnabled(editMode);

        LinearLayout valueRow = (LinearLayout) view.findViewById(R.id.supplier_comment_edittext_row).findViewById(R.id.secondPartOfTheRow);
        ColorHelper.setRowBackgroundColor(mContext, valueRow, editMode);
    }

    private void fillClientCommentComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.additionalComment, R.id.titleTextView, R.string.additional_notes);
        ActivityHelper.setTextViewText(view, R.id.additionalComment, R.id.valueTextView, mOrder.getInfoForClient());
    }

    private void fillOrderValueComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.orderValue, R.id.titleTextView, R.string.order_value);
        TextView orderValueView = (TextView) view.findViewById(R.id.orderValue).findViewById(R.id.valueTextView);
        ViewHelper.formatCurrencyTextViewWithNoUpperIndex(orderValueView, mCurrency, mOrder.getTotalValue(), false);
    }

    private void fillOrderValueAfterDiscountComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.afterDiscountValue, R.id.titleTextView, R.string.order_value_after_discount);
        TextView orderValueAfterDiscount = (TextView) view.findViewById(R.id.afterDiscountValue).findViewById(R.id.valueTextView);
        ViewHelper.formatCurrencyTextViewWithNoUpperIndex(orderValueAfterDiscount, mCurrency, mOrder.getTotalAfterDiscountValue(), false);
    }

    private void fillStatusComponent(View view) {
        View viewStatusRow = view.findViewById(R.id.status);
        boolean enableStatusComponent = false;

        // A status chosen earlier in the dialog but not yet saved survives a rebuild of the view.
        if (mNewStatus == null) {
            this.mStatus = mOrder.getStatus();
        } else {
            this.mStatus = mNewStatus;
        }

        ActivityHelper.setTextViewText(view, R.id.status, R.id.titleTextView, R.string.status);
        // Always attached, but clicks only reach it while the row is enabled below.
        viewStatusRow.setOnClickListener(this.onStatusChooseButtonClickListener);

        String statusInOrder = mOrder.getStatusCode();

        String sendLaterGuid;
        String dateGuid;
        String expectedSendInfoGuid;

        sendLaterGuid = mParentActivity.getSendLaterGuid();
        dateGuid = mParentActivity.getDateGuid();
        expectedSendInfoGuid = this.mOrder.getExpectedSendingInfoGuid();

        boolean isOrderTypeChain = mOrder.isChainOrder();

        RightDAO rightDAO = new RightDAO();
        Right updateOrderRight = rightDAO.getRighByShortcut("ORDSTDUPD");
        Right updateNetOrderRight = rightDAO.getRighByShortcut("ORDNETUPD");

        // The same rights and status rule as the sending term row decides whether the status can
        // be changed.
        if ((updateOrderRight != null && !isOrderTypeChain) ||
                (updateNetOrderRight != null && isOrderTypeChain)) {
            if (statusInOrder.equals("open") ||
                    (statusInOrder.equals("accepted") &&
                            (sendLaterGuid.equals(expectedSendInfoGuid) ||
                                    ((dateGuid.equals(expectedSendInfoGuid) && this.mOrder.getSendDate() != null && this.mOrder.getSendDate().after(new Date())))))) {
                enableStatusComponent = true;
            }
        }

        viewStatusRow.setEnabled(enableStatusComponent);

        this.mStatusValue = (TextView) viewStatusRow.findViewById(R.id.valueTextView);
        // Shows the chosen status if there is one, otherwise the order's.
        this.mStatusValue.setText(this.mStatus.getDictionaryEntry());

        LinearLayout valueRow = (LinearLayout) viewStatusRow.findViewById(R.id.secondPartOfTheRow);
        ColorHelper.setRowBackgroundColor(mContext, valueRow, enableStatusComponent);
    }

    private void fillMainSupplierComponent(View view) {
        View viewMainSupplierColumn = view.findViewById(R.id.mainSupplier);

        ActivityHelper.setTextViewText(view, R.id.mainSupplier, R.id.titleTextView, R.string.main_supplier);

        this.mMainSupplierValue = (TextView) viewMainSupplierColumn.findViewById(R.id.valueTextView);

        Customer orderMainSupplier = this.mOrder.getSupplier();
        // Orders without a supplier show a placeholder text instead.
        if (orderMainSupplier != null) {
            this.mMainSupplierValue.setText(orderMainSupplier.getFullName());
        } else {
            this.mMainSupplierValue.setText(getString(R.string.order_details_no_supplier));
        }

        // Clickable unless read-only; the click handler decides between the supplier dialog and
        // the relation screen.
        viewMainSupplierColumn.setOnClickListener(this.onMainSupplierChooseButtonClickListener);
        viewMainSupplierColumn.setEnabled(!isReadOnly());
        LinearLayout valueRow = (LinearLayout) view.findViewById(R.id.mainSupplier).findViewById(R.id.secondPartOfTheRow);
        ColorHelper.setRowBackgroundColor(mContext, valueRow, !isReadOnly());
    }

    private void fillAddressComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.address, R.id.titleTextView, R.string.address);
        // Throws if the order has no client.
        ActivityHelper.setTextViewText(view, R.id.address, R.id.valueTextView, AddressHelper.getFromattedAddress(mOrder.getClient().getAddress()));
    }

    private void fillClientNameComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.client, R.id.titleTextView, getString(R.string.client));
        Customer client = mOrder.getClient();
        String nameExt = client.getNameExt();
        String NullSafeNameExt = TextHelper.notNull(nameExt);
        ActivityHelper.setTextViewText(view, R.id.client, R.id.valueTextView, String.format("%s %s", client.getName(), NullSafeNameExt));
    }

    private void fillOrderTitleComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.orderNumber, R.id.titleTextView, R.string.order);
        // The order number part is built by TextHelper.notNullStringFormat; the date part always
        // follows it.
        String orderNumber = TextHelper.notNullStringFormat("nr %s ", mOrder.getOrderNumber());
        String orderDate = String.format("%s %s", getString(R.string.order_title_from_day), DateTimeHelper.parseDateToString(mOrder.getOrderDate()));
        ActivityHelper.setTextViewText(view, R.id.orderNumber, R.id.valueTextView, String.format("%s %s", orderNumber, orderDate));
    }

    private void fillSeparatorsComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.separatorBasicInfo, R.id.titleTextView, R.string.basic_information);
        ActivityHelper.setTextViewText(view, R.id.separatorValue, R.id.titleTextView, R.string.values);
        ActivityHelper.setTextViewText(view, R.id.separatorWarnings, R.id.titleTextView, R.string.notes);
    }

    private void setSupplierCommentAdapterSelectedPositions() {
        // Marks each stored comment GUID found in the dictionary as selected in the new adapter.
        ArrayList<Integer> selectedPositions = getSupplierCommentDialogSelectedPositions();

        for (int position : selectedPositions) {
            mSupplierCommentAdapter.setIsSelected(position, true);
        }
    }

    private void validateSendingInfo() {
        String sendingInfoCode = this.mOrder.getExpectedSendingInfo().getDictionaryEntryCode();

        // 'donotsend' is left out of a non-chain order's term list, so here it is replaced: by
        // 'afterevent' when an activity object is linked to the order, otherwise by 'now'.
        if (!this.mOrder.isChainOrder() && sendingInfoCode.equals("donotsend")) {
            DictionaryData expectedSendingInfoData = null;
            ActivityObjectDAO activityObjectDAO = new ActivityObjectDAO();

            DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();

            if (activityObjectDAO.getActivityObjectByOrderGuid(this.mOrder.getGuid()) != null) {
                expectedSendingInfoData = dictionaryDataDAO.getDictionaryDataByEntryCode("expsendinf", "afterevent");
            } else {
                expectedSendingInfoData = dictionaryDataDAO.getDictionaryDataByEntryCode("expsendinf", "now");
            }

            // The dialog is shown before the entry changes; the change below does not wait for the
            // user to close it.
            showSendingInfoChangeInfoDialog();

            this.mOrder.setExpectedSendingInfo(expectedSendingInfoData);
            this.mOrder.setExpectedSendingInfoGuid(expectedSendingInfoData.getGuid());
            // The term text is updated here directly because refreshFragment is not called on this
            // path.
            this.mOrderTermValue.setText(expectedSendingInfoData.getDictionaryEntry());
        }
    }

    private void showSendingInfoChangeInfoDialog() {
        String title = getString(R.string.dialog_send_info_change_title);
        String message = getString(R.string.dialog_send_info_change_message);

        DialogHelper.showDialogOk(this.mContext, title, message);
    }

    private Switch.OnCheckedChangeListener onDistributorOrderSwitchChange = new Switch.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(Switch dSwitch, boolean isChecked) {
            String simpleOrderDictEntryCode = "simple";
            // The checked state maps to the 'chain' type and the unchecked state to 'simple'.
            boolean isChainOrder = isChecked;

            if (isChainOrder) {
                simpleOrderDictEntryCode = "chain";
            }

            DictionaryData dictData = getOrderTypeDictData(simpleOrderDictEntryCode);

            // If the type entry is not found, the order keeps its type and only the unsaved flag
            // below is set.
            if (dictData != null) {
                // Makes the next term click rebuild the sending list, whose exclusions depend on
                // the chain flag.
                mHasReloadSendingInfoDictionary = true;
                OrderDetailsFragment.this.mOrder.setOrderType(dictData);
                OrderDetailsFragment.this.mOrder.setOrderTypeGuid(dictData.getGuid());
                // Must follow setOrderType, because validateSendingInfo reads isChainOrder() from
                // the updated order.
                validateSendingInfo();
                ((OrderDetailsFragmentActivity) getActivity()).showChainOrderPages(isChainOrder);
            }

            OrderDetailsFragment.this.mOrder.setContainsUnsavedChanges(true);
        }
    };

    private View.OnClickListener onMainSupplierChooseButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClientSupplierRelationDAO relationDAO = new ClientSupplierRelationDAO();
            // Counts the suppliers that cooperate with the order's client.
            int numberOfCooperatingSuppliers = relationDAO.getCooperatingCustomersCount(mOrder.getClientGuid());

            // With no cooperating suppliers the relation screen opens instead of an empty dialog.
            if (numberOfCooperatingSuppliers == 0) {
                openSupplierRelationEditActivity();
            } else {
                mSupplierList = relationDAO.getSupplierRelatedCustomer(mOrder.getClientGuid(), false);

                mSupplierChooseAdapter = new CustomAdapter<Supplier>(mContext, mSupplierList, getSupplierObjectDescription());

                // Preselects the first supplier whose GUID contains the order's supplier GUID;
                // with no current supplier nothing is preselected.
                if (mOrder.getSupplierGuid() != null) {
                    for (int i = 0; i < mSupplierList.size(); i++) {
                        if (mSupplierList.get(i).getGuid().contains(mOrder.getSupplierGuid())) {
                            mSupplierChooseAdapter.setIsSelected(i, true);
                            break;
                        }
                    }
                }

                String MainSupplierMenuString = getResources().getString(R.string.suppliers);
                // Single-choice dialog; the dismiss listener reads the selection.
                mMainSupplierMenuDialog = new ListDialog(mContext, MainSupplierMenuString, mSupplierChooseAdapter, false);
                mMainSupplierMenuDialog.setOnDismissListener(onMainSupplierDialogDismissListener);
                mMainSupplierMenuDialog.show();
            }
        }
    };

    private View.OnClickListener onTermChooseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ensures the cached list matches the current order type before the arrays are sized
            // from it.
            fillSendingInfoDictionary();

            // Descriptions and values are parallel arrays, so index i of each comes from the i-th
            // dictionary entry.
            String[] descriptions = new String[mParentActivity.getSendingInfoDictionary().size()];
            String[] values = new String[mParentActivity.getSendingInfoDictionary().size()];
            String expectedSendingInfo = mOrder.getExpectedSendingInfo().getDictionaryEntryCode();

            DateSelectActivityModel activityModel = new DateSelectActivityModel();

            int counter = 0;

            for (DictionaryData item : mParentActivity.getSendingInfoDictionary()) {
                descriptions[counter] = item.getDictionaryEntryAbbreviation();

                if (item.getDictionaryEntryCode().equals("date")) {
                    mDatePickerPosition = counter;
                }

                // The current sending entry and its send date are preselected in the chooser.
                if (item.getDictionaryEntryCode().equals(expectedSendingInfo)) {
                    activityModel.setSelectedValue(expectedSendingInfo);
                    activityModel.setSelectedDescription(mOrder.getExpectedSendingInfo().getDictionaryEntryAbbreviation());
                    activityModel.setDate((mOrder.getSendDate()));
                }

                values[counter] = item.getDictionaryEntryCode();
                counter++;
            }

            activityModel.setDescriptions(descriptions);
            activityModel.setValues(values);

            Intent intent = new Intent(mContext, ChooseDateActivity.class);
            intent.putExtra("dateModel", activityModel);
            // Earliest date the chooser should allow, in milliseconds.
            intent.putExtra("minDate", getMinimumDate());

            if (mDatePickerPosition > -1) {
                intent.putExtra("datePickerPostion", mDatePickerPosition);
            }

            // 30 is the request code handled in onActivityResult
            startActivityForResult(intent, ActivityRequestCode.CHOOSE_DATE_ACTIVITY);
        }
    };

    private View.OnClickListener onStatusChooseButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Rebuilt on every click, because the allowed statuses depend on the order's current
            // state.
            ArrayList<DictionaryData> orderStatuses = getOrderStatusDictionary();
            mStatusAdapter = new CustomAdapter<DictionaryData>(mContext, orderStatuses, getDictionaryDataObjectDescription());

            int counter = 0;
            for (DictionaryData status : orderStatuses) {
                // Matches by entry code, not by object, and selects only the first match.
                if (OrderDetailsFragment.this.mStatus.getDictionaryEntryCode().equals(status.getDictionaryEntryCode())) {
                    mStatusAdapter.setIsSelected(counter, true);
                    break;
                }

                counter++;
            }

            String statusMenuString = getResources().getString(R.string.status_list);
            mStatusMenuDialog = new ListDialog(mContext, statusMenuString, mStatusAdapter, false);
            mStatusMenuDialog.setOnDismissListener(onStatusDialogDismissListener);
            mStatusMenuDialog.show();
        }

    };

    private View.OnClickListener onSupplierCommentChooseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Created once and kept, so selections made in an earlier dialog carry over to the
            // next opening; stored GUIDs are applied only at creation.
            if (mSupplierCommentAdapter == null) {
                mSupplierCommentAdapter = new CustomAdapter<DictionaryData>(mContext, mParentActivity.getSupplierCommentDictionary(), getDictionaryDataObjectDescription());
                mSupplierCommentAdapter.setMaxAllowedSelectedPositions(mMaxSupplierCommentsNumber);
                setSupplierCommentAdapterSelectedPositions();
            }

            String menuString = getResources().getString(R.string.notes);
            boolean isMultiChoice = true;

            // A limit of one gives a single-choice dialog in which having no selection is allowed;
            // other limits, including no limit, give a multi-choice dialog.
            if (mMaxSupplierCommentsNumber <= 1 && mMaxSupplierCommentsNumber != -1) {
                isMultiChoice = false;
                mSupplierCommentAdapter.setAllowNoSelect(true);
            }

            mSupplierCommentMenuDialog = new ListDialog(mContext, menuString, mSupplierCommentAdapter, isMultiChoice);
            mSupplierCommentMenuDialog.setOnDismissListener(onSupplierCommentDialogDismissListener);
            mSupplierCommentMenuDialog.show();
        }
    };

    private DialogInterface.OnDismissListener onMainSupplierDialogDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface arg0) {
            // Closing without a selection leaves the order and the view unchanged.
            Supplier selectedSupplier = (Supplier) mMainSupplierMenuDialog.getSelectedItem();
            if (selectedSupplier != null) {
                OrderDetailsFragment.this.mOrder.setSupplier(selectedSupplier);
                OrderDetailsFragment.this.mOrder.setSupplierGuid(selectedSupplier.getGuid());
                OrderDetailsFragment.this.mOrder.setContainsUnsavedChanges(true);

                // Redraws the value, supplier and term rows, which may depend on the new supplier.
                refreshFragment();
            }
        }
    };

    private DialogInterface.OnDismissListener onStatusDialogDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface arg0) {
            DictionaryData selectedStatus = (DictionaryData) mStatusMenuDialog.getSelectedItem();

            if (selectedStatus != null) {
                // mStatus drives the next preselection and mNewStatus keeps the choice across view
                // rebuilds; the status itself is not written into mOrder here.
                mStatus = selectedStatus;
                mNewStatus = selectedStatus;

                mStatusValue.setText(selectedStatus.getDictionaryEntry());
                OrderDetailsFragment.this.mOrder.setContainsUnsavedChanges(true);
            }
        }
    };

    private DialogInterface.OnDismissListener onSupplierCommentDialogDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs on every dismiss, so the order is rewritten from the adapter and flagged
            // unsaved even if the user changed nothing.
            OrderDetailsFragment.this.mOrder.setInfoForSupplier(mSupplierCommentAdapter.getSelectedItems());
            mSupplierCommentValueDictionary.setText(OrderDetailsFragment.this.mOrder.getInfoForSupplierText());

            OrderDetailsFragment.this.mOrder.setContainsUnsavedChanges(true);
        }
    };

    private void openSupplierRelationEditActivity() {
        // Opens the list of suppliers that have no relation to the order's client.
        NaviconActivityManager.getInstance().showSuppliersWithNoRelationsList(getActivity(), this.mOrder.getClientGuid());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests, or a result other than RESULT_DATE_CHOSEN, are only passed to the base
        // class below.
        if (requestCode == ActivityRequestCode.CHOOSE_DATE_ACTIVITY && resultCode == ChooseDateActivity.RESULT_DATE_CHOSEN) {
            DateSelectActivityModel model = (DateSelectActivityModel) data.getExtras().get("dateModel");

            if (model != null) {
                // The returned code is looked up in the cached sending list, so the list must not
                // have been rebuilt since the chooser opened.
                int position = getExpectedSendingInfoDialogSelectedPosition(model.getSelectedValue());
                // Only the date entry keeps a date. Formatting and reparsing keeps only what
                // parseDateToString writes, and a parse failure clears the date.
                if (position == this.mDatePickerPosition) {
                    try {
                        Date date = DateTimeHelper.parseDate(DateTimeHelper.parseDateToString(model.getDate()));
                        this.mOrder.setSendDate(date);
                    } catch (Exception ex) {
                        this.mOrder.setSendDate(null);
                    }
                } else {
                    this.mOrder.setSendDate(null);
                }

                // The entry at the returned position becomes the order's expected sending info,
                // both the object and its GUID.
                DictionaryData dictionaryData = mParentActivity.getSendingInfoDictionary().get(position);

                this.mOrder.setExpectedSendingInfoGuid(dictionaryData.getGuid());
                this.mOrder.setExpectedSendingInfo(dictionaryData);

                Date sendDate = this.mOrder.getSendDate();
                // As in the initial fill, a send date is shown in place of the entry text.
                if (sendDate != null) {
                    this.mOrderTermValue.setText(DateTimeHelper.parseDateToString(sendDate));
                } else {
                    this.mOrderTermValue.setText(dictionaryData.getDictionaryEntry());
                }

                this.mOrder.setContainsUnsavedChanges(true);
            }
        }

        // Always called, whether or not the result was handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int getExpectedSendingInfoDialogSelectedPosition(String expectedSendingInfoCode) {
        int result = -1;

        // Returns the first entry whose code matches, or -1 if none does.
        for (int i = 0; i < mParentActivity.getSendingInfoDictionary().size(); i++) {
            if (mParentActivity.getSendingInfoDictionary().get(i).getDictionaryEntryCode().equals(expectedSendingInfoCode)) {
                result = i;
                break;
            }
        }

        return result;
    }

    private ArrayList<Integer> getSupplierCommentDialogSelectedPositions() {
        ArrayList<Integer> result = new ArrayList<Integer>();

        // Positions follow the order of the stored GUIDs, and every dictionary match is added,
        // e.g. GUIDs [b, a] against the dictionary [a, b, c] give [1, 0].
        for (String guid : mSupplierCommentsGuids) {
            for (int i = 0; i < mParentActivity.getSupplierCommentDictionary().size(); i++) {
                if (mParentActivity.getSupplierCommentDictionary().get(i).getGuid().equals(guid)) {
                    result.add(i);
                }
            }
        }

        return result;
    }

    @Override
    public void refreshFragment() {
        // Does nothing before the view exists. Status, chain type and comment rows are not redrawn
        // here.
        if (getView() != null) {
            fillOrderValueComponent(getView());
            fillMainSupplierComponent(getView());
            fillDiscountValueComponent(getView());
            fillOrderValueAfterDiscountComponent(getView());
            fillExpectedSendingInfoComponent(getView());
        }
    }

    private IObjectDescription getDictionaryDataObjectDescription() {
        // Labels dictionary entries in the status and comment adapters by their entry text.
        return new IObjectDescription() {

            @Override
            public <T> String getString(T object) {
                DictionaryData dictionaryData = (DictionaryData) object;

                return dictionaryData.getDictionaryEntry();
            }
        };
    }

    private IObjectDescription getSupplierObjectDescription() {
        // Labels suppliers in the supplier adapter by their full name.
        return new IObjectDescription() {

            @Override
            public <T> String getString(T object) {
                Supplier supplier = (Supplier) object;

                return supplier.getFullName();
            }
        };
    }

    private Long getMinimumDate() {
        // The result is the later of tomorrow and the order's maximum valid date; with no such
        // date it is tomorrow. For example, if today is day 10, a maximum of day 15 gives day 15,
        // and a maximum of day 5 gives day 11.
        Date tomorrow = DateTimeHelper.addDays(new Date(), 1);
        Date latestOrderAllowedDate = (new OrderDAO()).getMaximumValidDateForOrder(mOrder.getGuid());
        Date minimumDate;

        if (latestOrderAllowedDate == null) {
            latestOrderAllowedDate = tomorrow;
        }

        if (latestOrderAllowedDate.after(tomorrow)) {
            minimumDate = latestOrderAllowedDate;
        } else {
            minimumDate = tomorrow;
        }

        // Returned as epoch milliseconds so it can travel as an intent extra.
        return minimumDate.getTime();
    }

    private TextWatcher getSupplierCommentTextWatcher() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String previousInfoForSupplier = OrderDetailsFragment.this.mOrder.getInfoForSupplier();
                // Same rule as the internal note watcher: the order is updated and flagged only
                // when the typed text differs from the stored comment.
                previousInfoForSupplier = TextHelper.notNull(previousInfoForSupplier);
                String newInfoFromSupplier = s.toString();

                if (previousInfoForSupplier != null && !previousInfoForSupplier.equals(newInfoFromSupplier)) {
                    OrderDetailsFragment.this.mOrder.setInfoForSupplier(newInfoFromSupplier);
                    OrderDetailsFragment.this.mOrder.setContainsUnsavedChanges(true);
                }
            }
        };
    }
}
