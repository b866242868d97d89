/*
 * Drives a tabbed screen for creating a customer, editing one directly, or editing one as a
 * proposal, and saves the result when the user leaves. The mode comes from the launching intent
 * and picks whether the customer is loaded through CustomerDAO or taken from CustomerSingleton
 * with default dictionary values. The customer object is shared between this activity, the pager
 * adapter and every fragment, and the singleton is cleared in onDestroy. On each page change and
 * before each exit, the page being left writes its fields back into the customer. Saving validates
 * required fields first, then stores the customer either directly or as a proposal and finishes
 * with a result.
 */
package pl.selvalor.ksnaviconfiles.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.AddressDAO;
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Group;
import pl.selvalor.ksnaviconcommon.model.Region;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerCreationBaseFragment;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerCreationBasicDataFragment;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerCreationRelationsFragment;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerSingleton;
import pl.selvalor.ksnaviconfiles.pageadapter.CustomerCreationPagerAdapter;

public class CustomerCreationFragmentActivity extends NaviconCommonActivity {

    /**
     * Starts as edit mode but is overwritten from the intent extras in getBundleData. A missing
     * "customerEditMode" extra reads as 0, which is also edit mode.
     */
    private int mMode = CUSTOMER_EDIT_MODE_EDIT;

    public static final int CUSTOMER_EDIT_MODE_EDIT = 0;
    public static final int CUSTOMER_EDIT_MODE_ADD = 1;
    public static final int CUSTOMER_EDIT_MODE_PROPOSAL_EDIT = 2;

    /**
     * Menu item ids. They are matched in onOptionsItemSelected and are also passed as action codes
     * to the adapter's doAction.
     */
    private static final int ADD_PROPOSAL_ACTION = 0;
    private static final int SAVE_ACTION = 1;
    private static final int ADD_NOTE = 2;

    /**
     * Index of the page the user last saw. saveCustomerDataFromFragment reads this page, so it
     * must still hold the old page until the new page's values are handled. onCreateOptionsMenu
     * also uses it to decide whether the note item is shown.
     */
    private int mLastVisiblePage = 0;

    private Customer mCustomer;
    private CustomerCreationPagerAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * Written by isCustomerDataValid on failure and read by showValidationErrorDialog, so
     * validation must run before the dialog is shown.
     */
    private String mValidationErrorMessage;
    private Menu menu;

    /**
     * Result code an address-relations activity can return to ask for the main address to be
     * recomputed, not just the address list refreshed.
     */
    public static final int RESULT_CODE_REFRESH_WITH_MAIN_ADDRESS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.activity_name_customer_edit));
        getLayoutInflater().inflate(R.layout.pager_view, drawerHeader);

        // Data must be ready before the UI is built, because the pager adapter receives mMode and
        // mCustomer in its constructor.
        initData();
        initUiComponents();
    }

    private void initData() {
        getBundleData();
        // In add mode the customer is not loaded here. It is taken from CustomerSingleton, so the
        // singleton must already hold one. It is then given an empty address, an empty contact
        // list and default status, cooperation and profile entries looked up by dictionary code.
        if (mMode == CUSTOMER_EDIT_MODE_ADD) {
            getSupportActionBar().setTitle(getString(R.string.activity_name_customer_creation));
            mCustomer = CustomerSingleton.getInstance().getCustomer();
            mCustomer.setAddress(new Address());
            DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
            DictionaryData statusDictData = dictionaryDataDAO.getDictionaryDataByEntryCode("custstatus", "proposal");
            DictionaryData cooperationDictData = dictionaryDataDAO.getDictionaryDataByEntryCode("custcooper", "client");
            DictionaryData profileDictData = dictionaryDataDAO.getDictionaryDataByEntryCode("custprofil", "AP");
            mCustomer.setStatusGuid(statusDictData.getGuid());
            mCustomer.setStatusDictionary(statusDictData);
            mCustomer.setCooperationTypeGuid(cooperationDictData.getGuid());
            mCustomer.setProfileTypeGuid(profileDictData.getGuid());
            mCustomer.setContactList(new ArrayList<>());
        }
    }

    private void getBundleData() {
        Bundle extras = getIntent().getExtras();
        // In both edit modes the customer is loaded by guid and put into the singleton, so
        // fragments reading the singleton see the same object as mCustomer.
        mMode = extras.getInt("customerEditMode");
        if (mMode == CUSTOMER_EDIT_MODE_EDIT || mMode == CUSTOMER_EDIT_MODE_PROPOSAL_EDIT) {
            String customerGuid = extras.getString("customerGuid");
            CustomerDAO customerDAO = new CustomerDAO();
            mCustomer = customerDAO.getCustomerForEditionByGuid(customerGuid);
            CustomerSingleton.getInstance().setCustomer(mCustomer);
            getBasicTradeInfo();
        }
    }

    /**
     * Attaches the customer's group found by GroupDAO for its guid. It runs only for loaded
     * customers, not in add mode.
     */
    private void getBasicTradeInfo() {
        GroupDAO groupDAO = new GroupDAO();
        Group group = groupDAO.getGroupPharmanetForCustomerBasicTradeInfo(mCustomer.getGuid());
        mCustomer.setGroup(group);
    }

    private void initUiComponents() {
        if (!TextUtils.isEmpty(mCustomer.getName())) {
            getSupportActionBar().setSubtitle(mCustomer.getName());
        }
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mAdapter = new CustomerCreationPagerAdapter(getSupportFragmentManager(), this, mMode, mCustomer);
        mViewPager.setAdapter(mAdapter);
        TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.tabs);
        tabPageIndicator.setViewPager(mViewPager);
        // Handles tab changes. The keyboard is hidden, the new page gets the current mode, and the
        // page being left saves its values while mLastVisiblePage still points at it. The new page
        // then refreshes, the index is advanced, and the menu is rebuilt so the note item follows
        // the visible page.
        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);

                updateEditMode(position);
                saveCustomerDataFromFragment();
                final CustomerCreationBaseFragment customerCreationBaseFragment = (CustomerCreationBaseFragment) mAdapter.getItem(position);
                customerCreationBaseFragment.refreshUiComponentsDependOnMode();
                mLastVisiblePage = position;
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * Pushes the activity's mode into the fragment at the given position. This matters because
     * switchProposalEditMode can change mMode after fragments were created.
     */
    protected void updateEditMode(int position) {
        Fragment fragment = mAdapter.getItem(position);
        if (fragment instanceof CustomerCreationBaseFragment) {
            CustomerCreationBaseFragment currentFragment = (CustomerCreationBaseFragment) fragment;
            if (currentFragment.getMode() != mMode) {
                currentFragment.setMode(mMode);
            }
        }
    }

    /**
     * Copies the fields of the page at mLastVisiblePage into the customer. Only the page last
     * shown is written, so its edits reach the customer before a save or exit.
     */
    private void saveCustomerDataFromFragment() {
        Fragment fragment = mAdapter.getItem(mLastVisiblePage);
        if (fragment instanceof CustomerCreationBaseFragment) {
            CustomerCreationBaseFragment currentFragment = (CustomerCreationBaseFragment) fragment;
            currentFragment.saveValuesToCustomer();
        }
    }

    /**
     * With the side drawer open, back is left to the superclass. Otherwise the current page is
     * saved and the exit dialog for the mode is shown.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            super.onBackPressed();
        } else {
            saveCustomerDataFromFragment();
            doExitActionDependOnMode();
        }
    }


    /**
     * Add mode and proposal-edit mode both save as a proposal, and plain edit mode saves directly.
     * For example, mode 2 calls showExitDialogEditMode(true), which attaches the proposal-saving
     * listener.
     */
    private void doExitActionDependOnMode() {

        if (mMode == CUSTOMER_EDIT_MODE_ADD) {
            showExitDialogAddMode();
        } else if (mMode == CUSTOMER_EDIT_MODE_PROPOSAL_EDIT) {
            showExitDialogEditMode(true);

        } else {
            showExitDialogEditMode(false);
        }
    }

    /**
     * A yes/no dialog where only "yes" has a listener; the null listener leaves the other choice
     * without an action here. The flag picks between saving as a proposal and saving directly.
     */
    private void showExitDialogEditMode(boolean isProposalVisible) {

        String title = getString(R.string.dialog_customer_edit_exit_title);
        String message = getString(R.string.dialog_customer_edit_exit_message);
        if (isProposalVisible) {
            DialogHelper.createDialogYesNo(this, title, message, true, getSaveByProposalAndExitClickListener(), null).show();
        } else {
            DialogHelper.createDialogYesNo(this, title, message, true, getSaveAndExitClickListener(), null).show();
        }

    }

    /**
     * Validates, resolves the profile, saves the customer directly and finishes with result 170,
     * then tells the adapter about the save. When validation fails, nothing is saved and the
     * activity stays open with an error dialog.
     */
    @NonNull
    private DialogInterface.OnClickListener getSaveAndExitClickListener() {
        return (dialog, which) -> {
            if (isCustomerDataValid()) {
                setupProfile();
                CustomerDAO customerDAO = new CustomerDAO();
                customerDAO.saveCustomer(mCustomer);
                ActivityHelper.doFinishActivityWithResult(CustomerCreationFragmentActivity.this, 170);
                if (mAdapter != null) {
                    mAdapter.doAction(SAVE_ACTION, null);
                }
            } else {
                showValidationErrorDialog();
            }
        };
    }

    /**
     * A three-choice dialog for a new customer. The first listener finishes without saving, the
     * second saves as a proposal, and the third choice has no listener here.
     */
    private void showExitDialogAddMode() {
        DialogHelper.createDialogYesNoCancel(this,
                getString(R.string.dialog_customer_create_exit_title),
                getString(R.string.dialog_customer_create_exit_message),
                true,
                getString(R.string.dialog_customer_create_exit_yes),
                getString(R.string.dialog_customer_create_exit_no),
                getString(R.string.dialog_customer_create_exit_cancel),
                getExitClickListener(),
                getSaveByProposalAndExitClickListener(),
                null)
                .show();
    }

    /**
     * Same flow as the direct-save listener, but it stores the customer through
     * saveCustomerByProposal.
     */
    @NonNull
    private DialogInterface.OnClickListener getSaveByProposalAndExitClickListener() {
        return (dialog, which) -> {
            if (isCustomerDataValid()) {
                setupProfile();
                CustomerDAO customerDAO = new CustomerDAO();
                customerDAO.saveCustomerByProposal(mCustomer);
                ActivityHelper.doFinishActivityWithResult(CustomerCreationFragmentActivity.this, 170);
                if (mAdapter != null) {
                    mAdapter.doAction(SAVE_ACTION, null);
                }
            } else {
                showValidationErrorDialog();
            }
        };
    }

    @NonNull
    private DialogInterface.OnClickListener getExitClickListener() {
        return (dialog, which) -> finish();
    }

    /**
     * Makes sure the profile dictionary object matches profileTypeGuid before saving. If it is
     * unset, the "custprofil" entries except the "HF" entry code are searched for that guid. When
     * the profile entry text equals the literal "Apteka", the customer is marked as cooperating.
     * An existing true flag is never reset here.
     */
    private void setupProfile() {
        DictionaryData profileDictionary = mCustomer.getProfileDictionary();

        if (profileDictionary == null) {
            DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
            List<DictionaryData> dictionaryList = dictionaryDataDAO.getDictionaryDataByDictShortcut(
                    "custprofil",
                    String.format("NVCDictionaryData.dictionaryEntryCode != '%s'", "HF"));

            for (DictionaryData dictionaryData : dictionaryList) {
                if (dictionaryData.getGuid().equals(mCustomer.getProfileTypeGuid())) {
                    mCustomer.setProfileDictionary(dictionaryData);
                    profileDictionary = dictionaryData;
                }
            }
        }

        // If no listed entry matched the guid, profileDictionary is still null at this point.
        if (profileDictionary.getDictionaryEntry().equals("Apteka")) {
            mCustomer.setCooperating(true);
        }
    }

    private void showValidationErrorDialog() {
        DialogHelper.showDialogOk(this, getString(R.string.customer_create_error_title), mValidationErrorMessage);
    }

    /**
     * A missing territorial division fails first with its own address message. Otherwise the field
     * checks run as a short-circuit chain. The first empty required field stops the remaining DAO
     * lookups, and a general fill-fields message is set.
     */
    private boolean isCustomerDataValid() {
        Address mainAddress = mCustomer.getAddress();
        if (mCustomer.getTerritorialDivisionDictionaryGuid() == null) {
            mValidationErrorMessage = getString(R.string.customer_create_error_address);
            return false;
        }

        boolean isValid = true;

        CustomerDAO customerDAO = new CustomerDAO();
        AddressDAO addressDAO = new AddressDAO();

        // The edit attribute is the threshold each field's stored edit attribute is compared
        // against. Add mode uses 0.
        int editAttribute = getEditAttribute();

        isValid &= isAcronymValid(customerDAO, editAttribute)
                && isNameValid(customerDAO, editAttribute)
                && isNipValid(customerDAO, editAttribute)
                && isCityValid(addressDAO, editAttribute, mainAddress)
                && isStreetValid(addressDAO, editAttribute, mainAddress);

        if (!isValid) {
            mValidationErrorMessage = getString(R.string.customer_create_error_fill_fields);
        }

        return isValid;
    }

    /**
     * A field is required only when the mode's threshold is at or below the field's edit
     * attribute. For example, a threshold of 1 against a stored value of 2 makes an empty short
     * name invalid. A threshold above the stored value skips the check and counts as valid.
     */
    private boolean isAcronymValid(CustomerDAO customerDAO, int editAttribute) {
        boolean isValid = true;
        if (editAttribute <= customerDAO.getCustomerEditAttribute("ShortName")) {
            isValid &= (!TextUtils.isEmpty(mCustomer.getShortName()));
        }
        return isValid;
    }

    /**
     * Same threshold rule as the short name, applied to the customer name.
     */
    private boolean isNameValid(CustomerDAO customerDAO, int editAttribute) {
        boolean isValid = true;
        if (editAttribute <= customerDAO.getCustomerEditAttribute("Name")) {
            isValid &= (!TextUtils.isEmpty(mCustomer.getName()));
        }
        return isValid;
    }

    /**
     * Same threshold rule, applied to the NIP field.
     */
    private boolean isNipValid(CustomerDAO customerDAO, int editAttribute) {
        boolean isValid = true;
        if (editAttribute <= customerDAO.getCustomerEditAttribute("NIP")) {
            isValid &= (!TextUtils.isEmpty(mCustomer.getNip()));
        }
        return isValid;
    }

    /**
     * Address fields use AddressDAO thresholds, and they check the customer's main address rather
     * than the address list.
     */
    private boolean isCityValid(AddressDAO addressDAO, int editAttribute, Address mainAddress) {
        boolean isValid = true;
        if (editAttribute <= addressDAO.getAddressEditAttribute("City")) {
            isValid &= (!TextUtils.isEmpty(mainAddress.getCity()));
        }
        return isValid;
    }

    /**
     * Same threshold rule as the city, applied to the street of the main address.
     */
    private boolean isStreetValid(AddressDAO addressDAO, int editAttribute, Address mainAddress) {
        boolean isValid = true;
        if (editAttribute <= addressDAO.getAddressEditAttribute("Street")) {
            isValid &= (!TextUtils.isEmpty(mainAddress.getStreet()));
        }
        return isValid;
    }

    /**
     * Maps the mode to the threshold used in validation: local update for edit, proposal update
     * for proposal edit, and 0 for add.
     */
    private int getEditAttribute() {
        if (mMode == CUSTOMER_EDIT_MODE_EDIT) {
            return Attribute.EDIT_PROPERTY_LOCAL_UPDATE;
        } else if (mMode == CUSTOMER_EDIT_MODE_PROPOSAL_EDIT) {
            return Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE;
        } else {
            return 0;
        }
    }

    /**
     * The relations fragment is fetched before any request code is checked, so every result is
     * routed to it. Contact and supplier results refresh only on RESULT_OK. Address results also
     * accept RESULT_CODE_REFRESH_WITH_MAIN_ADDRESS.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CustomerCreationRelationsFragment relationsFragment = (CustomerCreationRelationsFragment) mAdapter.getItem(CustomerCreationPagerAdapter.RELATIONS_FRAGMENT);
        if (requestCode == ActivityRequestCode.CUSTOMER_CREATION_CONTACT_RELATIONS_ACTIVITY && resultCode == Activity.RESULT_OK) {
            relationsFragment.refreshContactsComponent();
        }

        if (requestCode == ActivityRequestCode.CUSTOMER_CREATION_SUPPLIER_RELATIONS_ACTIVITY && resultCode == Activity.RESULT_OK) {
            relationsFragment.refreshRelationsWithSuppliersComponent();
        }

        if (requestCode == ActivityRequestCode.CUSTOMER_CREATION_ADDRESS_RELATIONS_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                relationsFragment.refreshAddressesComponent();
            } else if (resultCode == RESULT_CODE_REFRESH_WITH_MAIN_ADDRESS) {
                refreshMainAddressAfterEdit(relationsFragment);
            }
        }
    }

    /**
     * Refreshes the address list, then picks the first address that is both active and main from
     * the singleton customer's list. If there is none, it uses a new empty Address so the old main
     * address is not kept. The territorial division is recomputed from that address's zip code and
     * the basic data page is redrawn.
     */
    private void refreshMainAddressAfterEdit(CustomerCreationRelationsFragment fragment) {
        CustomerCreationBasicDataFragment basicDataFragment = (CustomerCreationBasicDataFragment) mAdapter.getItem(CustomerCreationPagerAdapter.BASIC_DATA_FRAGMENT);
        fragment.refreshAddressesComponent();
        boolean isMainAddressInactive = true;
        for (Address address : CustomerSingleton.getInstance().getCustomer().getAddressList()) {
            if (address.isAddressActive() && address.isMainAddress()) {
                mCustomer.setAddress(address);
                isMainAddressInactive = false;
                break;
            }
        }

        if (isMainAddressInactive) {
            mCustomer.setAddress(new Address());
        }

        validateAndSetTerritorialDivision(TextHelper.notNull(mCustomer.getAddress().getZipCode()));
        basicDataFragment.refreshUiComponentsDependOnMode();
    }

    /**
     * Only a six-character zip code is looked up. Any other length, such as a five-character code,
     * clears the division, and so does a region that is not found or not the user's own. A cleared
     * division later makes isCustomerDataValid fail with the address message.
     */
    private void validateAndSetTerritorialDivision(String zipCode) {
        DictionaryDataDAO dictionaryDataDAO;
        if (zipCode.length() == 6) {
            dictionaryDataDAO = new DictionaryDataDAO();
            Region foundRegion = dictionaryDataDAO.getDictionaryDataByTranslationSourceCode(zipCode);
            DictionaryData territorialDivision = foundRegion.getRegion();
            if (territorialDivision != null && foundRegion.isMine()) {
                mCustomer.setTerritorialDivisionDictionaryGuid(territorialDivision.getGuid());
                mCustomer.setTerritorialDivisionDictionary(territorialDivision);

            } else {
                clearCustomerTerritorialDivision();
            }
        } else {
            clearCustomerTerritorialDivision();
        }
    }

    /**
     * Clears both the guid and the dictionary object so the two stay consistent.
     */
    protected void clearCustomerTerritorialDivision() {
        mCustomer.setTerritorialDivisionDictionaryGuid(null);
        mCustomer.setTerritorialDivisionDictionary(null);
    }

    /**
     * Toggles between edit and proposal edit; add mode is left unchanged. Every fragment gets the
     * new mode, but only the visible page is redrawn now. Other pages are refreshed by
     * onPageSelected when they are shown.
     */
    private void switchProposalEditMode() {
        if (mMode == CUSTOMER_EDIT_MODE_EDIT) {
            mMode = CUSTOMER_EDIT_MODE_PROPOSAL_EDIT;
        } else if (mMode == CUSTOMER_EDIT_MODE_PROPOSAL_EDIT) {
            mMode = CUSTOMER_EDIT_MODE_EDIT;
        }

        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i) instanceof CustomerCreationBaseFragment) {
                ((CustomerCreationBaseFragment) mAdapter.getItem(i)).setMode(mMode);
            }
        }

        if (mAdapter.getItem(mLastVisiblePage) instanceof CustomerCreationBaseFragment) {
            ((CustomerCreationBaseFragment) mAdapter.getItem(mLastVisiblePage)).refreshUiComponentsDependOnMode();
        }
    }


    /**
     * Save runs the same path as the back button: the current page is stored, then the exit dialog
     * is shown. The note item forwards ADD_PROPOSAL_ACTION to the adapter rather than handling the
     * note here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ADD_PROPOSAL_ACTION:
                switchProposalEditMode();
                break;
            case SAVE_ACTION:
                saveCustomerDataFromFragment();
                doExitActionDependOnMode();
                break;

            case ADD_NOTE:
                if (mAdapter != null) {
                    mAdapter.doAction(ADD_PROPOSAL_ACTION, null);
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The singleton is cleared before the superclass teardown, so a later add-mode launch does not
     * see this customer.
     */
    @Override
    protected void onDestroy() {
        CustomerSingleton.eraseSingletonData();
        super.onDestroy();
    }

    /**
     * Outside add mode, the menu holds proposal and save items, plus a note item first when the
     * help page is visible. The item at index 1 is then made always visible: it is the save item
     * without the note item and the proposal item with it. Add mode shows only save.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mMode != CUSTOMER_EDIT_MODE_ADD) {
            if (mLastVisiblePage == CustomerCreationPagerAdapter.HELP_DATA_FRAGMENT) {
                addItemToMenu(menu, ADD_NOTE, R.drawable.ic_add_notes_32, R.string.action_add_note, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            addItemToMenu(menu, ADD_PROPOSAL_ACTION, R.drawable.ic_proposal_actionbar_menu, R.string.action_add_proposal, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_ALWAYS);
            addItemToMenu(menu, SAVE_ACTION, R.drawable.ic_checkmark_lightgray, R.string.action_name_save_changes, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            addItemToMenu(menu, SAVE_ACTION, R.drawable.ic_checkmark_lightgray, R.string.action_name_save_changes);
        }


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Keeps a reference to the latest prepared menu in the menu field.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }
}
