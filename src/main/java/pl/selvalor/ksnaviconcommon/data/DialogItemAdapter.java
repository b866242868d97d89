/*
 * Adapts a list of DialogItems to a ListView, one two-line platform row per item.
 */
package pl.selvalor.ksnaviconcommon.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.selvalor.ksnaviconcommon.object.DialogItem;

/**
 * Rows of an action dialog: each shows the item's value (the action) with its description under
 * it. getItem returns the DialogItem itself, so click listeners can read its action id.
 */
public class DialogItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<DialogItem<String>> mItems;

    public DialogItemAdapter(Context context, List<DialogItem<String>> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused and only a new one is inflated; false keeps it from being
        // attached to parent, which the ListView does itself.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        DialogItem<String> item = mItems.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getValue());
        TextView description = (TextView) view.findViewById(android.R.id.text2);
        description.setText(item.getDescription());
        // Visibility is set both ways because a recycled row may still be GONE from an earlier
        // item that had no description.
        description.setVisibility(item.getDescription() == null || item.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        return view;
    }
}
