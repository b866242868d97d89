/*
 * Describes one filter that a list screen can apply, and turns the user's choice into a SQL
 * condition. An item holds its definition (key, FilterType code, where template, and either choice
 * arrays or a query that fills them) plus its selection state. selectValue, applyFilter and clear
 * change the selection, and getWhereClause reads it back as text. When sql is non-empty, the
 * getters load the choice arrays from the application database the first time they are read. The
 * whole state passes through a Parcel in one fixed field order.
 */
package pl.selvalor.ksnaviconcommon.list;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.DiacriticsRemover;
import pl.selvalor.ksnaviconcommon.NaviconApplication;

public class FilterItem implements Parcelable {

    /**
     * Int codes stored in type. selectValue acts only for LIST, SQL and DATE_LIST, and
     * getWhereClause gives TEXT its own handling.
     */
    public static class FilterType {
        public static final int LIST = 0;
        public static final int TEXT = 1;
        public static final int NUMERIC = 2;
        public static final int DATE_LIST = 3;
        public static final int SQL = 4;
        public static final int BOOL = 5;
    }

    private String key;
    private int type;
    private String name;

    private boolean isEnabled = false;

    private String sql;
    private String whereTemplate;

    /**
     * Parallel arrays: valuesList holds the stored value of each choice and valuesName holds its
     * label at the same index. clear looks for a null entry in valuesList.
     */
    private String[] valuesList;
    private String[] valuesName;
    private String[] valuesDesc;

    //value that should be show to filters description in filters popup for example
    private String selectedValueDescr;
    //values selected by user, mostly as numbers
    private String selectedValue = null;

    /**
     * Only copied by applyFilter and carried through the Parcel; getWhereClause never reads it.
     */
    private String[] selectedValues;

    /**
     * When true, getFilterText wraps the value in quotes and percent signs instead of using it
     * bare.
     */
    private boolean valueIsText = false;

    public FilterItem() {

    }

    public FilterItem(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Keeps the query in sql, so the choice arrays stay null until a getter loads them.
     */
    public FilterItem(String key, int type, String name, String whereTemplate, String sql) {
        this.key = key;
        this.type = type;
        this.name = name;
        this.whereTemplate = whereTemplate;

        this.sql  = sql;
    }

    public FilterItem(String key, int type, String name, String whereTemplate,
                      String[] valuesName, String[] valuesList) {
        this.key = key;
        this.type = type;
        this.name = name;
        this.whereTemplate = whereTemplate;

        setListValues(valuesName,valuesList);
    }

    public FilterItem(String key, int type, String name) {
        // Chains with an empty template, so getWhereClause returns the bare filter text for such
        // items.
        this(key,type,name,"");
    }
    public FilterItem(String key, int type, String name, String whereTemplate) {
        this(key,type,name,whereTemplate,null,null);
    }
    public FilterItem(String key, int type, String name,
                      String[] valuesName, String[] valuesList) {
        this(key,type,name,"",valuesName,valuesList);
    }

    public FilterItem setListValues(String[] valuesName, String[] valuesList) {
        this.valuesList = valuesList;
        this.valuesName = valuesName;
        return this;
    }

    public FilterItem setWhereTemplate(String whereTemplate) {
        this.whereTemplate = whereTemplate;
        return this;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public FilterItem setEnabled(boolean enabled) {
        isEnabled = enabled;
        return this;
    }

    /**
     * A filter counts as set whenever selectedValue is non-null, even if isEnabled is false;
     * getIsEmpty is the exact negation.
     */
    public boolean isFilterSet() {
        return selectedValue != null;
    }

    public boolean getIsEmpty() {
        return selectedValue == null;
    }

    /**
     * Besides resetting the selection, a LIST item takes as its description the label of the first
     * choice whose value is null. For example, with valuesList {null,"1"} and valuesName
     * {"All","One"}, the description becomes "All". If no such choice exists, the description
     * stays empty.
     */
    public FilterItem clear() {
        selectedValue = null;
        selectedValueDescr = "";
        isEnabled = false;
        if(type == FilterType.LIST && valuesList != null)
        {
            for(int i = 0 ; i < valuesList.length ; i ++)
            {
                if(valuesList[i] == null && valuesName != null && valuesName.length > i)
                {
                    selectedValueDescr = valuesName[i];
                    break;
                }
            }
        }
        return this;
    }

    /**
     * Copies only selection state (value, description, enabled flag, text flag, selected values),
     * never the definition. A null source clears this item. selectedValues is copied into a new
     * array, so later changes to the source array don't reach this item.
     */
    public FilterItem applyFilter(FilterItem other) {
        if(other == null){
            clear();
        }else {
            selectedValue = other.getSelectedValue();
            selectedValueDescr = other.getSelectedValueDescr();
            isEnabled = other.isEnabled();
            valueIsText = other.isValueIsText();
            if(other.selectedValues != null){
                selectedValues = new String[other.selectedValues.length];
                for(int j = 0 ; j < selectedValues.length ; j ++){
                    selectedValues[j] = other.selectedValues[j];
                }
            }else{
                selectedValues = null;
            }
        }
        return this;
    }

    /**
     * Reads the fields directly rather than the lazy getters. For an SQL item the arrays must
     * already be loaded, and position must be within both arrays.
     */
    public FilterItem selectValue(int position) {
        if(type == FilterType.LIST ||
                type == FilterType.SQL ||
                type == FilterType.DATE_LIST){
            selectedValue = valuesList[position];
            selectedValueDescr = valuesName[position];
        }
        return this;
    }

    /**
     * Example: with valueIsText true and value O'Neil, the result is '%O''Neil%'. getWhereClause
     * calls this only after isFilterSet, so result is non-null there.
     */
    private String getFilterText() {
        String result = selectedValue;
        if(valueIsText)
        {
            // quotes are doubled so the value stays inside the SQL literal
            result = "'%"+result.replace("'", "''")+"%'";
        }
        return result;
    }

    /**
     * Each diacritic maps to the plain letter at the same index in mNormalChars, so the two arrays
     * must keep equal length and matching order.
     */
    private char[] mSpecialChars = {'Ą','ą','Ę','ę','Ś','ś','Ć','ć','Ż','ż','Ź','ź','Ó','ó','Ń','ń','Ł','ł'};
    private char[] mNormalChars = {'A','a','E','e','S','s','C','c','Z','z','Z','z','O','o','N','n','L','l'};

    public String getWhereClause() {

        // An unset filter yields an empty string, which FilterList.getWhereClause skips.
        if(!isFilterSet())return "";

        String defaultResult = DiacriticsRemover.removePolishDiacritics(getFilterText());

        if(TextUtils.isEmpty(whereTemplate))return defaultResult;

        // The template must hold at least two space-separated words: a column and an operator. For
        // template "name LIKE", the column is wrapped in eighteen nested replace() calls, one per
        // diacritic, and the result is that column, then LIKE, then the value with its diacritics
        // removed.
        if(type == FilterType.TEXT)
        {
            String whereElements[] = whereTemplate.split(" ");
            int i = 0;
            for(char c : mSpecialChars)
            {
                whereElements[0] = getFormattedReplaceString(whereElements[0], c, mNormalChars[i++]);
            }
            return String.format("%s %s %s",whereElements[0],whereElements[1],defaultResult);
        }
        else
        {
            // Any other type uses the template as a format string whose %s receives the filter
            // text.
            return String.format(whereTemplate,defaultResult);
        }
    }

    private String getFormattedReplaceString(String fieldName, char searchChar, char replacementChar) {
        return String.format("replace(%s, '%s', '%s')",fieldName,searchChar,replacementChar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to either method must
     * be made to both.
     */
    public void readFromParcel(Parcel source) {
        this.key = source.readString();
        this.type = source.readInt();
        this.name = source.readString();
        this.sql = source.readString();
        this.isEnabled = source.readInt() > 0;
        this.whereTemplate = source.readString();
        this.valueIsText = source.readInt() > 0;
        this.valuesList = source.createStringArray();
        this.valuesName = source.createStringArray();
        this.valuesDesc = source.createStringArray();
        this.selectedValue = source.readString();
        this.selectedValues = source.createStringArray();
        this.selectedValueDescr = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.sql);
        dest.writeInt(this.isEnabled ? 1 : 0);
        dest.writeString(this.whereTemplate);
        dest.writeInt(this.valueIsText ? 1 : 0);
        dest.writeStringArray(this.valuesList);
        dest.writeStringArray(this.valuesName);
        dest.writeStringArray(this.valuesDesc);
        dest.writeString(this.selectedValue);
        dest.writeStringArray(this.selectedValues);
        dest.writeString(this.selectedValueDescr);
    }

    public static final Creator<FilterItem> CREATOR = new Creator<FilterItem>() {
        @Override
        public FilterItem createFromParcel(Parcel source) {
            return new FilterItem(source);
        }

        @Override
        public FilterItem[] newArray(int size) {
            return new FilterItem[size];
        }
    };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getValuesList() {
        // Lazy load: runs the query only when this array is still null and sql is set. The load
        // fills all three arrays at once.
        if(valuesList==null&&!TextUtils.isEmpty(sql))
        {
            getValues();
        }
        return valuesList;
    }

    public void setValuesList(String[] valuesList) {
        this.valuesList = valuesList;
    }

    public String[] getValuesName() {
        if(valuesName==null&&!TextUtils.isEmpty(sql))
        {
            getValues();
        }
        return valuesName;
    }

    public String[] getValuesDesc()
    {
        if(valuesDesc==null&&!TextUtils.isEmpty(sql))
        {
            getValues();
        }
        return valuesDesc;
    }

    private void getValues() {
        // Expects the query to return columns named name, desc and value. The arrays are sized by
        // the row count and filled row by row in cursor order.
        Cursor cursor = NaviconApplication.getInstance().getDatabaseHelper().getReadableDatabase().rawQuery(sql, null);
        valuesName = new String[cursor .getCount()];
        valuesDesc = new String[cursor .getCount()];
        valuesList = new String[cursor .getCount()];
        int i =0;
        while(cursor.moveToNext())
        {
            valuesName[i]=DbHelper.getString(cursor,"name");
            valuesDesc[i]=DbHelper.getString(cursor,"desc");
            valuesList[i]=DbHelper.getString(cursor,"value");
            i++;
        }
        DbHelper.closeCursor(cursor);
    }

    public void setValuesName(String[] valuesName) {
        this.valuesName = valuesName;
    }

    public boolean isValueIsText() {
        return valueIsText;
    }

    public void setValueIsText(boolean valueIsText) {
        this.valueIsText = valueIsText;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public String[] getSelectedValues() {
        return selectedValues;
    }

    public void setSelectedValues(String[] selectedValues) {
        this.selectedValues = selectedValues;
    }

    public String getSelectedValueDescr() {
        return selectedValueDescr;
    }

    public String getWhereTemplate() {
        return whereTemplate;
    }

    public void setSelectedValueDescr(String selectedValueDescr) {
        this.selectedValueDescr = selectedValueDescr;
    }
}
