package pl.selvalor.ksnaviconcommon.object;

import pl.selvalor.ksnaviconcommon.model.Item;

/**
 * Ties an item to its guid and an optional group guid. It holds a requested amount and an optional
 * accepted amount.
 */
public class ItemHolder {
    private String itemGuid;
    private String groupGuid;
    private Item item;
    private int amount;
    /**
     * -1 means no accepted amount has been set yet.
     */
    private int acceptedAmount = -1;

    public ItemHolder(String groupGuid, String itemGuid, int amount, Item item) {
        this.groupGuid = groupGuid;
        this.itemGuid = itemGuid;
        this.amount = amount;
        this.item = item;

    }

    /**
     * There is no group, so groupGuid stays null.
     */
    public ItemHolder(String itemGuid, int amount, Item item) {
        this(null, itemGuid, amount, item);
    }

    /**
     * The amount starts at 0.
     */
    public ItemHolder(String groupGuid, String itemGuid, Item item) {
        this(groupGuid, itemGuid, 0, item);
    }

    public ItemHolder(String itemGuid, Item item) {
        this(null, itemGuid, 0, item);
    }

    public ItemHolder() {
        super();
    }

    /**
     * @return the itemGuid
     */
    public String getItemGuid() {
        return itemGuid;
    }

    /**
     * @param itemGuid the itemGuid to set
     */
    public void setItemGuid(String itemGuid) {
        this.itemGuid = itemGuid;
    }

    /**
     * @return the groupGuid
     */
    public String getGroupGuid() {
        return groupGuid;
    }

    /**
     * @param groupGuid the groupGuid to set
     */
    public void setGroupGuid(String groupGuid) {
        this.groupGuid = groupGuid;
    }

    /**
     * @return the item
     */
    public Item getItem() {
        return item;
    }

    /**
     * @param item the item to set
     */
    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * @return the amount
     */
    public int getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    // A negative accepted amount means none was set, so the full amount counts
    public int getAcceptedAmount() {
        return acceptedAmount < 0 ? amount : acceptedAmount;
    }

    /**
     * A negative value returns to the unset state. For example, with amount 5, setting -3 makes
     * getAcceptedAmount return 5, while setting 0 makes it return 0.
     */
    public void setAcceptedAmount(int amount) {
        this.acceptedAmount = amount;
    }

}
