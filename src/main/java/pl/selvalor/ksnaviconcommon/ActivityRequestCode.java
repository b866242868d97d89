/*
 * Holds the integer request codes that an activity passes when it starts another activity for a
 * result, and compares against when that result comes back. NaviconActivityManager checks
 * LOGIN_ACTIVITY in this way.
 */
package pl.selvalor.ksnaviconcommon;

/**
 * The class is abstract, so it cannot be instantiated directly, and it holds only constants.
 */
public abstract class ActivityRequestCode
{
  /**
   * Every code here is distinct, which lets a result handler tell which request a result answers;
   * a new code must not reuse any of these values.
   */
  public final static int CHOOSE_FILTER_ACTIVITY = 10;
  public final static int SIMPLE_LIST_ACTIVITY = 20;
  public final static int CHOOSE_DATE_ACTIVITY = 30;
  public final static int LOGIN_ACTIVITY = 2;  
  public final static int SETTINGS_ACTIVITY = 3;
  
  public final static int GPS_SETTINGS = 4;
    
  public final static int CUSTOMER_LIST_ACTIVITY = 100;
  public final static int SUPPLIER_LIST_ACTIVITY = 110;
  public final static int GROUPS_LIST_ACTIVITY = 120;
  public final static int NEW_ORDER_ACTIVITY = 130;
  public final static int CLIENT_SUPPLIER_RELATION_LIST_ACTIVITY = 140;
  public final static int ORDER_DETAILS_ACTIVITY = 150;
  public final static int NOTIFICATIONS_DETAILS_ACTIVITY = 160;
  public final static int NEW_CUSTOMER_ACTIVITY = 170;
  public final static int PROMOTION_LIST_ACTIVITY = 180;
  public final static int PROMOTION_ITEM_LIST_ACTIVITY = 190;  
  public final static int CUSTOMER_CREATION_CONTACT_RELATIONS_ACTIVITY = 200;
  public final static int CUSTOMER_CREATION_SUPPLIER_RELATIONS_ACTIVITY = 210;
  public final static int CUSTOMER_CREATION_ADDRESS_RELATIONS_ACTIVITY = 220;
  public final static int EVENTS_LIST_ACTIVITY = 240;  
  public final static int EVENT_DETAILS_ACTIVITY = 250;
  public final static int EVENT_REALIZATION_ACTIVITY = 260;
  public final static int CUSTOMER_FOR_EVENT_ACTIVITY = 270;
  public final static int MAPS_ACTIVITY = 280;
  public final static int CONTRACT_CHAIN_MAKEUP_ACTIVITY = 290;
}
