/*
 * Loads customers near a position in the background, limited by a maximum distance from the
 * application options. The list can also be restricted to, or exclude, a set of customer guids.
 * Coordinates and guid lists are read from the extras Bundle once in the constructor. Each load
 * reads the distance option again before calling getNearbyCustomers.
 */
package pl.selvalor.ksnaviconfiles.loader;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.Option;

public class NearbyCustomerListLoader extends ObjectFragmentListLoader<Customer> {

    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String CUSTOMER_GUIDS = "customerGuids";
    public static final String EXCLUDING_CUSTOMER_GUIDS = "excludingCustomerGuids";
    private ArrayList<String> mCustomerGuids;
    private ArrayList<String> mExcludingCustomerGuids;
    private double mCurrentLatitude = 0;
    private double mCurrentLongitude = 0;

    public NearbyCustomerListLoader(Context context, final Bundle extrasBundle) {
        super(context);
        if (extrasBundle != null) {
            mCustomerGuids = (ArrayList<String>) extrasBundle.getSerializable(CUSTOMER_GUIDS);
            mExcludingCustomerGuids = (ArrayList<String>) extrasBundle.getSerializable(EXCLUDING_CUSTOMER_GUIDS);
        }
        // Missing coordinates, or a null Bundle, default to 0 for both latitude and longitude.
        mCurrentLatitude = extrasBundle != null ? extrasBundle.getDouble(LATITUDE, 0) : 0;
        mCurrentLongitude = extrasBundle != null ? extrasBundle.getDouble(LONGITUDE, 0) : 0;
    }

    @Override
    public ArrayList<Customer> loadInBackground() {
        CustomerDAO customerDAO = new CustomerDAO();
        String whereClause = null;
        // get max distance, falling back to OPC118 when OPC175 is not set
        String radius;
        // OPC175 is read first, and OPC118 is used only when OPC175 is absent. The value must be a
        // decimal integer string, because Integer.parseInt throws NumberFormatException otherwise.
        Option option = NaviconApplication.getInstance().getOption("OPC175");
        if (option != null) {
            radius = option.getValue();
        } else {
            radius = NaviconApplication.getInstance().getOption("OPC118").getValue();
        }
        int maxADistance = Integer.parseInt(radius);
        // set where clause
        if (mCustomerGuids != null) {
            String[] customerGuidsArray = new String[mCustomerGuids.size()];
            customerGuidsArray = mCustomerGuids.toArray(customerGuidsArray);
            whereClause = String.format("NVCCustomer.guid IN (%s)", TextHelper.concatFormattedStrings(
                    ", ", "'%s'", false, customerGuidsArray));
        } else {
            // The exclude list applies only when no include list was given. With neither list,
            // whereClause stays null and only the distance limits the result.
            if (mExcludingCustomerGuids != null) {
                String[] exClientsArray = new String[mExcludingCustomerGuids.size()];
                whereClause = String.format("NVCCustomer.guid NOT IN (%s)", TextHelper.concatFormattedStrings(
                        ", ", "'%s'", false, mExcludingCustomerGuids.toArray(exClientsArray)));
            }
        }
        // retrieve result
        return (ArrayList<Customer>) customerDAO.getNearbyCustomers(mCurrentLatitude, mCurrentLongitude, maxADistance, whereClause);
    }
}
