/*
 * Adapts a flat list of contract definition rows for an Android list view, drawing each row with
 * one of three layouts chosen by its type: a header, a header with a description, or a plain item.
 * getView dispatches on the type. Each builder either inflates its layout and caches the child
 * views in a holder stored as the view tag, or reuses a recycled view's holder. It then binds the
 * row's text and sets a pair of layout weights from the row's margin. getItemViewType and
 * getViewTypeCount must agree with that dispatch so a recycled view only reaches the builder that
 * created it, and the context must be an Activity because every builder casts it to one to get a
 * layout inflater.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import pl.selvalor.ksnaviconpartnerprograms.R;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractDefinitionObject;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationType;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.ContractHeaderDefinitionViewHolder;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.ContractItemDefinitionViewHolder;

public class ContractActionDefinitionAdapter extends BaseAdapter {

    private DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private DecimalFormat integerFormat = new DecimalFormat("#");
    /**
     * Currency label read once from string resources in the constructor.
     */
    private String mCurrency;
    private Context mContext;
    /**
     * Backing list read by every adapter method; the two setters replace the reference wholesale
     * rather than copying the list.
     */
    private ArrayList<RowContractDefinitionObject> mContractsList;

    public ContractActionDefinitionAdapter(Context context, ArrayList<RowContractDefinitionObject> contractObjects) {

        mContext = context;
        mContractsList = contractObjects;
        mCurrency = context.getString(R.string.currency);
    }

    @Override
    public int getCount() {
        return mContractsList.size();
    }

    @Override
    public Object getItem(int i) {
        return mContractsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift whenever rows are inserted or removed before
        // an item.
        return i;
    }

    /**
     * Only swaps the reference; the list view draws from the new list once notifyDataSetChanged is
     * called on this adapter.
     */
    public void setContractList(ArrayList<RowContractDefinitionObject> list) {
        mContractsList = list;
    }

    @Override
    public int getViewTypeCount() {
        // Three recycling pools, so getItemViewType must return 0, 1 or 2, which means the row
        // type's ordinal has to stay below 3.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Using the enum ordinal as the view type keeps each recycled view in the pool of the
        // layout it was inflated from, and the tag casts in the builders rely on that.
        return mContractsList.get(position).getType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        RowContractDefinitionObject rco = mContractsList.get(position);
        // Both header types are checked explicitly; any other type falls through to the item
        // layout.
        if (rco.getType() == RowContractRealizationType.HEADERREALIZATION) {
            return getHeaderRealizationView(convertView, viewGroup, rco);
        } else if (rco.getType() == RowContractRealizationType.HEADERREALIZATIONANDGOAL) {
            return this.getHeaderRealizationAndGoalView(convertView, viewGroup, rco);
        }
        return this.getItemDefinitionView(convertView, viewGroup, rco);
    }

    public View getHeaderRealizationView(View convertView, ViewGroup viewGroup, RowContractDefinitionObject rco) {
        ContractHeaderDefinitionViewHolder holder;
        if (convertView == null) {

            // The cast throws ClassCastException if the adapter was built with a non-Activity
            // context. Passing the parent with attachToRoot false lets the row take the parent's
            // layout params without being added to it.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.row_contract_header_definition, viewGroup, false);
            holder = new ContractHeaderDefinitionViewHolder();

            holder.nameTextView = (TextView) convertView.findViewById(R.id.name_text_view);
            holder.discountTextView = (TextView) convertView.findViewById(R.id.discount_text_view);
            holder.marginView = convertView.findViewById(R.id.margin_view);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_view);
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_image);
            // Holder cached on the row so later binds skip the findViewById lookups.
            convertView.setTag(holder);

        } else {
            holder = (ContractHeaderDefinitionViewHolder) convertView.getTag();
        }

        holder.nameTextView.setText(rco.getName());

        holder.discountTextView.setText(rco.getDiscount());
        // Selected rows show the down arrow and others the up arrow; both branches set an image
        // because a recycled view keeps whatever icon it last showed.
        if (rco.isSelected()) {
            holder.iconImageView.setImageResource(R.drawable.ic_arrow_down);
        } else {
            holder.iconImageView.setImageResource(R.drawable.ic_arrow_up);
        }

        // Spacer and content split a weight total of 100. With margin 2 the spacer gets 100 - 8 =
        // 92 and the content gets 8, and margin 0 gives the content weight 0. Only margins 0 to 25
        // keep both weights non-negative.
        LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (100 - rco.getMargin() * 4));
        holder.marginView.setLayoutParams(marginParams);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (rco.getMargin() * 4));
        holder.contentLayout.setLayoutParams(contentParams);

        return convertView;
    }

    public View getHeaderRealizationAndGoalView(View convertView, ViewGroup viewGroup,
                                                RowContractDefinitionObject rco) {
        ContractHeaderDefinitionViewHolder holder;
        if (convertView == null) {

            // Same inflation and holder caching as the plain header builder, but with a layout
            // that also contains a description text view.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.row_contract_header_definition_and_goal, viewGroup, false);
            holder = new ContractHeaderDefinitionViewHolder();

            holder.nameTextView = (TextView) convertView.findViewById(R.id.name_text_view);
            holder.discountTextView = (TextView) convertView.findViewById(R.id.discount_text_view);
            holder.descriptionTextView = (TextView) convertView.findViewById(R.id.description_text_view);
            holder.marginView = convertView.findViewById(R.id.margin_view);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_view);
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_image);
            convertView.setTag(holder);

        } else {
            holder = (ContractHeaderDefinitionViewHolder) convertView.getTag();
        }

        holder.nameTextView.setText(rco.getName());
        holder.discountTextView.setText(rco.getDiscount());
        // Only this builder looks up and fills the description view.
        holder.descriptionTextView.setText(rco.getDescription());
        if (rco.isSelected()) {
            holder.iconImageView.setImageResource(R.drawable.ic_arrow_down);
        } else {
            holder.iconImageView.setImageResource(R.drawable.ic_arrow_up);
        }

        // Same 100-weight split from the margin as in the other builders.
        LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (100 - rco.getMargin() * 4));
        holder.marginView.setLayoutParams(marginParams);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (rco.getMargin() * 4));
        holder.contentLayout.setLayoutParams(contentParams);
        return convertView;
    }

    public View getItemDefinitionView(View convertView, ViewGroup viewGroup, RowContractDefinitionObject rco) {
        ContractItemDefinitionViewHolder holder;
        if (convertView == null) {

            // Item rows use their own holder type and have no discount text or arrow icon.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.row_contract_item_definition, viewGroup, false);
            holder = new ContractItemDefinitionViewHolder();

            holder.nameTextView = (TextView) convertView.findViewById(R.id.name_text_view);
            holder.subnameTextView = (TextView) convertView.findViewById(R.id.subname_text_view);
            holder.marginView = convertView.findViewById(R.id.margin_view);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_view);
            convertView.setTag(holder);

        } else {
            holder = (ContractItemDefinitionViewHolder) convertView.getTag();
        }

        holder.nameTextView.setText(rco.getName());

        holder.subnameTextView.setText(rco.getSubname());


        // Same weight split as the headers, recomputed on every bind because a recycled view may
        // have held a row with a different margin.
        LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (100 - rco.getMargin() * 4));
        holder.marginView.setLayoutParams(marginParams);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (rco.getMargin() * 4));
        holder.contentLayout.setLayoutParams(contentParams);
        return convertView;
    }

    /**
     * Same effect as setContractList; neither setter notifies the list view.
     */
    public void setContractsList(ArrayList<RowContractDefinitionObject> list) {
        mContractsList = list;
    }
}
