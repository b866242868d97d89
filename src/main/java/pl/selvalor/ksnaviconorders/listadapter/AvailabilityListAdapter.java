/*
 * Backs an expandable list where each group is an ordered item and each child is a distributor row
 * showing that item's availability as an icon or a number. The constructor picks one of two modes.
 * Unsynchronized mode lists every supplier with an unknown status. Synchronized mode compares
 * per-distributor available amounts with the ordered amount. cleanList drops items with an order
 * amount of zero whenever the order list is set. Status icons open a legend dialog from
 * BasketDialogAdapter, which gets one of the ITEM_ constants and highlights the matching row.
 */
package pl.selvalor.ksnaviconorders.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.ProductAvailability;
import pl.selvalor.ksnaviconcommon.model.ProductAvailabilityItem;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconorders.R;

public class AvailabilityListAdapter extends BaseExpandableListAdapter
{
    /**
     * BasketDialogAdapter indexes its legend rows and icons by these values minus one, so they
     * must stay 1, 2 and 3 in this order.
     */
    public static final int ITEM_AVAILABLE = 1;
    public static final int ITEM_UNKNOWN = 2;
    public static final int ITEM_UNAVAILABLE = 3;


    private ArrayList<OrderItem> mOrderItemList;
    private Context mContext;
    private List<Supplier> mSupplierList; //Distributors Relationships
    private List<ProductAvailability> mProductAvailabilityList; //Synchronized Distributors
    private boolean isSynchronized; // Relationships With Names Only/All

    public ArrayList<OrderItem> getmOrderItemList() {
        return mOrderItemList;
    }

    /**
     * Replacing the list runs cleanList, so zero-amount items in the new list never become groups.
     */
    public void setmOrderItemList(ArrayList<OrderItem> mOrderItemList) {
        this.mOrderItemList = mOrderItemList;
        cleanList();
    }

    //Not Synchronized - distributor list that displays all distributors in relation with clicked item
    public AvailabilityListAdapter(ArrayList<OrderItem> iOrderItemList, List<Supplier> iSupplierList, Context context)
    {
        mContext = context;
        mSupplierList = iSupplierList;
        mOrderItemList = iOrderItemList;
        isSynchronized = false;
        // cleanList reads the list through getGroup, so mOrderItemList must be assigned before it
        // runs; the same holds in both constructors.
        cleanList();
    }

    //Synchronized - distributor list that displays only last synchronized distributors in relation with clicked item
    public AvailabilityListAdapter(Context context,
                                   ArrayList<OrderItem> iOrderItemList,
                                   ArrayList<Supplier> iSupplierList,
                                   List<ProductAvailability> productAvailabilityList)
    {
        mContext = context;
        mSupplierList = iSupplierList;
        mProductAvailabilityList = productAvailabilityList;
        mOrderItemList = iOrderItemList;
        isSynchronized = true;
        cleanList();
    }


    /**
     * Builds a new list instead of removing in place, so the caller's list is left untouched. For
     * amounts 3, 0 and 5 the groups become the items with 3 and 5. Negative amounts stay, because
     * only zero is tested.
     */
    public void cleanList()
    {
        //Removes ordered items with amount 0
        ArrayList<OrderItem> aShortList = new ArrayList<OrderItem>();
        for (int i = 0; i < mOrderItemList.size(); i++)
        {
            OrderItem aItem = (OrderItem) getGroup(i);
            if (aItem.getOrderAmount() != 0)
            {
                aShortList.add(aItem);
            }
        }
        mOrderItemList = aShortList;
    }


	/**
	 * In synchronized mode, positions below the availability list size return a
	 * ProductAvailability. Any higher position falls back to the Supplier at the same index, so
	 * the returned type depends on the position.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		if (isSynchronized && childPosition < mProductAvailabilityList.size())
		{
			return mProductAvailabilityList.get(childPosition);
		} else
		{
			return mSupplierList.get(childPosition);
		}

	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
	{

		// Inflate the item layout when there is no recycled view
		if (view == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.row_availability_item, parent, false);
		}

		//Layout item
        TextView tv_distributor_name = (TextView) view.findViewById(R.id.distributorName);
		ImageView iv_availability_icon = (ImageView) view.findViewById(R.id.availabilityIcon);
		TextView tv_availability_text = (TextView) view.findViewById(R.id.availableAmount);
        OrderItem groupItem = (OrderItem) getGroup(groupPosition);


		// The child count comes from the supplier list, so positions past the availability list
		// take the else branch and show an unknown status. With 5 suppliers and 3 availability
		// entries, children 3 and 4 are suppliers 3 and 4.
		if (isSynchronized && childPosition < mProductAvailabilityList.size())
		{
            String productGuid = mOrderItemList.get(groupPosition).getItemGuid();
            // Availability is looked up by the group item's guid in this distributor's map, and a
            // missing entry is shown with the unknown icon.
            ProductAvailabilityItem aItem = mProductAvailabilityList.get(childPosition).getProductAvailabilityItemHashMap().get(productGuid);
            if (aItem != null) {
                // Every branch sets the visibility of both the icon and the amount text, because a
                // recycled row may still show its previous state. For an order of 10, an available
                // amount of 12 shows the available icon, 0 shows the unavailable icon, and 4 shows
                // the text "4" with the icon hidden.
                if (aItem.getAmount() >= groupItem.getOrderAmount()) {
                    iv_availability_icon.setImageResource(R.drawable.basket_available);
                    tv_availability_text.setVisibility(tv_availability_text.INVISIBLE);
                    iv_availability_icon.setVisibility(iv_availability_icon.VISIBLE);
                    PrepareBasketLegend(view,ITEM_AVAILABLE);
                } else if (aItem.getAmount() == 0) {
                    iv_availability_icon.setImageResource(R.drawable.basket_unavailable);
                    tv_availability_text.setVisibility(tv_availability_text.INVISIBLE);
                    iv_availability_icon.setVisibility(iv_availability_icon.VISIBLE);
                    PrepareBasketLegend(view,ITEM_UNAVAILABLE);
                } else {
                    tv_availability_text.setText(Integer.toString((int) aItem.getAmount()));
                    tv_availability_text.setVisibility(tv_availability_text.VISIBLE);
                    iv_availability_icon.setVisibility(iv_availability_icon.INVISIBLE);
                }

            } else {
                iv_availability_icon.setImageResource(R.drawable.basket_unknown);
                tv_availability_text.setVisibility(tv_availability_text.INVISIBLE);
                iv_availability_icon.setVisibility(iv_availability_icon.VISIBLE);
                PrepareBasketLegend(view,ITEM_UNKNOWN);
            }

            //Display distributor name
            tv_distributor_name.setText(mProductAvailabilityList.get(childPosition).getSupplier().getName());

		}
		else
		{
            Supplier aSupplier = (Supplier) getChild(groupPosition,childPosition);
            iv_availability_icon.setImageResource(R.drawable.basket_unknown);
            tv_availability_text.setVisibility(tv_availability_text.INVISIBLE);
            iv_availability_icon.setVisibility(iv_availability_icon.VISIBLE);
            PrepareBasketLegend(view,ITEM_UNKNOWN);
            tv_distributor_name.setText(aSupplier.getName());
		}

		return view;
	}

    /**
     * The supplier list sets the number of distributor rows per group in both modes, whatever the
     * size of the availability list.
     */
    @Override
	public int getChildrenCount(int groupPosition)
	{
		return mSupplierList.size();
	}




    @Override
    public int getGroupCount()
    {
        return mOrderItemList.size();
    }

    //Data Order Item (Parent Item)
    @Override
    public Object getGroup(int groupPosition)
    {
        return mOrderItemList.get(groupPosition);
    }




	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
	{

        //Concatenate extra information of ordered item
        OrderItem aOrderItem = mOrderItemList.get(groupPosition);
        // getDose() must be non-null. A dose of "" or "-" is left out, so form "tabl.", package
        // "30" and dose "-" give "tabl., 30 " with a trailing space.
        String description = String.format("%s, %s %s", aOrderItem.getItem().getForm(), aOrderItem.getItem().getPackageItem(), ( aOrderItem.getItem().getDose().equals("") || aOrderItem.getItem().getDose().equals("-") ) ? "" : aOrderItem.getItem().getDose() );


        //Customize View
		if (view == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.row_availability, parent, false);
		}

        TextView productName = (TextView) view.findViewById(R.id.productName);
		TextView productContainer = (TextView) view.findViewById(R.id.productContainer);
        TextView productQuantity = (TextView) view.findViewById(R.id.productQuantity);

        productName.setText(aOrderItem.getItem().getName());
        productContainer.setText(description);
        productQuantity.setText(Integer.toString(aOrderItem.getOrderAmount()));


		return view;
	}

    //Prepare basket legend based on parameter
    private void PrepareBasketLegend(View v, int availabilityState)
    {
        final ImageView basketImage = (ImageView) v.findViewById(R.id.availabilityIcon);
        basketImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogHelper.getListDialogWithCustomLayout(mContext,
                        mContext.getResources().getString(R.string.dialog_name_legend),new BasketDialogAdapter(mContext,availabilityState), null).show();

            }
        });

        basketImage.setOnTouchListener(onBasketImageTouchedListener);
    }

    //Listener for hovering color
    private View.OnTouchListener onBasketImageTouchedListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    ((ImageView)v).setBackgroundColor(mContext.getResources().getColor(R.color.blue_color));
                    break;
                default:
                    ((ImageView)v).setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
            return false;
        }
    };


	@Override
	public long getGroupId(int groupPosition)
	{
		// Ids are plain positions, which shift when the list changes, so hasStableIds reports
		// false.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}
}
