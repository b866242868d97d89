/*
 * Binds a list of contract realization rows to three row layouts: a header with its realization
 * value, a header with realization and goal, and a plain item row. getItemViewType maps each row's
 * type to its enum ordinal, so ListView recycles a row only into a row of the same kind. getView
 * dispatches on that type to one of three builder methods. Each builder inflates its layout once,
 * caches the child views in a holder stored as the view's tag, then rebinds name, value text,
 * colour, arrow icon and indentation weights on every call. stringFromDouble turns each numeric
 * value into text according to the row's value type.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.formatter.CurrencyFormat;
import pl.selvalor.ksnaviconpartnerprograms.R;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationObject;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationType;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractStateOfRealization;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractValueType;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.ContractHeaderRealizationAndGoalViewHolder;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.ContractHeaderRealizationViewHolder;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.ContractItemRealizationViewHolder;

public class ContractRealizationDetailsListAdapter extends BaseAdapter {
    // zmienne globalne
    private Context mContext;
    private String mCurrency;
    private ArrayList<RowContractRealizationObject> mContractsList;
    /**
     * Formats amounts for rows whose value type is VALUE, inside stringFromDouble.
     */
    CurrencyFormat currencyFormat=new CurrencyFormat();
    /**
     * Keeps at most two fractional digits and drops trailing zeros, so 3.456 becomes "3.46" and
     * 2.0 becomes "2". It is used for count-type values.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");
    private DecimalFormat integerFormat = new DecimalFormat("#");


    /**
     * Konstruktor
     *
     * @param context      kontekst
     * @param contractList lista kontraktów
     */
    public ContractRealizationDetailsListAdapter(Context context, ArrayList<RowContractRealizationObject> contractList) {
        // The context must be an Activity, because each row builder casts it to obtain a
        // LayoutInflater.
        mContext = context;
        mContractsList = contractList;
        mCurrency = context.getString(R.string.currency);
    }

    @Override
    public int getCount() {
        return mContractsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContractsList.get(position);
    }

    public void setContractList(ArrayList<RowContractRealizationObject> contractRealizationsList) {
        // Swaps in the caller's list object itself. The adapter does not notify its observers, so
        // the caller must call notifyDataSetChanged for the list to redraw.
        this.mContractsList = contractRealizationsList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, here ordinals 0 to
        // 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        RowContractRealizationObject item = mContractsList.get(position);
        // Using the row type's ordinal as the view type means a recycled oldView always comes from
        // the same builder. This is what keeps the holder cast in each builder valid. The row type
        // enum therefore needs ordinals below 3.
        return item.getType().ordinal();
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        RowContractRealizationObject item = mContractsList.get(position);
        View rowView;

        // HEADERREALIZATION and HEADERREALIZATIONANDGOAL get their own layouts. Every other type
        // falls through to the plain item row.
        if (item.getType() == RowContractRealizationType.HEADERREALIZATION) {
            rowView = getHeaderRealizationView(oldView, parent, item);
        } else if (item.getType() == RowContractRealizationType.HEADERREALIZATIONANDGOAL) {
            rowView = getHeaderRealizationAndGoalView(oldView, parent, item);
        } else {
            rowView = getItemRealizationView(oldView, parent, item);
        }

        return rowView;
    }

    /**
     * Wyświetlanie wiersza z nagłówkiem, wartością realizacji oraz przyciskiem
     */
    public View getHeaderRealizationView(View oldView, ViewGroup parent, RowContractRealizationObject item) {
        ContractHeaderRealizationViewHolder holder;
        View rowView;

        // A null oldView means nothing can be recycled, so the layout is inflated and its child
        // views are looked up once into the holder. A recycled row reuses the holder from its tag
        // and skips the findViewById calls.
        if (oldView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(R.layout.row_contract_header_realization, parent, false);

            holder = new ContractHeaderRealizationViewHolder();
            holder.nameTextView = (TextView) rowView.findViewById(R.id.group_name);
            holder.titleTextView = (TextView) rowView.findViewById(R.id.title_text);
            holder.valueTextView = (TextView) rowView.findViewById(R.id.value_text);
            holder.iconImageButton = (ImageView) rowView.findViewById(R.id.icon_image);
            holder.marginView=rowView.findViewById(R.id.margin_view);
            holder.contentLayout=(LinearLayout)rowView.findViewById(R.id.content_view);

            rowView.setTag(holder);
        } else {
            rowView = oldView;
            holder = (ContractHeaderRealizationViewHolder) rowView.getTag();
        }

        holder.nameTextView.setText(item.getName());
        // With a positive goal, the percentage of the goal reached is appended and truncated
        // toward zero. For example, realization 750 against goal 1000 gives 0.75 × 100 = 75, shown
        // as "… / 75%". A goal of zero or below shows the value alone.
        if (item.getGoalValue() > 0) {
            holder.valueTextView.setText(stringFromDouble(item.getRealizationValue(), item.valueType) + " / " + ((int) ((item.getRealizationValue() / item.getGoalValue()) * 100)) + "%");
        } else {
            holder.valueTextView.setText(stringFromDouble(item.getRealizationValue(), item.valueType));
        }
        // The colour is set on every branch because a recycled row still carries the colour from
        // its previous item.
        if (item.stateOfRealization == RowContractStateOfRealization.REALIZED) {
            holder.valueTextView.setTextColor(mContext.getResources().getColor(R.color.positive_color));
        } else if (item.stateOfRealization == RowContractStateOfRealization.UNREALIZED) {
            holder.valueTextView.setTextColor(mContext.getResources().getColor(R.color.warning_color));
        }
        else {
            holder.valueTextView.setTextColor(Color.BLACK);
        }

        // A selected row shows the down arrow and an unselected row shows the up arrow. Both
        // branches set the icon so a recycled row cannot keep a stale one.
        if (item.isSelected()) {
            holder.iconImageButton.setImageResource(R.drawable.ic_arrow_down);
        } else {
            holder.iconImageButton.setImageResource(R.drawable.ic_arrow_up);
        }

        // margin layout
        LinearLayout.LayoutParams marginParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,100-item.margin*4);
        holder.marginView.setLayoutParams(marginParams);

        LinearLayout.LayoutParams contentParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,item.margin*4);
        holder.contentLayout.setLayoutParams(contentParams);

        return rowView;

    }

    /**
     * Wyświetlanie wiersza z nagłówkiem, wartością realizacji, celem oraz przyciskiem
     */
    public View getHeaderRealizationAndGoalView(View oldView, ViewGroup parent, RowContractRealizationObject item) {
        ContractHeaderRealizationAndGoalViewHolder holder;
        View rowView;

        if (oldView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(R.layout.row_contract_header_realization_and_goal, parent, false);

            holder = new ContractHeaderRealizationAndGoalViewHolder();
            holder.nameTextView = (TextView) rowView.findViewById(R.id.group_name);
            holder.titleTextView = (TextView) rowView.findViewById(R.id.title_text);
            holder.valueTextView = (TextView) rowView.findViewById(R.id.value_text);
            holder.titleTextView2 = (TextView) rowView.findViewById(R.id.title2_text);
            holder.valueTextView2 = (TextView) rowView.findViewById(R.id.value2_text);
            holder.iconImageButton = (ImageView) rowView.findViewById(R.id.icon_image);
            holder.marginView=rowView.findViewById(R.id.margin_view);
            holder.contentLayout=(LinearLayout)rowView.findViewById(R.id.content_view);

            rowView.setTag(holder);
        } else {
            rowView = oldView;
            holder = (ContractHeaderRealizationAndGoalViewHolder) rowView.getTag();
        }

        holder.nameTextView.setText(item.getName());
        // Unlike the plain header, this row appends the percentage unconditionally. For example,
        // 300 of a 1200 goal is 0.25 × 100, shown as "… / 25%".
        holder.valueTextView.setText(stringFromDouble(item.getRealizationValue(), item.valueType) + " / " + ((int) ((item.getRealizationValue() / item.getGoalValue()) * 100)) + "%");
        // The goal itself goes into the second value view, formatted with the same value type as
        // the realization.
        holder.valueTextView2.setText(stringFromDouble(item.getGoalValue(), item.valueType));

        if (item.isSelected()) {
            holder.iconImageButton.setImageResource(R.drawable.ic_arrow_down);
        } else {
            holder.iconImageButton.setImageResource(R.drawable.ic_arrow_up);
        }

        // Only the first value view is recoloured; the goal text keeps the colour from the layout.
        if (item.stateOfRealization == RowContractStateOfRealization.REALIZED) {
            holder.valueTextView.setTextColor(mContext.getResources().getColor(R.color.positive_color));
        } else if (item.stateOfRealization == RowContractStateOfRealization.UNREALIZED) {
            holder.valueTextView.setTextColor(mContext.getResources().getColor(R.color.warning_color));
        }
        else {
            holder.valueTextView.setTextColor(Color.BLACK);
        }


        // margin layout
        LinearLayout.LayoutParams marginParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,100-item.margin*4);
        holder.marginView.setLayoutParams(marginParams);

        LinearLayout.LayoutParams contentParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,item.margin*4);
        holder.contentLayout.setLayoutParams(contentParams);

        return rowView;
    }

    /**
     * Wyświetlanie wiersza bez nagłówka, wyświetlana jest wartość realizacji
     */
    public View getItemRealizationView(View oldView, ViewGroup parent, RowContractRealizationObject item) {
        ContractItemRealizationViewHolder holder;
        View rowView;

        if (oldView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(R.layout.row_contract_item_realization, parent, false);

            holder = new ContractItemRealizationViewHolder();
            holder.nameTextView = (TextView) rowView.findViewById(R.id.group_name);
            holder.titleTextView = (TextView) rowView.findViewById(R.id.title_text);
            holder.valueTextView = (TextView) rowView.findViewById(R.id.value_text);
            holder.subnameTextView = (TextView) rowView.findViewById(R.id.subname_text);
            holder.marginView=rowView.findViewById(R.id.margin_view);
            holder.contentLayout=(LinearLayout)rowView.findViewById(R.id.content_view);

            rowView.setTag(holder);
        } else {
            rowView = oldView;
            holder = (ContractItemRealizationViewHolder) rowView.getTag();
        }

        holder.nameTextView.setText(item.getName());
        // Item rows additionally show the subname and never show a percentage or an arrow.
        holder.subnameTextView.setText(item.getSubname());
        holder.valueTextView.setText(stringFromDouble(item.getRealizationValue(), item.valueType));

        // margin layout
        LinearLayout.LayoutParams marginParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,100-item.margin*4);
        holder.marginView.setLayoutParams(marginParams);

        LinearLayout.LayoutParams contentParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,item.margin*4);
        holder.contentLayout.setLayoutParams(contentParams);

        return rowView;
    }

    public void setContractsList(ArrayList<RowContractRealizationObject> rowContractRealizationObjects) {
        mContractsList = rowContractRealizationObjects;
    }

    /**
     * Returns yes/no text for BOOLEAN, currencyFormat output for VALUE, and a "#.##" number
     * followed by " szt." for any other type.
     */
    private String stringFromDouble(double value, RowContractValueType valueType) {
        String stringValue="";
        if (valueType == RowContractValueType.BOOLEAN) {
            // Any positive value reads as "Tak"; zero and negative values read as "Nie".
            if (value > 0) {
                stringValue = "Tak";
            } else {
                stringValue = "Nie";
            }
            return stringValue;
        } else if (valueType == RowContractValueType.VALUE) {
            stringValue=currencyFormat.format(value);
        } else
        {
            // Reached for every value type that is neither BOOLEAN nor VALUE. For example, 3.456
            // becomes "3.46 szt." and 12.0 becomes "12 szt.".
            stringValue=decimalFormat.format(value)+" szt.";
        }
        return stringValue;
    }

}
