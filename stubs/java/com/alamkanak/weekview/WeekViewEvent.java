// Stand-in for the WeekView library's WeekViewEvent (com.alamkanak.weekview), which no registry
// here serves: one entry of the calendar (id, title, location, start and end, colour) carrying the
// caller's own object, built with WeekViewEvent.Builder.
package com.alamkanak.weekview;

import java.util.Calendar;

public class WeekViewEvent<T> {
    long id;
    CharSequence title;
    CharSequence location;
    Calendar startTime;
    Calendar endTime;
    boolean allDay;
    Style style;
    T data;

    WeekViewEvent() {
    }

    /**
     * A style here holds only a background colour, and WeekView picks black or white text from
     * that colour's luminance, while the library's style builder also takes a text colour.
     */
    public static class Style {
        int backgroundColor = 0xFF3F51B5;

        public static class Builder {
            private final Style style = new Style();

            public Builder setBackgroundColor(int color) {
                style.backgroundColor = color;
                return this;
            }

            public Style build() {
                return style;
            }
        }
    }

    public static class Builder<T> {
        private final WeekViewEvent<T> event = new WeekViewEvent<>();

        public Builder(T data) {
            event.data = data;
        }

        public Builder<T> setId(long id) {
            event.id = id;
            return this;
        }

        public Builder<T> setTitle(CharSequence title) {
            event.title = title;
            return this;
        }

        public Builder<T> setLocation(CharSequence location) {
            event.location = location;
            return this;
        }

        public Builder<T> setStartTime(Calendar startTime) {
            event.startTime = startTime;
            return this;
        }

        public Builder<T> setEndTime(Calendar endTime) {
            event.endTime = endTime;
            return this;
        }

        public Builder<T> setAllDay(boolean allDay) {
            event.allDay = allDay;
            return this;
        }

        public Builder<T> setStyle(Style style) {
            event.style = style;
            return this;
        }

        public WeekViewEvent<T> build() {
            if (event.startTime == null || event.endTime == null) {
                throw new IllegalStateException("start and end time are required");
            }
            if (event.style == null) {
                event.style = new Style();
            }
            return event;
        }
    }
}
