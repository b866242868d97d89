// Part of the stand-in for the SingleDateAndTimePicker library's dialogs
// (com.github.florent37.singledateandtimepicker.dialog), which no registry here serves: the
// platform DatePicker/TimePicker pair both dialogs are built from, and the coloured dialog title.
package com.github.florent37.singledateandtimepicker.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Builds one vertical layout holding a platform DatePicker above a 24-hour TimePicker, unlike the
 * library, whose dialogs use its own scrolling wheel views. Each picker is hidden (GONE) as a
 * whole rather than trimmed field by field. getDate reads both pickers back in the given time zone
 * and cuts the minute down to a multiple of the step.
 */
class PickerViews {
    final LinearLayout layout;
    final DatePicker datePicker;
    final TimePicker timePicker;
    private final TimeZone timeZone;
    private final int minutesStep;

    PickerViews(Context context, Date date, boolean showDate, boolean showTime, TimeZone timeZone, int minutesStep) {
        this.timeZone = timeZone;
        this.minutesStep = Math.max(1, minutesStep);
        Calendar calendar = Calendar.getInstance(timeZone);
        if (date != null) {
            calendar.setTime(date);
        }
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setVisibility(showDate ? View.VISIBLE : View.GONE);
        layout.addView(datePicker);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        timePicker.setVisibility(showTime ? View.VISIBLE : View.GONE);
        layout.addView(timePicker);
    }

    /** The picked day with the picked time, or with midnight when no time is shown. */
    Date getDate() {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.clear();
        if (timePicker.getVisibility() == View.VISIBLE) {
            int minute = timePicker.getMinute() / minutesStep * minutesStep;
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), minute);
        } else {
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        return calendar.getTime();
    }

    void setDate(Date date) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
    }

    void setMinDate(Date minDate) {
        datePicker.setMinDate(minDate.getTime() - minDate.getTime() % 1000);
    }

    static TextView titleView(Context context, String title, Integer mainColor, Integer titleTextColor) {
        TextView view = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        view.setText(title);
        if (mainColor != null) {
            view.setBackgroundColor(mainColor);
        }
        if (titleTextColor != null) {
            view.setTextColor(titleTextColor);
        }
        return view;
    }
}
