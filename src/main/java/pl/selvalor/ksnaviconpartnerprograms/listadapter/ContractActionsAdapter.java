/*
 * Adapts a list of contract rows for a list view with two layouts. Parent rows show a contract
 * name with its date range, while child rows show the name, separate dates and a details button.
 * getView picks the builder by comparing the row type with the PARENT ordinal, and each builder
 * either inflates its layout with a cached holder or reuses a recycled view's holder before
 * binding the ContractHeader carried by the row. All child rows share the click listener given to
 * the constructor, which can tell rows apart by the contract guid stored as the button's tag.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.listContentObject.RelationalRowtType;
import pl.selvalor.ksnaviconcommon.listContentObject.RowObject;
import pl.selvalor.ksnaviconcommon.model.ContractHeader;
import pl.selvalor.ksnaviconpartnerprograms.R;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.ContractChildViewHolder;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.ContractMainViewHolder;

public class ContractActionsAdapter extends BaseAdapter {

    private String mCurrency;
    private Context mContext;
    /**
     * Each row's object must be a ContractHeader, because both builders cast it.
     */
    private ArrayList<RowObject> mContractsList;
    private View.OnClickListener mOnClickListener;


    public ContractActionsAdapter(Context context, ArrayList<RowObject> contractObjects, View.OnClickListener listener) {

        mContext = context;
        mContractsList = contractObjects;
        mCurrency = context.getString(R.string.currency);
        mOnClickListener = listener;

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
        return i;
    }

    public void setContractList(ArrayList<RowObject> list) {
        mContractsList = list;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, so getRowType must return 0 or 1 for every row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The raw row type serves as the view type, so it has to match the values compared in
        // getView; otherwise a recycled view could reach a builder whose holder cast fails.
        return mContractsList.get(position).getRowType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        RowObject rc = mContractsList.get(position);
        // Any row type other than the PARENT ordinal is drawn as a child.
        if (rc.getRowType() == RelationalRowtType.PARENT.ordinal()) {
            return getParentView(convertView, viewGroup, rc);
        } else {
            return getChildView(convertView, viewGroup, rc);
        }
    }

    public View getParentView(View convertView, ViewGroup viewGroup, RowObject rc) {
        ContractMainViewHolder holder;
        if (convertView == null) {

            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.row_parent_contract, viewGroup, false);
            holder = new ContractMainViewHolder();

            holder.nameTextView = (TextView) convertView.findViewById(R.id.contract_name);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.contract_date);

            holder.imageView = (ImageView) convertView.findViewById(R.id.expad_rows_image);
            convertView.setTag(holder);

        } else {
            holder = (ContractMainViewHolder) convertView.getTag();
        }

        ContractHeader contract = (ContractHeader) rc.getObject();

        holder.nameTextView.setText(contract.getName());
        // Builds a range label "od <from> do <to>" from the two dates formatted by DateTimeHelper.
        holder.dateTextView.setText("od " + DateTimeHelper.parseDateToString(contract.getDateFrom()) + " do " +
                DateTimeHelper.parseDateToString(contract.getDateTo()));
        return convertView;
    }

    public View getChildView(View convertView, ViewGroup viewGroup, RowObject rc) {
        ContractChildViewHolder holder;
        if (convertView == null) {

            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.row_child_contract, viewGroup, false);
            holder = new ContractChildViewHolder();

            holder.nameTextView = (TextView) convertView.findViewById(R.id.contract_name);
            holder.dateFromTextView = (TextView) convertView.findViewById(R.id.date_from);
            holder.dateToTextView = (TextView) convertView.findViewById(R.id.date_to);
            holder.detailsImageButton = (ImageButton) convertView.findViewById(R.id.details_image_button);
            // The listener is attached only when the view is inflated; recycled buttons keep it.
            holder.detailsImageButton.setOnClickListener(mOnClickListener);
            convertView.setTag(holder);

        } else {
            holder = (ContractChildViewHolder) convertView.getTag();
        }

        ContractHeader contract = (ContractHeader) rc.getObject();
        holder.nameTextView.setText(contract.getName());
        holder.dateFromTextView.setText(DateTimeHelper.parseDateToString(contract.getDateFrom()));
        holder.dateToTextView.setText(DateTimeHelper.parseDateToString(contract.getDateTo()));

        // The guid tag is reset on every bind because a recycled button would otherwise still
        // carry the previous contract's guid.
        holder.detailsImageButton.setTag(contract.getGuid());

        return convertView;
    }

    /**
     * Same effect as setContractList; neither setter notifies the list view.
     */
    public void setContractsList(ArrayList<RowObject> list) {
        mContractsList = list;
    }
}
