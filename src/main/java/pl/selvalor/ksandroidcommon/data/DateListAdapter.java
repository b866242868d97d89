/*
 * List adapter of titled, checkable rows, one of which (the date-picker position) also holds an
 * expandable date range with "from" and "to" DatePickers. The range starts as one month back from
 * the current date. The first view inflated for the picker row is kept, and its picker layout,
 * click listeners and date listeners are wired once. Clicks on that row, its labels or its pickers
 * select the picker row and call notifyDataSetChanged; getView then shows or hides the range and
 * moves the checkmark. The date listeners keep the range ordered by moving the other picker when
 * "from" passes "to" or "to" falls before "from".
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

public class DateListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private ArrayList<String> mItems;

    /**
     * Index of the row that carries the date pickers.
     */
    int mDatePickerPosition;
    /**
     * -1 means no row is selected.
     */
    int mSelectedPosition = -1;

    private Date mDateFrom;
    private Date mDateTo;

    /**
     * Captured once, from the first view inflated for the picker position; getView and
     * isPickDateRowShown use it, so the picker row must have been inflated before it is bound or
     * queried.
     */
    private RelativeLayout mDatePickLayout = null;

    public DateListAdapter(Context context, ArrayList<String> items, int datePickerPosition) {
        mInflater = LayoutInflater.from(context);

        mItems = items;
        mDatePickerPosition = datePickerPosition;
        mDateTo = DateTimeHelper.getCurrentDate();
        // The default range ends at the current date and starts one month earlier, via
        // DateTimeHelper.addMonths with -1.
        mDateFrom = DateTimeHelper.addMonths(mDateTo, -1);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, so a recycled picker-row view is handed back only for the picker row,
        // and a plain row only for the other positions.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == mDatePickerPosition)?1:0;
    }

    /** @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup) */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_date_select_dialog, parent, false);

            // Creates a ViewHolder and stores references to the children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.date_title);
            holder.dateFromText = (TextView) convertView.findViewById(R.id.date_from_text);
            holder.dateToText = (TextView) convertView.findViewById(R.id.date_to_text);
            holder.dateFromValue = (TextView) convertView.findViewById(R.id.date_from_value);
            holder.dateToValue = (TextView) convertView.findViewById(R.id.date_to_value);
            holder.dateFromPicker = (DatePicker) convertView.findViewById(R.id.date_from_picker);
            holder.dateToPicker = (DatePicker) convertView.findViewById(R.id.date_to_picker);
            holder.checkMark = (ImageView) convertView.findViewById(R.id.checkmark_icon);

            // Runs only for the first picker-row view; later inflations for that position skip the
            // capture and the wiring.
            if (mDatePickLayout == null && mDatePickerPosition == position) {

                mDatePickLayout = (RelativeLayout) convertView.findViewById(R.id.date_pick_layout);

                // Clicking anywhere on the picker row selects it; other rows get no click listener
                // here.
                convertView.setOnClickListener(getDatePickerRowOnClickListener());

                initDataPickerLayout(holder);
            }

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        holder.title.setText(mItems.get(position));

        // The range is expanded only while the picker row is selected; the other rows never touch
        // mDatePickLayout.
        if (position == mDatePickerPosition && mSelectedPosition == mDatePickerPosition) {
            mDatePickLayout.setVisibility(View.VISIBLE);

        } else if (position == mDatePickerPosition) {
            mDatePickLayout.setVisibility(View.GONE);
        }

        // Exactly one row shows a checkmark, the one matching mSelectedPosition, or none while it
        // is -1.
        if (mSelectedPosition == position) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }



        return convertView;
    }

    private void initDataPickerLayout(ViewHolder holder) {
        // init must set the pickers' dates and change listeners before the text labels are filled,
        // so both start from mDateFrom and mDateTo.
        initDataDisplay(holder);

        // All three click listeners only select the picker row; the holder they receive is not
        // used.
        View.OnClickListener onDateToPickerClickListener = getOnDateToPickerClickListener(holder);
        View.OnClickListener onDateFromPickerClickListener = getOnDateFromPickerClickListener(holder);

        holder.dateToText.setOnClickListener(onDateToPickerClickListener);
        holder.dateToValue.setOnClickListener(onDateToPickerClickListener);
        holder.dateFromText.setOnClickListener(onDateFromPickerClickListener);
        holder.dateFromValue.setOnClickListener(onDateFromPickerClickListener);

        // Blocks focus for the pickers' inner fields, so the row itself keeps focus.
        holder.dateFromPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        holder.dateToPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    private View.OnClickListener getDatePickerRowOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectedPositionAndRefreshView();
            }
        };
    }

    private View.OnClickListener getOnDateToPickerClickListener(final ViewHolder holder) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectedPositionAndRefreshView();
            }
        };
    }

    private View.OnClickListener getOnDateFromPickerClickListener(final ViewHolder holder) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectedPositionAndRefreshView();
            }
        };
    }

    private DatePicker.OnDateChangedListener getOnDateToChangedListener(final ViewHolder holder) {
        return new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Changing a date first selects the picker row if another row was selected.
                if (mSelectedPosition != mDatePickerPosition) {
                    setSelectedPositionAndRefreshView();
                }

                mDateTo = getDateFromDatePicker(holder.dateToPicker);
                setDataTextView(holder.dateToValue, mDateTo);

                // Example: "from" is the 10th and "to" is changed to the 5th, so the "from" picker
                // is moved to the 5th and the range does not invert.
                if (mDateTo.compareTo(mDateFrom) < 0) {
                    setDateToPicker(mDateTo, holder.dateFromPicker);
                }
            }
        };
    }

    private DatePicker.OnDateChangedListener getOnDateFromChangedListener(final ViewHolder holder) {
        return new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (mSelectedPosition != mDatePickerPosition) {
                    setSelectedPositionAndRefreshView();
                }

                mDateFrom = getDateFromDatePicker(holder.dateFromPicker);
                setDataTextView(holder.dateFromValue, mDateFrom);


                // Mirror of the "to" listener: a "from" date later than "to" moves the "to" picker
                // forward to match.
                if (mDateFrom.compareTo(mDateTo) > 0) {
                    setDateToPicker(mDateFrom, holder.dateToPicker);
                }
            }
        };
    }

    private Date getDateFromDatePicker(DatePicker datePicker) {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the time of day stays that of the moment of the
        // call, and compareTo also compares those times.
        calendar.set(year, month, day);

        return  calendar.getTime();
    }

    private void initDataDisplay(ViewHolder holder) {
        int year = DateTimeHelper.getYear(mDateFrom);
        int month = DateTimeHelper.getMonth(mDateFrom);
        int day = DateTimeHelper.getDayOfMonth(mDateFrom);
        // init sets the starting date and the change listener in one call.
        holder.dateFromPicker.init(year, month, day, getOnDateFromChangedListener(holder));

        year = DateTimeHelper.getYear(mDateTo);
        month = DateTimeHelper.getMonth(mDateTo);
        day = DateTimeHelper.getDayOfMonth(mDateTo);
        holder.dateToPicker.init(year, month, day, getOnDateToChangedListener(holder));

        setDataTextView(holder.dateFromValue, mDateFrom);
        setDataTextView(holder.dateToValue, mDateTo);
    }

    private void setDataTextView(TextView textView, Date date) {
        textView.setText(DateTimeHelper.parseDateToString(date));
    }

    /** @see android.widget.ListAdapter#getCount() */
    public int getCount() {
        return mItems.size();
    }

    /** @see android.widget.ListAdapter#getItem(int) */
    public Object getItem(int position) {
        return mItems.get(position);
    }

    /** @see android.widget.ListAdapter#getItemId(int) */
    public long getItemId(int position) {
        return position;
    }

    public Date getDateFrom() {
        return mDateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        mDateFrom = dateFrom;
    }

    public Date getDateTo() {
        return mDateTo;
    }

    public void setDateTo(Date dateTo) {
        mDateTo = dateTo;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    public boolean isPickDateRowShown() {
        // Depends on mDatePickLayout having been captured in getView.
        return mDatePickLayout.isShown();
    }

    public void setDatePickerPosition(int datePickerPosition) {
        mDatePickerPosition = datePickerPosition;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    private void setSelectedPositionAndRefreshView() {
        // Every selection made by this adapter's own listeners selects the picker row; other rows
        // are selected only through setSelectedPosition.
        mSelectedPosition = mDatePickerPosition;
        notifyDataSetChanged();
    }

    private void setDateToPicker(Date date, DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, matching the month argument of DatePicker.updateDate.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }



    /**
     * Holds references to the child views of a row.
     */
    private class ViewHolder {
        public TextView title;
        public TextView dateFromText;
        public TextView dateToText;
        public TextView dateFromValue;
        public TextView dateToValue;
        public DatePicker dateFromPicker;
        public DatePicker dateToPicker;
        public ImageView checkMark;
    }
}
