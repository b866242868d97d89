/*
 * Holds an ordered list of FilterItems and combines them. applyFilter copies selections from
 * another list by matching keys, and getWhereClause joins each item's condition with AND. The
 * list, and each item in it, passes through a Parcel.
 */
package pl.selvalor.ksnaviconcommon.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class FilterList implements Parcelable {
    private ArrayList<FilterItem> mFilterItemList = new ArrayList<FilterItem>();

    public FilterList(){
    }

    public FilterList(Parcel source){
        readFromParcel(source);
    }

    /**
     * Duplicates are not checked; getItem(String) returns only the first item with a given key.
     */
    public FilterList add(FilterItem item) {
        mFilterItemList.add(item);
        return this;
    }

    public FilterList add(String key, int type, String name,
                          String[] valuesName, String[] valuesList) {
        FilterItem item = new FilterItem(key, type, name, valuesName, valuesList);
        return add(item);
    }

    public FilterList add(String key, int type, String name) {
        return add(new FilterItem(key, type, name));
    }

    public FilterList add(String key, int type, String name, String sqlString) {
        // The fourth argument becomes the item's where template, not its sql query.
        return add(new FilterItem(key, type, name).setWhereTemplate(sqlString));
    }


    public int count() {
        return mFilterItemList.size();
    }

    public FilterItem getItem(int i) {
        return mFilterItemList.get(i);
    }

    public FilterItem getItem(String key) {
        for(FilterItem item : mFilterItemList) {
            // Items with a null key are skipped, so getItem(null) returns null.
            if(item.getKey() != null&&item.getKey().equals(key)) return item;
        }

        return null;
    }

    public FilterList remove(FilterItem item) {
        mFilterItemList.remove(item);
        return this;
    }
    public FilterList remove(int i) {
        mFilterItemList.remove(i);
        return this;
    }

    public FilterList clear() {
        mFilterItemList.clear();
        return this;
    }

    public FilterList clearFilter() {
        for (FilterItem item : mFilterItemList) {
            item.clear();
        }
        return this;
    }

    /**
     * Each item takes its selection from the item with the same key in filters. An item with no
     * match gets null and is cleared, so it does not keep its old selection.
     */
    public FilterList applyFilter(FilterList filters) {
        if(filters == null) {
            clearFilter();
        } else {
            for (FilterItem item : mFilterItemList) {
                FilterItem fi = filters.getItem(item.getKey());
                item.applyFilter(fi);
            }
        }
        return this;
    }

    /**
     * Empty clauses are skipped so no stray AND appears. For example, clauses "a=1", "" and "b=2"
     * give "a=1 AND b=2". An empty list, or one with no set filters, gives "".
     */
    public String getWhereClause() {
        String result = "";

        for (FilterItem item : mFilterItemList) {
            String whereClause = item.getWhereClause();
            if(!TextUtils.isEmpty(whereClause)) {
                if(!TextUtils.isEmpty(result)) {
                    result += " AND ";
                }
                result += whereClause;
            }
        }
        return result;
    }

    public FilterItem[] toArray() {
        FilterItem[] out = new FilterItem[mFilterItemList.size()];
        return mFilterItemList.toArray(out);
    }

    public boolean isAnyFilterEnabled(){
        for (FilterItem item : mFilterItemList){
            if(item.isEnabled()){
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel source) {
        // readList appends to the list. The field initializer runs before the constructor calls
        // this, so the list starts empty.
        source.readList(this.mFilterItemList, FilterItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.mFilterItemList);
    }

    public static final Creator<FilterList> CREATOR = new Creator<FilterList>() {
        @Override
        public FilterList createFromParcel(Parcel source) {
            return new FilterList(source);
        }

        @Override
        public FilterList[] newArray(int size) {
            return new FilterList[size];
        }
    };
}
