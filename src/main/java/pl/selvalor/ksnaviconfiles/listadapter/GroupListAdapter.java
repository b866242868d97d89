/*
 * Binds groups to rows showing the group name, the group type taken from a dictionary entry, and a
 * quantity line. Rows are recycled, and every field is rewritten on each getView call.
 */
package pl.selvalor.ksnaviconfiles.listadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Group;
import pl.selvalor.ksnaviconfiles.R;

public class GroupListAdapter extends BaseAdapter {

	private ArrayList<Group> mGroupList;
	private Context mContext;

	public GroupListAdapter(Context context, ArrayList<Group> groupList) {
		mGroupList = groupList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mGroupList.size();
	}

	@Override
	public Group getItem(int position) {
		return mGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	public void setGroupList(ArrayList<Group> groupList) {
		// Only the reference changes; the list view shows the new groups once the adapter is
		// notified.
		this.mGroupList = groupList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_group, parent, false);
		}

		Group group = mGroupList.get(position);

		fillNameComponent(view, group);
		fillTypeComponent(view, group);
		fillQuantityComponent(view, group);

		return view;
	}

    private void fillNameComponent(View view, Group group){
		// A null or empty name is shown as an empty string.
		String groupName = TextUtils.isEmpty(group.getName()) ? "" : group.getName();
		TextView groupNameTextView = view.findViewById(R.id.groupName);
		groupNameTextView.setText(groupName);
    }

	private void fillTypeComponent(View view, Group group) {
		DictionaryData groupTypeDictionaryData = group.getGroupTypeDictionaryData();
		// The type text is the dictionary entry of the group's type; a null or empty entry shows
		// as an empty string.
		String groupTypeName = TextUtils.isEmpty(groupTypeDictionaryData.getDictionaryEntry()) ? ""
				: groupTypeDictionaryData.getDictionaryEntry();
		TextView groupTypeNameTextView = view.findViewById(R.id.groupType);
		groupTypeNameTextView.setText(groupTypeName);
	}

	private void fillQuantityComponent(View view, Group group) {
		int localQuantity = group.getLocalQuantity();
		int groupQuantity = group.getQuantity();
		// Joins a resource label with the local and total quantities, e.g. label "Quantity", 3
		// local and 10 in total give "Quantity: 3/10".
		String quantity = String.format("%s: %s/%s", mContext.getString(R.string.groups_quantity), localQuantity, groupQuantity);

		TextView groupQuantityTextView = view.findViewById(R.id.groupCount);
		groupQuantityTextView.setText(quantity);
	}
}
