/*
 * List adapter that shows one row per item, with a checkmark on selected rows. Selection is kept
 * in a boolean array that runs parallel to the item list. setSelectedPosition sends a tap to
 * single-choice handling (radio-like, with optional deselection) or to multi-choice handling
 * capped at a maximum count; getSelectedItems then collects the selected items in list order. Row
 * text comes from an IObjectDescription when one is set, otherwise from toString.
 */
package pl.selvalor.ksandroidcommon.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.selvalor.ksandroidcommon.R;

public class CustomAdapter<T> extends BaseAdapter {
	/**
	 * Pass to setMaxAllowedSelectedPositions for multi-choice with no practical cap.
	 */
	public static int NO_LIMITED_SELECTED_POSITIONS = Integer.MAX_VALUE;
	public static int ONE_SELECTED_POSITION = 1;
	private Context mContext;
	private List<T> mItemList;
	/**
	 * Same length as mItemList (set in the constructor and in add); true marks a selected row.
	 */
	private boolean[] mSelectArray;
	/**
	 * MIN_VALUE means no row has been selected through single choice yet.
	 */
	private int mLastSelectedPosition = Integer.MIN_VALUE;
	private IObjectDescription mObjectDescription;
	private int mMaxAllowedSelectedPositions = ONE_SELECTED_POSITION;
	/**
	 * Count of true entries, kept by switchSelect and used only for the multi-choice cap.
	 */
	private int mSelectedPositions = 0;
	private boolean mAllowNoSelect = false;

	public CustomAdapter(Context context, List<T> itemList) {
		mContext = context;
		mItemList = itemList;
		mSelectArray = new boolean[itemList.size()];
	}

	public CustomAdapter(Context context, List<T> itemList,
			IObjectDescription objectDescription) {
		this(context, itemList);
		mObjectDescription = objectDescription;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// The context is cast to Activity to reach its inflater, so a non-Activity context
			// fails here with ClassCastException.
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.row_layout, parent, false);
		}
		ImageView checkmark = (ImageView) view.findViewById(R.id.checkmark);
		// Recycled views keep their old state, so both visibilities are set every time; INVISIBLE
		// keeps the checkmark's space so the text does not shift.
		if (mSelectArray[position]) {
			checkmark.setVisibility(View.VISIBLE);
		} else {
			checkmark.setVisibility(View.INVISIBLE);
		}
		TextView text = (TextView) view.findViewById(R.id.menuItemText);
		if (mObjectDescription == null) {
			text.setText(mItemList.get(position).toString());
		} else {
			text.setText(mObjectDescription
					.getString(mItemList.get(position)));
		}
		return view;
	}

	public void setSelectedPosition(int position) {
		// Exactly 1 means single choice; any larger limit means multi-choice.
		if (mMaxAllowedSelectedPositions == ONE_SELECTED_POSITION) {
			doSingleChoiceAction(position);
		} else {
			doMultiChoiceAction(position);
		}
		notifyDataSetChanged();
	}

	public ArrayList<T> getSelectedItems() {
		ArrayList<T> selectedObjectList = new ArrayList<T>();
		for (int i = 0; i < mSelectArray.length; i++) {
			if (mSelectArray[i]) {
				selectedObjectList.add(mItemList.get(i));
			}
		}
		return selectedObjectList;
	}

	private void doSingleChoiceAction(int position) {
		// Without allowNoSelect, tapping the current row does nothing. With it, if last=2, tapping
		// 2 clears 2 and resets last to MIN_VALUE; tapping 5 clears 2, turns 5 on and sets last=5.
		if ((mLastSelectedPosition != position) || (mAllowNoSelect)) {
			if (mLastSelectedPosition != Integer.MIN_VALUE) {
				mSelectArray[mLastSelectedPosition] = false;
			}
			if (mAllowNoSelect) {
				if (mLastSelectedPosition != position) {
					switchSelect(position);
				}
			} else {
				// Set directly rather than through switchSelect, so the selection counter is not
				// changed in this branch.
				mSelectArray[position] = true;
			}
			if (mAllowNoSelect && mLastSelectedPosition == position) {
				mLastSelectedPosition = Integer.MIN_VALUE;
			} else {
				mLastSelectedPosition = position;
			}

		}
	}

	private void doMultiChoiceAction(int position) {
		// Example with max 3 and two rows selected: tapping an unselected row selects it (count
		// 3), a further unselected tap is ignored, and tapping a selected row always deselects it.
		if ((mSelectedPositions < mMaxAllowedSelectedPositions)
				|| (mSelectArray[position])) {
			switchSelect(position);
		}
	}

	private void switchSelect(int position) {
		if (mSelectArray[position]) {
			mSelectArray[position] = false;
			mSelectedPositions--;
		} else {
			mSelectArray[position] = true;
			mSelectedPositions++;
		}
	}

	public void add(T data) {
		mItemList.add(data);
		// copyOf keeps the existing selections and pads the new slot with false.
		mSelectArray = Arrays.copyOf(mSelectArray, mItemList.size());
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setIsSelected(int position, boolean selected) {
		// Toggles only when the state differs, so the counter stays in step with the array.
		if (mSelectArray[position] != selected) {
			switchSelect(position);
		}
		if (selected) {
			mLastSelectedPosition = position;
		}
	}

	public void setObjectDescription(IObjectDescription objectDescription) {
		mObjectDescription = objectDescription;

	}

	public void setMaxAllowedSelectedPositions(int maxNumberSelectedPositions) {
		// Zero or negative limits are raised to 1, which means single choice.
		if (maxNumberSelectedPositions < ONE_SELECTED_POSITION) {
			maxNumberSelectedPositions = ONE_SELECTED_POSITION;
		}
		mMaxAllowedSelectedPositions = maxNumberSelectedPositions;
	}

	public boolean[] getSelectArray() {
		// Returns the live array, so a caller's changes alter the adapter's selection.
		return mSelectArray;
	}

	public void setSelectArray(boolean[] selectArray) {
		// getView and getSelectedItems index this array by position, so its length must cover the
		// item count.
		this.mSelectArray = selectArray;
	}

	public int getLastSelectedPosition() {
		return mLastSelectedPosition;
	}

	public void setAllowNoSelect(boolean allowNoSelect) {
		this.mAllowNoSelect = allowNoSelect;
	}

	public boolean getAllowNoSelect() {
		return mAllowNoSelect;
	}

}
