/*
 * Describes one right as a mutable bean: a company GUID, a name, a shortcut and a user account
 * GUID, each with a plain getter and setter, plus a set of public String constants holding fixed
 * right codes.
 */
package pl.selvalor.ksnaviconcommon.model;

/**
 * POJO class which represents right definition.
 * {@link NVCObjectBase}
 */
public class Right extends NVCObjectBase {

    /**
     * These are compile-time constants, so classes that use them get the value inlined; changing a
     * code means recompiling those callers too.
     */
    public static final String CREATE_CLIENT = "CLTCRT";

    public static final String READ_CLIENT = "CLTREAD";

    public static final String UPDATE_CLIENT = "CLTUPD";

    public static final String CREATE_CLIENT_CONTACT = "CLTCNTCRT";

    public static final String UPDATE_CLIENT_CONTACT = "CLTADRUPD";

    public static final String DELETE_CLIENT_CONTACT = "CLTADRDEL";

    public static final String UPDATE_CLIENT_SUPPLIER_RELATION = "CLTSUPCRT";

    public static final String CREATE_STANDARD_ORDER = "ORDSTDCRT";

    public static final String UPDATE_STANDARD_ORDER = "ORDSTDUPD";

    public static final String CREATE_NETWORK_ORDER = "ORDNETCRT";

    public static final String UPDATE_NETWORK_ORDER = "ORDNETUPD";

    public static final String CREATE_EVENT = "EVENTCRT";

    public static final String UPDATE_EVENT = "EVENTUPD";

    public static final String ADD_AND_DELETE_ACTIVITY = "ACTADDDEL";

    public static final String CREATE_AND_DELETE_ADDRESS = "ADRCRTDEL";

    public static final String UPDATE_MAIN_ADDRESS = "ADRMAINUPD";

    /**
     * Fields start null, and the setters store whatever they are given, including null or empty
     * strings.
     */
    private String companyGuid;
    private String name;
    private String shortcut;
    private String userAccountGuid;

    public String getCompanyGuid() {
        return companyGuid;
    }

    public void setCompanyGuid(String companyGuid) {
        this.companyGuid = companyGuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the shortcut exactly as set; no comparison with the code constants happens in this
     * class.
     */
    public String getShortcut() {
        return shortcut;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }

    public String getUserAccountGuid() {
        return userAccountGuid;
    }

    public void setUserAccountGuid(String userAccountGuid) {
        this.userAccountGuid = userAccountGuid;
    }
}
