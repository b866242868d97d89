/*
 * Shows one supplier's details in a tabbed pager and offers call, SMS, email and map actions from
 * the menu. initData loads the supplier by the GUID in the intent and sets the subtitle from its
 * name parts. It also loads the contacts whose customerGuid matches and attaches them to the
 * supplier, which initUiComponents then hands to the pager adapter. While the menu is built, each
 * contact check stores the matching number or address in a field, and the selected menu action
 * later reads that field.
 */
package pl.selvalor.ksnaviconfiles.activity;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.TabPageIndicator;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.CommunicationHelper;
import pl.selvalor.ksandroidcommon.helper.NavigationHelper;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.ContactDAO;
import pl.selvalor.ksnaviconcommon.dao.SupplierDAO;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.pageadapter.SupplierDetailsPagerAdapter;

public class SupplierDetailsFragmentActivity extends NaviconCommonActivity {
    /**
     * These values serve both as menu item ids and as indexes into mIconIds and mTitleIds, so
     * their order must match the arrays.
     */
    private static final int CALL_ACTION = 0;
    private static final int SMS_ACTION = 1;
    private static final int EMAIL_ACTION = 2;
    private static final int GEOLOCATION_ACTION = 3;

    private ViewPager mViewPager;

    private SupplierDetailsPagerAdapter mAdapter;
    private SupplierDAO mSupplierDao;
    private ContactDAO mContactDao;

    private Supplier mSupplier;
    private ArrayList<Contact> mContactList;

    private String mPhoneNumber;
    private String mMobilePhoneNumber;
    private String mEmailAddress;

    private int mIconIds[] = {R.drawable.ic_phone, R.drawable.ic_sms, R.drawable.ic_email, R.drawable.ic_gps};
    private int mTitleIds[] = {R.string.action_call, R.string.action_sms, R.string.action_email, R.string.action_geolocation};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.actionbar_name_supplier_details));
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.pager_view, drawerHeader);

        // Must run before initUiComponents, because the adapter is built from mSupplier.
        initData();
        initUiComponents();
    }

    private void initData() {
        // The intent must carry extras with supplierGuid, and the DAO is expected to find that
        // supplier, since its fields are read right away.
        String supplierGuid = getIntent().getExtras().getString("supplierGuid");

        mSupplierDao = new SupplierDAO();
        mSupplier = mSupplierDao.getSupplierByGuid(supplierGuid);

        String activitySubtitle;
        // Both parts present, for example "Acme" and "Ltd", gives "Acme Ltd". Only a name gives
        // the name alone. Otherwise nameExt is used even if it is empty.
        if (!TextUtils.isEmpty(mSupplier.getNameExt()) && !TextUtils.isEmpty(mSupplier.getName()))
            activitySubtitle = String.format("%s %s", mSupplier.getName(), mSupplier.getNameExt());
        else if (!TextUtils.isEmpty(mSupplier.getName()))
            activitySubtitle = mSupplier.getName();
        else
            activitySubtitle = mSupplier.getNameExt();

        getSupportActionBar().setSubtitle(activitySubtitle);

        mContactDao = new ContactDAO();
        // The GUID is escaped into a quoted SQL literal. Supplier contacts are matched through the
        // customerGuid column.
        mContactList = mContactDao.getContacts(String.format("NVCContact.customerGuid = %s", DatabaseUtils.sqlEscapeString(supplierGuid)));
        mSupplier.setContactList(mContactList);
    }

    private void initUiComponents() {
        mViewPager = findViewById(R.id.viewPager);
        mAdapter = new SupplierDetailsPagerAdapter(getSupportFragmentManager(), this, mSupplier);
        mViewPager.setAdapter(mAdapter);
        TabPageIndicator tabsIndicator = findViewById(R.id.tabs);
        tabsIndicator.setViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Each has* check also stores the first matching value that the menu handler later uses.
        if (hasCustomerPhoneContact()) addItemToMenu(menu, CALL_ACTION, mIconIds[CALL_ACTION], mTitleIds[CALL_ACTION]);

        if (hasCustomerSmsContact()) addItemToMenu(menu, SMS_ACTION, mIconIds[SMS_ACTION], mTitleIds[SMS_ACTION]);

        if (hasCustomerEmailContact()) addItemToMenu(menu, EMAIL_ACTION, mIconIds[EMAIL_ACTION], mTitleIds[EMAIL_ACTION]);

        // The map action is always offered, whatever contacts exist.
        addItemToMenu(menu, GEOLOCATION_ACTION, mIconIds[GEOLOCATION_ACTION], mTitleIds[GEOLOCATION_ACTION]);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case CALL_ACTION:
                CommunicationHelper.getInstance().makeCall(this, mPhoneNumber);
                // Handled actions return true here and do not reach the base class.
                return true;

            case SMS_ACTION:
                CommunicationHelper.getInstance().sendSms(this, mMobilePhoneNumber);
                return true;

            case EMAIL_ACTION:
                CommunicationHelper.getInstance().sendEmail(this, mEmailAddress);
                return true;

            case GEOLOCATION_ACTION:
                openGoogleMaps();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The first contact of type mobile or phone wins, so a mobile number may serve both calls and
     * SMS.
     */
    private boolean hasCustomerPhoneContact() {
        for (Contact contact : mContactList) {
            String type = contact.getTypeDictionary().getDictionaryEntryCode();
            if (type.equals("mobile") || type.equals("phone")) {
                mPhoneNumber = contact.getContact();
                return true;
            }
        }
        return false;
    }

    private boolean hasCustomerSmsContact() {
        for (Contact contact : mContactList) {
            if (contact.getTypeDictionary().getDictionaryEntryCode().equals("mobile")) {
                mMobilePhoneNumber = contact.getContact();
                return true;
            }
        }
        return false;
    }

    private boolean hasCustomerEmailContact() {
        for (Contact contact : mContactList) {
            if (contact.getTypeDictionary().getDictionaryEntryCode().equals("email")) {
                mEmailAddress = contact.getContact();
                return true;
            }
        }
        return false;
    }

    private void openGoogleMaps() {
        Address address = mSupplier.getAddress();
        // Missing address parts become empty strings before the map lookup. The supplier's address
        // itself must be present.
        String city = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
        String street = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
        String buildingNumber = TextUtils.isEmpty(address.getBuildingNumber()) ? "" : address.getBuildingNumber();
        NavigationHelper.localizeOnGoogleMaps(this, buildingNumber, street, city);
    }
}
