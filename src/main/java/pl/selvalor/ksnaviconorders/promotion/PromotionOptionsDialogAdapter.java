/*
 * Supplies the rows of a promotion options dialog: a description row, followed by remove item,
 * remove promotion and edit promotion actions unless the dialog is read only. The option list is
 * built once in the constructor, in the same order as the position constants, so a position is
 * both a list index and an action code. getView picks the layout and text view by position.
 * isEnabled makes the description row unclickable.
 */
package pl.selvalor.ksnaviconorders.promotion;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconorders.R;

/**
 * Adapter class for displaying user promotion options.
 */
public class PromotionOptionsDialogAdapter extends BaseAdapter {

    // Positions of the options in the dialog list
    public static final int COUNT = 4;
    /**
     * Each value is the index at which initDialogItems adds that option. A read-only list holds
     * only index 0.
     */
    public static final int PROMOTION_OPTION_DESCRIPTION = 0;
    public static final int PROMOTION_OPTION_REMOVE_ITEM = 1;
    public static final int PROMOTION_OPTION_REMOVE_PROMOTION = 2;
    public static final int PROMOTION_OPTION_EDIT_PROMOTION = 3;

    private Context mContext;
    private ArrayList<Option> mDialogOptionList;
    private String mPromotionDescription;
    /**
     * Decides both which options initDialogItems adds and what getCount returns, which keeps the
     * two consistent.
     */
    private boolean mIsReadOnly;

    public PromotionOptionsDialogAdapter(Context context, boolean isReadOnly, String promotionDescription) {
        mContext = context;
        mIsReadOnly = isReadOnly;
        mDialogOptionList = new ArrayList<Option>();
        mPromotionDescription = promotionDescription;
        initDialogItems();
    }

    /**
     * Initialise items in custom dialog.
     */
    private void initDialogItems() {
        // Create data items
        Option promotionDescriptionOption = new Option();
        // Joins the resource label and the description into one text separated by a space.
        // String.format prints a null description as "null".
        promotionDescriptionOption.text = String.format("%s %s", mContext.getResources().getString(
                R.string.promotion_description), mPromotionDescription);
        Option removeItemOption = new Option();
        removeItemOption.text = mContext.getResources().getString(R.string.promotion_option_remove_item);
        Option removePromotionOption = new Option();
        removePromotionOption.text = mContext.getResources().getString(R.string.promotion_option_remove_promotion);
        Option editPromotionOption = new Option();
        editPromotionOption.text = mContext.getResources().getString(R.string.promotion_option_edit_promotion);

        // The description is always added first, which makes position 0 the description row.
        mDialogOptionList.add(promotionDescriptionOption);
        // Add options depending of read / write access
        if (!mIsReadOnly) {
            mDialogOptionList.add(removeItemOption);
            mDialogOptionList.add(removePromotionOption);
            mDialogOptionList.add(editPromotionOption);
        }

    }

    @Override
    public int getCount() {
        // A non-read-only list holds exactly four options, equal to COUNT, and a read-only list
        // holds one.
        return mIsReadOnly ? 1 : COUNT;
    }

    @Override
    public Object getItem(int position) {
        return mDialogOptionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so click handlers have to go by position rather than id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context given to the constructor must be an Activity, or this cast throws.
        // convertView is never reused, so each call inflates a fresh row.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View promotionOptionDialogView = null;

        // Inflate promotion option depending of position index
        if (position == PROMOTION_OPTION_DESCRIPTION) {
            // First item: promotion description
            promotionOptionDialogView = inflater.inflate(R.layout.row_promotion_description, parent, false);
        } else {
            // Other options
            promotionOptionDialogView = inflater.inflate(R.layout.row_promotion_option, parent, false);
        }

        // Map options
        Option mappedOption = mDialogOptionList.get(position);

        // Fill data to the correct views
        switch (position) {
        // Display promotion description
        case PROMOTION_OPTION_DESCRIPTION:
            // The description layout has its own text view id. The three action rows all use
            // promotionOptionTextView from row_promotion_option.
            TextView promotionOptionTextViewFirstLayout = (TextView) promotionOptionDialogView
                            .findViewById(R.id.promotionOptionDescriptionTextView);
            promotionOptionTextViewFirstLayout.setText(mappedOption.text);
            break;
            // Display remove item option
        case PROMOTION_OPTION_REMOVE_ITEM:
            TextView promotionOptionTextViewSecondLayout = (TextView) promotionOptionDialogView
                            .findViewById(R.id.promotionOptionTextView);
            promotionOptionTextViewSecondLayout.setText(mappedOption.text);
            break;
            // Display remove promotion option
        case PROMOTION_OPTION_REMOVE_PROMOTION:
            TextView promotionOptionTextViewThirdLayout = (TextView) promotionOptionDialogView
                            .findViewById(R.id.promotionOptionTextView);
            promotionOptionTextViewThirdLayout.setText(mappedOption.text);
            break;
            // Display edit promotion option
        case PROMOTION_OPTION_EDIT_PROMOTION:
            TextView promotionOptionTextViewFourthLayout = (TextView) promotionOptionDialogView
                            .findViewById(R.id.promotionOptionTextView);
            promotionOptionTextViewFourthLayout.setText(mappedOption.text);
            break;
        }

        return promotionOptionDialogView;
    }

    /**
     * Return false for PROMOTION_OPTION_DESCRIPTION.
     */
    @Override
    public boolean isEnabled(int position) {
        // A disabled row does not respond to item clicks, so a click listener only ever sees
        // positions 1 to 3.
        if (position == PROMOTION_OPTION_DESCRIPTION) {
            return false;
        }

        return true;
    }

    private class Option {

        /**
         * Holds only the displayed text, which stays empty until initDialogItems sets it.
         */
        public String text = "";
    }
}
