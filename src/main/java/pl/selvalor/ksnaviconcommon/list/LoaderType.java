/*
 * Holds integer ids that tell loaders apart. Each constant has a distinct value from 1 to 23,
 * though they are not declared in numeric order: PROMOTION_LIST_FRAGMENT is 6 and sits between 2
 * and 3. A new constant needs an unused value, or two loaders sharing an id would collide.
 */
package pl.selvalor.ksnaviconcommon.list;

/**
 * Class to provide constants for loaders
 */
public class LoaderType{

    public static final int CUSTOMER_LIST_FRAGMENT = 1;
    public static final int GROUP_LIST_FRAGMENT = 2;
    public static final int PROMOTION_LIST_FRAGMENT = 6;
    public static final int SUPPLIER_LIST_FRAGMENT = 3;
    public static final int ITEM_LIST_FRAGMENT = 4;
    public static final int OFFER_ITEM_LIST_FRAGMENT = 5;
    public static final int NEARBY_CUSTOMER_LIST_FRAGMENT = 7;
    public static final int ORDER_LIST_FRAGMENT = 8;
    public static final int NOTIFICATION_LIST = 9;
    public static final int ORDER_ITEM_LIST_FRAGMENT = 10;
    public static final int DISTRIBUTOR_ITEM_LIST_FRAGMENT = 11;
    public static final int ORDER_SUPPLIER_LIST_FRAGMENT = 12;
    public static final int PROMOTION_LIST = 13;
    public static final int SUPPLIERS_FOR_CUSTOMER_CREATION_LIST = 14;
    public static final int CONTRACT_LIST_FRAGMENT = 15;
    public static final int CONTRACT_DEFINITION_ACTIVITY = 16;
    public static final int CONTRACT_REALIZATION_LIST = 17;
    public static final int CONTRACT_REALIZATION_DETAILS = 18;
    public static final int CONTRACT_REALIZATION_DETAILS_FOR_PHARMACY = 19;
    public static final int CONTRACT_PARTICIPANT_LIST_FRAGMENT = 20;
    public static final int RECOMMENDED_ORDER_LIST_FRAGMENT = 21;
    public static final int EVENT_LIST_FRAGMENT = 22;
    public static final int CONTRACT_ACTION_FRAGMENT = 23;
}
