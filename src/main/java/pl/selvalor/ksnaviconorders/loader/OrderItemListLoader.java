/*
 * Builds the item list for the order details screen according to the mode given in the Bundle.
 * View mode shows the saved items with a positive amount. Edit mode reconciles the saved items
 * with the current offer. New mode does the same when the order already exists in the database,
 * and otherwise turns every item of the current offer into a new order item. Each result is then
 * annotated with stock availability for the customer from the single supplier given to the
 * constructor.
 */
package pl.selvalor.ksnaviconorders.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pl.selvalor.ksandroidcommon.helper.ComparatorHelper;
import pl.selvalor.ksnaviconcommon.dao.OfferDAO;
import pl.selvalor.ksnaviconcommon.dao.OfferItemDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderItemDAO;
import pl.selvalor.ksnaviconcommon.dao.ProductAvailabilityDAO;
import pl.selvalor.ksnaviconcommon.list.ObjectListLoader;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.Offer;
import pl.selvalor.ksnaviconcommon.model.OfferItem;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.ProductAvailability;
import pl.selvalor.ksnaviconcommon.model.ProductAvailabilityItem;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconorders.activity.OrderDetailsFragmentActivity;

public class OrderItemListLoader extends ObjectListLoader<OrderItem>
{
	public static final String ORDER_GUID = "orderGuid";
	public static final String CUSTOMER_GUID = "customerGuid";
	public static final String ORDER_MODE = "orderMode";

	OrderItemDAO mOrderItemDAO = new OrderItemDAO();
	OrderDAO mOrderDAO = new OrderDAO();

	Supplier mSupplier;
	String mOrderGuid;
	String mCustomerGuid;
	int mOrderMode;

	public OrderItemListLoader(Context context, Bundle parameters, Supplier supplier)
	{
		super(context);
		mSupplier = supplier;
		if (parameters != null)
		{
			mOrderGuid = parameters.getString(ORDER_GUID);
			mOrderMode = parameters.getInt(ORDER_MODE);
			mCustomerGuid = parameters.getString(CUSTOMER_GUID);
		}
	}

	@Override
	public ArrayList<OrderItem> loadInBackground()
	{
		// Stays null and is returned as null when the mode matches none of the three constants.
		ArrayList<OrderItem> orderItems = null;
		String orderGuid = null;
		String customerGuid = null;

		if (!TextUtils.isEmpty(mOrderGuid))
		{
			orderGuid = mOrderGuid;
		}

		if (!TextUtils.isEmpty(mCustomerGuid))
		{
			customerGuid = mCustomerGuid;
		}

		// order modes: 0 - view, 2 - edit, 1 - new order (or edit of an already saved one)
		if (mOrderMode == OrderDetailsFragmentActivity.ORDER_MODE_VIEW)
		{
			orderItems = loadOrderItemsForView(orderGuid);
			orderItems = loadAvailability(orderItems);
		}
		else if (mOrderMode == OrderDetailsFragmentActivity.ORDER_MODE_EDIT)
		{
			orderItems = loadOrderItemsForEdit(orderGuid);
			orderItems = loadAvailability(orderItems);
		}
		else if (mOrderMode == OrderDetailsFragmentActivity.ORDER_MODE_NEW)
		{
			// A "new" order that has already been saved is reloaded like an edited one, so its
			// saved amounts are kept.
			if (mOrderDAO.checkRecordExist(mOrderGuid))
			{
				orderItems = loadOrderItemsForEdit(orderGuid);
			}
			else
			{
				orderItems = loadOrderItemsForNewOrder(customerGuid);
			}

			orderItems = loadAvailability(orderItems);
		}

		return orderItems;
	}


	private ArrayList<OrderItem> loadOrderItemsForView(String orderGuid)
	{
		// The condition hides lines the user never ordered, so view mode shows only items with an
		// amount above zero.
		return mOrderItemDAO.getOrderItemsWithItems(orderGuid, "NVCOrderItem.orderAmount > 0");
	}

	/**
	 * When a current offer exists, each saved item linked to another offer is either repriced from
	 * the current offer's item with the same item GUID, with its value recalculated and its links
	 * moved to that offer, or dropped when the current offer lacks the item. Offer items still
	 * missing from the list are then appended as new lines. Without a current offer the saved
	 * items are only sorted.
	 */
	private ArrayList<OrderItem> loadOrderItemsForEdit(String orderGuid)
	{
		ArrayList<OrderItem> currentOrderItems = mOrderItemDAO.getOrderItemsWithItemsFull(orderGuid);
		Offer currentOffer = loadCurrentOffer();

		if (currentOffer != null)
		{
			String currentOfferGuid = currentOffer.getGuid();
			ArrayList<OfferItem> currentOfferItems = loadOfferItems(currentOffer);

			ArrayList<OrderItem> itemsToRemove = new ArrayList<OrderItem>();
			for (OrderItem orderItem : currentOrderItems)
			{
				if (!currentOfferGuid.equals(orderItem.getOfferGuid()))
				{
					OfferItem offerItem = OfferItem.getOfferItemByItem(currentOfferItems, orderItem.getItemGuid());
					if (offerItem != null)
					{
						orderItem.setPrice(offerItem.getPrice());
						orderItem.recalculateItemValue();

						orderItem.setOfferItemGuid(offerItem.getGuid());
						orderItem.setOfferGuid(offerItem.getOfferGuid());
					}
					else
					{
						// Removal is deferred to the loop below because removing from the list
						// while the for-each loop walks it would throw
						// ConcurrentModificationException.
						itemsToRemove.add(orderItem);
					}
				}
			}

			for (OrderItem itemToRemove : itemsToRemove)
			{
				currentOrderItems.remove(itemToRemove);
			}

			for (OfferItem offerItem : currentOfferItems)
			{
				// Only a line without a promotion counts as a match, so an item present solely as
				// a promotion line still gets a regular line from the offer.
				OrderItem orderItem = OrderItem.getOrderItemByItemGuidWithoutPromotion(currentOrderItems, offerItem.getItemGuid());
				if (orderItem == null)
				{
					currentOrderItems.add(orderItemFromOfferItem(offerItem));
				}
			}
		}

		sortOrderItems(currentOrderItems);
		return currentOrderItems;
	}

	private ArrayList<OrderItem> loadOrderItemsForNewOrder(String customerGuid)
	{
		return createOrderItemsForNewOrder();
	}


	/**
	 * With no current offer loadOfferItems yields an empty list, so a new order then starts with
	 * no items.
	 */
	private ArrayList<OrderItem> createOrderItemsForNewOrder() {
		return orderItemsFromOffer(loadOfferItems(loadCurrentOffer()));
	}

	/**
	 * Items are annotated in place and the same list is returned; it must be non-null, and every
	 * order item must carry an Item.
	 */
	private ArrayList<OrderItem> loadAvailability(ArrayList<OrderItem> orderItems)
	{
		ProductAvailabilityDAO productAvailabilityDAO = new ProductAvailabilityDAO();

		ArrayList<Supplier> supplierList = new ArrayList<Supplier>();
		supplierList.add(mSupplier);

		ArrayList<ProductAvailability> productAvailabilityList = productAvailabilityDAO.getProductAvailabilityByClientGuid(mCustomerGuid, supplierList);

		if (productAvailabilityList.size() > 0 && productAvailabilityList != null)
		{
			// Only the first availability entry is used, and it is looked up by item GUID.
			HashMap<String, ProductAvailabilityItem> productAvailabilityHashMap = productAvailabilityList.get(0).getProductAvailabilityItemHashMap();

			for (OrderItem currOrderItem : orderItems)
			{
				Item item = currOrderItem.getItem();
				ProductAvailabilityItem productAvailabilityItem = productAvailabilityHashMap.get(item.getGuid());

				// Available requires stock strictly above the ordered amount: stock 6 with 5
				// ordered is ITEM_AVAILABLE, while stock 5 with 5 ordered is ITEM_UNAVAILABLE.
				if (productAvailabilityItem != null)
				{
					// 1 - enough in stock for the ordered amount, 3 - available but not enough
					item.setItemAvailability(productAvailabilityItem.getAmount() > currOrderItem.getOrderAmount() ? Item.ITEM_AVAILABLE
							: Item.ITEM_UNAVAILABLE);

					currOrderItem.setItemAvailabilityAmount(productAvailabilityItem.getAmount());
				}
				else
				{
					// 2 - no availability data
					item.setItemAvailability(Item.ITEM_UNKNOWN);
					// -1 marks the amount as unknown, matching ITEM_UNKNOWN.
					currOrderItem.setItemAvailabilityAmount(-1.00d);
				}
			}
		}
		else
		{
			for (OrderItem currOrderItem : orderItems)
			{
				Item item = currOrderItem.getItem();
				item.setItemAvailability(Item.ITEM_UNKNOWN);
				currOrderItem.setItemAvailabilityAmount(-1.00d);
			}
		}

		return orderItems;
	}


	private Offer loadCurrentOffer()
	{
		return new OfferDAO().getCurrentOffer();
	}

	private ArrayList<OfferItem> loadOfferItems(Offer currentOffer)
	{
		return currentOffer != null ? new OfferItemDAO().getOfferItemsByOffer(currentOffer.getGuid()) : new ArrayList<OfferItem>();
	}

	private ArrayList<OrderItem> orderItemsFromOffer(ArrayList<OfferItem> offerItems)
	{
		ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();

		for (OfferItem currOfferItem : offerItems)
		{
			OrderItem newOrderItem = orderItemFromOfferItem(currOfferItem);
			orderItems.add(newOrderItem);
		}

		return orderItems;
	}

	/**
	 * Copies the offer links, price, item GUID, name and Item object; the amount and every other
	 * field keep the defaults of a new OrderItem.
	 */
	public OrderItem orderItemFromOfferItem(OfferItem offerItem)
	{
		OrderItem newOrderItem = new OrderItem();

		newOrderItem.setOfferItemGuid(offerItem.getGuid());
		newOrderItem.setOfferGuid(offerItem.getOfferGuid());
		newOrderItem.setPrice(offerItem.getPrice());

		Item item = offerItem.getItem();
		newOrderItem.setItemGuid(offerItem.getItemGuid());
		newOrderItem.setItemName(item.getName());
		newOrderItem.setItem(item);

		return newOrderItem;
	}

	/**
	 * Sorts case-insensitively by getItemNameEx, with null names treated as "" so they sort first.
	 * Lines with equal names are ordered by ComparatorHelper.compareBool on their promotion flags.
	 */
	private void sortOrderItems(ArrayList<OrderItem> currentOrderItems)
	{
		Collections.sort(currentOrderItems, new Comparator<OrderItem>()
		{
			@Override
			public int compare(OrderItem first, OrderItem second)
			{
				String firstItemName = first.getItemNameEx() == null ? "" : first.getItemNameEx();
				String secondItemName = second.getItemNameEx() == null ? "" : second.getItemNameEx();
				int comparator = firstItemName.compareToIgnoreCase(secondItemName);
				if (comparator == 0)
					comparator = ComparatorHelper.compareBool(first.hasPromotion(), second.hasPromotion());
				return comparator;
			}
		});
	}
}
