/*
 * Renders each promotion header as one list row with its date range, its name and version, an
 * availability style and an optional info icon. Availability is the header's prefilled flag.
 * getItemViewType and getViewTypeCount use that flag to split rows into two recycle pools, so
 * getView only gets back a view of the same kind. getView also trims each header's description in
 * the shared list it was given.
 */
package pl.selvalor.ksnaviconorders.promotion;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.helper.ColorHelper;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconorders.R;

/**
 * Adapter class for the promotion list.
 */
public class PromotionListAdapter extends BaseAdapter {

    /**
     * These are the view type values returned by getItemViewType. Android requires them to lie
     * between 0 and getViewTypeCount() - 1, which here means 0 and 1.
     */
    public static final int AVAILABLE_PROMOTION = 0;
    public static final int NOT_AVAILABLE_PROMOTION = 1;

    private Context mContext;
    private ArrayList<PromotionHeader> mPromotionHeaderList;

    public PromotionListAdapter(Context context, ArrayList<PromotionHeader> promotionHeaderList) {
        mContext = context;
        mPromotionHeaderList = promotionHeaderList;
    }

    /**
     * Creates or reuses the row view for a promotion header.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No cached view, create a new one and inflate promotion row
        View promotionRow = null;
        // A null convertView means no recycled row is available. Inflating with attachToRoot false
        // applies the parent's layout params but leaves adding the view to the list.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            promotionRow = inflater.inflate(R.layout.row_promotion_header_item, parent, false);
        } else {
            promotionRow = convertView;
        }

        // Get current item
        final PromotionHeader promotionHeader = mPromotionHeaderList.get(position);

        // Promotion can be available or not
        boolean isPromotionAvailable = isPromotionAvailable(promotionHeader);

        String promotionDescription = promotionHeader.getDescription();
        // The trimmed text is written back into the header. The info icon check and the dialog
        // both see it, so a description of only spaces becomes empty and the icon is hidden.
        if (!TextUtils.isEmpty(promotionDescription)) {
            // Trim description if exists
            promotionHeader.setDescription(promotionDescription.trim());
        }

        ActivityHelper.setTextViewText(promotionRow, R.id.promotion_date, getFormattedDate(promotionHeader));

        fillNameComponent(promotionRow, promotionHeader, isPromotionAvailable);
        fillPromotionStatusComponent(promotionRow, promotionHeader, isPromotionAvailable);
        initPromotionInfoIcon(promotionRow, promotionHeader, isPromotionAvailable);

        return promotionRow;
    }

    /**
     * If a promotion has description, the icon is visible.
     */
    private void initPromotionInfoIcon(View promotionRow, final PromotionHeader promotionHeader,
            boolean isAvailable) {
        ImageView promotionInfoImageView = (ImageView) promotionRow.findViewById(R.id.promotion_info_icon);
        if (TextUtils.isEmpty(promotionHeader.getDescription())) {
            // Hide icon if there is no description
            promotionInfoImageView.setVisibility(View.GONE);
        } else {
            // The listener captures this header, and rebinding a reused row replaces it, so a tap
            // opens the dialog for the item currently shown.
            promotionInfoImageView.setOnClickListener(getOnInfoIconClickListener(promotionHeader));
            promotionInfoImageView.setVisibility(View.VISIBLE);
        }
    }

    private String getFormattedDate(PromotionHeader promotionHeader) {
        // Joins the formatted start and end dates with " - ", giving text of the form "from - to".
        return TextHelper.concatStrings(" - ", false, DateTimeHelper.parseDateToString(promotionHeader.getDateFrom()),
                DateTimeHelper.parseDateToString(promotionHeader.getDateTo()));
    }

    private void fillNameComponent(View promotionRow, PromotionHeader promotionHeader, boolean isPromotionAvailable) {
        String promotionName = TextHelper.notNull(promotionHeader.getName());
        String promotionVersion = mContext.getString(R.string.promotion_version_short);
        // Locale.getDefault() controls how the version number is printed. With name "Summer", a
        // short label "v" and version 3, the row shows "Summer (v 3)".
        String formattedPromotionName = String.format(Locale.getDefault(), "%s (%s %d)", promotionName, promotionVersion,
                promotionHeader.getVersion());

        TextView nameComponent = (TextView) promotionRow.findViewById(R.id.promotion_header_name);
        nameComponent.setText(formattedPromotionName);
        // Both branches set a color, so a reused TextView never keeps the color of the previous
        // item.
        if (isPromotionAvailable) {
            // Promotion is available - blue
            nameComponent.setTextColor(mContext.getResources().getColor(R.color.blue_color));
        } else {
            // Promotion is not available - black
            nameComponent.setTextColor(Color.BLACK);
        }
    }

    /**
     * Sets the row background and alpha depending on whether the promotion is available.
     */
    private void fillPromotionStatusComponent(View promotionRow, PromotionHeader promotionHeader,
            boolean isAvailableProm) {
        RelativeLayout layout = (RelativeLayout) promotionRow.findViewById(R.id.promotion_row_layout);
        // Half alpha is set on the whole row and dims the name, date and icon together. Available
        // rows are set back to full opacity explicitly.
        if (isAvailableProm) {
            // Active promotion - full alpha
            ColorHelper.setRowBackgroundColor(mContext, layout, true);
            promotionRow.setAlpha(1f);
        } else {
            // Inactive promotion - low alpha on entire layer
            ColorHelper.setRowBackgroundColor(mContext, layout, false);
            promotionRow.setAlpha(0.5f);
        }
    }

    /**
     * Create an OnClickListener for a row in list to show promotion description with custom
     * information dialog.
     */
    private View.OnClickListener getOnInfoIconClickListener(final PromotionHeader promotion) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the header's name as the title and its description, already trimmed by
                // getView, as the message.
                DialogHelper.showDialogOk(mContext, promotion.getName(), promotion.getDescription());
            }
        };
    }

    private boolean isPromotionAvailable(PromotionHeader promotionHeader) {
        // Availability is just the prefilled flag, which PromotionListLoader's validation sets
        // from the variant conditions.
        return promotionHeader.isPrefilled();
    }

    // View type methods used for displaying available and not available promotions.

    @Override
    public int getViewTypeCount() {
        return 2; // Available and not available promotions
    }

    @Override
    public int getItemViewType(int position) {
        PromotionHeader promotionHeader = mPromotionHeaderList.get(position);
        // Uses the same test as getView, so a row's recycle pool and its styling always agree.
        return isPromotionAvailable(promotionHeader) ? AVAILABLE_PROMOTION : NOT_AVAILABLE_PROMOTION;
    }

    // Standard methods

    @Override
    public int getCount() {
        return mPromotionHeaderList.size();
    }

    @Override
    public Object getItem(int index) {
        return mPromotionHeaderList.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is the position alone, so it does not follow an item when the list changes.
        return index;
    }

    /**
     * Replaces the backing list without notifying observers. Callers must call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setPromotionHeaderList(ArrayList<PromotionHeader> promotionHeaderList) {
        mPromotionHeaderList = promotionHeaderList;
    }
}
