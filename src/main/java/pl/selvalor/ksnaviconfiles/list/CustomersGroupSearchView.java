/*
 * Filters customers by the inherited search text and by four key-addressed filter entries: region,
 * city, zip code and street. Search words are OR-ed against the name and the extended name. A word
 * match admits a customer only when filter(...) also passes every criterion that is set.
 * setSearchList must be called before getFilterList.
 */
package pl.selvalor.ksnaviconfiles.list;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.model.Customer;

public class CustomersGroupSearchView extends SearchView {

    private ArrayList<Customer> mCustomerList;

    public CustomersGroupSearchView(Activity activity) {
        super(activity);
    }

    public CustomersGroupSearchView(Fragment f) {
        super(f);
    }

    public CustomersGroupSearchView setSearchList(ArrayList<Customer> mSearchList) {
        this.mCustomerList = mSearchList;
        return this;
    }

    public ArrayList<Customer> getSearchList() {
        return mCustomerList;
    }

    /**
     * Each customer is added at most once, in list order. filter(...) depends only on the
     * customer, so a failing filter rejects the customer whichever word matched. Example: a name
     * match on "kow" combined with the city filter "Baker" yields nothing for a customer living in
     * another city.
     */
    public ArrayList<Customer> getFilterList() {
        boolean shouldBeAdded;
        ArrayList<Customer> filteredList = new ArrayList<>();
        String filter = mSearchText.getText().toString().trim();
        String[] words = filter.split(" +");

        for (Customer customerAsGroup : mCustomerList) {
            shouldBeAdded = false;
            for (String word : words) {
                String wordLowerCase = word.toLowerCase(Locale.getDefault());
                String sCustomerName = customerAsGroup.getName() == null ? "" : customerAsGroup.getName().toLowerCase(Locale.getDefault());
                String sCustomerNameExt = customerAsGroup.getNameExt() == null ? "" : customerAsGroup.getNameExt().toLowerCase(Locale.getDefault());

                int index = 0;
                // The mapping pairs mSpecialChars with mNormalChars by index, applied to the word
                // and to both names, so all three are compared on the same characters.
                for (char specialChar : mSpecialChars) {
                    wordLowerCase = wordLowerCase.replace(specialChar, mNormalChars[index]);
                    sCustomerName = sCustomerName.replace(specialChar, mNormalChars[index]);
                    sCustomerNameExt = sCustomerNameExt.replace(specialChar, mNormalChars[index]);
                    index++;
                }
                if (sCustomerName.contains(wordLowerCase)) {
                    shouldBeAdded = filter(customerAsGroup);
                } else if (sCustomerNameExt.contains(wordLowerCase)) {
                    shouldBeAdded = filter(customerAsGroup);
                }

                if (shouldBeAdded) {
                    break;
                }
            }

            if (shouldBeAdded) {
                filteredList.add(customerAsGroup);
            }
        }
        return filteredList;
    }

    /**
     * Returns false at the first set criterion that fails, and true when every set criterion
     * matches or none is set. TextUtils.isEmpty treats a null or empty selected value as not set.
     * Each key must exist in mFilterList, because the result of getItem is dereferenced directly.
     */
    private boolean filter(Customer customer) {

        String filterValue;
        String customerValue;

        filterValue = mFilterList.getItem("keyRegion").getSelectedValue();
        if (!TextUtils.isEmpty(filterValue)) {
            filterValue = filterValue.toLowerCase(Locale.getDefault());
            // The filter value is lowercased but the GUID is compared as stored, in a
            // case-sensitive substring test.
            if (!customer.getTerritorialDivisionDictionaryGuid().contains(filterValue)) {
                return false;
            }
        }

        filterValue = mFilterList.getItem("keyCity").getSelectedValue();
        if (!TextUtils.isEmpty(filterValue)) {
            // The city and the filter value both get the character mapping and lowercasing.
            customerValue = customer.getAddress().getCity();
            filterValue = filterValue.toLowerCase(Locale.getDefault());
            int index = 0;
            for (char specialChar : mSpecialChars) {
                customerValue = customerValue.replace(specialChar, mNormalChars[index]);
                filterValue = filterValue.replace(specialChar, mNormalChars[index]);
                index++;
            }
            if (!customerValue.toLowerCase(Locale.getDefault()).contains(filterValue)) {
                return false;
            }
        }

        filterValue = mFilterList.getItem("keyZipCode").getSelectedValue();
        // The zip code is matched as a raw substring, with no lowercasing or mapping; for example,
        // the filter "00-9" matches "00-950".
        if (!TextUtils.isEmpty(filterValue)) {
            customerValue = customer.getAddress().getZipCode();
            if (!customerValue.contains(filterValue)) {
                return false;
            }
        }

        filterValue = mFilterList.getItem("keyStreet").getSelectedValue();
        // Applies the same mapping-then-lowercasing order as the city criterion, this time to the
        // street; the address and the street must be non-null.
        if (!TextUtils.isEmpty(filterValue)) {
            filterValue = filterValue.toLowerCase(Locale.getDefault());
            customerValue = customer.getAddress().getStreet();
            int index = 0;
            for (char specialChar : mSpecialChars) {
                customerValue = customerValue.replace(specialChar, mNormalChars[index]);
                filterValue = filterValue.replace(specialChar, mNormalChars[index]);
                index++;
            }
            if (!customerValue.toLowerCase(Locale.getDefault()).contains(filterValue)) {
                return false;
            }
        }
        return true;
    }
}
