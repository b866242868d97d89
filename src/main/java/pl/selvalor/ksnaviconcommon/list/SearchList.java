/*
 * Keeps SearchItem objects in insertion order behind fluent add and clear methods; the
 * three-argument add builds the item from name, value and type first.
 */
package pl.selvalor.ksnaviconcommon.list;

import java.util.ArrayList;

public class SearchList {
    private ArrayList<SearchItem> mSearchItemList = new ArrayList<SearchItem>();

    public SearchList add(SearchItem item) {
        mSearchItemList.add(item);
        return this;
    }

    public SearchList add(String name, String value, int type) {
        SearchItem item = new SearchItem(name,value,type);
        mSearchItemList.add(item);
        return this;
    }

    public int count() {
        return mSearchItemList.size();
    }

    public SearchItem getItem(int i) {
        return mSearchItemList.get(i);
    }

    public SearchList clear() {
        mSearchItemList.clear();
        return this;
    }

    public SearchItem[] toArray() {
        // The array is sized to the list, so toArray fills it and returns that same array.
        SearchItem[] out = new SearchItem[mSearchItemList.size()];
        return mSearchItemList.toArray(out);
    }
}
