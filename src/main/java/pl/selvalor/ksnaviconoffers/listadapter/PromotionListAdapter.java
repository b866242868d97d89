/*
 * Binds promotion headers to row_promotion rows, reusing any recycled row and refilling it on each
 * getView. Each row shows the name with its version and a validity range built from optional start
 * and end dates, and the date icon appears only when that range is non-empty.
 */
package pl.selvalor.ksnaviconoffers.listadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Date;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconoffers.R;

public class PromotionListAdapter extends BaseAdapter {

	private Context mContext;	
	/**
	 * Both setters replace only this reference and do not notify observers.
	 */
	private ArrayList<PromotionHeader> mPromotionsList;
	private String mCurrency;
	
	public PromotionListAdapter(Context context, ArrayList<PromotionHeader> promotionList) {
		mContext = context;
		mPromotionsList = promotionList;
		mCurrency = mContext.getString(R.string.currency);
	}

	public int getCount() {
		return mPromotionsList.size();
	}

	public Object getItem(int position) {
		return mPromotionsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void setPromotionList(ArrayList<PromotionHeader> promotionList) {
		mPromotionsList = promotionList;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
        if(itemView == null) {
        	LayoutInflater layoutInflater = ((Activity)mContext).getLayoutInflater();
        	itemView = layoutInflater.inflate(R.layout.row_promotion, parent, false);
        }
		
        PromotionHeader promotionHeader = mPromotionsList.get(position);
		fillNameComponent(itemView, promotionHeader);
		fillDateComponent(itemView, promotionHeader);
		
		return itemView;
	}

	public void setPromotionsList(ArrayList<PromotionHeader> promotionList) {
		mPromotionsList = promotionList;
	}
	
	private void fillNameComponent(View itemView, PromotionHeader promotionHeader) {
		// For name "Spring" and version 3 the text is "Spring (wer. 3)".
		String textName = promotionHeader.getName()+" (wer. "+promotionHeader.getVersion()+")";
		ActivityHelper.setTextViewText(itemView, R.id.promotion_name_text, textName);
	}

	/**
	 * Possible results: both dates give "od A do B", only a start gives "od A", only an end gives
	 * "do B", and neither gives empty text with the icon hidden.
	 */
	private void fillDateComponent(View itemView, PromotionHeader promotionHeader) {
		ImageView imageView = (ImageView) itemView.findViewById(R.id.item_date_image);
		String textDate = "";
		Date date = promotionHeader.getDateFrom();
		if(date != null) {
			textDate += "od "+DateTimeHelper.parseDateToString(date);
		}
		date = promotionHeader.getDateTo();
		// The length check tells whether a start date was written, so a range with only an end
		// date gets no leading space.
		if((date != null) && (textDate.length() == 0)) {
			textDate += "do "+DateTimeHelper.parseDateToString(date);
		} else if((date != null)) {
			textDate += " do "+DateTimeHelper.parseDateToString(date);
		}			
		// Visibility is set in both branches because a recycled row may carry the other state.
		if(textDate.length() == 0) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
		}

		ActivityHelper.setTextViewText(itemView, R.id.item_date_text, textDate);				
	}
}
