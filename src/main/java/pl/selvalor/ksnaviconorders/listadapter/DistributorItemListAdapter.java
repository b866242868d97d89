/*
 * Shows one row per order item with its name, its package description, the sub-item amount as a
 * percentage of the order amount, and the remaining amount. getView inflates a row or reuses one,
 * then passes it with the item to four fill methods, each writing one text view.
 */
package pl.selvalor.ksnaviconorders.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconorders.R;

public class DistributorItemListAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<OrderItem> mItemList;

	public DistributorItemListAdapter(Context iContext, ArrayList<OrderItem> iItemList)
	{
		mContext = iContext;
		mItemList = iItemList;
	}

	/**
	 * Swaps the backing list by reference, and later getCount and getView calls read the new list.
	 */
	public void setDistributorItemList(ArrayList<OrderItem> iItemList)
	{
		this.mItemList = iItemList;
	}

	@Override
	public int getCount()
	{
		return mItemList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// Inflate the item layout when there is no recycled view
		if (view == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.row_distributor_item, parent, false);
		}
		//Get Current order item
		OrderItem aItem = mItemList.get(position);

		fillPercentComponent(aItem, view);
		fillNameComponent(aItem, view);
		fillDescriptionComponent(aItem, view);
		fillLeftValueComponent(aItem, view);
		return view;
	}

	private void fillPercentComponent(OrderItem aItem, View view)
	{
		//Percent text view
		TextView aPercent = (TextView) view.findViewById(R.id.percent_text);
		// Integer division truncates and needs a non-zero order amount: 3 of 4 gives 75, and 1 of
		// 3 gives 33. Exactly 100 gets the accepted color and 1 to 99 the open color. Zero,
		// negative values, and values above 100 (5 of 4 gives 125) get the canceled color.
		int aPercentValue = (aItem.getSubItemAmount() * 100) / aItem.getOrderAmount();
		aPercent.setText(aPercentValue + "%");
		if(aPercentValue > 0 && aPercentValue <= 100)
		{
			if (aPercentValue == 100)
			{
				aPercent.setBackgroundColor(mContext.getResources().getColor(R.color.accepted_status_color));
			}
			else
			{
				aPercent.setBackgroundColor(mContext.getResources().getColor(R.color.open_status_color));
			}
		}
		else
		{
			aPercent.setBackgroundColor(mContext.getResources().getColor(R.color.canceled_status_color));
		}
	}

	private void fillNameComponent(OrderItem aItem, View view)
	{
		TextView aName = (TextView) view.findViewById(R.id.name_text);
		aName.setText(aItem.getItem().getName());
	}

	private void fillDescriptionComponent(OrderItem aOrderItem, View view)
	{
		TextView aDescription = (TextView) view.findViewById(R.id.description_text);
		aDescription.setText(aOrderItem.getItem().getPackageItem());
	}

	private void fillLeftValueComponent(OrderItem aItem, View view)
	{
		TextView leftValue = (TextView) view.findViewById(R.id.left_value_text);
		// Shown as remaining over ordered, so 1 of 4 done gives "3/4". A sub-item amount above the
		// order amount makes the left value negative.
		int aLeftValue = aItem.getOrderAmount() - aItem.getSubItemAmount();
		leftValue.setText(String.format("%s/%s", aLeftValue, aItem.getOrderAmount()));
	}
}
