/*
 * Describes one dictionary with its description, type guid, shortcut, bu guid and two flags
 * marking it as system-defined and as visible to users. It also carries one code constant per
 * known dictionary. Apart from the constants, every member is a plain accessor with no checks.
 */
package pl.selvalor.ksnaviconcommon.model;

public class Dictionary extends NVCObjectBase {

    /**
     * One constant per known dictionary, each holding that dictionary's code as a string; the
     * constant name says which dictionary it identifies.
     */
    public static final String DICT_ACCOMPANYING_PERSONS = "visitpos";
    public static final String DICT_ALERT_PRIORITY = "alertpriority";
    public static final String DICT_ALERT_TYPE = "alerttype";
    public static final String DICT_REGION = "teritdivim";
    public static final String DICT_CUSTOMER_STATUS = "custstatus";
    public static final String DICT_CUSTOMER_TYPE = "custtype";
    public static final String DICT_CUSTOMER_PROFILE_TYPE = "custprofil";
    public static final String DICT_CUSTOMER_COOPERATION_TYPE = "custcooper";
    public static final String DICT_ADDRESS_TYPE = "addtype";
    public static final String DICT_ACTIVITY_STATUS = "activitystatus";
    public static final String DICT_OPERATION_TYPE = "operattype";
    public static final String DICT_CUSTOMER_CONTACT_TYPE = "contacttyp";
    public static final String DICT_RECORD_TYPE = "recordtype";
    public static final String DICT_PROPOSAL_STATUS = "propstatus";
    public static final String DICT_EVENT_STATUS = "eventstat";
    public static final String DICT_ORDER_STATUS = "orderstat";
    public static final String DICT_ORDER_TYPE = "ordertype";
    public static final String DICT_ORDER_ITEM_STATUS = "orditemst";
    public static final String DICT_ORDER_DEST = "orderdest";
    public static final String DICT_ORDER_ITEM_REASON_FOR_LACK ="lackcode";
    public static final String DICT_ORDER_INFO_FOR_SUPPLIER = "suppliercomment";
    public static final String DICT_ORDER_EXPECTED_SENDING_INFO = "expsendinf";

    /**
     * Both flags default to false, so a dictionary built without setting them reads as neither
     * user-visible nor system.
     */
    private boolean isUserVisible;
    private boolean isSystemDictionary;
    /**
     * The bu guid, description, type guid and shortcut are stored exactly as given; any of them
     * may stay null.
     */
    private String buGuid;
    private String dictionaryDescription;
    private String dictionaryTypeGuid;
    private String shortcut;

    public String getBuGuid() {
        return buGuid;
    }

    public void setBuGuid(String buGuid) {
        this.buGuid = buGuid;
    }

    public String getDictionaryDescription() {
        return dictionaryDescription;
    }

    public void setDictionaryDescription(String dictionaryDescription) {
        this.dictionaryDescription = dictionaryDescription;
    }

    public String getDictionaryTypeGuid() {
        return dictionaryTypeGuid;
    }

    public void setDictionaryTypeGuid(String dictionaryTypeGuid) {
        this.dictionaryTypeGuid = dictionaryTypeGuid;
    }

    public String getShortcut() {
        return shortcut;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }

    public boolean isSystemDictionary() {
        return isSystemDictionary;
    }

    public void setSystemDictionary(boolean systemDictionary) {
        isSystemDictionary = systemDictionary;
    }

    public boolean isUserVisible() {
        return isUserVisible;
    }

    public void setUserVisible(boolean userVisible) {
        isUserVisible = userVisible;
    }
}
