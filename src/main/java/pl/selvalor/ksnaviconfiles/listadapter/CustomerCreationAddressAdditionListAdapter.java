/*
 * Shows the addresses of the customer held in CustomerSingleton as editable list rows and writes
 * every edit straight back into those Address objects. The constructor reads field edit
 * permissions and builds a list of tombstoned entries to hide. getCount, getItem and getView then
 * map visible positions onto the backing list by skipping those hidden indexes. Each recycled row
 * has text watchers, a delete icon and an address-type picker bound to its ViewHolder, and getView
 * rebinds the holder's address before refreshing it. Deleting either tombstones an entry and hides
 * it, or removes it from the list, and then adjusts the hidden indexes.
 */
package pl.selvalor.ksnaviconfiles.listadapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import pl.selvalor.ksandroidcommon.data.CustomAdapter;
import pl.selvalor.ksandroidcommon.data.IObjectDescription;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.dao.AddressDAO;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
import pl.selvalor.ksnaviconcommon.data.ListDialog;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationAddressAdditionActivity;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerSingleton;

/**
 * The context passed in must be a CustomerCreationAddressAdditionActivity, because the constructor
 * casts it and later calls that activity for address types and the new-address button.
 */
public class CustomerCreationAddressAdditionListAdapter extends BaseAdapter {

    /**
     * Index into mIconArray for the icon of an address that is not the main address.
     */
    private static final int ICON_ADDRESS_NORMAL = 0;
    /**
     * Index into mIconArray for the icon of the main address.
     */
    private static final int ICON_ADDRESS_MAIN = 1;

    private CustomerCreationAddressAdditionActivity mParentActivity;
    private Drawable[] mIconArray;

    private Context mContext;
    private ArrayList<View> convertViewList;
    private ArrayList<Address> mList;
    /**
     * Indexes in mList of the entries that are not shown, kept in ascending order because
     * getPositionAvodingHiddenIndexes relies on that order.
     */
    private ArrayList<Integer> mHiddenItemsIndexesList = new ArrayList<>();
    /**
     * Set by the text watchers when a field of the main address is edited, and never cleared
     * inside this adapter.
     */
    private boolean mHasMainAddressChanged = false;

    private boolean isZipCodeEnabled;
    private boolean isCityEnabled;
    private boolean isStreetEnabled;
    /**
     * True when at least one of the three address fields may be edited; it also allows changing
     * the type and deleting.
     */
    private boolean canChangeTypeAndRemove;

    public CustomerCreationAddressAdditionListAdapter(Context context) {
        super();

        this.mContext = context;
        this.mParentActivity = (CustomerCreationAddressAdditionActivity) context;
        this.convertViewList = new ArrayList<>();
        // The adapter edits, removes from and tombstones entries of this list directly.
        this.mList = CustomerSingleton.getInstance().getCustomer().getAddressList();

        // initFlags runs after mParentActivity is assigned because it calls the activity.
        // fillHiddenItemsIndexesList needs mList, which is already set.
        initFlags();
        initIconArray();
        fillHiddenItemsIndexesList();
    }

    /**
     * A field counts as editable when its edit attribute from AddressDAO is above
     * Attribute.EDIT_PROPERTY_NO_UPDATE. The activity's create-address button follows the combined
     * flag.
     */
    private void initFlags() {
        AddressDAO addressDAO = new AddressDAO();
        int cityEditAttribute = addressDAO.getAddressEditAttribute("City");
        int zipCodeEditAttribute = addressDAO.getAddressEditAttribute("ZipCode");
        int streetEditAttribute = addressDAO.getAddressEditAttribute("Street");
        this.isCityEnabled = cityEditAttribute > Attribute.EDIT_PROPERTY_NO_UPDATE;
        this.isZipCodeEnabled = zipCodeEditAttribute > Attribute.EDIT_PROPERTY_NO_UPDATE;
        this.isStreetEnabled = streetEditAttribute > Attribute.EDIT_PROPERTY_NO_UPDATE;
        this.canChangeTypeAndRemove = isCityEnabled || isZipCodeEnabled || isStreetEnabled;
        mParentActivity.setCreateNewAddressButtonEnabled(canChangeTypeAndRemove);
    }

    private void initIconArray() {
        this.mIconArray = new Drawable[2];
        this.mIconArray[ICON_ADDRESS_NORMAL] = this.mContext.getResources().getDrawable(R.drawable.ic_address_type_normal);
        this.mIconArray[ICON_ADDRESS_MAIN] = this.mContext.getResources().getDrawable(R.drawable.ic_address_type_main);
    }

    /**
     * Walks mList in order, so the collected tombstone indexes come out in ascending order. For
     * example, tombstones at 1 and 3 give [1, 3].
     */
    private void fillHiddenItemsIndexesList() {
        Integer i = 0;
        for (Address a : mList) {
            if (a.isTombstone()) {
                mHiddenItemsIndexesList.add(i);
            }
            i++;
        }
    }

    @Override
    public int getCount() {
        // Visible rows are all entries minus the hidden ones, so five entries with two tombstones
        // give three rows.
        return mList.size() - mHiddenItemsIndexesList.size();
    }

    @Override
    public Address getItem(int position) {
        int index = position;
        index = getPositionAvodingHiddenIndexes(index);
        return mList.get(index);
    }

    /**
     * Converts a visible position into an mList index by stepping past each hidden index at or
     * below the running index. With hidden [1, 3], position 1 becomes 2 (1 ≤ 1, then 3 > 2).
     * Position 2 becomes 4 (1 ≤ 2 gives 3, then 3 ≤ 3 gives 4). This is correct only while the
     * hidden list is sorted ascending.
     */
    private int getPositionAvodingHiddenIndexes(int position) {
        int index = position;
        for (Integer i : mHiddenItemsIndexesList) {
            if (i <= index) {
                index++;
            }
        }
        return index;
    }

    /**
     * Only swaps the backing list reference. The hidden indexes and the data-set notification are
     * left unchanged.
     */
    public void setList(ArrayList<Address> list) {
        this.mList = list;
    }

    @Override
    public long getItemId(int position) {
        // The id is the visible position, so it changes whenever rows above are hidden or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        int index = position;
        index = getPositionAvodingHiddenIndexes(index);
        Address a = mList.get(index);


        if (v == null) {
            LayoutInflater vi = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.row_customer_creation_address_addition, parent, false);

            holder = new ViewHolder();
            holder.cityCodeEditText = (EditText) v.findViewById(R.id.cityCodeEditText);
            // Caps zip code input at six characters, counting the dash that the zip watcher
            // inserts.
            holder.cityCodeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

            holder.cityEditText = (EditText) v.findViewById(R.id.cityEditText);
            holder.streetEditText = (EditText) v.findViewById(R.id.streetEditText);
            holder.deleteIcon = (ImageView) v.findViewById(R.id.deleteIcon);
            holder.addressType = (TextView) v.findViewById(R.id.addressType);
            holder.addressType.setHint(mContext.getResources().getString(R.string.hint_choose_address_type));
            holder.addressTypeIcon = (ImageView) v.findViewById(R.id.setAsMainAddressIcon);
            holder.index = index;

            // Listeners and watchers are attached only when a row is inflated. They read the
            // holder's address and index at event time, so they follow whatever address the
            // recycled row is later bound to.
            registerListeners(holder);
            registerTextWatcher(holder);

            v.setTag(holder);

            // Every inflated row view is also kept in convertViewList.
            convertViewList.add(v);
        }

        holder = (ViewHolder) v.getTag();
        // The address must be rebound before refreshValues calls setText. Otherwise the watchers
        // of a recycled row would copy the new row's text into the previously bound address.
        holder.address = a;
        // Holds the mList index, not the visible position. The delete handler adds this value to
        // the hidden list.
        holder.index = index;
        refreshValues(holder);
        refreshAddressIcon(holder);
        prepareDeleteIcon(holder);
        prepareAttributesAndPartEnabling(holder);

        return v;
    }

    /**
     * The per-field flags are applied on every bind, because a recycled row may carry a previous
     * row's disabled state. After that, the main address is fully locked when the user lacks the
     * ADRMAINUPD right, so this override must come last.
     */
    private void prepareAttributesAndPartEnabling(ViewHolder holder) {
        holder.cityCodeEditText.setEnabled(isZipCodeEnabled);
        holder.cityEditText.setEnabled(isCityEnabled);
        holder.streetEditText.setEnabled(isStreetEnabled);
        holder.addressType.setEnabled(canChangeTypeAndRemove);
        holder.deleteIcon.setEnabled(canChangeTypeAndRemove);
        holder.addressTypeIcon.setEnabled(canChangeTypeAndRemove);

        if (holder.address.isMainAddress() && new RightDAO().getRighByShortcut("ADRMAINUPD") == null) {
            holder.cityCodeEditText.setEnabled(false);
            holder.cityEditText.setEnabled(false);
            holder.streetEditText.setEnabled(false);
            holder.addressType.setEnabled(false);
            holder.deleteIcon.setEnabled(false);
            holder.addressTypeIcon.setEnabled(false);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout, so rows line up whether or
     * not they are the main address.
     */
    private void prepareDeleteIcon(ViewHolder holder) {
        if (holder.address.isMainAddress()) {
            holder.deleteIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a single-choice list of the activity's address types and preselects the entry whose
     * GUID equals the address's type GUID. The choice is applied only when the dialog is
     * dismissed.
     */
    private View.OnClickListener getOnAddressTypeClickListener(final ViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAdapter<DictionaryData> adapter = new CustomAdapter<>(mContext, mParentActivity.getAddressTypes(), getAddressTypeObjectDescriptor());
                final String dialogTitle = mContext.getResources().getString(R.string.dialog_name_address_type);
                final ListDialog addressTypeDialog = new ListDialog(mContext, dialogTitle, adapter, false);
                addressTypeDialog.setOnDismissListener(getOnAddressTypeDialogDismissed(addressTypeDialog, holder));

                if (holder.address.getTypeGuid() != null && !holder.address.getTypeGuid().equals("")) {
                    for (int i = 0; i < mParentActivity.getAddressTypes().size(); i++) {
                        if (holder.address.getTypeGuid().equals(mParentActivity.getAddressTypes().get(i).getGuid())) {
                            adapter.setIsSelected(i, true);
                        }
                    }
                }
                addressTypeDialog.show();

            }
        };
    }

    /**
     * Shows each DictionaryData by its dictionary entry text in the type dialog.
     */
    private IObjectDescription getAddressTypeObjectDescriptor() {
        return new IObjectDescription() {

            @Override
            public <T> String getString(T element) {
                return ((DictionaryData) element).getDictionaryEntry();
            }
        };
    }

    /**
     * Runs on every dismissal. When the dialog has no selected item, the address keeps its current
     * type and is not marked changed.
     */
    private DialogInterface.OnDismissListener getOnAddressTypeDialogDismissed(final ListDialog listDialog, final ViewHolder holder) {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DictionaryData selected = (DictionaryData) listDialog.getSelectedItem();
                if (selected != null) {
                    holder.address.setTypeGuid(selected.getGuid());
                    holder.address.setTypeDictionaryData(selected);
                    holder.address.setContainsUnsavedChanges(true);
                    refreshValues(holder);
                }
            }
        };
    }

    /**
     * The icon depends only on whether the address is the main one; changing the type in the
     * dialog does not call this method.
     */
    private void refreshAddressIcon(ViewHolder holder) {
        if (holder.address.isMainAddress()) {
            holder.addressTypeIcon.setImageDrawable(mIconArray[ICON_ADDRESS_MAIN]);
        } else {
            holder.addressTypeIcon.setImageDrawable(mIconArray[ICON_ADDRESS_NORMAL]);
        }
    }

    /**
     * Copies the model into the row. The watchers see identical text, so they do not mark the
     * address as changed. The type label is built from the matching address type. For a non-main
     * address "%s %s" still adds a trailing space ("Home" becomes "Home "). The main address gets
     * " - " plus the main-address string appended.
     */
    private void refreshValues(ViewHolder holder) {
        holder.cityCodeEditText.setText(holder.address.getZipCode());
        holder.streetEditText.setText(holder.address.getStreet());
        holder.cityEditText.setText(holder.address.getCity());

        boolean isTypeGuidSet = false;
        if (holder.address.getTypeGuid() != null && !holder.address.getTypeGuid().equals("")) {

            for (int i = 0; i < mParentActivity.getAddressTypes().size(); i++) {
                if (holder.address.getTypeGuid().equals(mParentActivity.getAddressTypes().get(i).getGuid())) {
                    String isMainAddressAppend = holder.address.isMainAddress() ? " - " + mContext.getResources().getString(R.string.address_type_main_address) : "";
                    String typeTile = String.format("%s %s", mParentActivity.getAddressTypes().get(i).getDictionaryEntry(), isMainAddressAppend);
                    holder.addressType.setText(typeTile);
                    isTypeGuidSet = true;
                }
            }
        }

        // Clears the label when the GUID is empty or matches no type, so a recycled row does not
        // show the previous address's type.
        if (!isTypeGuidSet) {
            holder.addressType.setText("");
        }
    }

    /**
     * Caches a row's views together with the Address and mList index it currently shows; getView
     * rewrites both on every bind.
     */
    private class ViewHolder {
        public EditText cityCodeEditText;
        public EditText cityEditText;
        public EditText streetEditText;
        public ImageView deleteIcon;
        public ImageView addressTypeIcon;
        public TextView addressType;
        public Address address;
        public Integer index;
    }

    private void registerTextWatcher(final ViewHolder holder) {
        holder.cityCodeEditText.addTextChangedListener(new TextWatcher() {
            // Text length after the previous onTextChanged call, used to tell typing from
            // deleting.
            int lastLength;

            @Override
            public void afterTextChanged(Editable s) {

                String currentText = s.toString();

                // The model is updated only when the text really differs, so refreshes don't flag
                // unsaved changes. Edits to the main address also set mHasMainAddressChanged.
                if (!TextHelper.notNull(holder.address.getZipCode()).equals(currentText)) {
                    holder.address.setContainsUnsavedChanges(true);
                    holder.address.setZipCode(currentText);
                    if (holder.address.isMainAddress()) {
                        mHasMainAddressChanged = true;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // inserts or removes the dash after the second digit of the zip code
                EditText zipcodeEditText = holder.cityCodeEditText;
                // Typing "123" (length 2 to 3) becomes "12-3". Deleting back to three characters
                // from "12-3" leaves "12-", which is trimmed to "12". Each setText re-enters this
                // watcher, and the nested call sets lastLength to the new length before the outer
                // call sets it again.
                if (zipcodeEditText.getText().length() == 3) {
                    if (lastLength < zipcodeEditText.getText().length()) {
                        zipcodeEditText.setText(zipcodeEditText.getText().subSequence(0, 2) + "-" + zipcodeEditText.getText().subSequence(2, 3));
                        // Moves the cursor to the end, since setText would otherwise leave it at
                        // the start.
                        zipcodeEditText.setSelection(zipcodeEditText.getText().length());
                    }

                    if (lastLength > zipcodeEditText.getText().length()) {
                        zipcodeEditText.setText(zipcodeEditText.getText().subSequence(0, 2));
                        zipcodeEditText.setSelection(zipcodeEditText.getText().length());
                    }
                }

                lastLength = zipcodeEditText.getText().length();
            }
        });

        holder.streetEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // noops
            }

            @Override
            public void afterTextChanged(Editable s) {
                // noops
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the zip code, street and city are written back from onTextChanged. The
                // same equality check avoids flagging setText refreshes as edits.
                String currentText = s.toString();

                if (!TextHelper.notNull(holder.address.getStreet()).equals(currentText)) {
                    holder.address.setContainsUnsavedChanges(true);
                    holder.address.setStreet(currentText);
                    if (holder.address.isMainAddress()) {
                        mHasMainAddressChanged = true;
                    }
                }

            }
        });

        holder.cityEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // noops
            }

            @Override
            public void afterTextChanged(Editable s) {
                // noops
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same pattern as the street watcher, applied to the city field.
                String currentText = s.toString();

                if (!TextHelper.notNull(holder.address.getCity()).equals(currentText)) {
                    holder.address.setContainsUnsavedChanges(true);
                    holder.address.setCity(currentText);
                    if (holder.address.isMainAddress()) {
                        mHasMainAddressChanged = true;
                    }
                }
            }
        });
    }

    private void registerListeners(final ViewHolder holder) {

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.address.isMainAddress()) { // invisible ale jak dotknie na obszar tam zwykle to nie lapie listenera

                    // Deleting needs the ADRCRTDEL right; without it only an information dialog is
                    // shown.
                    if (new RightDAO().getRighByShortcut("ADRCRTDEL") == null) {
                        DialogHelper.showDialogOk(mParentActivity, "", mParentActivity.getResources().getString(R.string.dialog_create_and_delete_address_no_rights));
                    } else {
                        DialogHelper.showDialogYesNo(mParentActivity,
                                mParentActivity.getResources().getString(R.string.dialog_title_warning),
                                mParentActivity.getResources().getString(R.string.action_name_address_removal),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Address removedAddress = holder.address;
                                        // Checked again when the user confirms, in case the row's
                                        // address became the main one while the dialog was open.
                                        if (!removedAddress.isMainAddress()) {
                                            // An address with a GUID is kept in mList as a
                                            // tombstone and hidden. The list is re-sorted because
                                            // holder.index may be smaller than indexes already
                                            // hidden.
                                            if (!TextUtils.isEmpty(removedAddress.getGuid())) {
                                                removedAddress.setTombstone(true);
                                                removedAddress.setContainsUnsavedChanges(true);
                                                mHiddenItemsIndexesList.add(holder.index);
                                                // position mapping expects ascending hidden indexes
                                                Collections.sort(mHiddenItemsIndexesList);
                                            } else {
                                                // An address without a GUID is dropped from mList.
                                                // For example, removing index 2 turns hidden [4]
                                                // into [3], so the hidden entries keep pointing at
                                                // the same addresses.
                                                int removedIndex = mList.indexOf(removedAddress);
                                                mList.remove(removedAddress);
                                                // hidden indexes after the removed entry shift down by one
                                                for (int i = 0; i < mHiddenItemsIndexesList.size(); i++) {
                                                    if (mHiddenItemsIndexesList.get(i) > removedIndex) {
                                                        mHiddenItemsIndexesList.set(i, mHiddenItemsIndexesList.get(i) - 1);
                                                    }
                                                }
                                            }
                                            // Refreshes the rows so that getCount and the position
                                            // mapping take the new hidden list or shorter mList
                                            // into account.
                                            notifyDataSetChanged();
                                        }
                                    }
                                }, null);
                    }
                } else {
                    DialogHelper.showDialogOk(mParentActivity,
                            mParentActivity.getResources().getString(R.string.dialog_title_warning),
                            mParentActivity.getResources().getString(R.string.action_name_cannot_remove_main_address));
                }
            }
        });

        holder.addressType.setOnClickListener(getOnAddressTypeClickListener(holder));
    }

    /**
     * Lets the activity ask whether any main-address text field was edited through this adapter.
     */
    public boolean hasMainAddressChanged() {
        return this.mHasMainAddressChanged;
    }

    /**
     * Returns the list the adapter currently edits, including tombstoned entries that are not
     * shown.
     */
    public ArrayList<Address> getAddressList() {
        return this.mList;
    }
}
