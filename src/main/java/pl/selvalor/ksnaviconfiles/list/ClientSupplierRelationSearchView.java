/*
 * Filters client–supplier relations by the text in the inherited search field, matching against
 * each relation's supplier. The text is split into words. A relation is kept when any one word
 * appears in the supplier's name or extended name, once both sides are lowercased and passed
 * through the inherited character mapping. setSearchList must be called before getFilterList,
 * which reads the list without a null check.
 */
package pl.selvalor.ksnaviconfiles.list;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.Customer;

public class ClientSupplierRelationSearchView extends SearchView {

    private ArrayList<ClientSupplierRelation> mClientSupplierRelationList;

    public ClientSupplierRelationSearchView(Activity activity) {
        super(activity);
    }

    public ClientSupplierRelationSearchView(Fragment fragment) {
        super(fragment);
    }

    /**
     * Stores the given list reference and returns this, so the call can be chained.
     */
    public ClientSupplierRelationSearchView setSearchList(ArrayList<ClientSupplierRelation> mSearchList) {
        this.mClientSupplierRelationList = mSearchList;
        return this;
    }

    public ArrayList<ClientSupplierRelation> getSearchList() {
        return mClientSupplierRelationList;
    }

    /**
     * Returns a new list in the original order and leaves the stored list unchanged. Example: the
     * filter "ab xy" keeps a supplier named "Xyz", because "xy" matches even though "ab" does not.
     */
    public ArrayList<ClientSupplierRelation> getFilterList() {

        ArrayList<ClientSupplierRelation> filteredList = new ArrayList<>();

        String filter = mSearchText.getText().toString().trim();
        // Splits on spaces. An empty filter gives [""]; an empty word is contained in every name,
        // so it matches everything.
        String[] words = filter.split(" +");


        boolean shouldBeAdded;

        for (int iCounter = 0; iCounter < mClientSupplierRelationList.size(); iCounter++) {
            Customer supplier = mClientSupplierRelationList.get(iCounter).getSupplier();
            boolean nameContainsWord = false;

            // The names are rebuilt for each word because the mapping is applied again together
            // with that word.
            for (String word : words) {
                String sSupplierName = supplier.getName() == null ? "" : supplier.getName().toLowerCase(Locale.getDefault());
                String sSupplierNameExt = supplier.getNameExt() == null ? "" : supplier.getNameExt().toLowerCase(Locale.getDefault());
                shouldBeAdded = false;

                int index = 0;
                String lowerCased = word.toLowerCase(Locale.getDefault());
                // Each character of mSpecialChars is replaced by the character at the same index
                // in mNormalChars, so the second array must be at least as long as the first.
                // Applying the same mapping to the word and to both names lets a query typed
                // without those characters still match.
                for (char specialChar : mSpecialChars) {
                    lowerCased = lowerCased.replace(specialChar, mNormalChars[index]);
                    sSupplierName = sSupplierName.replace(specialChar, mNormalChars[index]);
                    sSupplierNameExt = sSupplierNameExt.replace(specialChar, mNormalChars[index]);
                    index++;
                }
                // The word is lowercased and the character mapping is applied to it.
                word = lowerCased;

                if (sSupplierName.contains(word)) {
                    shouldBeAdded = true;
                } else if (sSupplierNameExt.contains(word)) {
                    shouldBeAdded = true;
                }

                // The first matching word ends the word loop, so a relation is added only once.
                if (shouldBeAdded) {
                    nameContainsWord = true;
                    break;
                }
            }

            if (nameContainsWord) {
                filteredList.add(mClientSupplierRelationList.get(iCounter));
            }
        }
        return filteredList;
    }
}
