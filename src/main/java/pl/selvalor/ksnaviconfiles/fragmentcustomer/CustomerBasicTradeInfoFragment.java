/*
 * Shows the customer's network group as three title/value rows: the network name, the headquarters
 * address and the pharmacy count. onCreateView and refreshView both read mCustomer.getGroup() and
 * pass it to the same three fill methods. setCustomer must be called before the view is created,
 * because onCreateView reads mCustomer at once.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Group;
import pl.selvalor.ksnaviconfiles.R;

public class CustomerBasicTradeInfoFragment extends CustomerDetailsBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_basic_trade_info, container, false);
        // mCustomer and its group must be non-null here, since both are dereferenced before any
        // check.
        Group networkGroup = mCustomer.getGroup();
        fillNetworkNameComponent(networkGroup, view);
        fillNetworkHeadquartersComponent(networkGroup, view);
        fillPharmacyQuantityComponent(networkGroup, view);

        return view;
    }

    private void fillNetworkNameComponent(Group networkGroup, View view) {
        ActivityHelper.setTextViewText(view, R.id.networkName, R.id.titleTextView, getResources().getString(R.string.details_network_name));
        ActivityHelper.setTextViewText(view, R.id.networkName, R.id.valueTextView, networkGroup.getName());
    }

    private void fillNetworkHeadquartersComponent(Group networkGroup, View view) {
        ActivityHelper.setTextViewText(view, R.id.networkHeadquarters, R.id.titleTextView, getResources().getString(R.string.details_network_headquarters));
        // Only the address is null-checked; getCustomerOffice() is dereferenced directly, so the
        // group must have an office.
        Address networkOfficeAddress = networkGroup.getCustomerOffice().getAddress();
        // A null address leaves the value empty, so a refresh clears any address shown before
        // instead of keeping it.
        String networkOfficeAddressText = "";
        if (networkOfficeAddress != null) {

            // Null or empty parts become "", so String.format never prints the word "null" in the
            // address.
            String street = TextUtils.isEmpty(networkOfficeAddress.getStreet()) ? "" : networkOfficeAddress.getStreet();
            String buildingNumber = TextUtils.isEmpty(networkOfficeAddress.getBuildingNumber()) ? "" : networkOfficeAddress.getBuildingNumber();
            String zipCode = TextUtils.isEmpty(networkOfficeAddress.getZipCode()) ? "" : networkOfficeAddress.getZipCode();
            String city = TextUtils.isEmpty(networkOfficeAddress.getCity()) ? "" : networkOfficeAddress.getCity();

            // Street and number go on the first line, zip code and city on the second; e.g. parts
            // "A", "1", "Z", "C" give "A 1\nZ C", and all-empty parts give " \n ".
            networkOfficeAddressText = String.format("%s %s\n%s %s", street, buildingNumber, zipCode, city);
        }

        ActivityHelper.setTextViewText(view, R.id.networkHeadquarters, R.id.valueTextView, networkOfficeAddressText);
    }

    private void fillPharmacyQuantityComponent(Group networkGroup, View view) {
        ActivityHelper.setTextViewText(view, R.id.pharmacyQuantity, R.id.titleTextView, getResources().getString(R.string.details_pharmacy_count));
        // The quantity is converted with Integer.toString, so a zero count is shown as "0" rather
        // than hidden.
        ActivityHelper.setTextViewText(view, R.id.pharmacyQuantity, R.id.valueTextView, Integer.toString(networkGroup.getQuantity()));
    }

    @Override
    public void refreshView() {
        // Returns early when the view is not created yet or has been destroyed, since the fill
        // methods need an inflated layout.
        if (getView() == null) {
            return;
        }

        Group networkGroup = mCustomer.getGroup();
        fillNetworkNameComponent(networkGroup, getView());
        fillNetworkHeadquartersComponent(networkGroup, getView());
        fillPharmacyQuantityComponent(networkGroup, getView());

    }
}
