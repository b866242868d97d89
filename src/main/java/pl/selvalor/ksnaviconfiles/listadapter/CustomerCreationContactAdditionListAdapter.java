/*
 * Backs a list of a customer's contacts being created or edited, showing each as a row with a type
 * label, an editable value, a type icon and a delete icon. Contacts that are inactive at
 * construction, or deleted later, stay in the backing list but are hidden: their list indexes are
 * kept in a sorted list, and every visible row position is mapped past them before the list is
 * read. Per-type edit permissions are read once at construction, while the update right is checked
 * again on each bind; together they decide which row parts are enabled. Row listeners change the
 * bound contact directly and flag it as unsaved, and the host activity supplies the contact type
 * dictionary.
 */
package pl.selvalor.ksnaviconfiles.listadapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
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
import pl.selvalor.ksnaviconcommon.dao.ContactDAO;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
import pl.selvalor.ksnaviconcommon.data.ListDialog;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationContactAdditionActivity;

public class CustomerCreationContactAdditionListAdapter extends BaseAdapter {

    /**
     * Per-row cache of child views, plus the contact and the mList index the row currently shows.
     * The row's listeners capture this holder, so they always act on whichever contact was bound
     * last.
     */
    private class ViewHolder {
        public Contact contact;
        public ImageView deleteIcon;
        public ImageView contactIcon;
        public TextView contactType;
        public EditText contactValue;

        public Integer index;
        public boolean isEditTextEnabled;
    }

    /**
     * Indexes into mIcons. Each contact type has a plain and a main-contact variant, with 0 as the
     * fallback for unknown types.
     */
    private static final int ICON_UNKNOWN = 0;
    private static final int ICON_FAX = 1;
    private static final int ICON_FAX_MAIN = 2;
    private static final int ICON_STATIONARY_PHONE = 3;
    private static final int ICON_STATIONARY_PHONE_MAIN = 4;
    private static final int ICON_EMAIL = 5;
    private static final int ICON_EMAIL_MAIN = 6;
    private static final int ICON_MOBILE_PHONE = 7;
    private static final int ICON_MOBILE_PHONE_MAIN = 8;

    /**
     * Backing list, which also keeps hidden and tombstoned contacts; rows only show the entries
     * whose indexes are not hidden.
     */
    private ArrayList<Contact> mList;
    /**
     * mList indexes of contacts that are not shown, kept ascending because the position mapping
     * relies on that order.
     */
    private ArrayList<Integer> mHiddenItemsIndexesList = new ArrayList<>();
    private Context mContext;
    private CustomerCreationContactAdditionActivity mParentActivity;

    /**
     * Nine drawables loaded once in the constructor and addressed by the ICON constants.
     */
    private Drawable mIcons[];
    private ArrayList<View> convertViewList;

    public CustomerCreationContactAdditionListAdapter(Context context, ArrayList<Contact> list) {
        this.mList = list;
        this.mContext = context;
        // The context must be the contact addition activity, or this cast throws
        // ClassCastException. The activity supplies the contact types, hosts the dialogs and owns
        // the create button.
        this.mParentActivity = (CustomerCreationContactAdditionActivity) mContext;
        this.mIcons = new Drawable[9];
        this.convertViewList = new ArrayList<>();

        // Must run after mParentActivity is assigned, because it enables or disables the
        // activity's create button.
        initFlags();

        fillHiddenItemsIndexesList();
        initIconArray();
    }

    /**
     * Computed once by initFlags, so edit permissions that change later are not picked up until a
     * new adapter is built.
     */
    private boolean isEmailEnabled, isMobileEnabled, isPhoneEnabled, isFaxEnabled, canMarkAsMainOrDelete;

    private void initFlags() {
        ContactDAO contactDAO = new ContactDAO();
        int emailEditAttribute = contactDAO.getContactEditAttribute("Email");
        int mobileEditAttribute = contactDAO.getContactEditAttribute("Mobile");
        int phoneEditAttribute = contactDAO.getContactEditAttribute("Phone");
        int faxEditAttribute = contactDAO.getContactEditAttribute("Fax");

        // A type is editable when its edit attribute is above the no-update level.
        isEmailEnabled = emailEditAttribute > Attribute.EDIT_PROPERTY_NO_UPDATE;
        isMobileEnabled = mobileEditAttribute > Attribute.EDIT_PROPERTY_NO_UPDATE;
        isPhoneEnabled = phoneEditAttribute > Attribute.EDIT_PROPERTY_NO_UPDATE;
        isFaxEnabled = faxEditAttribute > Attribute.EDIT_PROPERTY_NO_UPDATE;

        // Changing the type, marking as main and deleting are allowed when at least one type is
        // editable. The same flag decides the create-contact button.
        canMarkAsMainOrDelete = isEmailEnabled || isMobileEnabled || isPhoneEnabled || isFaxEnabled;

        mParentActivity.setCreateNewContactButtonEnabled(canMarkAsMainOrDelete);
    }

    /**
     * Walks mList in order, so the indexes come out already ascending. For example, inactive
     * contacts at 1 and 3 of five give [1, 3].
     */
    private void fillHiddenItemsIndexesList () {
        Integer itemIndex = 0;
        for(Contact contact : mList) {
            if(!contact.isContactActive()) {
                mHiddenItemsIndexesList.add(itemIndex);
            }
            itemIndex++;
        }
    }

    private void initIconArray() {
        mIcons[ICON_UNKNOWN] = mContext.getResources().getDrawable(R.drawable.ic_contact_type_unknown);
        mIcons[ICON_FAX] = mContext.getResources().getDrawable(R.drawable.ic_contact_type_fax);
        mIcons[ICON_FAX_MAIN] = mContext.getResources().getDrawable(R.drawable.ic_contact_type_fax_main);
        mIcons[ICON_STATIONARY_PHONE] = mContext.getResources().getDrawable(R.drawable.ic_contact_type_stationary_phone);
        mIcons[ICON_STATIONARY_PHONE_MAIN] = mContext.getResources().getDrawable(R.drawable.ic_contact_type_stationary_phone_main);
        mIcons[ICON_EMAIL] = mContext.getResources().getDrawable(R.drawable.ic_contact_type_email);
        mIcons[ICON_EMAIL_MAIN] = mContext.getResources().getDrawable(R.drawable.ic_contact_type_email_main);
        mIcons[ICON_MOBILE_PHONE] = mContext.getResources().getDrawable(R.drawable.ic_contact_type_mobile_phone);
        mIcons[ICON_MOBILE_PHONE_MAIN] = mContext.getResources().getDrawable(R.drawable.ic_contact_type_mobile_phone_main);
    }

    @Override
    public int getCount() {
        // Only visible rows are counted, so five contacts with two hidden give three rows.
        return mList.size() - mHiddenItemsIndexesList.size();
    }

    /**
     * Turns a visible row position into an mList index by stepping over each hidden index at or
     * below the running position. With hidden [1, 3] and position 2: 1 <= 2 gives 3, then 3 <= 3
     * gives 4, so row 2 shows mList[4]. The ascending order of the hidden list is what lets one
     * pass be enough.
     */
    private int getPositionAvodingHiddenIndexes(int position) {
        // for every hidden item index that is lower than or equal to requested position
        for (Integer hiddenItemIndex : mHiddenItemsIndexesList) {
            if (hiddenItemIndex <= position) position++;
        }

        return position;
    }

    @Override
    public Contact getItem(int position) {
        // Maps the row position first, so a hidden contact is never returned.
        position = getPositionAvodingHiddenIndexes(position);
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the visible row position, not the mapped mList index.
        return position;
    }

    public void setList(ArrayList<Contact> list) {
        this.mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // From here on, position is an mList index, not a row position.
        position = getPositionAvodingHiddenIndexes(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_customer_creation_contact_addition, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.deleteIcon);
            viewHolder.contactIcon = (ImageView) convertView.findViewById(R.id.setAsMainContactIcon);
            viewHolder.contactType = (TextView) convertView.findViewById(R.id.tvHeader);
            viewHolder.contactValue = (EditText) convertView.findViewById(R.id.tvValue);

            // index holds the mList index of the contact the row is bound to. Every rebind of a
            // reused row updates it, and it is what deletion adds to the hidden list.
            viewHolder.index = position;
            viewHolder.isEditTextEnabled = false;

            // We need to set a hint because if there are no text value a hint appears
            viewHolder.contactType.setHint(mContext.getResources().getString(R.string.hint_choose_contact_type));

            // Listeners are attached once per inflated row and read the holder at click time, so a
            // reused row needs no new registration.
            registerListeners(viewHolder);
            registerTextWatcher(viewHolder);

            convertView.setTag(viewHolder);
            convertViewList.add(convertView);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // The contact must be set before refreshValues. Setting the text fires the text watcher,
        // which compares against this contact's value and so sees no change.
        viewHolder.index = position;
        viewHolder.contact = mList.get(position);

        refreshValues(viewHolder);
        refreshContactIcon(viewHolder, false);
        refreshInputType(viewHolder);

        // A contact without a type starts with its value field disabled.
        if ( viewHolder.contact.getTypeGuid() == null ||
                viewHolder.contact.getTypeGuid().equals("") ) {
            viewHolder.isEditTextEnabled = false;
        } else {
            viewHolder.isEditTextEnabled = true;
        }

        viewHolder.contactValue.setEnabled(viewHolder.isEditTextEnabled);

        // Runs last, so the enabled states it sets override the one set just above.
        prepareAttributesAndPartEnabling(viewHolder);

        return convertView;
    }

    /**
     * When the right looked up by this shortcut is absent, every part of the row is disabled.
     * Otherwise the value field follows the edit flag for the contact's type code, and unknown
     * codes stay read-only. The type label, icon and delete icon follow canMarkAsMainOrDelete.
     */
    private void prepareAttributesAndPartEnabling(ViewHolder viewHolder) {
        RightDAO rightDAO = new RightDAO();
        if (rightDAO.getRighByShortcut("CLTADRUPD") == null) {
            viewHolder.contactValue.setEnabled(false);
            viewHolder.contactType.setEnabled(false);
            viewHolder.contactIcon.setEnabled(false);
            viewHolder.deleteIcon.setEnabled(false);
        } else {
            switch (viewHolder.contact.getTypeCode()) {
                case "email":
                    viewHolder.contactValue.setEnabled(isEmailEnabled);
                    break;
                case "mobile":
                    viewHolder.contactValue.setEnabled(isMobileEnabled);
                    break;
                case "phone":
                    viewHolder.contactValue.setEnabled(isPhoneEnabled);
                    break;
                case "fax":
                    viewHolder.contactValue.setEnabled(isFaxEnabled);
                    break;
                default:
                    viewHolder.contactValue.setEnabled(false);
                    break;
            }
            viewHolder.contactType.setEnabled(canMarkAsMainOrDelete);
            viewHolder.contactIcon.setEnabled(canMarkAsMainOrDelete);
            viewHolder.deleteIcon.setEnabled(canMarkAsMainOrDelete);
        }
    }

    /**
     * Picks the keyboard from the type code: the e-mail keyboard for email, the phone pad for
     * mobile, phone and fax, and plain text otherwise.
     */
    private void refreshInputType(ViewHolder viewHolder) {
        switch (viewHolder.contact.getTypeCode()) {
            case "email":
                viewHolder.contactValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "mobile":
                viewHolder.contactValue.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case "phone":
                viewHolder.contactValue.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case "fax":
                viewHolder.contactValue.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            default:
                viewHolder.contactValue.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    /**
     * Finds the type in the activity's dictionary by GUID and shows its entry, adding the
     * main-contact suffix for a main contact. The loop does not stop at a match, so a later entry
     * with the same GUID wins. When nothing matches, the label is cleared so the hint shows
     * instead.
     */
    private void refreshValues(ViewHolder viewHolder) {
        boolean contactTypeFound = false;
        if (viewHolder.contact.getTypeGuid() != null &&
                !viewHolder.contact.getTypeGuid().equals("")) {
            for (int i = 0; i < mParentActivity.getContactTypes().size(); i++) {
                if (viewHolder.contact.getTypeGuid().equals(mParentActivity.getContactTypes().get(i).getGuid())) {

                    boolean isMainContact = viewHolder.contact.isMainContact();
                    String title = String.format("%s %s",
                            mParentActivity.getContactTypes().get(i).getDictionaryEntry(),
                            isMainContact ?
                                    " - " + mContext.getResources().getString(R.string.contact_type_main_contact) : "");

                    viewHolder.contactType.setText(title);
                    contactTypeFound = true;
                }
            }
        }
        if (!contactTypeFound) {
            viewHolder.contactType.setText("");
        }
        // Runs on every bind and refresh, which is why the text watcher must not treat an
        // unchanged value as an edit.
        viewHolder.contactValue.setText(viewHolder.contact.getContact());
    }

    private void registerTextWatcher(final ViewHolder viewHolder) {
        viewHolder.contactValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The contact is written and flagged unsaved only on a real change, so a
                // programmatic setText of the same value leaves it clean.
                String newValue = s.toString();
                String oldValue = TextHelper.notNull(viewHolder.contact.getContact());
                if (!oldValue.equals(newValue)) {
                    viewHolder.contact.setContainsUnsavedChanges(true);
                    viewHolder.contact.setContact(newValue);
                }
            }
        });
    }

    private void registerListeners(final ViewHolder viewHolder) {
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RightDAO rightDAO = new RightDAO();
                // Without the right looked up by this shortcut, the user only gets an information
                // dialog.
                if(rightDAO.getRighByShortcut("CLTADRDEL") == null) {
                    DialogHelper.showDialogOk(mParentActivity, "",
                            mParentActivity.getString(R.string.dialog_delete_client_contact_no_rights));
                } else {
                    DialogHelper.showDialogYesNo(mParentActivity,
                            mParentActivity.getResources().getString(R.string.dialog_title_warning),
                            mParentActivity.getResources().getString(R.string.action_name_contact_removal),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Contact contact = viewHolder.contact;
                                    // Contacts with a GUID stay in the list as tombstones so the
                                    // deletion can be saved. They are hidden by index, and the
                                    // list is re-sorted to keep the order the mapping needs.
                                    if (!TextUtils.isEmpty(contact.getGuid())) {
                                        contact.setTombstone(true);
                                        contact.setContainsUnsavedChanges(true);
                                        mHiddenItemsIndexesList.add(viewHolder.index);
                                        Collections.sort(mHiddenItemsIndexesList);
                                    } else {
                                        // A contact without a GUID is dropped from mList outright,
                                        // which shifts every later element down by one.
                                        int removedIndex = mList.indexOf(contact);
                                        mList.remove(contact);
                                        // hidden indexes after the removed entry shift down by one
                                        for (int i = 0; i < mHiddenItemsIndexesList.size(); i++) {
                                            // For example, hidden [1, 4] becomes [1, 3] after the
                                            // contact at index 2 is removed.
                                            if (mHiddenItemsIndexesList.get(i) > removedIndex) {
                                                mHiddenItemsIndexesList.set(i, mHiddenItemsIndexesList.get(i) - 1);
                                            }
                                        }
                                    }
                                    // The list refreshes first. Then this holder is reset to the
                                    // unknown icon with editing off, until getView binds it again.
                                    notifyDataSetChanged();
                                    refreshValues(viewHolder);
                                    refreshContactIcon(viewHolder, true);
                                    viewHolder.contactValue.setEnabled(false);
                                    viewHolder.contactValue.setInputType(InputType.TYPE_CLASS_TEXT);
                                    viewHolder.isEditTextEnabled = false;
                                }
                            }, null);
                }


            }
        });

        // choose contact type
        viewHolder.contactType.setOnClickListener(getOnContactTypeClickListener(viewHolder));
    }

    private View.OnClickListener getOnContactTypeClickListener(final ViewHolder viewHolder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a single-choice list of the activity's contact types, labelled by
                // dictionary entry.
                ArrayList<DictionaryData> contactTypes = mParentActivity.getContactTypes();
                CustomAdapter<DictionaryData> contactTypesAdapter = new CustomAdapter<>(mContext, contactTypes, getContactTypeObjectDescriptor());
                String tittle = mContext.getResources().getString(R.string.dialog_name_contact_type);
                ListDialog dialog = new ListDialog(mContext, tittle, contactTypesAdapter, false);
                dialog.setOnDismissListener(getOnContactTypeDialogDismissed(dialog, viewHolder));

                // Pre-selects the entry whose GUID matches the contact's current type, when it has
                // one.
                if (!TextUtils.isEmpty(viewHolder.contact.getTypeGuid())) {
                    int i = 0;
                    for (DictionaryData element : contactTypes) {
                        if (viewHolder.contact.getTypeGuid().equals(element.getGuid())) {
                            contactTypesAdapter.setIsSelected(i, true);
                        }
                        i++;
                    }
                }

                dialog.show();
            }
        };
    }

    /**
     * Rows of the type dialog show each DictionaryData's dictionary entry.
     */
    private IObjectDescription getContactTypeObjectDescriptor() {
        return new IObjectDescription() {
            @Override
            public <T> String getString(T obj) {
                String contactType = ((DictionaryData) obj).getDictionaryEntry();
                return contactType;
            }
        };
    }

    private DialogInterface.OnDismissListener getOnContactTypeDialogDismissed(final ListDialog listDialog, final ViewHolder viewHolder) {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The selection is read on dismiss, so closing without a choice, or picking the
                // current type again, changes nothing.
                DictionaryData dictionaryData = (DictionaryData) listDialog.getSelectedItem();
                String oldContactTypeGuid = TextHelper.notNull(viewHolder.contact.getTypeGuid());
                if( dictionaryData != null && !oldContactTypeGuid.equals(dictionaryData.getGuid()) ) {
                    viewHolder.contact.setTypeGuid(dictionaryData.getGuid());
                    viewHolder.contact.setTypeDictionary(dictionaryData);

                    viewHolder.isEditTextEnabled = true;
                    viewHolder.contactValue.setEnabled(true);
                    viewHolder.contact.setContainsUnsavedChanges(true);

                    // change mark as main contact if there are no other
                    String currentContactTypeGuid = viewHolder.contact.getTypeGuid();
                    // Counts the active, non-tombstoned contacts of the new type, this one
                    // included, and notes whether another of them is already main.
                    boolean isAnyMainContactOfSelectedType = false;
                    int itemsOfSelectedTypeCount = 0;
                    for (Contact contact : mList) {
                        // if member of selected type
                        if ( currentContactTypeGuid.equals(contact.getTypeGuid())
                                && contact.isActive() && !contact.isTombstone() ) {
                            itemsOfSelectedTypeCount++;
                            if (contact.isMainContact() && contact != viewHolder.contact) {
                                isAnyMainContactOfSelectedType = true;
                            }
                        }
                    }

                    // This contact becomes main unless another main contact of that type exists.
                    // For example, with two e-mails (one main) and this contact switched to
                    // e-mail, the count is 3 with another main, so it is not main. Switching to a
                    // type no other contact has gives a count of 1, so it becomes main.
                    if (isAnyMainContactOfSelectedType && itemsOfSelectedTypeCount > 1) {
                        viewHolder.contact.setMainContact(false);
                    } else {
                        viewHolder.contact.setMainContact(true);
                    }


                    // Redraws the row for the new type: enabled parts, label, keyboard and then
                    // icon.
                    prepareAttributesAndPartEnabling(viewHolder);
                    refreshValues(viewHolder);
                    refreshInputType(viewHolder);
                    refreshContactIcon(viewHolder, false);
                }
            }
        };
    }

    /**
     * state true forces the unknown icon, which the delete handler uses. Otherwise the icon
     * follows the contact's type and main flag.
     */
    private void refreshContactIcon(ViewHolder holder, boolean state) {
        if (state) {
            holder.contactIcon.setImageDrawable(mIcons[ICON_UNKNOWN]);
        } else {
            holder.contactIcon.setImageDrawable(getContactDrawable(holder));
        }
    }

    /**
     * The type code picks the icon pair and the main flag picks the variant. Any other code gets
     * the unknown icon.
     */
    private Drawable getContactDrawable(ViewHolder viewHolder) {
        switch (viewHolder.contact.getTypeCode()) {
            case "email":
                if (viewHolder.contact.isMainContact()) {
                    return mIcons[ICON_EMAIL_MAIN];
                } else {
                    return mIcons[ICON_EMAIL];
                }
            case "mobile":
                if (viewHolder.contact.isMainContact()) {
                    return mIcons[ICON_MOBILE_PHONE_MAIN];
                } else {
                    return mIcons[ICON_MOBILE_PHONE];
                }
            case "phone":
                if (viewHolder.contact.isMainContact()) {
                    return mIcons[ICON_STATIONARY_PHONE_MAIN];
                } else {
                    return mIcons[ICON_STATIONARY_PHONE];
                }
            case "fax":
                if (viewHolder.contact.isMainContact()) {
                    return mIcons[ICON_FAX_MAIN];
                } else {
                    return mIcons[ICON_FAX];
                }
            default:
                return mIcons[ICON_UNKNOWN];
        }
    }

    /**
     * Returns the live backing list, including hidden and tombstoned contacts.
     */
    public ArrayList<Contact> getContactList() {
        return mList;
    }

}
