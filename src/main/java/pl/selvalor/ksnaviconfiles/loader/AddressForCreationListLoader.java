/*
 * Loads addresses off the main thread for a list built on ObjectFragmentListLoader, running one
 * AddressDAO query chosen from arguments read from the extras Bundle in the constructor. A
 * non-empty customer guid wins over a where clause, and with neither set every address is
 * returned, so the two filters are never combined.
 */
package pl.selvalor.ksnaviconfiles.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.AddressDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconcommon.model.Address;

public class AddressForCreationListLoader extends ObjectFragmentListLoader<Address> {

    public static final String WHERE_CLAUSE = "whereClause";
    public static final String CUSTOMER_GUID = "customerGuid";
    String mWhereClause;
    String mCustomerGuid;

    /**
     * A null Bundle leaves both filters null, and loadInBackground then treats the load as
     * unfiltered.
     */
    public AddressForCreationListLoader(Context context, Bundle extrasBundle) {
        super(context);
        if (extrasBundle != null) {
            mWhereClause = extrasBundle.getString(WHERE_CLAUSE);
            mCustomerGuid = extrasBundle.getString(CUSTOMER_GUID);
        }
    }

    @Override
    public ArrayList<Address> loadInBackground() {
        AddressDAO addressDAO = new AddressDAO();
        if (!TextUtils.isEmpty(mCustomerGuid)) {
            return addressDAO.getCustomerAddresses(mCustomerGuid);
        } else if (!TextUtils.isEmpty(mWhereClause)) {
            return addressDAO.getAddresses(mWhereClause);
        }
        return (ArrayList<Address>) addressDAO.getAllAddresses();
    }
}
