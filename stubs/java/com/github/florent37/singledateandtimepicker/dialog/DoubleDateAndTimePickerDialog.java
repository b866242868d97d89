// Stand-in for the SingleDateAndTimePicker library's DoubleDateAndTimePickerDialog
// (com.github.florent37.singledateandtimepicker.dialog), which no registry here serves: a dialog
// with two tabs (start and end), each a platform date picker with a time picker, that hands both
// chosen dates to the listener on OK, keeping them within the minimum date and the second after
// the first when asked to.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DoubleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(List<Date> dates);
    }

    public static class Builder {
        private final Context context;
        private boolean tab0DisplayMinutes = true;
        private boolean tab1DisplayMinutes = true;
        private boolean tab0DisplayHours = true;
        private boolean tab1DisplayHours = true;
        private int minutesStep = 5;
        private TimeZone timeZone = TimeZone.getDefault();
        private String title;
        private String tab0Text = "1";
        private String tab1Text = "2";
        private Date tab0Date;
        private Date tab1Date;
        private Integer backgroundColor;
        private Integer mainColor;
        private Integer titleTextColor;
        private boolean secondDateAfterFirst;
        private Date minDate;
        private boolean mustBeOnFuture;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTab0DisplayMinutes(boolean display) {
            tab0DisplayMinutes = display;
            return this;
        }

        public Builder setTab1DisplayMinutes(boolean display) {
            tab1DisplayMinutes = display;
            return this;
        }

        public Builder setTab0DisplayHours(boolean display) {
            tab0DisplayHours = display;
            return this;
        }

        public Builder setTab1DisplayHours(boolean display) {
            tab1DisplayHours = display;
            return this;
        }

        public Builder minutesStep(int step) {
            minutesStep = step;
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

        public Builder tab0Text(String text) {
            tab0Text = text;
            return this;
        }

        public Builder tab1Text(String text) {
            tab1Text = text;
            return this;
        }

        public Builder tab0Date(Date date) {
            tab0Date = date;
            return this;
        }

        public Builder tab1Date(Date date) {
            tab1Date = date;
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

        public Builder titleTextColor(int color) {
            titleTextColor = color;
            return this;
        }

        public Builder secondDateAfterFirst(boolean after) {
            secondDateAfterFirst = after;
            return this;
        }

        public Builder minDateRange(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder mustBeOnFuture() {
            mustBeOnFuture = true;
            return this;
        }

        /**
         * In this stub the dialog is an AlertDialog with two buttons as tabs over platform date
         * and time pickers. The SingleDateAndTimePicker library shows its own scrolling wheel
         * pickers in a sheet at the bottom of the screen.
         */
        public void display() {
            Date now = new Date();
            // Hours and minutes are not treated apart here: the time part is on when either flag
            // is set and off only when both are cleared. The library's wheels can show hours
            // without minutes.
            final PickerViews first = new PickerViews(context, tab0Date != null ? tab0Date : now, true,
                    tab0DisplayHours || tab0DisplayMinutes, timeZone, minutesStep);
            final PickerViews second = new PickerViews(context, tab1Date != null ? tab1Date : now, true,
                    tab1DisplayHours || tab1DisplayMinutes, timeZone, minutesStep);
            final Date lowest = lowestDate(now);
            if (lowest != null) {
                first.setMinDate(lowest);
                second.setMinDate(lowest);
            }

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            if (backgroundColor != null) {
                layout.setBackgroundColor(backgroundColor);
            }
            LinearLayout tabs = new LinearLayout(context);
            tabs.setOrientation(LinearLayout.HORIZONTAL);
            final Button tab0 = new Button(context);
            tab0.setText(tab0Text);
            final Button tab1 = new Button(context);
            tab1.setText(tab1Text);
            tabs.addView(tab0, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            tabs.addView(tab1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(tabs);
            layout.addView(first.layout);
            layout.addView(second.layout);
            second.layout.setVisibility(View.GONE);
            tab0.setEnabled(false);
            tab0.setOnClickListener(v -> {
                first.layout.setVisibility(View.VISIBLE);
                second.layout.setVisibility(View.GONE);
                tab0.setEnabled(false);
                tab1.setEnabled(true);
            });
            tab1.setOnClickListener(v -> {
                if (secondDateAfterFirst && second.getDate().before(first.getDate())) {
                    second.setDate(first.getDate());
                }
                first.layout.setVisibility(View.GONE);
                second.layout.setVisibility(View.VISIBLE);
                tab0.setEnabled(true);
                tab1.setEnabled(false);
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        Date start = first.getDate();
                        Date end = second.getDate();
                        if (lowest != null && start.before(lowest)) {
                            start = lowest;
                        }
                        if (lowest != null && end.before(lowest)) {
                            end = lowest;
                        }
                        if (secondDateAfterFirst && end.before(start)) {
                            end = start;
                        }
                        if (listener != null) {
                            listener.onDateSelected(Arrays.asList(start, end));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);
            if (title != null) {
                builder.setCustomTitle(PickerViews.titleView(context, title, mainColor, titleTextColor));
            }
            builder.show();
        }

        private Date lowestDate(Date now) {
            if (minDate != null && mustBeOnFuture) {
                return minDate.after(now) ? minDate : now;
            }
            if (mustBeOnFuture) {
                return now;
            }
            return minDate;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }
    }
}
