// Stand-in for the SingleDateAndTimePicker library's SingleDateAndTimePickerDialog
// (com.github.florent37.singledateandtimepicker.dialog), which no registry here serves: a dialog
// built on the platform's date and time pickers that hands the chosen date to the listener on OK.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;

import java.util.Date;
import java.util.TimeZone;

/**
 * Collects options in the Builder, and display shows an AlertDialog built on the platform pickers:
 * OK hands the picked date to the listener and cancel does nothing. Unlike the library, which
 * gives days, months, years, hours and minutes each their own wheel, any of the four date flags
 * shows the whole date picker, and either time flag shows the whole time picker.
 */
public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public static class Builder {
        private final Context context;
        private boolean displayMinutes = true;
        private boolean displayHours = true;
        private boolean displayDays = true;
        private boolean displayMonth;
        private boolean displayYears;
        private boolean displayDaysOfMonth;
        private TimeZone timeZone = TimeZone.getDefault();
        private String title;
        private Integer backgroundColor;
        private Integer mainColor;
        private Date defaultDate;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder displayMinutes(boolean display) {
            displayMinutes = display;
            return this;
        }

        public Builder displayHours(boolean display) {
            displayHours = display;
            return this;
        }

        public Builder displayDays(boolean display) {
            displayDays = display;
            return this;
        }

        public Builder displayMonth(boolean display) {
            displayMonth = display;
            return this;
        }

        public Builder displayYears(boolean display) {
            displayYears = display;
            return this;
        }

        public Builder displayDaysOfMonth(boolean display) {
            displayDaysOfMonth = display;
            return this;
        }

        public Builder setTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder mainColor(int color) {
            mainColor = color;
            return this;
        }

        public Builder defaultDate(Date date) {
            defaultDate = date;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            boolean showDate = displayDays || displayMonth || displayYears || displayDaysOfMonth;
            final PickerViews pickers = new PickerViews(context, defaultDate != null ? defaultDate : new Date(),
                    showDate, displayHours || displayMinutes, timeZone, 1);
            if (backgroundColor != null) {
                pickers.layout.setBackgroundColor(backgroundColor);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setView(pickers.layout)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (listener != null) {
                            listener.onDateSelected(pickers.getDate());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);
            if (title != null) {
                builder.setCustomTitle(PickerViews.titleView(context, title, mainColor, mainColor != null ? Color.WHITE : null));
            }
            builder.show();
        }
    }
}
