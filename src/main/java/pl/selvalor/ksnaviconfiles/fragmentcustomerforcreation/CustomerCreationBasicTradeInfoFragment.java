/*
 * Shows read-only data about the customer's group: its name, its headquarters address and its
 * pharmacy count. onCreateView fills the three rows of a newly inflated layout, and
 * refreshUiComponentsDependOnMode runs the same three fill methods again on the fragment's current
 * view. No values are written back, and doAction does nothing.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Group;
import pl.selvalor.ksnaviconfiles.R;

/**
 * Component responsible for filling layout with network data.
 */
public class CustomerCreationBasicTradeInfoFragment extends CustomerCreationBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_customer_basic_trade_info, container,
                false);

        // The group is not null-checked, so the customer must have a group before this view is
        // created.
        Group group = mCustomer.getGroup();
        fillNetworkNameComponent(group, layout);
        fillNetworkHeadquartersComponent(group, layout);
        fillPharmacyQuantityComponent(group, layout);

        return layout;
    }

    private void fillNetworkNameComponent(Group group, View layout) {
        ActivityHelper.setTextViewText(layout, R.id.networkName, R.id.titleTextView,
                getResources().getString(R.string.details_network_name));
        ActivityHelper.setTextViewText(layout, R.id.networkName, R.id.valueTextView,
                group.getName());
    }

    private void fillNetworkHeadquartersComponent(Group group, View layout) {
        // Street and building number go on the first line and zip code and city on the second; for
        // example street "Main", number "5", zip "00-001" and city "Town" give "Main 5\n00-001
        // Town".
        String format = "%s %s\n%s %s";

        ActivityHelper.setTextViewText(layout, R.id.networkHeadquarters, R.id.titleTextView,
                getResources().getString(R.string.details_network_headquarters));

        // The customer office is used without a check and must exist; a null address leaves the
        // value row empty.
        Address address = group.getCustomerOffice().getAddress();
        String networkHeadquarters = "";

        if (address != null) {
            // TextUtils.isEmpty is true for null as well as for "", so missing parts are replaced
            // by "" instead of reaching String.format, which would print the word "null".
            String street = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
            String buildingNumber = TextUtils.isEmpty(address.getBuildingNumber()) ? "" : address.getBuildingNumber();
            String zipCode = TextUtils.isEmpty(address.getZipCode()) ? "" : address.getZipCode();
            String city = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();

            networkHeadquarters = String.format(format, street, buildingNumber, zipCode, city);
        }

        ActivityHelper.setTextViewText(layout, R.id.networkHeadquarters, R.id.valueTextView,
                networkHeadquarters);
    }

    private void fillPharmacyQuantityComponent(Group group, View layout) {
        ActivityHelper.setTextViewText(layout, R.id.pharmacyQuantity, R.id.titleTextView,
                getResources().getString(R.string.details_pharmacy_count));
        ActivityHelper.setTextViewText(layout, R.id.pharmacyQuantity, R.id.valueTextView,
                Integer.toString(group.getQuantity()));
    }

    @Override
    public void saveValuesToCustomer() {

    }

    @Override
    public void refreshUiComponentsDependOnMode() {
        // getView() is null until onCreateView has returned, so this must only run after the view
        // exists.
        Group group = mCustomer.getGroup();
        fillNetworkNameComponent(group, getView());
        fillNetworkHeadquartersComponent(group, getView());
        fillPharmacyQuantityComponent(group, getView());
    }

    @Override
    public void doAction(int action, Object data) {

    }
}
