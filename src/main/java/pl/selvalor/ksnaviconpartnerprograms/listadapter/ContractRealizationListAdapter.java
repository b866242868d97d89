/*
 * Fills one row per contract participant with the participant's name, NIP, preferred-supplier
 * sales, bonus, brand-sales percentage and news-sale flag. It also draws weighted potential and
 * progress bars plus one box and one value label per target. getView builds a new row and its
 * per-target views only when nothing can be recycled or the recycled row has a different target
 * count. Either way it then rebinds every field from the current item. Taps on a row's refresh
 * button go to the listener passed to the constructor, with the row position stored in the
 * button's tag.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import pl.selvalor.ksnaviconpartnerprograms.R;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealization;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationStatus;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractTarget;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.ContractRealizationViewHolder;

/**
 * Adapter dla listy realizacji kontraktów
 */
public class ContractRealizationListAdapter extends BaseAdapter {
    private Context mContext; //kontekst
    private ArrayList<RowContractRealization> mContractRealizationsList; // lista kontraktów
    /**
     * Shared by every row's refresh button. The handler tells rows apart by the Integer position
     * set as the button's tag.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * Appended after the sales and bonus amounts.
     */
    private String mCurrency;

    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    /**
     * Konstruktor
     *
     * @param context                  kontekst
     * @param mContractRealizationsList lista kontraktów
     */
    public ContractRealizationListAdapter(Context context, ArrayList<RowContractRealization> mContractRealizationsList, View.OnClickListener onClickListener) {
        // The context must be an Activity, because getView casts it to obtain a LayoutInflater.
        mContext = context;
        this.mContractRealizationsList = mContractRealizationsList;
        mCurrency = context.getString(R.string.currency);
        mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return mContractRealizationsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContractRealizationsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        RowContractRealization item = mContractRealizationsList.get(position);

        View rowView;

        ContractRealizationViewHolder holder;

        // The tag cast relies on every row returned here carrying a ContractRealizationViewHolder,
        // which the inflate branch always sets.
        if (oldView == null || ((ContractRealizationViewHolder) oldView.getTag()).targetTextViews.size() != item.targets.size()) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(R.layout.row_contract_realization, parent, false);

            holder = new ContractRealizationViewHolder();

            holder.nameTextView = (TextView) rowView.findViewById(R.id.participant_name);
            holder.nipTextView = (TextView) rowView.findViewById(R.id.participant_nip);
            holder.potentialEmptyView=rowView.findViewById(R.id.potential_empty_view);
            holder.potentialView=rowView.findViewById(R.id.potential_container2);
            holder.headerView = rowView.findViewById(R.id.header_view);

            holder.refreshImageButton = (ImageButton) rowView.findViewById(R.id.refresh_image_button);
            holder.valueOfSalesToPreferredSuppliersTextView = (TextView) rowView.findViewById(R.id.value_of_sales_to_preferred_suppliers);

            holder.bonusTextView = (TextView) rowView.findViewById(R.id.bonus);
            holder.percentOfRealizationSaleOfBrandsTextView = (TextView) rowView.findViewById(R.id.percent_realization_sale_of_brands);

            holder.isRealizedSaleNewsTextView = (TextView) rowView.findViewById(R.id.is_realized_sale_news_textView);

            // The listener is attached only when the row is inflated. The position it needs is
            // refreshed on every bind through the button tag.
            holder.refreshImageButton.setOnClickListener(mOnClickListener);

            holder.headerView = rowView.findViewById(R.id.header_view);
            holder.progressView=rowView.findViewById(R.id.progress_view);
            holder.progressEmptyView=rowView.findViewById(R.id.progress_empty_view);

            // boxy z kolejnymi celami
            LinearLayout targetContainer = (LinearLayout) rowView.findViewById(R.id.target_container);
            // Target boxes and their value labels are built only when the row is first inflated,
            // sized to that item's targets. A recycled row keeps them only when the current item
            // has the same number of targets; otherwise a new row is inflated.
            for (Integer i = 0; i < item.targets.size(); i++) {
                RowContractTarget target = item.targets.get(i);
                View boxTargetView = new View(mContext);
                boxTargetView.setBackgroundColor(Color.parseColor("#00ffffff"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                boxTargetView.setLayoutParams(params);
                // Each box is weighted 100000 minus the target's weight, so a target weight of
                // 40000 gives a box weight of 60000. The params object is already attached to the
                // view, so setting the weight here still takes effect.
                params.weight = 100000-target.weight;
                targetContainer.addView(boxTargetView);
                // Separators go only between boxes, so n targets produce n − 1 white separators,
                // each 2 pixels wide.
                if (i<item.targets.size()-1) {
                    View separatorView = new View(mContext);
                    separatorView.setBackgroundColor(Color.parseColor("#ffffff"));
                    params = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
                    separatorView.setLayoutParams(params);
                    targetContainer.addView(separatorView);
                }

            }

            // wartości pod nagłówkiem

            LinearLayout progressTargetContainer = (LinearLayout) rowView.findViewById(R.id.progress_target_container);
            // Each value label has weight 1, so the labels share the free width equally. They are
            // stored in the holder in target order, which the binding loop at the end of getView
            // relies on.
            for (Integer i = 0; i < item.targets.size(); i++) {
                RowContractTarget target = item.targets.get(i);
                TextView valueTextView = new TextView(mContext);
                valueTextView.setGravity(Gravity.CENTER);
                valueTextView.setPadding(1,1,1,1);
                valueTextView.setTextColor(Color.BLUE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
                valueTextView.setLayoutParams(params);
                holder.targetTextViews.add(valueTextView);
                progressTargetContainer.addView(valueTextView);
                // A progress image sits between consecutive labels but not after the last one.
                if (i<item.targets.size()-1) {
                    ImageView imageView=new ImageView(mContext);
                    imageView.setImageResource(R.drawable.ic_header_progress_plain);
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(params);
                    progressTargetContainer.addView(imageView);
                }
            }

            rowView.setTag(holder);
        } else {
            rowView = oldView;
            holder = (ContractRealizationViewHolder) rowView.getTag();
        }

        holder.nameTextView.setText(item.name);
        holder.nipTextView.setText(item.nip);
        // The amount uses two decimals in the default locale, then a space and the currency. For
        // example, 1234.5 becomes "1234.50" followed by the currency text.
        holder.valueOfSalesToPreferredSuppliersTextView.setText(String.format("%1.2f %s",item.premiumSales,mCurrency));
        holder.bonusTextView.setText(String.format("%1.2f %s",item.bonus,mCurrency));
        // The percentage is truncated, not rounded: 99.9 shows as "99%" and keeps the warning
        // colour, because only values of 100 or more use the positive colour.
        holder.percentOfRealizationSaleOfBrandsTextView.setText(new Integer((int)item.percentRealizationSaleOfBrands).toString()+"%");
        holder.percentOfRealizationSaleOfBrandsTextView.setTextColor(
                item.percentRealizationSaleOfBrands<100?mContext.getResources().getColor(R.color.warning_color) : mContext.getResources().getColor(R.color.positive_color));

        holder.isRealizedSaleNewsTextView.setText(item.isSaleOfNewsFulfiled ? "Tak" : " Nie");
        holder.isRealizedSaleNewsTextView.setTextColor(item.isSaleOfNewsFulfiled ? mContext.getResources().getColor(R.color.positive_color): mContext.getResources().getColor(R.color.warning_color));

        holder.nipTextView.setText(item.nip);
        // Stores the current position, because a recycled button may have been bound to another
        // item before.
        holder.refreshImageButton.setTag(Integer.valueOf(position));

        // CURRENT shows the green icon and DURING_UPDATE the black one. Every other status shows
        // the grey icon.
        if (item.dataStatus == RowContractRealizationStatus.CURRENT) {
            holder.refreshImageButton.setImageResource(R.drawable.ic_refresh_green);
        } else if (item.dataStatus == RowContractRealizationStatus.DURING_UPDATE) {
            holder.refreshImageButton.setImageResource(R.drawable.ic_refresh_black);
        } else {
            holder.refreshImageButton.setImageResource(R.drawable.ic_refresh_grey);
        }

        // układ potencjału
        LinearLayout.LayoutParams potentialViewParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Both weights are truncated to int. With maxPotential 100 and potential 30, the potential
        // view gets weight 70 and the empty view gets weight 30.
        potentialViewParams.weight=(int)(item.maxPotential-item.potential);
        holder.potentialView.setLayoutParams(potentialViewParams);

        potentialViewParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        potentialViewParams.weight=(int)item.potential;
        holder.potentialEmptyView.setLayoutParams(potentialViewParams);

        // układ paska realizacji celu
        LinearLayout.LayoutParams progressViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The two weights sum to 100000 before truncation. A rate of 25000 gives the progress view
        // 75000 and the empty view 25000.
        progressViewParams.weight = (int)(100000.0 - item.rateRealizationOfMaxMainTarget);
        holder.progressView.setLayoutParams(progressViewParams);

        progressViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        progressViewParams.weight = (int)item.rateRealizationOfMaxMainTarget;
        holder.progressEmptyView.setLayoutParams(progressViewParams);



        // wartości pod nagłówkiem
        for (Integer i = 0; i < item.targets.size(); i++) {
            RowContractTarget target = item.targets.get(i);
            TextView valueTextView = holder.targetTextViews.get(i);
            valueTextView.setText(target.value);
        }

        return rowView;
    }

    public void setContractList(ArrayList<RowContractRealization> contractRealizationsList) {
        // Swaps in the caller's list object. The caller must call notifyDataSetChanged for the
        // change to show.
        this.mContractRealizationsList = contractRealizationsList;
    }
}
