package pl.selvalor.ksnaviconorders.promotion.validator;

/**
 * interface -  IPromotionValidatorReason
 * 
 * interface with codes used in promotion validation
 * 
 */
public interface IPromotionValidatorReason {

  /** No error */
  public static final int INACTIVE_REASON_NONE              =   0;
  /** promotion not marked as published */
  public static final int INACTIVE_REASON_NOT_PUBLISHED     =   1;
  /** promotion not active in date range */
  public static final int INACTIVE_REASON_DATE_RANGE        =   2;
  /** promotion is not individual (but currently individual) */
  public static final int INACTIVE_REASON_NOT_INDIVIDUAL    =   3;
  /** promotion already used in order */
  public static final int INACTIVE_REASON_IS_ALREADY_USED   =   4;
  /** another promotion with note for supplier already used */
  public static final int INACTIVE_REASON_IS_ANOTHER_WITH_SUPPL_NOTE =  5;
  /** another promotion with different destiny already used */
  public static final int INACTIVE_REASON_IS_ANOTHER_DESTINY =  6;
  
    
  /** item in group not added in good quantity */
  public static final int INACTIVE_REASON_ITEM_GROUP_QUANTITY =  201;
  /** item in group not added in good total price */
  public static final int INACTIVE_REASON_ITEM_GROUP_VALUE   =  202;
  /** package in group not added in good quantity */
  public static final int INACTIVE_REASON_PACKAGE_QUANTITY   =  203;
  /** package in group not added in good total price */
  public static final int INACTIVE_REASON_PACKAGE_VALUE      =  204;
  /** item not added together with % of some others */
  public static final int INACTIVE_REASON_REALIZATION_PERCENT = 205;
  /** item not added in good quantity */
  public static final int INACTIVE_REASON_ITEM_QUANTITY      =  206;
  /** item not added in good total price */
  public static final int INACTIVE_REASON_ITEM_VALUE         =  207;
  
  /**
   * Declared ahead of 208–213 but numbered after them. Codes are plain ints, so a new one must
   * take a value no other constant here uses.
   */
  public static final int INACTIVE_REASON_DIRECTPROM         =  214;
  /**
   * Part of the 200 range, like the item and package codes above.
   */
  public static final int INACTIVE_REASON_DRIVER_AMOUNT      =  215;
  
  
  /**
   * Driver codes fill 208–213. They sit between the item codes (201–207) and 214–215.
   */
  public static final int INACTIVE_REASON_DRIVER             =  208;
  /**
   * Code 209.
   */
  public static final int INACTIVE_REASON_DRIVER_MAIN        =  209;
  /**
   * Code 210. The group variants of the driver codes use 210 and 211.
   */
  public static final int INACTIVE_REASON_DRIVER_GROUP_QUANTITY=210;
  /**
   * Code 211.
   */
  public static final int INACTIVE_REASON_DRIVER_GROUP_VALUE =  211;
  /**
   * Code 212. The item variants of the driver codes use 212 and 213.
   */
  public static final int INACTIVE_REASON_DRIVER_ITEM_QUANTITY=212;
  /**
   * Code 213.
   */
  public static final int INACTIVE_REASON_DRIVER_ITEM_VALUE  =  213;

  
  
  /** condition result inactive (unknown cause) */
  public static final int INACTIVE_REASON_CONDITION          =  103;
  /** variant result inactive (unknown cause) */
  public static final int INACTIVE_REASON_VARIANT            =  102;
  /** standard inactive (item to buy not found, eg. in base) */
  public static final int INACTIVE_REASON_STANDARD           =  101;
  /** other error */
  public static final int INACTIVE_REASON_OTHER              =  100;
    
  /** client not in one of chain-pos (client_position) */
  public static final int INACTIVE_REASON_CHAINPOS           =  104;
  /** client not in client ids (promotion-client) */
  public static final int INACTIVE_REASON_CUSTOMER           =  105;
  /** client not in client group (promotion-clientgroup) */
  public static final int INACTIVE_REASON_CUSTOMERGROUP      =  106;
  /** supplier not in supplier ins (promotion-supplier) */
  public static final int INACTIVE_REASON_SUPPLIER           =  107;
  /** supplier not in supplier group (promotion-suppliergroup) */
  public static final int INACTIVE_REASON_SUPPLIERGROUP      =  108;

  
  /**
   * Code 109 belongs to the client and supplier scope codes 104–111.
   */
  public static final int INACTIVE_REASON_CUSTOMERCATEGORY   =  109;
  
  /** client not in one of LR (promotion_client_position) */
  public static final int INACTIVE_REASON_POSITION           =  110;
  /** current day of week not in selected (promotion-days) */
  public static final int INACTIVE_REASON_SELECTEDDAYS       =  111;

}
