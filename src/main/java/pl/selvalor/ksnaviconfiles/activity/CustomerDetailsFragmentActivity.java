package pl.selvalor.ksnaviconfiles.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.TabPageIndicator;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.CommunicationHelper;
import pl.selvalor.ksandroidcommon.helper.NavigationHelper;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.ContactDAO;
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.pageadapter.CustomerDetailsPagerAdapter;

/**
 * The customer card: the customer given by the extra "customerGuid" (with its latest proposal
 * data) in tabs. Its menu offers call, SMS and e-mail when such a main contact exists, map
 * localization and editing; a saved edit (result 170) reloads the card.
 */
public class CustomerDetailsFragmentActivity extends NaviconCommonActivity {
    /**
     * Menu item ids; the first four also index mIconIds and mTitleIds.
     */
    private static final int CALL_ACTION = 0;
    private static final int SMS_ACTION = 1;
    private static final int EMAIL_ACTION = 2;
    private static final int GEOLOCATION_ACTION = 3;
    private static final int EDIT_ACTION = 4;

    private static final int CUSTOMER_EDIT_REQUEST = 170;

    private String mCustomerGuid;
    private Customer mCustomer;
    private Customer mCustomerProposalData;
    private CustomerDetailsPagerAdapter mAdapter;

    private String mPhoneNumber;
    private String mMobilePhoneNumber;
    private String mEmailAddress;

    private int mIconIds[] = {R.drawable.ic_phone, R.drawable.ic_sms, R.drawable.ic_email, R.drawable.ic_gps};
    private int mTitleIds[] = {R.string.action_call, R.string.action_sms, R.string.action_email, R.string.action_geolocation};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.action_customer_details));
        getLayoutInflater().inflate(R.layout.pager_view, drawerHeader);

        mCustomerGuid = getIntent().getExtras().getString("customerGuid");
        initData();
        initUiComponents();
    }

    private void initData() {
        CustomerDAO customerDAO = new CustomerDAO();
        mCustomer = customerDAO.getCustomerByGuid(mCustomerGuid);
        mCustomerProposalData = customerDAO.getCustomerProposalDataByGuid(mCustomerGuid);

        ArrayList<Contact> contactList = new ContactDAO().getCustomerContacts(mCustomerGuid);
        mCustomer.setContactList(contactList != null ? contactList : new ArrayList<Contact>());
        mCustomer.setGroup(new GroupDAO().getGroupPharmanetForCustomerBasicTradeInfo(mCustomerGuid));

        if (!TextUtils.isEmpty(mCustomer.getNameExt()) && !TextUtils.isEmpty(mCustomer.getName()))
            getSupportActionBar().setSubtitle(String.format("%s %s", mCustomer.getName(), mCustomer.getNameExt()));
        else if (!TextUtils.isEmpty(mCustomer.getName()))
            getSupportActionBar().setSubtitle(mCustomer.getName());
        else
            getSupportActionBar().setSubtitle(mCustomer.getNameExt());
    }

    private void initUiComponents() {
        ViewPager viewPager = findViewById(R.id.viewPager);
        mAdapter = new CustomerDetailsPagerAdapter(getSupportFragmentManager(), this, mCustomer, mCustomerProposalData);
        viewPager.setAdapter(mAdapter);
        TabPageIndicator tabsIndicator = findViewById(R.id.tabs);
        tabsIndicator.setViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mPhoneNumber = null;
        mMobilePhoneNumber = null;
        mEmailAddress = null;
        for (Contact contact : mCustomer.getContactList()) {
            if (!contact.isMainContact() || contact.getTypeDictionary() == null) continue;
            String type = contact.getTypeDictionary().getDictionaryEntryCode();
            if (mPhoneNumber == null && ("mobile".equals(type) || "phone".equals(type))) mPhoneNumber = contact.getContact();
            if (mMobilePhoneNumber == null && "mobile".equals(type)) mMobilePhoneNumber = contact.getContact();
            if (mEmailAddress == null && "email".equals(type)) mEmailAddress = contact.getContact();
        }

        if (mPhoneNumber != null) addItemToMenu(menu, CALL_ACTION, mIconIds[CALL_ACTION], mTitleIds[CALL_ACTION]);
        if (mMobilePhoneNumber != null) addItemToMenu(menu, SMS_ACTION, mIconIds[SMS_ACTION], mTitleIds[SMS_ACTION]);
        if (mEmailAddress != null) addItemToMenu(menu, EMAIL_ACTION, mIconIds[EMAIL_ACTION], mTitleIds[EMAIL_ACTION]);
        addItemToMenu(menu, GEOLOCATION_ACTION, mIconIds[GEOLOCATION_ACTION], mTitleIds[GEOLOCATION_ACTION]);
        addItemToMenu(menu, EDIT_ACTION, R.drawable.ic_pencil_square_o, R.string.activity_name_customer_edit);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case CALL_ACTION:
                CommunicationHelper.getInstance().makeCall(this, mPhoneNumber);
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
            case EDIT_ACTION:
                Intent intent = new Intent(this, CustomerCreationFragmentActivity.class);
                intent.putExtra("customerEditMode", CustomerCreationFragmentActivity.CUSTOMER_EDIT_MODE_EDIT);
                intent.putExtra("customerGuid", mCustomerGuid);
                startActivityForResult(intent, CUSTOMER_EDIT_REQUEST);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == CUSTOMER_EDIT_REQUEST) {
            initData();
            mAdapter.setCustomerProposal(mCustomerProposalData);
            mAdapter.setCustomer(mCustomer);
            mAdapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
    }

    private void openGoogleMaps() {
        Address address = mCustomer.getAddress();
        if (address == null) return;
        String city = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
        String street = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
        String buildingNumber = TextUtils.isEmpty(address.getBuildingNumber()) ? "" : address.getBuildingNumber();
        NavigationHelper.localizeOnGoogleMaps(this, buildingNumber, street, city);
    }
}
