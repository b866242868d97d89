/*
 * Shows a flat list of RowContent entries, where each entry's row type picks one of four layouts:
 * section header, subsection header, value row, or title-and-value row. getView reuses a recycled
 * view only when its tag names the same type; otherwise it inflates a fresh one. It then writes
 * the entry's title, value or both into that view. Layouts and the currency string come from the
 * common module's resources.
 */
package pl.selvalor.ksnaviconoffers.listadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.listContentObject.RowContent;
import pl.selvalor.ksnaviconcommon.listContentObject.RowType;

public class PromotionVariantListAdapter extends BaseAdapter {

	private Context mContext;	
	/**
	 * setList replaces this reference without notifying observers; getView reads the entry at each
	 * position.
	 */
	private ArrayList<RowContent> mList;
	private String mCurrency;
	
	public PromotionVariantListAdapter(Context context, ArrayList<RowContent> list) {
		mContext = context;
		mList = list;
		mCurrency = mContext.getString(R.string.currency);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void setList(ArrayList<RowContent> list) {
		mList = list;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RowContent row = mList.get(position);
		
        // the view's tag holds its row type; reuse only views of the same type
        if(convertView == null || convertView.getTag() != row.rowType) {
        	LayoutInflater layoutInflater = ((Activity)mContext).getLayoutInflater();
        	convertView = convertViewForRowType(row.rowType, parent);
        }
		
        updateConverterViewContent(convertView, row);
		
		return convertView;
	}
	
	/**
	 * Inflates the layout for the type and stores the type as the view's tag, which getView
	 * compares on later reuse; a recycled view of another type is replaced rather than refilled
	 * because it was built from a different layout.
	 */
	private View convertViewForRowType(RowType rowType, ViewGroup parent) {
		LayoutInflater layoutInflater = ((Activity)mContext).getLayoutInflater();
		View view = null;
		if(rowType == RowType.SECTION) {
			view = layoutInflater.inflate(R.layout.separator_text_horizontal, parent, false);		
		} else if(rowType == RowType.SUBSECTION) {
			view = layoutInflater.inflate(R.layout.subseparator_text_horizontal, parent, false);
		} else if(rowType == RowType.VALUE) {
			view = layoutInflater.inflate(R.layout.row_value, parent, false);
		} else if(rowType == RowType.TITLEANDVALUE) {
			view = layoutInflater.inflate(R.layout.row_title_value, parent, false);						
		}
		view.setTag(rowType);
		return view;
	}	
	
	/**
	 * Section and subsection rows write only the title, value rows only the value, and
	 * title-and-value rows both; the ids titleTextView and valueTextView are shared across
	 * layouts, so the row type decides which ones are set.
	 */
	private void updateConverterViewContent(View convertView, RowContent rowContent) {
		if(rowContent.rowType == RowType.SECTION) {
			ActivityHelper.setTextViewText(convertView, R.id.titleTextView, rowContent.title);
		} else if(rowContent.rowType == RowType.SUBSECTION) {
			ActivityHelper.setTextViewText(convertView, R.id.titleTextView, rowContent.title);
		} else if(rowContent.rowType == RowType.VALUE) {			
			ActivityHelper.setTextViewText(convertView, R.id.valueTextView, rowContent.value);
		} else if(rowContent.rowType == RowType.TITLEANDVALUE) {			
			ActivityHelper.setTextViewText(convertView, R.id.valueTextView, rowContent.value);
			ActivityHelper.setTextViewText(convertView, R.id.titleTextView, rowContent.title);
		}

	}
}
