/*
 * Loads a customer's categories in the background through CategoryHelper, with the customer guid
 * as its only argument.
 */
package pl.selvalor.ksnaviconfiles.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.list.ObjectListLoader;
import pl.selvalor.ksnaviconfiles.helpers.CategoryHelper;
import pl.selvalor.ksnaviconfiles.model.CategoryObject;

public class CategoriesListLoader extends ObjectListLoader<CategoryObject> {

    public static final String CUSTOMER_GUID = "customerGuid";
    String mCustomerGuid;

    public CategoriesListLoader(Context context, Bundle extrasBundle) {
        super(context);
        if (extrasBundle != null) {
            mCustomerGuid = extrasBundle.getString(CUSTOMER_GUID);
        }
    }

    @Override
    public ArrayList<CategoryObject> loadInBackground() {
        CategoryHelper categoryHelper = new CategoryHelper();
        if (!TextUtils.isEmpty(mCustomerGuid)) {
            return categoryHelper.getCustomerCategories(mCustomerGuid);
        }
        // Without a customer guid, including when the Bundle was null, no query runs and a new
        // empty list is returned rather than null.
        return new ArrayList<CategoryObject>();
    }
}
