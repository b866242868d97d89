package pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.data.CustomAdapter;
import pl.selvalor.ksandroidcommon.data.IObjectDescription;
import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.dao.AddressDAO;
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.UserInformationDAO;
import pl.selvalor.ksnaviconcommon.data.ListDialog;
import pl.selvalor.ksnaviconcommon.helper.ColorHelper;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Region;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationFragmentActivity;
import pl.selvalor.ksnaviconfiles.loader.AddressForCreationListLoader;

public class CustomerCreationBasicDataFragment extends CustomerCreationBaseFragment {

    private View mLayout;

    private EditText mContrahentIdValue;
    private EditText mShortNameValue;
    private EditText mNameValue;
    private EditText mNameExtValue;
    private EditText mNipValue;
    private EditText mRegonValue;
    private EditText mCityValue;
    private EditText mZipCodeValue;
    private EditText mStreetValue;
    private ArrayList<DictionaryData> mProfileTypes;
    private ArrayList<DictionaryData> mCategories;
    private ListDialog mProfileTypeChooseDialog;
    private ListDialog mProposalCategoryDialog;
    private TextWatcher mZipCodeTextWatcher;

    // Address loading in progress flag;
    private boolean mTryingToLoadAddresses = false;

    // Object use for address load limitation;
    private boolean mFirstRun = true;

    // Info about the address type guid used for new customer creation;
    private DictionaryData mDefaultAddressType;


    // Edit level of the current mode. A data row is editable when its
    // edit attribute from the database is not lower than this value.
    private int mEditAttribute;

    // TextVIew containing current proposal category name;
    private TextView mProposalCategoryValueText;

    // Dictionary data access objects;
    private DictionaryDataDAO mDictionaryDataDAO;

    // Loader callbacks used for customer addresses;
    private LoaderManager.LoaderCallbacks<ArrayList<Address>> addressLoaderCallback = new LoaderManager.LoaderCallbacks<ArrayList<Address>>() {

        @Override
        public Loader<ArrayList<Address>> onCreateLoader(
                int id, Bundle bundle
        ) {
            // Set before the load starts so that fillAddressComponents, which runs later in
            // onCreateView, shows the address fields disabled.
            mTryingToLoadAddresses = true; // Loading in progress.
            return new AddressForCreationListLoader(getActivity(), bundle);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Address>> loader) {
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Address>> loader,
                                   ArrayList<Address> result) {
            // A null result keeps any list the customer already has, or gives it an empty one.
            // initMainAddress then adds a new main address to that empty list.
            if (result != null) {
                mCustomer.setAddressList(result);
            } else {
                if (mCustomer.getAddressList() == null) {
                    mCustomer.setAddressList(new ArrayList<Address>());
                }
            }
            mTryingToLoadAddresses = false; // Loading already done.
            fillAddressComponents(mLayout);
        }
    };


    private View.OnClickListener onProfileTypeRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomAdapter customerProfileTypeAdapter = new CustomAdapter<DictionaryData>(getActivity(), mProfileTypes,
                    getCustomerProfileTypeObjectDescriptor());

            // Entries whose guid matches the customer's profile type are marked as selected in the
            // dialog.
            if (mCustomer.getProfileTypeGuid() != null && !mCustomer.getProfileTypeGuid().equals("")) {
                for (int i = 0; i < mProfileTypes.size(); i++) {
                    DictionaryData profileType = mProfileTypes.get(i);
                    String guid = mCustomer.getProfileTypeGuid();
                    if (guid.equals(profileType.getGuid())) {
                        customerProfileTypeAdapter.setIsSelected(i, true);
                    }
                }
            }

            String dialogTitle = getResources().getString(R.string.dialog_name_profile);

            mProfileTypeChooseDialog = new ListDialog(getActivity(), dialogTitle, customerProfileTypeAdapter, false);
            mProfileTypeChooseDialog.setOnDismissListener(onProfileTypeDialogDismissed);
            mProfileTypeChooseDialog.show();
        }
    };

    private DialogInterface.OnDismissListener onProfileTypeDialogDismissed = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            DictionaryData selectedDictionaryData = (DictionaryData) mProfileTypeChooseDialog
                    .getSelectedItem();
            // Dismissing without a choice leaves the profile type unchanged.
            if (selectedDictionaryData != null) {
                mCustomer.setProfileTypeGuid(selectedDictionaryData.getGuid());
                mCustomer.setProfileDictionary(selectedDictionaryData);
                refreshProfileType();
            }
        }
    };

    private View.OnClickListener onProposalCategoryRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomAdapter proposalCategoryAdapter = new CustomAdapter<DictionaryData>(
                    getActivity(), mCategories, getProposalCategoryObjectDescriptor()
            );
            String dialogTitle = getResources().getString(R.string.dialog_name_proposal_category);

            mProposalCategoryDialog = new ListDialog(getActivity(), dialogTitle, proposalCategoryAdapter, false);
            mProposalCategoryDialog.setOnDismissListener(onProposalCategoryDialogDismissed);
            mProposalCategoryDialog.show();
        }
    };

    private DialogInterface.OnDismissListener onProposalCategoryDialogDismissed = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            DictionaryData selectedDictionaryData = (DictionaryData) mProposalCategoryDialog
                    .getSelectedItem();
            // Dismissing without a choice leaves the proposal category unchanged.
            if (selectedDictionaryData != null) {
                mCustomer.setProposalCategory(selectedDictionaryData);
                mProposalCategoryValueText.setText(selectedDictionaryData.getDictionaryEntryAbbreviation());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_customer_creation_basic_data, container, false);

        // Get address types default values.
        initDefaultAddressType();

        // Addresses are loaded only on the first view creation. A recreated view reuses the
        // address list already held by the customer.
        if (mFirstRun) {
            startAddressListLoader();
            mFirstRun = false;
        }

        // The edit level has to be known before the rows are filled, since every row compares its
        // database attribute against it.
        prepareEditAttribute();
        initDictionaries();

        refreshUiComponentsDependOnMode();

        fillProposalCategoryComponents(mLayout);

        return mLayout;
    }

    private void initDefaultAddressType() {
        DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
        mDefaultAddressType = dictionaryDataDAO.getDictionaryDataByEntryCode("addtype", "mainadd");
    }


    private void startAddressListLoader() {

        // Start loader or insert default address.
        if (mMode == CustomerCreationFragmentActivity.CUSTOMER_EDIT_MODE_EDIT && mCustomer.getGuid() != null && !mCustomer.getGuid().equals("")) {

            Bundle bundle = new Bundle();
            bundle.putString("customerGuid", mCustomer.getGuid());
            Loader loader = getLoaderManager().getLoader(0);
            // An existing loader is restarted so that it picks up the new bundle. forceLoad makes
            // it load even when a result was delivered before.
            if (loader != null) {
                getLoaderManager().restartLoader(0, bundle, addressLoaderCallback).forceLoad();
            } else {
                getLoaderManager().initLoader(0, bundle, addressLoaderCallback).forceLoad();
            }
        } else {
            // In case of incorrect guid or wrong mode.
            if (mCustomer.getAddressList() == null) {
                ArrayList<Address> addressList = new ArrayList<Address>();
                Address address = new Address();
                address.setTypeGuid(mDefaultAddressType.getGuid());
                address.setTypeDictionaryData(mDefaultAddressType);
                address.setMainAddress(true);
                address.setContainsUnsavedChanges(true);
                addressList.add(address);
                mCustomer.setAddressList(addressList);
            }
        }
    }

    /**
     * A row is editable when its database attribute is at least this level. Mode 0 therefore opens
     * only rows with attribute 2 or more, and modes 1 and 2 open rows with attribute 1 or more.
     * Any other mode keeps the previous level, which starts at 0.
     */
    private void prepareEditAttribute() {
        if (mMode == CustomerCreationFragmentActivity.CUSTOMER_EDIT_MODE_EDIT) {

            // Rows are editable up to the highest edit level.
            mEditAttribute = Attribute.EDIT_PROPERTY_LOCAL_UPDATE;

        } else if (mMode == CustomerCreationFragmentActivity.CUSTOMER_EDIT_MODE_PROPOSAL_EDIT || mMode == CustomerCreationFragmentActivity.CUSTOMER_EDIT_MODE_ADD) {

            // Rows are editable only up to the lower edit level.
            mEditAttribute = Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE;

        }
    }

    private void initDictionaries() {
        if (mDictionaryDataDAO == null) {
            mDictionaryDataDAO = new DictionaryDataDAO();
        }

        // Initialize profile type dictionary
        mProfileTypes = mDictionaryDataDAO.getDictionaryDataByDictShortcut("custprofil", String.format(
                "NVCDictionaryData.dictionaryEntryCode != '%s'", "HF"));

        // Initialize categories dictionary
        String currentUserCategoryGuid = new UserInformationDAO().getDictionaryCategoryGuidForCurrentUser();
        // Only categories from the current user's category dictionary are offered.
        mCategories = mDictionaryDataDAO.getDictionaryData(
                String.format("NVCDictionaryData.dictionaryGuid = '%s'", currentUserCategoryGuid));
    }

    private void fillContrahentIdComponents(View layout) {
        // Set display name for the data row;
        ActivityHelper.setTextViewText(layout, R.id.contrahent_id, R.id.titleTextView, R.string.details_contrahent_id);

        // Get database edition level for data row;
        CustomerDAO customerDAO = new CustomerDAO();
        int dataEditAttribute = customerDAO.getCustomerEditAttribute("Identifier");

        // Determine if data row should be editable;
        boolean isEditalbe = mEditAttribute <= dataEditAttribute;

        // Get data row;
        mContrahentIdValue = (EditText) ActivityHelper.findViewInGroupById(layout, R.id.contrahent_id, R.id.editText);

        // Set data row value;
        mContrahentIdValue.setText(TextHelper.notNull(mCustomer.getCentralId()));
        mContrahentIdValue.setEnabled(isEditalbe);
        // The identifier field accepts digits only, which matches the int parse in
        // saveValuesToCustomer.
        mContrahentIdValue.setInputType(InputType.TYPE_CLASS_NUMBER);
    }


    private void fillAcronymComponents(View layout) {
        // Set display name for the data row;
        ActivityHelper.setTextViewText(layout, R.id.acronym, R.id.titleTextView, R.string.details_acronym);

        // Get database edition level for data row;
        CustomerDAO customerDAO = new CustomerDAO();
        int dataEditAttribute = customerDAO.getCustomerEditAttribute("ShortName");

        // Determine if data row should be editable;
        boolean isEditalbe = this.mEditAttribute <= dataEditAttribute;

        // Get data row;
        mShortNameValue = (EditText) ActivityHelper.findViewInGroupById(layout, R.id.acronym, R.id.editText);

        // Set data row value;
        mShortNameValue.setText(TextHelper.notNull(mCustomer.getShortName()));
        mShortNameValue.setEnabled(isEditalbe);

        // Set row background color dependent on edit state;
        setRowColor(layout, R.id.acronym, isEditalbe);
        // The required hint is set only for an editable row.
        if (isEditalbe) {
            mShortNameValue.setHint(getResources().getString(R.string.hint_name_required));
        }
    }

    private void fillNameComponents(View layout) {
        // Set display name for the data row;
        ActivityHelper.setTextViewText(layout, R.id.name, R.id.titleTextView, R.string.details_name);

        // Get database edition level for data row;
        CustomerDAO customerDAO = new CustomerDAO();
        int dataEditAttribute = customerDAO.getCustomerEditAttribute("Name");

        // Determine if data row should be editable;
        boolean isEditalbe = mEditAttribute <= dataEditAttribute;

        // Get data row;
        mNameValue = (EditText) ActivityHelper.findViewInGroupById(layout, R.id.name, R.id.editText);

        // Set data row value;
        mNameValue.setText(TextHelper.notNull(mCustomer.getName()));
        mNameValue.setEnabled(isEditalbe);


        // Set row background color dependent on edit state;
        setRowColor(layout, R.id.name, isEditalbe);

        // When the row is not editable, the required hint is cleared, so a read-only empty field
        // shows nothing.
        if (isEditalbe) {
            mNameValue.setHint(getResources().getString(R.string.hint_name_required));
        } else {
            mNameValue.setHint("");
        }

    }

    private void fillNameExtendedComponents(View layout) {
        // Set display name for the data row;
        ActivityHelper.setTextViewText(layout, R.id.name_extended, R.id.titleTextView,
                R.string.details_name_extended);

        // Get database edition level for data row;
        CustomerDAO customerDAO = new CustomerDAO();
        int dataEditAttribute = customerDAO.getCustomerEditAttribute("NameExt");

        // Determine if data row should be editable;
        boolean isEditalbe = mEditAttribute <= dataEditAttribute;

        // Get data row;
        mNameExtValue = (EditText) ActivityHelper.findViewInGroupById(layout, R.id.name_extended, R.id.editText);

        // Set data row value;
        mNameExtValue.setText(TextHelper.notNull(mCustomer.getNameExt()));
        mNameExtValue.setEnabled(isEditalbe);

        // Set row background color dependent on edit state;
        setRowColor(layout, R.id.name_extended, isEditalbe);
    }

    private void fillProfileComponents(View layout) {
        // Set display name for the data row;
        ActivityHelper.setTextViewText(layout, R.id.profile, R.id.titleTextView, R.string.details_profile);

        // Get database edition level for data row;
        CustomerDAO customerDAO = new CustomerDAO();
        int dataEditAttribute = customerDAO.getCustomerEditAttribute("ProfileType");

        // Determine if data row should be editable;
        boolean isEditalbe = mEditAttribute <= dataEditAttribute;

        // Get data row;
        View rowLayout = layout.findViewById(R.id.profile);

        // Set data row reaction on click;
        if (isEditalbe) {
            View valueLayout = rowLayout.findViewById(R.id.secondPartOfTheRow);
            valueLayout.setOnClickListener(onProfileTypeRowClickListener);
        } else {
            View valueLayout = rowLayout.findViewById(R.id.secondPartOfTheRow);
            valueLayout.setOnClickListener(null);
        }

        // Set row background color dependent on edit state;
        setRowColor(layout, R.id.profile, isEditalbe);

        // The stored profile dictionary wins. The guid is used only to look up an entry from
        // mProfileTypes.
        if (mCustomer.getProfileDictionary() != null
                || mCustomer.getProfileTypeGuid() != null && !mCustomer.getProfileTypeGuid().equals("")) {
            refreshProfileType();
        }
    }

    private IObjectDescription getCustomerProfileTypeObjectDescriptor() {
        return new IObjectDescription() {

            @Override
            public <T> String getString(T object) {
                DictionaryData profileType = (DictionaryData) object;
                return profileType.getDictionaryEntry();
            }
        };
    }

    private void refreshProfileType() {
        View rowLayout = mLayout.findViewById(R.id.profile);
        View valueLayout = rowLayout.findViewById(R.id.secondPartOfTheRow);
        TextView valueTextView = (TextView) valueLayout.findViewById(R.id.valueTextView);
        if (mCustomer.getProfileDictionary() != null) {
            valueTextView.setText(mCustomer.getProfileDictionary().getDictionaryEntry());
        } else {
            // If no profile type matches the guid, the text is left unchanged.
            for (DictionaryData profileType : mProfileTypes) {
                String guid = mCustomer.getProfileTypeGuid();
                if (profileType.getGuid().equals(guid)) {
                    valueTextView.setText(profileType.getDictionaryEntry());
                }
            }
        }
    }

    /**
     * Sets the first main, not deleted address as the customer address,
     * or adds a new main address when there is none.
     */
    private void initMainAddress() {

        // Only a main address that is not a tombstone counts. The labelled break leaves the loop
        // at the first match.
        boolean wasFound = false;

        search:
        {
            if (mCustomer.getAddressList() != null) {
                for (Address address : mCustomer.getAddressList()) {
                    if (address.isMainAddress() && !address.isTombstone()) {
                        mCustomer.setAddress(address);
                        wasFound = true;
                        break search;
                    }
                }
            }
        }

        // With no address list, the customer gets no address at all. Otherwise a new main address
        // is added to the list as well as being set on the customer, so it is saved with the
        // others.
        if (!wasFound && mCustomer.getAddressList() != null) {
            Address address = getAddressForNewCustomer();
            mCustomer.setAddress(address);

            mCustomer.getAddressList().add(address);
        }
    }

    private Address getAddressForNewCustomer() {
        Address address = new Address();
        // New addresses start with the default country, the main address type, and the unsaved
        // changes flag set.
        address.setCountry(getString(R.string.customer_creation_defualt_country));
        address.setTypeGuid(mDefaultAddressType.getGuid());
        address.setTypeDictionaryData(mDefaultAddressType);
        address.setContainsUnsavedChanges(true);
        address.setMainAddress(true);
        return address;
    }

    private void fillAddressComponents(View layout) {

        // Set display name for the data row;
        ActivityHelper.setTextViewText(layout, R.id.address, R.id.titleTextView, R.string.details_address);

        initMainAddress();

        // Get database edition level for data row;
        AddressDAO addressDAO = new AddressDAO();
        int cityAttribute = addressDAO.getAddressEditAttribute("City");
        int zipCodeAttribute = addressDAO.getAddressEditAttribute("ZipCode");
        int streetAttribute = addressDAO.getAddressEditAttribute("Street");

        // Determine if data row should be editable;
        boolean isCityEditable = this.mEditAttribute <= cityAttribute;
        boolean isZipCodeEditable = this.mEditAttribute <= zipCodeAttribute;
        boolean isStreetEditable = this.mEditAttribute <= streetAttribute;

        // Data row - city
        mCityValue = (EditText) ActivityHelper.findViewInGroupById(layout, R.id.address, R.id.adressInputCity);
        // While addresses are loading, the fields keep their text and stay disabled.
        // onLoadFinished clears the flag and calls this method again to fill and enable them.
        if (!mTryingToLoadAddresses && mCustomer.getAddress() != null) {
            mCityValue.setText(TextHelper.notNull(mCustomer.getAddress().getCity()));
        }
        mCityValue.setEnabled(isCityEditable && !mTryingToLoadAddresses);

        // Data row - zip code
        mZipCodeValue = (EditText) ActivityHelper.findViewInGroupById(layout, R.id.address, R.id.adressInputCityCode);
        if (!mTryingToLoadAddresses && mCustomer.getAddress() != null) {
            mZipCodeValue.setText(TextHelper.notNull(mCustomer.getAddress().getZipCode()));
        }
        mZipCodeValue.setEnabled(isZipCodeEditable && !mTryingToLoadAddresses);

        // Data row - street
        mStreetValue = (EditText) ActivityHelper.findViewInGroupById(layout, R.id.address, R.id.adressInputStreet);
        if (!mTryingToLoadAddresses && mCustomer.getAddress() != null) {
            mStreetValue.setText(TextHelper.notNull(mCustomer.getAddress().getStreet()));
        }
        mStreetValue.setEnabled(isStreetEditable && !mTryingToLoadAddresses);

        // The hints, numeric input, length filter and watcher apply only when all three address
        // fields are editable. Otherwise the watcher and filters are removed and the hints are
        // cleared.
        if (isCityEditable && isZipCodeEditable && isStreetEditable) {
            mCityValue.setHint(getResources().getString(R.string.hint_name_city));
            mStreetValue.setHint(getResources().getString(R.string.hint_name_street));
            mZipCodeValue.setHint(getResources().getString(R.string.hint_name_city_code));

            mZipCodeValue.setInputType(InputType.TYPE_CLASS_NUMBER);

            // Six characters fit the "12-345" form: five digits plus the dash that the watcher
            // inserts, since the numeric keyboard offers no dash.
            // validateAndSetTerritorialDivision accepts only this length.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(6);
            mZipCodeValue.setFilters(FilterArray);

            if (mZipCodeTextWatcher != null) {
                mZipCodeValue.removeTextChangedListener(mZipCodeTextWatcher);
            }
            mZipCodeTextWatcher = getZipCodeTextWatcher(mZipCodeValue);
            mZipCodeValue.addTextChangedListener(mZipCodeTextWatcher);
        } else {
            if (mZipCodeTextWatcher != null) {
                mZipCodeValue.removeTextChangedListener(mZipCodeTextWatcher);
            }
            mZipCodeTextWatcher = null;

            mZipCodeValue.setFilters(new InputFilter[0]);

            mCityValue.setHint("");
            mStreetValue.setHint("");
            mZipCodeValue.setHint("");
        }

        // Set row background color dependent on edit state;
        setRowColor(layout, R.id.address, isCityEditable || isZipCodeEditable || isStreetEditable);
    }

    /**
     * Returns a watcher that inserts or removes the dash after the second digit
     * of the zip code and stores the zip code in the customer address.
     */
    private TextWatcher getZipCodeTextWatcher(final EditText zipCodeValue) {
        return new TextWatcher() {

            // Length of the text after the previous change, starting at 0. Comparing it with the
            // current length tells typing apart from deleting.
            int lastLength;

            // Each edit re-enters this method through setText. The growth check runs first: typing
            // a third digit turns "123" into "12-3". The nested call then stores 4 in lastLength,
            // so the shrink check below sees 4 against 4 and does nothing.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int strLen = zipCodeValue.getText().length();
                if (strLen == 3) {
                    if (lastLength < zipCodeValue.getText().length()) {
                        zipCodeValue.setText(zipCodeValue.getText().subSequence(0, 2) + "-" + zipCodeValue.getText().subSequence(2, 3));
                        zipCodeValue.setSelection(zipCodeValue.getText().length());
                    }
                    // When deleting shrinks the text to 3 characters, the dash is dropped with the
                    // digit: "12-3" becomes "12-" and then "12". The nested setText call has
                    // already stored 2 in lastLength before this method stores it again.
                    if (lastLength > zipCodeValue.getText().length()) {
                        zipCodeValue.setText(zipCodeValue.getText().subSequence(0, 2));
                        zipCodeValue.setSelection(zipCodeValue.getText().length());
                    }
                }
                lastLength = zipCodeValue.getText().length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including the dash inserts made above, is written straight to the
                // current customer address.
                mCustomer.getAddress().setZipCode(s.toString());
            }
        };
    }

    private void fillNipComponents(View layout) {
        // Set display name for the data row;
        ActivityHelper.setTextViewText(layout, R.id.nip, R.id.titleTextView, R.string.details_nip);

        // Get database edition level for data row;
        CustomerDAO customerDAO = new CustomerDAO();
        int dataEditAttribute = customerDAO.getCustomerEditAttribute("NIP");

        // Determine if data row should be editable;
        boolean isEditalbe = mEditAttribute <= dataEditAttribute;

        // Get data row;
        mNipValue = (EditText) ActivityHelper.findViewInGroupById(layout, R.id.nip, R.id.editText);

        // Set data row value;
        mNipValue.setText(TextHelper.notNull(mCustomer.getNip()));
        mNipValue.setEnabled(isEditalbe);

        // Set row background color dependent on edit state;
        setRowColor(layout, R.id.nip, isEditalbe);

        // Set hint value;
        if (isEditalbe) {
            setHint(getResources().getString(R.string.hint_name_required), layout, R.id.nip);
        }
    }

    private void fillRegonComponents(View layout) {
        // Set display name for the data row;
        ActivityHelper.setTextViewText(layout, R.id.regon, R.id.titleTextView, R.string.details_regon);

        // Get database edition level for data row;
        CustomerDAO customerDAO = new CustomerDAO();
        int dataEditAttribute = customerDAO.getCustomerEditAttribute("REGON");

        // Determine if data row should be editable;
        boolean isEditalbe = mEditAttribute <= dataEditAttribute;

        // Get data row;
        mRegonValue = (EditText) layout.findViewById(R.id.regon).findViewById(R.id.secondPartOfTheRow)
                .findViewById(R.id.editText);

        // Set data row value;
        mRegonValue.setText(TextHelper.notNull(mCustomer.getRegon()));
        mRegonValue.setEnabled(isEditalbe);

        // Set row background color dependent on edit state;
        setRowColor(layout, R.id.regon, isEditalbe);
    }


    private void fillProposalCategoryComponents(View layout) {
        // Set display name for the data row;
        ActivityHelper.setTextViewText(layout, R.id.proposal_category, R.id.titleTextView,
                R.string.details_proposal_category);

        // This row is always shown as editable, regardless of mode or database attribute.
        setRowColor(layout, R.id.proposal_category, true);

        // Get data row;
        View valueLayout = layout.findViewById(R.id.proposal_category).findViewById(R.id.secondPartOfTheRow);

        valueLayout.setOnClickListener(onProposalCategoryRowClickListener);

        mProposalCategoryValueText = (TextView) valueLayout.findViewById(R.id.valueTextView);
        mProposalCategoryValueText.setHint(getResources().getString(R.string.customer_creation_touch_to_change_proposal_category));

        // Without a proposal category, the entry coded "undefined" is assigned. If several match,
        // the last one wins.
        DictionaryData proposalCategory = mCustomer.getProposalCategory();
        if (proposalCategory != null) {
            mProposalCategoryValueText.setText(proposalCategory.getDictionaryEntryAbbreviation());
        } else {
            for (DictionaryData category : mCategories) {
                if ("undefined".equals(category.getDictionaryEntryCode())) {
                    mCustomer.setProposalCategory(category);
                    mProposalCategoryValueText.setText(category.getDictionaryEntryAbbreviation());
                }
            }
        }
    }

    private void fillFreezeCategoryComponents(View layout) {
        // Set display name for the data row;
        ActivityHelper.setTextViewText(layout, R.id.freeze_category, R.id.titleTextView,
                R.string.details_freeze_category);

        // Get database edition level for data row;
        CustomerDAO customerDAO = new CustomerDAO();
        int dataEditAttribute = customerDAO.getCustomerEditAttribute("FreezeCategory");

        // Determine if data row should be editable;
        boolean isEditalbe = mEditAttribute <= dataEditAttribute;

        // Get data row;
        TextView freezeCategoryTextView = (TextView) layout.findViewById(R.id.freeze_category).findViewById(
                R.id.secondPartOfTheRow).findViewById(R.id.valueTextView);

        // A stored freeze category shows its full entry, while the "undefined" fallback shows its
        // abbreviation. If several entries match, the last one wins.
        DictionaryData freezeCategory = mCustomer.getFreezeCategory();
        if (freezeCategory != null) {
            String freezeCategoryName = freezeCategory.getDictionaryEntry();
            ActivityHelper.setTextViewText(layout, R.id.freeze_category, R.id.valueTextView, freezeCategoryName);
        } else {
            for (DictionaryData category : mCategories) {
                if ("undefined".equals(category.getDictionaryEntryCode())) {
                    mCustomer.setFreezeCategory(category);
                    freezeCategoryTextView.setText(category.getDictionaryEntryAbbreviation());
                }
            }
        }

        // Set row background color dependent on edit state;
        setRowColor(layout, R.id.freeze_category, isEditalbe);
    }

    private IObjectDescription getProposalCategoryObjectDescriptor() {
        return new IObjectDescription() {

            @Override
            public <T> String getString(T object) {
                DictionaryData category = (DictionaryData) object;
                return category.getDictionaryEntry();
            }
        };
    }

    /**
     * Sets proper background color of the second part of the data row
     * dependent on the edit attribute value;
     *
     * @param layout
     * @param rowId
     * @param isEditalbe
     */
    private void setRowColor(View layout, int rowId, boolean isEditalbe) {
        // Only the value half of the row, not the title, is coloured.
        View secondPartOfTheRow = layout.findViewById(rowId).findViewById(R.id.secondPartOfTheRow);
        ColorHelper.setRowBackgroundColor(getActivity(), secondPartOfTheRow, isEditalbe);
    }

    /**
     * Sets hint value for the row;
     *
     * @param hint
     * @param layout
     * @param rowId
     */
    private void setHint(String hint, View layout, int rowId) {
        View valueLayout = layout.findViewById(rowId).findViewById(R.id.secondPartOfTheRow);
        TextView editText = (TextView) valueLayout.findViewById(R.id.editText);
        editText.setHint(hint);
    }

    /**
     * Clears territorialDivisionDictionaryGuid value for the customer.
     */
    private void clearCustomerTerritorialDivision() {
        mCustomer.setTerritorialDivisionDictionaryGuid(null);
        mCustomer.setTerritorialDivisionDictionary(null);
    }

    /**
     * Validates provided zip code and sets territorial division dictionary guid for the customer.
     * If zip code length is different than 6, there is no territorial division
     * for the zip code or it is not the current user's - the value is cleared out.
     *
     * @param zipCode
     */
    private void validateAndSetTerritorialDivision(String zipCode) {
        // Only a full "12-345" style code is looked up; shorter or longer input clears the
        // division. A lookup with no region or no region dictionary ends in a NullPointerException
        // and also clears it.
        if (zipCode.length() == 6) {
            try {
                Region region = new DictionaryDataDAO().getDictionaryDataByTranslationSourceCode(zipCode);
                DictionaryData territorialDivision = region.getRegion();
                // A region belonging to another user is not assigned, so the customer gets no
                // territorial division rather than someone else's.
                if (region.isMine()) {
                    mCustomer.setTerritorialDivisionDictionaryGuid(territorialDivision.getGuid());
                    mCustomer.setTerritorialDivisionDictionary(territorialDivision);
                } else {
                    clearCustomerTerritorialDivision();
                }
            } catch (NullPointerException e) {
                clearCustomerTerritorialDivision();
            }
        } else {
            clearCustomerTerritorialDivision();
        }
    }

    /**
     * Reads all the data from edit texts of the page and fills in the customer;
     */
    @Override
    public void saveValuesToCustomer() {


        // Set proper customer id;
        String customerId = mContrahentIdValue.getText().toString();

        // Checks if corresponding edit text has value, if not - do not save value;
        if (customerId.length() > 0) {
            // Non-numeric input, or a number past the int range such as "12345678901", throws and
            // is ignored, so the customer keeps its previous id.
            try {
                mCustomer.setId(Integer.parseInt(customerId));
            } catch (Exception e) {
            }
        }

        // Set the rest of the customer properties;
        mCustomer.setShortName(mShortNameValue.getText().toString());
        mCustomer.setName(mNameValue.getText().toString());
        mCustomer.setNameExt(mNameExtValue.getText().toString());
        mCustomer.setNip(mNipValue.getText().toString());
        mCustomer.setRegon(mRegonValue.getText().toString());

        // Get edit level for address;
        int requiredProperty = getRequiredAddressEditProperty();

        // Determine if page values should be saved to the main address object;
        if (requiredProperty >= this.mEditAttribute) {
            Address address = mCustomer.getAddress();
            if (address != null) {
                address.setStreet(mStreetValue.getText().toString());
                address.setCity(mCityValue.getText().toString());
                String zipCode = mZipCodeValue.getText().toString();
                address.setZipCode(zipCode);

                validateAndSetTerritorialDivision(zipCode);
            }
        }

        // For mode 1 the trimmed values are written last, over the assignments above.
        if (mMode == CustomerCreationFragmentActivity.CUSTOMER_EDIT_MODE_ADD) {
            saveTrimmedEditTextValues();
        }

    }

    private void saveTrimmedEditTextValues() {
        String nip = mNipValue.getText().toString();
        mCustomer.setNip(nip.trim());

        String regon = mRegonValue.getText().toString();
        mCustomer.setRegon(regon.trim());

        Address address = mCustomer.getAddress();
        if (address != null) {
            address.setStreet(mStreetValue.getText().toString().trim());
            address.setCity(mCityValue.getText().toString().trim());

            String zipCode = mZipCodeValue.getText().toString();
            address.setZipCode(zipCode);

            validateAndSetTerritorialDivision(zipCode);
        }
    }

    /**
     * Refresh all the components on the page according to the mode;
     */
    @Override
    public void refreshUiComponentsDependOnMode() {
        prepareEditAttribute();

        fillContrahentIdComponents(mLayout);
        fillAcronymComponents(mLayout);
        fillNameComponents(mLayout);
        fillNameExtendedComponents(mLayout);
        fillProfileComponents(mLayout);
        fillAddressComponents(mLayout);
        fillNipComponents(mLayout);
        fillRegonComponents(mLayout);
        fillFreezeCategoryComponents(mLayout);
    }

    /**
     * @return the lowest edit attribute of the address city, zip code and street
     */
    private int getRequiredAddressEditProperty() {
        int minEditAttribute;
        AddressDAO addressDAO = new AddressDAO();
        int cityValue = addressDAO.getAddressEditAttribute("City");
        int codeValue = addressDAO.getAddressEditAttribute("ZipCode");
        int streetValue = addressDAO.getAddressEditAttribute("Street");
        minEditAttribute = cityValue > codeValue ? codeValue : cityValue;
        minEditAttribute = minEditAttribute <= streetValue ? minEditAttribute : streetValue;
        return minEditAttribute;
    }

    @Override
    public void doAction(int action, Object data) {
    }
}
