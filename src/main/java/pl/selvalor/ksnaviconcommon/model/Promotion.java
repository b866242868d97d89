/*
 * Gathers a promotion's items and order data so they can be shown and edited. It keeps the
 * promotion header and its variants, the current order, and a map of current offer items keyed by
 * item guid, and from these it builds one PromotionItem for each item guid the promotion touches.
 * preparePromotion runs the steps in order: it loads offer items with prices when none are set,
 * turns each condition's and action's item or group guid into ItemHolder lists, can load the
 * order's lines and their promotion actions, and then builds the promotion items. The building
 * step reads currentOfferItems and the filled lists, so the loading steps must run before it.
 * Other methods classify the promotion by the type codes of its conditions and actions.
 */
package pl.selvalor.ksnaviconcommon.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.selvalor.ksandroidcommon.Ref;
import pl.selvalor.ksnaviconcommon.dao.GroupItemDAO;
import pl.selvalor.ksnaviconcommon.dao.ItemDAO;
import pl.selvalor.ksnaviconcommon.dao.OfferDAO;
import pl.selvalor.ksnaviconcommon.dao.OfferItemDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderItemDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderItemPromotionActionDAO;
import pl.selvalor.ksnaviconcommon.object.ItemHolder;

public class Promotion extends NVCObjectBase
{
    /**
     * reason why promotion is inactive
     */
    Ref<String> inactiveReason = new Ref<>();

    /**
     * The constructors never leave this null, because a null argument is replaced by an empty
     * header. setPromotionHeader can still store null, so the getters below check for it.
     */
    private PromotionHeader promotionHeader;

    /**
     * Replaced as a whole by setPromotionItems and createPromotionItems. In createPromotionItems
     * it is copied from itemsMap values, so its order follows the hash map and not the order of
     * the variants.
     */
    private ArrayList<PromotionItem> promotionItems = new ArrayList<>();

    /**
     * Index of promotionItems by item guid. Both fields are reassigned together so that they
     * describe the same items.
     */
    private HashMap<String, PromotionItem> itemsMap = new HashMap<>();

    /**
     * current promotion order
     */
    private Order order;

    /**
     * current offer items (items with prices)
     */
    private HashMap<String, OfferItem> currentOfferItems;

    /**
     * is promotion currently active
     */
    private boolean promotionActive = true;

    public Promotion()
    {
        // A null header becomes an empty PromotionHeader in the delegated constructor.
        this(null);
    }

    public Promotion(PromotionHeader promotionHeader)
    {
        if (promotionHeader == null)
        {
            promotionHeader = new PromotionHeader();
        }

        this.promotionHeader = promotionHeader;
    }

    public Promotion(PromotionHeader promotionHeader, Order order)
    {
        this(promotionHeader);
        setOrder(order);
    }

    /**
     * is promotion active and valid?
     *
     * @return true if promotion is active
     */
    public boolean isPromotionActive()
    {
        return promotionActive;
    }

    public void setPromotionActive(boolean promotionActive)
    {
        this.promotionActive = promotionActive;
    }

    public String getPromotionName()
    {
        // Returns an empty name instead of null when the header has been cleared through
        // setPromotionHeader.
        return promotionHeader != null ? promotionHeader.getName() : "";
    }

    public String getPromotionDescription()
    {
        return promotionHeader != null ? promotionHeader.getDescription() : "";
    }

    public Order getOrder()
    {
        return order;
    }

    public void setOrder(Order order)
    {
        this.order = order;
    }

    public HashMap<String, OfferItem> getCurrentOfferItems()
    {
        return currentOfferItems;
    }

    public void setCurrentOfferItems(HashMap<String, OfferItem> currentOfferItems)
    {
        this.currentOfferItems = currentOfferItems;
    }

    public String getPromotionGuid()
    {
        // Unlike the name and description, a missing header gives null here. createPromotionItem
        // compares order lines against this value.
        return promotionHeader != null ? promotionHeader.getGuid() : null;
    }

    public PromotionHeader getPromotionHeader()
    {
        return promotionHeader;
    }

    public void setPromotionHeader(PromotionHeader promotionHeader)
    {
        this.promotionHeader = promotionHeader;
    }

    public ArrayList<PromotionVariant> getPromotionVariants()
    {
        // The load and build methods iterate this list, so a header without a variant list cannot
        // be prepared.
        return promotionHeader != null ? promotionHeader.getPromotionVariantList() : null;
    }

    public void setPromotionVariants(ArrayList<PromotionVariant> promotionVariants)
    {
        if (promotionHeader != null)
        {
            promotionHeader.setPromotionVariantList(promotionVariants);
        }
    }

    public ArrayList<PromotionItem> getPromotionItems()
    {
        return promotionItems;
    }

    public HashMap<String, PromotionItem> getItemsMap()
    {
        return itemsMap;
    }

    public void setPromotionItems(ArrayList<PromotionItem> promotionItems)
    {
        // The list is stored as given, but a new map is built. A caller still holding the old map
        // from getItemsMap keeps seeing the old contents. A null list gives an empty map while
        // promotionItems stays null. If two items share a guid, the later one wins in the map and
        // both stay in the list.
        this.promotionItems = promotionItems;

        HashMap<String, PromotionItem> itemsMap = new HashMap<>();
        if (this.promotionItems != null)
        {
            for (PromotionItem promItem : this.promotionItems)
            {
                itemsMap.put(promItem.getItemGuid(), promItem);
            }
        }

        this.itemsMap = itemsMap;
    }

    /**
     * Replaces the item list and the driver item list of every condition in every variant with new
     * lists from loadItems. currentOfferItems must already be set, because loadItems looks each
     * guid up there. Returns this so calls can be chained.
     */
    public Promotion loadItemsToConditions()
    {
        ArrayList<PromotionVariant> promotionVariants = getPromotionVariants();

        for (PromotionVariant promotionVariant : promotionVariants)
        {
            ArrayList<PromotionCondition> conditions = promotionVariant.getConditionList();

            for (PromotionCondition condition : conditions)
            {
                ArrayList<ItemHolder> itemList = loadItems(condition.getItemGuid(), condition.getGroupGuid());
                condition.setItemList(itemList);

                ArrayList<ItemHolder> driverItemList = loadItems(condition.getDriverItemGuid(), condition.getDriverGroupGuid());
                condition.setDriverItemList(driverItemList);
            }
        }

        return this;
    }

    /**
     * Does the same for actions, which have only one item or group target and so one list each.
     */
    public Promotion loadItemsToActions()
    {
        ArrayList<PromotionVariant> promotionVariants = getPromotionVariants();

        for (PromotionVariant promotionVariant : promotionVariants)
        {
            ArrayList<PromotionAction> actions = promotionVariant.getActionList();

            for (PromotionAction action : actions)
            {
                ArrayList<ItemHolder> itemList = loadItems(action.getItemGuid(), action.getGroupGuid());
                action.setItemList(itemList);
            }
        }

        return this;
    }

    /**
     * load items to action or condition using groupGuid or itemGuid
     *
     * @param itemGuid
     * @param groupGuid
     * @return
     */
    private ArrayList<ItemHolder> loadItems(String itemGuid, String groupGuid)
    {
        // An item guid takes precedence. When both guids are set, only the single item is used and
        // the group is ignored. When both are empty, the result is an empty list and not null, so
        // callers can iterate it directly.
        ArrayList<ItemHolder> itemHolderList = new ArrayList<>();

        //we have itemGuid
        if (!TextUtils.isEmpty(itemGuid))
        {
            // The Item is null when the guid is not part of the current offer. The holder is still
            // added with the guid alone.
            Item item = getItemFromCurrentOffer(itemGuid);
            itemHolderList.add(new ItemHolder(itemGuid, item));
        }
        //or itemGuid is empty and groupGuid its ok?
        else if (!TextUtils.isEmpty(groupGuid))
        {
            GroupItemDAO groupItemDAO = new GroupItemDAO();
            List<GroupItem> groupItemList = groupItemDAO.getGroupItemsByGroupGuid(groupGuid);

            for (GroupItem groupItem : groupItemList)
            {
                Item item = getItemFromCurrentOffer(groupItem.getItemGuid());
                // Each group member becomes a holder that carries the group guid and the member's
                // amount along with its own item guid.
                itemHolderList.add(new ItemHolder(groupItem.getGroupGuid(), groupItem.getItemGuid(), groupItem.getAmount(), item));
            }
        }

        return itemHolderList;
    }

    private Item getItemFromCurrentOffer(String itemGuid)
    {
        Item item = null;

        // A guid outside the current offer gives null. A hit whose OfferItem has no Item yet is
        // read from the database once and cached on that OfferItem, so later lookups of the same
        // guid reuse it.
        if (currentOfferItems.containsKey(itemGuid))
        {
            OfferItem offerItem = currentOfferItems.get(itemGuid);

            item = offerItem.getItem();

            //there is no item for offer item - load it
            if (item == null)
            {
                ItemDAO itemDAO = new ItemDAO();
                item = itemDAO.getItemByGuid(itemGuid);

                //now we have data - store it in offeritem for future use
                offerItem.setItem(item);
            }
        }

        return item;
    }

    /**
     * Builds a new map from every condition's item and driver lists and every action's item list.
     * Guids already in the map are skipped, so the first list that names a guid decides its
     * promotion item. Within a condition the plain item list comes before the driver list, so an
     * item in both keeps driverItem false. The condition and action lists must already be filled.
     */
    public void createPromotionItems(boolean useOrderItemAsEmptyForDiscount)
    {
        HashMap<String, PromotionItem> itemsMap = new HashMap<>();

        // The order is grouped once per call, so each guid's order lines are found with one map
        // lookup.
        HashMap<String, List<OrderItem>> orderItemsMap = getOrderItemsMap();

        ArrayList<PromotionVariant> promotionVariants = getPromotionVariants();

        for (PromotionVariant promotionVariant : promotionVariants)
        {
            ArrayList<PromotionCondition> conditions = promotionVariant.getConditionList();

            for (PromotionCondition condition : conditions)
            {
                //create promotion items
                createPromotionItem(itemsMap, orderItemsMap, condition.getItemList(), useOrderItemAsEmptyForDiscount);

                createPromotionItemForDriver(itemsMap, orderItemsMap, condition.getDriverItemList(), useOrderItemAsEmptyForDiscount);
            }

            ArrayList<PromotionAction> actions = promotionVariant.getActionList();

            for (PromotionAction action : actions)
            {
                createPromotionItem(itemsMap, orderItemsMap, action.getItemList(), useOrderItemAsEmptyForDiscount);
            }
        }

        // The new map and list replace the old ones only after the whole build has finished.
        this.itemsMap = itemsMap;
        this.promotionItems = new ArrayList<>(this.itemsMap.values());
    }

    private void createPromotionItem(HashMap<String, PromotionItem> itemsMap, HashMap<String, List<OrderItem>> orderItemsMap,
                                     List<ItemHolder> itemList, boolean useOrderItemAsEmptyForDiscount, boolean driverItem)
    {
        // An empty or null list adds nothing.
        if (itemList == null || itemList.size() == 0)
        {
            return;
        }

        String promotionGuid = getPromotionGuid();

        for (ItemHolder itemholder : itemList)
        {
            String itemGuid = itemholder.getItemGuid();

            // Guids missing from the current offer get no promotion item. Guids already built by
            // an earlier list are skipped.
            if (currentOfferItems.containsKey(itemGuid) && !itemsMap.containsKey(itemGuid))
            {
                OfferItem offerItem = currentOfferItems.get(itemGuid);

                Item item = getItemFromCurrentOffer(itemGuid);

                //insert new promotionItem
                PromotionItem promotionItem = new PromotionItem(promotionGuid);
                itemsMap.put(itemGuid, promotionItem);
                promotionItem.setItem(item);
                promotionItem.setOfferItem(offerItem);
                promotionItem.setPrice(offerItem.getPrice());
                // When the order has no lines for this guid, the promotion item keeps only these
                // offer-based fields.
                promotionItem.setDriverItem(driverItem);

                //change data if there is order item for this promotion item
                if (orderItemsMap.containsKey(itemGuid))
                {
                    //get list of OrderItems for specific itemGuid
                    List<OrderItem> orderItemList = orderItemsMap.get(itemGuid);

                    // Lines are summed until the loop reaches the first line that belongs to this
                    // promotion. The loop stops there, so that line and any later ones are not
                    // counted. Example: A (no promotion, 2 pcs), B (reported by hasPromotion as
                    // promoted elsewhere, 3 pcs), C (this promotion, 1 pc) give quantity 5,
                    // orderItem C and orderItemWithoutDiscount A.
                    int quantityOnOrder = 0;
                    double valueOnOrder = 0;
                    OrderItem orderItem = null;
                    OrderItem orderItemWithoutDiscount = null;

                    //loop over order items to get essential data
                    for (OrderItem tempItem : orderItemList)
                    {
                        //this item has promotion
                        if (promotionGuid.equals(tempItem.getPromotionHeaderGuid()))
                        {
                            orderItem = tempItem;

                            break;
                        }

                        //this item hasn't promotion
                        if (!tempItem.hasPromotion())
                        {
                            // If several lines have no promotion, the last one seen before the
                            // loop stops is kept.
                            orderItemWithoutDiscount = tempItem;
                        }

                        quantityOnOrder += tempItem.getOrderAmount();
                        valueOnOrder += tempItem.getValue();
                    }

                    //if we don't find any order position with promotion
                    if (orderItem == null && orderItemWithoutDiscount != null)
                    {
                        // When no line of this promotion was found, the line without a promotion
                        // is taken back out of the totals. Example: A (no promotion, 2 pcs, value
                        // 20) and B (promoted elsewhere, 3 pcs, value 45) sum to 5 and 65, which
                        // become 3 and 45. When a line of this promotion was found, A stays
                        // counted.
                        quantityOnOrder -= orderItemWithoutDiscount.getOrderAmount();
                        valueOnOrder -= orderItemWithoutDiscount.getValue();
                    }

                    //update promotion data with quantityOnOrder and valueOnOrder
                    promotionItem.setQuantityOnOrder(quantityOnOrder);
                    promotionItem.setValueOnOrder(valueOnOrder);

                    //order item which is part of this promotion
                    promotionItem.setOrderItem(orderItem);
                    //order item without any promotion
                    promotionItem.setOrderItemWithoutDiscount(orderItemWithoutDiscount);
                    //all order items
                    promotionItem.setAllOrderItems(orderItemList);

                    //set values from orderItem
                    if (orderItem != null)
                    {
                        // Values are taken in this order: the line of this promotion; then, only
                        // when the flag allows, the line without a promotion; otherwise the offer
                        // item, which resets quantity and discounts to zero.
                        setPromotionItemParamsFromOrderItem(promotionItem, orderItem);
                    }
                    //we have order item without discounts
                    else if (orderItemWithoutDiscount != null && useOrderItemAsEmptyForDiscount)
                    {
                        setPromotionItemParamsFromOrderItem(promotionItem, orderItemWithoutDiscount);
                    }
                    //set values from offer item
                    else if (offerItem != null)
                    {
                        setPromotionItemParamsFromOfferItem(promotionItem, offerItem);
                    }
                }
            }
        }
    }

    private void createPromotionItemForDriver(HashMap<String, PromotionItem> itemsMap, HashMap<String, List<OrderItem>> orderItemsMap,
                                              List<ItemHolder> itemList, boolean useOrderItemAsEmptyForDiscount)
    {
        // Same build, but marks the created items as driver items.
        createPromotionItem(itemsMap, orderItemsMap, itemList, useOrderItemAsEmptyForDiscount, true);
    }

    private void createPromotionItem(HashMap<String, PromotionItem> itemsMap, HashMap<String, List<OrderItem>> orderItemsMap,
                                     List<ItemHolder> itemList, boolean useOrderItemAsEmptyForDiscount)
    {
        // Same build for plain condition items and action items, with driverItem false.
        createPromotionItem(itemsMap, orderItemsMap, itemList, useOrderItemAsEmptyForDiscount, false);
    }

    /**
     * Copies the quantity and discount percent from the order line. It then rebuilds the item's
     * action list from the line's attached promotion actions, which loadOrderPromotionActions
     * supplies.
     */
    private void setPromotionItemParamsFromOrderItem(PromotionItem promotionItem, OrderItem orderItem)
    {
        promotionItem.setQuantity(orderItem.getOrderAmount());
        promotionItem.setDiscountPercent(orderItem.getDiscountPercent());

        ArrayList<PromotionAction> orderItemPromotionActionList = promotionItem.getActionList();

        // Clears the item's own list in place, so actions copied from an earlier line do not carry
        // over.
        orderItemPromotionActionList.clear();

        double minValue = 0;
        double maxValue = 0;

        if (orderItem.getPromotionActionList() != null)
        {
            for (OrderItemPromotionAction action : orderItem.getPromotionActionList())
            {
                PromotionAction orderItemPromotionAction = action.getPromotionAction();

                orderItemPromotionActionList.add(orderItemPromotionAction);

                // The bounds are sums over the line's actions. Example: ranges 0–5 and 2–10 give a
                // minimum of 2 and a maximum of 15. A line with no attached actions gives 0 for
                // both.
                minValue += orderItemPromotionAction.getMinDecimalValue();
                maxValue += orderItemPromotionAction.getMaxDecimalValue();
            }
        }
        promotionItem.setMinDiscountPercent(minValue);
        promotionItem.setMaxDiscountPercent(maxValue);
    }

    private void setPromotionItemParamsFromOfferItem(PromotionItem promotionItem, OfferItem offerItem)
    {
        promotionItem.setQuantity(0);
        // Sets the price again from the offer, alongside the zeroed quantity and discounts.
        promotionItem.setPrice(offerItem.getPrice());
        promotionItem.setDiscountPercent(0);
        promotionItem.setMinDiscountPercent(0);
        promotionItem.setMaxDiscountPercent(0);
    }

    /**
     * Groups the order's lines by item guid and keeps their order within each list. A null order
     * gives an empty map, so no promotion item gets order data.
     */
    private HashMap<String, List<OrderItem>> getOrderItemsMap()
    {
        HashMap<String, List<OrderItem>> orderItemsMap = new HashMap<>();

        //current order could be null
        if (order != null)
        {
            //list of all order items
            ArrayList<OrderItem> orderItemList = order.getOrderItems();

            //create map with orderItems for specific itemGuid
            for (OrderItem orderItem : orderItemList)
            {
                String itemGuid = orderItem.getItemGuid();

                //we have array with this item, append order item
                if (orderItemsMap.containsKey(itemGuid))
                {
                    List<OrderItem> orderItemListforItem = orderItemsMap.get(itemGuid);
                    orderItemListforItem.add(orderItem);
                }
                //create array with this item
                else
                {
                    List<OrderItem> orderItemListforItem = new ArrayList<>();
                    orderItemListforItem.add(orderItem);
                    orderItemsMap.put(itemGuid, orderItemListforItem);
                }
            }
        }

        return orderItemsMap;
    }

    /////////////////////////////////////////////////////////////////////////////
    // preparing full promotion for user - with items and details
    /////////////////////////////////////////////////////////////////////////////

    public Promotion preparePromotion()
    {
        // Loads the order and falls back to the line without a promotion.
        return preparePromotion(true, true);
    }

    /**
     * prepare full promotion
     *
     * @param prepareOrder                true to prepare order - load items, promotion specific actions
     * @param useOrderItemAsEmptyForAction if true set values from order item without promotion when there is no order item for this promotion
     * @return this after all operation
     */
    public Promotion preparePromotion(boolean prepareOrder, boolean useOrderItemAsEmptyForAction)
    {
        /////////////////////////////////////////////////////////////////////////////
        // prepare offer items
        /////////////////////////////////////////////////////////////////////////////
        if (currentOfferItems == null || currentOfferItems.size() == 0)
        {
            // Runs only when no offer map is present. A non-empty map supplied through
            // setCurrentOfferItems is kept as is, and an empty one is replaced by the current
            // offer's items with prices.
            OfferDAO offerDAO = new OfferDAO();

            String currentOfferGuid = offerDAO.getCurrentOfferGuid();

            OfferItemDAO offerItemDAO = new OfferItemDAO();
            currentOfferItems = offerItemDAO.getOfferItemsGuidsWithPrices(currentOfferGuid);
        }

        /////////////////////////////////////////////////////////////////////////////
        // prepare all promotion items in conditions and actions
        /////////////////////////////////////////////////////////////////////////////
        //sets itemList on every promotionCondition
        loadItemsToConditions();

        //sets itemList on every promotionAction
        loadItemsToActions();

        /////////////////////////////////////////////////////////////////////////////
        // prepare order item for specific promotion
        /////////////////////////////////////////////////////////////////////////////
        if (prepareOrder)
        {
            // Works on this.order. With a null order both loaders return without doing anything.
            // With prepareOrder false, the order's lines and their action lists must already be
            // loaded, or the promotion items get no order data and no actions.
            prepareOrderForPromotion(this.order);
        }

        /////////////////////////////////////////////////////////////////////////////
        // create promotion items
        /////////////////////////////////////////////////////////////////////////////
        createPromotionItems(useOrderItemAsEmptyForAction);

        return this;
    }

    public static Order prepareOrderForPromotion(Order order)
    {
        // The lines are loaded first, because attaching actions iterates order.getOrderItems().
        // Returns the same order object.
        loadOrderItems(order);
        loadOrderPromotionActions(order);

        return order;
    }

    private static void loadOrderItems(Order order)
    {
        // Reads the lines from the database only when the order has none. An existing non-empty
        // list is kept and is not merged with the stored lines.
        if (order != null)
        {
            ArrayList<OrderItem> orderItemList = order.getOrderItems();

            //we haven't order items in order or the list is empty - we should load all order items from db
            if (orderItemList == null || orderItemList.size() == 0)
            {
                OrderItemDAO orderItemDAO = new OrderItemDAO();

                order.setOrderItems(orderItemDAO.getOrderItemsWithItemsFull(order.getGuid()));
            }
        }
    }

    public static void loadOrderPromotionActions(Order order)
    {
		// Reads every promotion action of the order in one query, then gives each line a new list
		// with the actions whose order item guid matches. A line without a guid, or with no
		// matches, gets an empty list, and any list it had before is replaced.
		if (order == null)
		{
			return;
		}

		//get all promotion actions for this order
		OrderItemPromotionActionDAO orderItemPromotionActionDAO = new OrderItemPromotionActionDAO();

		ArrayList<OrderItemPromotionAction> dbOrderItemPromotionActionList = orderItemPromotionActionDAO.getOrderItemPromotionActionsForOrder(order.getGuid());

		//we should connect promotion actions to every order item
		ArrayList<OrderItem> orderItemList = order.getOrderItems();

		for (OrderItem orderItem : orderItemList)
		{
			String orderItemGuid = orderItem.getGuid();

			ArrayList<OrderItemPromotionAction> orderItemPromotionActionList = new ArrayList<>();

			if (!TextUtils.isEmpty(orderItemGuid))
			{
				for (OrderItemPromotionAction dbOrderItemPromotionAction : dbOrderItemPromotionActionList)
				{
					if (orderItemGuid.equals(dbOrderItemPromotionAction.getOrderItemGuid()))
					{
						orderItemPromotionActionList.add(dbOrderItemPromotionAction);
					}
				}
			}

			//set promotion action list to order item
			orderItem.setPromotionActionList(orderItemPromotionActionList);
		}
	}

    /**
     * does promotion has conditions with driver?
     *
     * @return true if there is driver
     */
    public boolean isPromotionWithDriver()
    {
        // Returns true as soon as any condition in any variant has one of the three driver type
        // codes.
        ArrayList<PromotionVariant> promotionVariants = promotionHeader.getPromotionVariantList();

        for (PromotionVariant promotionVariant : promotionVariants)
        {
            for (PromotionCondition promotionCondition : promotionVariant.getConditionList())
            {
                String promotionTypeCode = promotionCondition.getPromotionConditionTypeCode();

                if (promotionTypeCode.equals("promdriver") || promotionTypeCode.equals("prommaindriver") || promotionTypeCode.equals("promdriveramount"))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * does promotion has conditions with main driver
     *
     * @return true if there is main driver
     */
    public boolean isPromotionWithMainDriver()
    {
        // Checks only the main driver code, which is also one of the codes above, so a main-driver
        // promotion always counts as a driver promotion too.
        ArrayList<PromotionVariant> promotionVariants = promotionHeader.getPromotionVariantList();

        for (PromotionVariant promotionVariant : promotionVariants)
        {
            for (PromotionCondition promotionCondition : promotionVariant.getConditionList())
            {
                String promotionTypeCode = promotionCondition.getPromotionConditionTypeCode();

                if (promotionTypeCode.equals("prommaindriver"))
                {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isEyeTypePromotion()
    {
        //if we have driver it can't be eye promotion
        if (isPromotionWithDriver())
        {
            return false;
        }

        ArrayList<PromotionVariant> promotionVariants = promotionHeader.getPromotionVariantList();

        for (PromotionVariant promotionVariant : promotionVariants)
        {
            for (PromotionAction promotionAction : promotionVariant.getActionList())
            {
                String actionTypeCode = promotionAction.getActionTypeCode();

                if (actionTypeCode.equals("actioncondition"))
                {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isChainOrder()
    {
        // Without an order this is false.
        return order != null && order.isChainOrder();
    }

    public double getChainOrderMultiplier()
    {
        // Returns a neutral factor of 1 when the header or the order is missing.
        return promotionHeader != null && order != null ? promotionHeader.getChainOrderMultiplier(order) : 1;
    }
}
