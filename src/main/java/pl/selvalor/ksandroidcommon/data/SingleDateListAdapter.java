/*
 * Backs a list of titled rows where one row, at mDatePickerPosition, also holds a date picker and
 * its date text. Clicking that row or either of its date texts makes it the selected row and
 * refreshes the list. The refresh shows the picker layout and a check mark on that row. The chosen
 * date lives in mDate: it starts at the current date, is pulled inside any minimum and maximum,
 * and follows the picker as it changes. The limits and the starting date reach the picker only
 * when its row view is first inflated, so set them before the list is drawn.
 */
package pl.selvalor.ksandroidcommon.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import pl.selvalor.ksandroidcommon.R;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;

public class SingleDateListAdapter extends BaseAdapter {

    /**
     * -1 means no row is selected; the internal click handlers only ever set it to the picker
     * position.
     */
    int mSelectedPosition = -1;
    int mDatePickerPosition;

    private LayoutInflater mInflater;
    /**
     * Assigned only when the picker row's view is inflated and null until then, so
     * isPickDateRowShown needs that row drawn first.
     */
    private RelativeLayout mDatePickLayout;

    private ArrayList<String> mItems;
    /**
     * Time part is cleared when the date comes from setDate, a limit or the picker; the initial
     * getCurrentDate value is stored as returned.
     */
    private Date mDate;
    /**
     * Null means no limit; these are read only when the picker row view is inflated.
     */
    private Date mMinimumDate;
    private Date mMaximumDate;

    public SingleDateListAdapter(final Context context, final ArrayList<String> items, final int datePickerPosition) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mDatePickerPosition = datePickerPosition;
        mDate = DateTimeHelper.getCurrentDate();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            // Views are reused through the holder kept in the tag; getItemViewType keeps the
            // picker row's view from being reused for a plain row, so the setup below stays with
            // it.
            view = mInflater.inflate(R.layout.row_single_date_select_dialog, parent, false);
            holder = new ViewHolder();

            holder.title = (TextView) view.findViewById(R.id.date_title);
            holder.dateText = (TextView) view.findViewById(R.id.date_text);
            holder.dateValue = (TextView) view.findViewById(R.id.date_value);
            holder.datePicker = (DatePicker) view.findViewById(R.id.date_picker);
            holder.checkMark = (ImageView) view.findViewById(R.id.checkmark_icon);

            // The picker setup and the row click listener are attached once, at inflate time; a
            // later setDatePickerPosition does not move them onto an already built view.
            if (mDatePickerPosition == position) {
                mDatePickLayout = (RelativeLayout) view.findViewById(R.id.date_pick_layout);
                view.setOnClickListener(getDatePickerRowOnClickListener());
                initDataPickerLayout(holder);
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //Set data to row views
        holder.title.setText(mItems.get(position));

        //Setting datePicker layout visibility
        if (position == mDatePickerPosition && mSelectedPosition == mDatePickerPosition) {
            // The picker layout is open only while the picker row is also the selected row.
            mDatePickLayout.setVisibility(View.VISIBLE);
        } else if (position == mDatePickerPosition) {
            mDatePickLayout.setVisibility(View.GONE);
        }

        //Setting checkMark visibility
        if (mSelectedPosition == position) {
            // The check mark follows mSelectedPosition for every row type.
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }

        return view;
    }

    private DatePicker.OnDateChangedListener getOnDateChangedListener(final BaseAdapter adapter,
                                                                      final ViewHolder holder) {
        return new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(final DatePicker datePicker, final int year, final int month,
                                      final int day) {
                // A picker change while the picker row is not selected refreshes the rows but
                // leaves mSelectedPosition unchanged.
                if (mSelectedPosition != mDatePickerPosition) {
                    adapter.notifyDataSetChanged();
                }
                // mDate is rebuilt from the picker's own fields rather than from the listener
                // arguments, then shown in the date text.
                mDate = getDateFromDatePicker(holder.datePicker);
                setDataTextView(holder.dateValue, mDate);
            }
        };
    }

    private void initDataPickerLayout(final ViewHolder holder) {
        // The picker and the date text are filled from mDate, which any limit set earlier has
        // already pulled into range.
        initDataDisplay(holder);

        final View.OnClickListener onDatePickerClickListener = getOnDatePickerClickListener(holder);
        holder.dateText.setOnClickListener(onDatePickerClickListener);
        holder.dateValue.setOnClickListener(onDatePickerClickListener);

        // Stops the picker's child views from taking focus.
        holder.datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        // Limits are applied only if they were set before this row was inflated.
        if (mMinimumDate != null) {
            holder.datePicker.setMinDate(mMinimumDate.getTime());
        }

        if (mMaximumDate != null) {
            holder.datePicker.setMaxDate(mMaximumDate.getTime());
        }

    }

    private View.OnClickListener getDatePickerRowOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSelectedPositionAndRefreshView();
            }
        };
    }

    /*
     * Selects the date picker row when dateText or dateValue is clicked.
     */
    private View.OnClickListener getOnDatePickerClickListener(final ViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSelectedPositionAndRefreshView();
            }
        };
    }

    private Date getDateFromDatePicker(final DatePicker datePicker) {
        final int day = datePicker.getDayOfMonth();
        final int month = datePicker.getMonth();
        final int year = datePicker.getYear();
        // Calendar.getInstance carries the current time of day, which set() keeps, so the time
        // part is cleared afterwards; DatePicker and Calendar both count months from zero.
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        return DateTimeHelper.clearTimePartFromDate(c.getTime());
    }

    private void initDataDisplay(final ViewHolder holder) {
        final int year = DateTimeHelper.getYear(mDate);
        final int month = DateTimeHelper.getMonth(mDate);
        final int day = DateTimeHelper.getDayOfMonth(mDate);

        // init sets the shown date and the change listener in one step; this adapter is passed in
        // so the listener can refresh the list.
        holder.datePicker.init(year, month, day, getOnDateChangedListener(this, holder));

        setDataTextView(holder.dateValue, mDate);

    }

    private void setDataTextView(final TextView textValue, final Date date) {
        textValue.setText(DateTimeHelper.parseDateToString(date));
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(final int position) {
        return mItems.get(position);
    }

    public long getItemId(final int position) {
        return position;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(final Date mDate) {
        // Not checked against the limits and not pushed to a picker that is already built.
        this.mDate = DateTimeHelper.clearTimePartFromDate(mDate);
    }

    public void setSelectedPosition(final int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    public boolean isPickDateRowShown() {
        // Also false when the layout is hidden or the row is off screen.
        return mDatePickLayout.isShown();
    }

    /**
     * Set date picker position in list.
     */
    public void setDatePickerPosition(final int position) {
        mDatePickerPosition = position;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    private void setSelectedPositionAndRefreshView() {
        // Shared by the row click and the date text clicks: selects the picker row, and the
        // refresh opens its layout through getView.
        mSelectedPosition = mDatePickerPosition;
        notifyDataSetChanged();
    }

    // overriding method required for showing two types of views - plain rows
    // and the row with the date picker
    @Override
    public int getViewTypeCount() {
        // there are 2 different types of view, one for default rows and one
        // for the date picker row
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        // Type 1 is the picker row and 0 is every other row, matching getViewTypeCount.
        return position == mDatePickerPosition ? 1 : 0;
    }

    public void setMinimumDate(final Date dateValue) {
        Date date = dateValue;

        if (date != null) {
            date = DateTimeHelper.clearTimePartFromDate(date);

            // Example: if mDate is the current day and the minimum is a later day, mDate moves up
            // to that minimum; a null value only removes the limit.
            if (mDate.before(date)) {
                mDate = date;
            }
        }
        mMinimumDate = date;
    }

    public void setMaximumDate(final Date dateValue) {
        Date date = dateValue;

        if (date != null) {
            date = DateTimeHelper.clearTimePartFromDate(date);

            // Mirrors setMinimumDate: an mDate later than the maximum is pulled back to it.
            if (mDate.after(date)) {
                mDate = date;
            }
        }
        mMaximumDate = date;
    }

    /**
     * Caches a row's child views in the view tag so reused rows skip findViewById.
     */
    private class ViewHolder {
        public TextView title;
        public TextView dateText;
        public TextView dateValue;
        public ImageView checkMark;
        public DatePicker datePicker;
    }
}
