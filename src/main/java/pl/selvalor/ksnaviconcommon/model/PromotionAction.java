/*
 * Holds one action of a promotion variant: its type code, the item or group it targets, default,
 * minimum and maximum decimal and money values, several flags, and the ItemHolder list that
 * Promotion fills from the item or group guid. Apart from isAdditionalDiscount and toString, every
 * member only stores and returns a value. toString reads the target group's or item's name from
 * the database to build a Polish description of the discount.
 */
package pl.selvalor.ksnaviconcommon.model;

import java.text.DecimalFormat;
import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.dao.ItemDAO;
import pl.selvalor.ksnaviconcommon.object.ItemHolder;

public class PromotionAction extends NVCObjectBase
{
    /**
     * Codes compared with actionTypeCode. isAdditionalDiscount and toString use the
     * additional-discount code, and Promotion.isEyeTypePromotion tests a literal with the same
     * value as the action-condition code.
     */
    public static final String ACTION_TYPE_PERCENT_DISCOUNT = "percentdiscount";
    public static final String ACTION_TYPE_ADDITIONAL_DISCOUNT = "additionalpercentdiscount";
    public static final String ACTION_TYPE_ACTION_CONDITION = "actioncondition";

    private String actionTypeCode;
    private String groupGuid;
    private String itemGuid;
    private String promotionConditionGuid;
    private String promotionActionTypeGuid;
    private String promotionHeaderGuid;
    private String promotionVariantGuid;
    private String defaultStringValue;
    private double defaultDecimalValue;
    private double defaultMoneyValue;
    /**
     * Promotion adds this value over all actions of an order line to get a promotion item's
     * maximum discount percent.
     */
    private double maxDecimalValue;
    private double maxMoneyValue;
    /**
     * Summed the same way into a promotion item's minimum discount percent.
     */
    private double minDecimalValue;
    private double minMoneyValue;
    private boolean isAdditionalPromotion;
    private boolean isApplyForAllItems;
    private boolean isApplyForItemsWithDiscount;
    private String promotionName;

    //list of items which should have this discount
    private ArrayList<ItemHolder> itemList = new ArrayList<>();

    public String getDefaultStringValue()
    {
        return defaultStringValue;
    }

    public void setDefaultStringValue(String defaultStringValue)
    {
        this.defaultStringValue = defaultStringValue;
    }

    public String getGroupGuid()
    {
        return groupGuid;
    }

    public void setGroupGuid(String groupGuid)
    {
        this.groupGuid = groupGuid;
    }

    public String getItemGuid()
    {
        return itemGuid;
    }

    public void setItemGuid(String itemGuid)
    {
        this.itemGuid = itemGuid;
    }

    public String getPromotionActionTypeGuid()
    {
        return promotionActionTypeGuid;
    }

    public void setPromotionActionTypeGuid(String promotionActionTypeGuid)
    {
        this.promotionActionTypeGuid = promotionActionTypeGuid;
    }

    public String getActionTypeCode()
    {
        return actionTypeCode;
    }

    public void setActionTypeCode(String actionTypeCode)
    {
        this.actionTypeCode = actionTypeCode;
    }

    public boolean isAdditionalDiscount()
    {
        // actionTypeCode must be set, because equals is called on it.
        return actionTypeCode.equals(ACTION_TYPE_ADDITIONAL_DISCOUNT);
    }

    public String getPromotionConditionGuid()
    {
        return promotionConditionGuid;
    }

    public void setPromotionConditionGuid(String promotionConditionGuid)
    {
        this.promotionConditionGuid = promotionConditionGuid;
    }

    public String getPromotionHeaderGuid()
    {
        return promotionHeaderGuid;
    }

    public void setPromotionHeaderGuid(String promotionHeaderGuid)
    {
        this.promotionHeaderGuid = promotionHeaderGuid;
    }

    public String getPromotionName()
    {
        return promotionName;
    }

    public void setPromotionName(String promotionName)
    {
        this.promotionName = promotionName;
    }

    public String getPromotionVariantGuid()
    {
        return promotionVariantGuid;
    }

    public void setPromotionVariantGuid(String promotionVariantGuid)
    {
        this.promotionVariantGuid = promotionVariantGuid;
    }

    public boolean isAdditionalPromotion()
    {
        return isAdditionalPromotion;
    }

    public void setAdditionalPromotion(boolean isAdditionalPromotion)
    {
        this.isAdditionalPromotion = isAdditionalPromotion;
    }

    public boolean isApplyForAllItems()
    {
        return isApplyForAllItems;
    }

    public void setApplyForAllItems(boolean isApplyForAllItems)
    {
        this.isApplyForAllItems = isApplyForAllItems;
    }

    public boolean isApplyForItemsWithDiscount()
    {
        return isApplyForItemsWithDiscount;
    }

    public void setApplyForItemsWithDiscount(boolean isApplyForItemsWithDiscount)
    {
        this.isApplyForItemsWithDiscount = isApplyForItemsWithDiscount;
    }

    public double getDefaultDecimalValue()
    {
        return defaultDecimalValue;
    }

    public void setDefaultDecimalValue(double defaultDecimalValue)
    {
        this.defaultDecimalValue = defaultDecimalValue;
    }

    public double getDefaultMoneyValue()
    {
        return defaultMoneyValue;
    }

    public void setDefaultMoneyValue(double defaultMoneyValue)
    {
        this.defaultMoneyValue = defaultMoneyValue;
    }

    public double getMaxDecimalValue()
    {
        return maxDecimalValue;
    }

    public void setMaxDecimalValue(double maxDecimalValue)
    {
        this.maxDecimalValue = maxDecimalValue;
    }

    public double getMaxMoneyValue()
    {
        return maxMoneyValue;
    }

    public void setMaxMoneyValue(double maxMoneyValue)
    {
        this.maxMoneyValue = maxMoneyValue;
    }

    public double getMinDecimalValue()
    {
        return minDecimalValue;
    }

    public void setMinDecimalValue(double minDecimalValue)
    {
        this.minDecimalValue = minDecimalValue;
    }

    public double getMinMoneyValue()
    {
        return minMoneyValue;
    }

    public void setMinMoneyValue(double minMoneyValue)
    {
        this.minMoneyValue = minMoneyValue;
    }

    public ArrayList<ItemHolder> getItemList()
    {
        return itemList;
    }

    public void setItemList(ArrayList<ItemHolder> itemList)
    {
        // Promotion.loadItemsToActions replaces this with a new list on every call.
        this.itemList = itemList;
    }

    @Override
    public String toString()
    {
        String info;

        // The pattern "#" prints whole numbers only. Example: default 12.4, min 5 and max 15 print
        // as 12% (5%-15%).
        DecimalFormat decFormatter = new DecimalFormat("#");

        // The two texts differ only in their opening words. The value and range part is built the
        // same way.
        if (actionTypeCode.equals(ACTION_TYPE_ADDITIONAL_DISCOUNT))
        {
            info = "Dodatkowy rabat w wysokości " + decFormatter.format(getDefaultDecimalValue()) + "% (" + decFormatter.format(getMinDecimalValue()) + "%-" + decFormatter.format(getMaxDecimalValue()) + "%)";
        }
        else
        {
            info = "Rabat w wysokości " + decFormatter.format(getDefaultDecimalValue()) + "% (" + decFormatter.format(getMinDecimalValue()) + "%-" + decFormatter.format(getMaxDecimalValue()) + "%)";
        }

        //occurence in group
        if (getGroupGuid() != null)
        {
            // A set group guid is used even when an item guid is set too. The group's name is read
            // from the database on every call.
            info += " na towary z grupy " + new GroupDAO().getGroupByGuid(groupGuid).getName();
        }

        //or item
        else if (itemGuid != null)
        {
            // The item is read from the database. Its second name is added after a comma only when
            // it is non-empty.
            Item item = new ItemDAO().getItemByGuid(getItemGuid());

            info += " na towar " + item.productFirstName();

            if (item.productSecondName().length() > 0)
            {
                info += ", " + item.productSecondName();
            }
        }
        else
        {
            // With neither guid set, the text says the discount applies to all items in the
            // promotion.
            info += " na wszystkie towary w promocji";
        }

        return info;
    }
}
