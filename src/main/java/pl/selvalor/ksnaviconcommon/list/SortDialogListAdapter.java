/*
 * Supplies rows for a sort choice list: each row shows one label from the given strings and a
 * check icon only on the row whose label equals the selected value.
 */
package pl.selvalor.ksnaviconcommon.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.R;

public class SortDialogListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mSortItems;
    /**
     * Matched by equals against each label; null or empty marks no row.
     */
    private String mSelectedValue;
	
	public SortDialogListAdapter(Context context, ArrayList<String> items, String defaultSelectedValue) {
		mContext = context;
		mSortItems =  items;
		mSelectedValue = defaultSelectedValue;
	}
	
	public int getCount() {
		return mSortItems.size();
	}
	
	public Object getItem(int position) {
		return mSortItems.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public int getViewTypeCount() {
		return 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        int layoutResId = R.layout.row_filter_item_value;

		// Recycled rows are reused and only a null convertView is inflated; one layout for every
		// row matches getViewTypeCount returning 1.
		if (view == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            view = vi.inflate(layoutResId, parent, false);
        }

        TextView name = view.findViewById(R.id.filter_name);
        name.setText(mSortItems.get(position));

        ImageView enabled = view.findViewById(R.id.filter_enabled);
        // Both branches set visibility because a recycled row may still show the previous row's
        // check.
        if (!TextUtils.isEmpty(mSelectedValue) && mSelectedValue.equals(mSortItems.get(position)))
            enabled.setVisibility(View.VISIBLE);
        else
            enabled.setVisibility(View.GONE);

        return view;
	}
}
