package pl.selvalor.ksnaviconcommon.list;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Abstarct search view provides basic functions to filter list of any type object
 */
public abstract class ObjectSearchView<T> extends SearchView {

    protected ArrayList<T> mItemsList;


    public ObjectSearchView(Fragment fragment) {
        super(fragment);
    }

    public ObjectSearchView(Activity activity) {
        super(activity);
    }

    /**
     * replace special polish diacritics to non-existing ones
     */
    protected String removeDiacriticsFromString(String text) {
        int i = 0;
        for(char c : mSpecialChars)
        {
            text = text.replace(c, mNormalChars[i++]);
        }
        return text;
    }

    /**
     * Get input list which elements you want to filter
     */
    public ArrayList<T> getSearchList() {
        return mItemsList;
    }

    /**
     * Set input list
     */
    public void setSearchList(ArrayList<T> list) {
        mItemsList = list;
    }

    /**
     * Filter elements of list.
     */
    public abstract ArrayList<T> getFilteredList();

}
