package pl.selvalor.ksnaviconcommon.model;

import android.text.TextUtils;

import java.util.List;

/**
 * One entry of a dictionary. It is copied through the copy constructor or clone, and looked up by
 * entry code or default flag through the static helpers.
 */
public class DictionaryData extends NVCObjectBase {

    //Stale typu danych
    public static final String ADDRESS_TYPE_MAIN = "mainadd";

    /**
     * Operation types are two-digit strings, so compare them as strings. "02" and "2" are
     * different values, and the numeric order does not follow insert, update, delete.
     */
    public static final String TYPE_OF_OPERATION_INSERT = "02";
    public static final String TYPE_OF_OPERATION_UPDATE = "01";
    public static final String TYPE_OF_OPERATION_DELETE = "03";
    public static final String TYPE_OF_OPERATION_ANSWER = "90";

    public static final String TYPE_OF_RECORD_MAIN = "main";
    public static final String TYPE_OF_RECORD_PROSPECT = "prospect";

    public static final String ACTIVITY_TYPE_ORDER = "order";

    public static final String ACTIVITY_STATUS_AT_REALIZATION = "atrealization";
    public static final String ACTIVITY_STATUS_REALIZED = "realized";
    public static final String ACTIVITY_STATUS_UNREALIZED = "unrealized";

    public static final String CUSTOMER_STATUS_IN_CHANGE = "inchange";
    public static final String CUSTOMER_STATUS_PROPOSAL = "proposal";
    public static final String CUSTOMER_STATUS_ACCEPTED = "accepted";
    public static final String CUSTOMER_STATUS_REJECTED = "rejected";


    public static final String EXPECTED_SENDING_INFO_NOW = "now";

    private String dictionaryGuid;
    private String dictionaryEntryCode;
    private String dictionaryEntry;
    private String dictionaryEntryAbbreviation;
    private int position;
    private boolean isDefault;

    /**
     * Find DictionaryData with proper entry code ({@link DictionaryData#getDictionaryEntryCode()})
     *
     * @param dictionaryDataList
     * @param dictionaryEntryCode
     * @return entry from {@param dictionaryDataList} with {@link DictionaryData#getDictionaryEntryCode()} equals {@param dictionaryEntryCode},
     * null if there is no such entity
     */
    public static DictionaryData getDictionaryDataByEntryCode(List<DictionaryData> dictionaryDataList, String dictionaryEntryCode) {
        // A null or empty code returns null without reading the list. Otherwise the list must be
        // non-null. The match ignores case, entries with a null code never match, and the first
        // match wins.
        if (!TextUtils.isEmpty(dictionaryEntryCode)) {
            for (DictionaryData data : dictionaryDataList) {
                if (dictionaryEntryCode.equalsIgnoreCase(data.dictionaryEntryCode)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Descends a list of DictionaryData to find a default type
     *
     * @param list
     * @return DictionaryData of default type
     */
    public static DictionaryData getDictionaryDataIsDefault(List<DictionaryData> list) {
        return getDictionaryDataIsDefault(list, null);
    }

    /**
     * Descends a list of {@link DictionaryData} to find a default type.
     * If there is none and {@param defaultEntryCode} is set - method is searching for {@link DictionaryData} with {@link DictionaryData#getDictionaryEntryCode()} equal to {@param defaultEntryCode}
     *
     * @param list
     * @param defaultEntryCode
     * @return {@link DictionaryData} of default type (or matching entry code if set), null if not found
     */
    public static DictionaryData getDictionaryDataIsDefault(List<DictionaryData> list, String defaultEntryCode) {
        // The first entry flagged default wins if several are flagged. An empty list skips
        // straight to the entry-code fallback, and a null list throws NullPointerException.
        for (DictionaryData item : list) {
            if (item.isDefault()) {
                return item;
            }

        }
        //Otherwise if entry code is set
        if (!TextUtils.isEmpty(defaultEntryCode)) {
            for (DictionaryData data : list) {
                if (defaultEntryCode.equalsIgnoreCase(data.dictionaryEntryCode)) {
                    return data;
                }
            }
        }
        return null;
    }

    public DictionaryData() {
    }

    public DictionaryData(DictionaryData dictionaryData) {
        super(dictionaryData);
        // A null source leaves every field of this class at its default: null strings, position 0
        // and isDefault false.
        if (dictionaryData != null) {
            dictionaryGuid = dictionaryData.dictionaryGuid;
            dictionaryEntryCode = dictionaryData.dictionaryEntryCode;
            dictionaryEntry = dictionaryData.dictionaryEntry;
            dictionaryEntryAbbreviation = dictionaryData.dictionaryEntryAbbreviation;
            isDefault = dictionaryData.isDefault;
            position = dictionaryData.position;
            // The inherited id, editUri and entityType are also assigned here, so the copy carries
            // them whatever super(dictionaryData) copies.
            id = dictionaryData.id;
            editUri = dictionaryData.editUri;
            entityType = dictionaryData.entityType;
        }
    }

    @Override
    public DictionaryData clone() {
        // Built through the copy constructor rather than super.clone(). All copied fields are
        // strings or primitives, so sharing the string references is enough for an independent
        // copy.
        return new DictionaryData(this);
    }

    public String getDictionaryEntry() {
        return dictionaryEntry;
    }

    public void setDictionaryEntry(String dictionaryEntry) {
        this.dictionaryEntry = dictionaryEntry;
    }

    public String getDictionaryEntryAbbreviation() {
        return dictionaryEntryAbbreviation;
    }

    public void setDictionaryEntryAbbreviation(String dictionaryEntryAbbreviation) {
        this.dictionaryEntryAbbreviation = dictionaryEntryAbbreviation;
    }

    /**
     * User readable dictionary entry's code
     *
     * @return dictionary entry's code
     */
    public String getDictionaryEntryCode() {
        return dictionaryEntryCode;
    }

    public void setDictionaryEntryCode(String dictionaryEntryCode) {
        this.dictionaryEntryCode = dictionaryEntryCode;
    }

    public String getDictionaryGuid() {
        return dictionaryGuid;
    }

    public void setDictionaryGuid(String dictionaryGuid) {
        this.dictionaryGuid = dictionaryGuid;
    }

    @Override
    public String getEditUri() {
        return editUri;
    }

    @Override
    public void setEditUri(String editUri) {
        this.editUri = editUri;
    }

    @Override
    public String getEntityType() {
        return entityType;
    }

    @Override
    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }
}
