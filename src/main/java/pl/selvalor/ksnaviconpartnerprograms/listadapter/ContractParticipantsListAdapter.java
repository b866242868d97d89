/*
 * Adapts a list of contract participant rows for a list view with a single row layout showing
 * address, customer id, name, nip, a colored status label and an optional contact icon. The
 * framework getView delegates to an overload that inflates the layout and caches its views in a
 * holder on first use, or reuses a recycled view's holder, and then binds every field of the row.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconpartnerprograms.R;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.ContractParticipantRow;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.ContractRealizationForPharmacyViewHolder;

public class ContractParticipantsListAdapter extends BaseAdapter {


    private Context mContext;
    /**
     * Read directly by every method; setContractList and setContractsList replace it without
     * notifying the list view.
     */
    private ArrayList<ContractParticipantRow> mContractsList;
    private View.OnClickListener mOnClickListener;

    public ContractParticipantsListAdapter(Context context,
                                           ArrayList<ContractParticipantRow> contractObjects) {

        mContext = context;
        mContractsList = contractObjects;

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
        // Position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    public void setContractList(ArrayList<ContractParticipantRow> list) {
        mContractsList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // Every row shares one layout, so the default single view type is enough and any recycled
        // view fits this holder.
        return getView(convertView, viewGroup, mContractsList.get(position));

    }

    public View getView(View convertView, ViewGroup viewGroup, ContractParticipantRow item) {
        ContractRealizationForPharmacyViewHolder holder;
        if (convertView == null) {

            // Requires an Activity context, since the cast throws otherwise.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.row_contract_participant, viewGroup, false);
            holder = new ContractRealizationForPharmacyViewHolder();

            holder.addressTextView = (TextView) convertView.findViewById(R.id.address_text_view);
            holder.customerIdTextView = (TextView) convertView.findViewById(R.id.customer_id_value_text_view);
            holder.customerTextView = (TextView) convertView.findViewById(R.id.customer_text_view);
            holder.nipTextView = (TextView) convertView.findViewById(R.id.nip_text_view);

            holder.rightIcon = (ImageView) convertView.findViewById(R.id.right_icon);

            holder.statusLayout = (RelativeLayout) convertView.findViewById(R.id.participant_status_layout);
            holder.statusTextView = (TextView) convertView.findViewById(R.id.participant_status_text);
            convertView.setTag(holder);

        } else {
            holder = (ContractRealizationForPharmacyViewHolder) convertView.getTag();
        }


        holder.addressTextView.setText(item.address);

        holder.customerIdTextView.setText(item.customerId);
        holder.customerTextView.setText(item.name);
        holder.nipTextView.setText(item.nip);

        int statusBgColor = item.statusColor;

        // statusColor goes straight to setBackgroundColor, so it must be a color int rather than a
        // color resource id.
        holder.statusLayout.setBackgroundColor(item.statusColor);
        holder.statusTextView.setText(item.statusText);

        // Both visibility branches are needed because a recycled row may still show the icon from
        // an earlier participant; GONE also removes the icon's space from the layout.
        if(item.isContactNeed) {
            holder.rightIcon.setVisibility(View.VISIBLE);
        } else {
            holder.rightIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setContractsList(ArrayList<ContractParticipantRow> list) {
        mContractsList = list;
    }
}
