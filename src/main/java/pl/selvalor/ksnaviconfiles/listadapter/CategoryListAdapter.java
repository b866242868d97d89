/*
 * Binds CategoryObject rows, such as those CategoryHelper.getCustomerCategories builds, to
 * row_category. Each row shows the name line, the accepted category and the proposed category; the
 * update date is not displayed. setList replaces the list without notifying observers.
 */
package pl.selvalor.ksnaviconfiles.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.model.CategoryObject;

public class CategoryListAdapter extends BaseAdapter {

    private ArrayList<CategoryObject> mList;
    private Context mContext;

    public CategoryListAdapter(Context context, ArrayList<CategoryObject> list) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CategoryObject getItem(int position) {
        return mList.get(position);
    }

    /**
     * The position is used as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setList(ArrayList<CategoryObject> categoryList) {
        this.mList = categoryList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the recycled view when one is given; otherwise it inflates row_category through
        // the system inflater without attaching it. All three texts are set on every bind, so a
        // recycled row never shows stale values.
        View vi = view;

        if(vi == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.row_category, parent, false);
        }

        final CategoryObject category = mList.get(position);

        TextView tvName = (TextView) vi.findViewById(R.id.categoryName);
        TextView tvAccepted = (TextView) vi.findViewById(R.id.catAccepted);
        TextView tvProposal = (TextView) vi.findViewById(R.id.catProposed);

        tvName.setText(category.getNameLine());
        tvAccepted.setText(category.getAcceptedCategory());
        tvProposal.setText(category.getProposalCategory());

        return vi;
    }
}
