/*
 * Binds items to rows with name, package, a code and a barcode. The code is drawn as a blue
 * underlined link that opens a web page for that item. The context must be an Activity, because
 * both inflation and the click cast it.
 */
package pl.selvalor.ksnaviconfiles.listadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconfiles.R;

public class ItemListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Item> mItems;

	public ItemListAdapter(Context context, ArrayList<Item> items) {
		mContext = context;
		mItems = items;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// The inflater comes from the Activity, so this cast fails for any other kind of
			// context.
			view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.row_item, parent, false);
		}

		final Item currentItem = mItems.get(position);

		TextView nameTextView = view.findViewById(R.id.item_name_text);
		TextView descriptionTextView = view.findViewById(R.id.item_description_text);
		TextView blozTextView = view.findViewById(R.id.item_bloz_text);
		TextView barcodeTextView = view.findViewById(R.id.item_barcode_text);

		nameTextView.setText(currentItem.getName());
		descriptionTextView.setText(currentItem.getPackageItem());
		blozTextView.setText(currentItem.getBloz());
		barcodeTextView.setText(currentItem.getEanCode());

		// The underline flag is OR-ed into the current flags so other paint flags stay set;
		// applying it again on a recycled row changes nothing.
		blozTextView.setPaintFlags(blozTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		blozTextView.setTextColor(mContext.getResources().getColor(R.color.blue_color));

		// A new listener per bind captures the current item, so a recycled row never opens the
		// previous item's page.
		blozTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NaviconActivityManager.getInstance().showWebPage((Activity) mContext, "https://www.osoz.pl/osoz-www/leki/szczegoly?id=" + currentItem.getBloz());
			}
		});

		return view;
	}

	@Override
	public Object getItem(int i) {
		return mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	public void setItemList(ArrayList<Item> items) {
		// Only the reference changes; the list view picks it up once the adapter is notified.
		mItems = items;
	}
}
