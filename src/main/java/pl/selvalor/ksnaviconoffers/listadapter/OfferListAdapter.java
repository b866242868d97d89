/*
 * Binds offer entries to list rows: getView reuses a recycled row or inflates row_offer, then
 * rewrites every field from the entry at that position, so no value from a row's earlier entry is
 * left behind. The description, clickable identifier and validity date go through private fill
 * helpers, while name, barcode and price are set inline. The context is cast to Activity both for
 * inflation and for opening the identifier link, so the adapter needs an Activity.
 */
package pl.selvalor.ksnaviconoffers.listadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.OfferItem;
import pl.selvalor.ksnaviconoffers.R;

public class OfferListAdapter extends BaseAdapter {

	private Context mContext;	
	/**
	 * getCount, getItem and getView all read this list; both setters only replace the reference
	 * and do not call notifyDataSetChanged themselves.
	 */
	private ArrayList<OfferItem> mItemsList;
	private String mCurrency;
	
	public OfferListAdapter(Context context, ArrayList<OfferItem> itemsList) {
		mContext = context;
		mItemsList = itemsList;
		// Looked up once at construction and appended to every price.
		mCurrency = mContext.getString(R.string.currency);
	}

	public int getCount() {
		return mItemsList.size();
	}

	public Object getItem(int position) {
		return mItemsList.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list is replaced.
		return position;
	}
	
	public void setOfferList(ArrayList<OfferItem> offerList) {
		mItemsList = offerList;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
        if(itemView == null) {
        	LayoutInflater layoutInflater = ((Activity)mContext).getLayoutInflater();
        	itemView = layoutInflater.inflate(R.layout.row_offer, parent, false);
        }
		
		OfferItem offerItem = mItemsList.get(position);
		fillDescriptionComponent(itemView, offerItem.getItem());
		fillBlozComponent(itemView, offerItem);
		fillDateComponent(itemView, offerItem);
		ActivityHelper.setTextViewText(itemView, R.id.item_name_text, offerItem.getItem().getName());		
		ActivityHelper.setTextViewText(itemView, R.id.item_barcode_text, offerItem.getItem().getEanCode());
		// Two decimals in the default locale: a price of 12.5 becomes "12.50", then a space and
		// the currency text, with the decimal mark set by the locale.
		ActivityHelper.setTextViewText(itemView, R.id.item_price_text, String.format("%1.2f %s",offerItem.getPrice(), mCurrency));

		return itemView;
	}

	private void fillDateComponent(View itemView, OfferItem offerItem) {
		Date date = offerItem.getValidFromDateTime();
		ImageView imageView = (ImageView) itemView.findViewById(R.id.item_date_image);				
		String dateStr;
		// Both branches set visibility and text because a recycled row may still show the icon and
		// date of an earlier entry.
		if(date == null) {
			imageView.setVisibility(View.GONE);
			dateStr = "";			
		} else {
			imageView.setVisibility(View.VISIBLE);
			dateStr = DateTimeHelper.parseDateToString(date);
		}
		ActivityHelper.setTextViewText(itemView, R.id.item_date_text, dateStr);				
	}

	private void fillBlozComponent(View itemView, final OfferItem offerItem) {
		TextView blozView = (TextView) itemView.findViewById(R.id.item_id_text);
		blozView.setText(offerItem.getItem().getBloz());		
		// OR-ing keeps the existing paint flags, and repeating it on a recycled row changes
		// nothing.
		blozView.setPaintFlags(blozView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		blozView.setTextColor(mContext.getResources().getColor(R.color.blue_color));
		// Each bind attaches a new listener that captures this entry, so a recycled row opens the
		// page for its current offer, built by appending the bloz value to a fixed base address.
		blozView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = String.format("%s%s","https://www.drug-portal.example/leki/szczegoly?id=",offerItem.getItem().getBloz());			
				NaviconActivityManager.getInstance().showWebPage((Activity) mContext, url);
			}
		});
	}

	private void fillDescriptionComponent(View itemView, Item item) {
		String text = String.format("%s, %s, %s", item.getForm(), item.getDose(), item.getPackageItem());			
		ActivityHelper.setTextViewText(itemView,R.id.item_description_text, text);			
	}

	public void setItemsList(ArrayList<OfferItem> itemsList) {
		mItemsList = itemsList;
	}
}
