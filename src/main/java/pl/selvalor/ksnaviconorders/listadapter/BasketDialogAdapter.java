/*
 * Supplies the three rows of the availability legend dialog, each with a basket icon and a
 * description. The row whose state was passed to the constructor is highlighted with a blue
 * background, white text and a check mark. Both the option list and the icon array are ordered by
 * the AvailabilityListAdapter state constant minus one, so the rows appear as available, unknown,
 * unavailable.
 */
package pl.selvalor.ksnaviconorders.listadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconorders.R;

public class BasketDialogAdapter extends BaseAdapter {

    public final static int COUNT = 3;
    private int selectedOption;

    private BasketOption itemAvailable;
    private BasketOption itemStatusUnknown;
    private BasketOption itemUnavailable;

    private Drawable[] mImages;
    private ArrayList<BasketOption> mBasketOptionList;
    private Context mContext;


    public BasketDialogAdapter(Context context,int option) {
        super();
        mContext = context;
        mBasketOptionList = new ArrayList<>();
        // selectedOption must be set before initDialogItems, which reads it to mark the
        // highlighted option. A value outside 1 to 3 highlights no row.
        this.selectedOption = option;
        initDialogItems();
    }

    private void initDialogItems() {
        itemAvailable = new BasketOption();
        itemStatusUnknown = new BasketOption();
        itemUnavailable = new BasketOption();


        itemAvailable.description = mContext.getResources().getString(R.string.item_available);
        itemStatusUnknown.description = mContext.getResources().getString(R.string.item_status_unknown);
        itemUnavailable.description = mContext.getResources().getString(R.string.item_unavailable);

        itemAvailable.isSelected = (selectedOption == AvailabilityListAdapter.ITEM_AVAILABLE) ? true : false;
        itemStatusUnknown.isSelected = (selectedOption == AvailabilityListAdapter.ITEM_UNKNOWN) ? true : false;
        itemUnavailable.isSelected = (selectedOption == AvailabilityListAdapter.ITEM_UNAVAILABLE) ? true : false;

        mBasketOptionList.add(itemAvailable);
        mBasketOptionList.add(itemStatusUnknown);
        mBasketOptionList.add(itemUnavailable);

        // Each icon goes to index state minus one. For example, ITEM_UNKNOWN (2) goes to index 1,
        // which is the position of the unknown option in mBasketOptionList.
        mImages = new Drawable[COUNT];
        mImages[AvailabilityListAdapter.ITEM_AVAILABLE - 1] = mContext.getResources().getDrawable(R.drawable.basket_available);
        mImages[AvailabilityListAdapter.ITEM_UNKNOWN - 1] = mContext.getResources().getDrawable(R.drawable.basket_unknown);
        mImages[AvailabilityListAdapter.ITEM_UNAVAILABLE - 1] = mContext.getResources().getDrawable(R.drawable.basket_unavailable);

    }

    private class BasketOption
    {
        public String description;
        public boolean isSelected;
    }

    @Override
    public int getCount() {
        // Fixed at three, matching the number of options added in initDialogItems and the size of
        // mImages.
        return COUNT;
    }

    @Override
    public Object getItem(int position) {
        return mBasketOptionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            // The context is cast to Activity here, so this adapter needs an Activity context
            // rather than an application context.
            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            view = layoutInflater.inflate(R.layout.row_basket, parent, false);
        }

        ImageView basketIcon = (ImageView) view.findViewById(R.id.basketIcon);
        ImageView checkIcon = (ImageView) view.findViewById(R.id.checkMarkIcon);
        TextView desc = (TextView) view.findViewById(R.id.descriptionTextView);

        basketIcon.setImageDrawable(mImages[position]);
        desc.setText(mBasketOptionList.get(position).description);
        // Both branches set the background, the text color and the check mark visibility, so a
        // recycled row never keeps the highlight from another position.
        if(mBasketOptionList.get(position).isSelected){
            view.setBackgroundColor(mContext.getResources().getColor(R.color.blue_color));
            desc.setTextColor(mContext.getResources().getColor(R.color.white_color));
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            desc.setTextColor(mContext.getResources().getColor(R.color.black_text));
            checkIcon.setVisibility(View.GONE);
        }

        return view;
    }
}
