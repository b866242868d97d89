// Stand-in for the WeekView library's WeekView (com.alamkanak.weekview), which no registry here
// serves: a calendar view showing a number of days from the first visible date, with an hour
// column, that lays out the submitted events of the visible days (side by side where they
// overlap), scrolls vertically through the 24 hours, reports taps and long presses on events and
// taps on empty time, and tells the load-more listener when the visible range changes.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WeekView<T> extends View {

    public interface OnEventClickListener<T> {
        void onEventClick(T data, RectF eventRect);
    }

    public interface OnEventLongClickListener<T> {
        void onEventLongClick(T data, RectF eventRect);
    }

    public interface OnEmptyViewClickListener {
        void onEmptyViewClicked(Calendar time);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(Calendar startDate, Calendar endDate);
    }

    private static final int MINUTES_PER_DAY = 24 * 60;

    private final List<WeekViewEvent<T>> events = new ArrayList<>();
    private final List<RectF> eventRects = new ArrayList<>();
    private final List<WeekViewEvent<T>> rectEvents = new ArrayList<>();
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eventPaint = new Paint();
    private final GestureDetector gestureDetector;
    private final float hourHeight;
    private final float headerHeight;
    private final float timeColumnWidth;
    private final float padding;

    private Calendar firstVisibleDate = startOfDay(Calendar.getInstance());
    private int numberOfVisibleDays = 1;
    private float scrollOffset;

    private OnEventClickListener<T> onEventClickListener;
    private OnEventLongClickListener<T> onEventLongClickListener;
    private OnEmptyViewClickListener onEmptyViewClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    public WeekView(Context context) {
        this(context, null);
    }

    /**
     * Here attrs go only to the View superclass, and the hour height, header height, time-column
     * width and padding are fixed multiples of the screen density (for example an hour height of
     * 50 × 2.0 = 100 px at density 2.0). The WeekView library instead reads its own XML attributes
     * for such sizes and for the number of visible days.
     */
    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        hourHeight = 50 * density;
        headerHeight = 28 * density;
        timeColumnWidth = 44 * density;
        padding = 4 * density;
        linePaint.setColor(Color.LTGRAY);
        textPaint.setTextSize(12 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only distanceY is used, so in this stub a horizontal swipe never changes the
                // visible days. onLoadMore therefore fires only from setNumberOfVisibleDays,
                // goToDate and goToCurrentTime, while the WeekView library also scrolls sideways
                // from day to day.
                scrollTo(scrollOffset + distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return handleTap(e.getX(), e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = eventIndexAt(e.getX(), e.getY());
                if (index >= 0 && onEventLongClickListener != null) {
                    onEventLongClickListener.onEventLongClick(rectEvents.get(index).data, new RectF(eventRects.get(index)));
                }
            }
        });
        setClickable(true);
    }

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        this.numberOfVisibleDays = Math.max(1, numberOfVisibleDays);
        rangeChanged();
    }

    public Calendar getFirstVisibleDate() {
        return (Calendar) firstVisibleDate.clone();
    }

    public void goToDate(Calendar date) {
        firstVisibleDate = startOfDay(date);
        rangeChanged();
    }

    public void goToCurrentTime() {
        Calendar now = Calendar.getInstance();
        firstVisibleDate = startOfDay(now);
        scrollTo((now.get(Calendar.HOUR_OF_DAY) - 1) * hourHeight);
        rangeChanged();
    }

    public void submit(List<? extends WeekViewDisplayable<T>> items) {
        events.clear();
        for (WeekViewDisplayable<T> item : items) {
            events.add(item.toWeekViewEvent());
        }
        invalidate();
    }

    public void setOnEventClickListener(OnEventClickListener<T> listener) {
        onEventClickListener = listener;
    }

    public void setOnEventLongClickListener(OnEventLongClickListener<T> listener) {
        onEventLongClickListener = listener;
    }

    public void setOnEmptyViewClickListener(OnEmptyViewClickListener listener) {
        onEmptyViewClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollTo(scrollOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutEvents();
        float dayWidth = dayWidth();
        // The hour labels use a fixed 24-hour HH:mm pattern and the day header a fixed EEE dd.MM
        // pattern in the default locale, while the WeekView library lets callers set how dates and
        // times are formatted.
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Calendar hour = startOfDay(firstVisibleDate);
        canvas.save();
        canvas.clipRect(0, headerHeight, getWidth(), getHeight());
        for (int h = 0; h < 24; h++) {
            float y = headerHeight + h * hourHeight - scrollOffset;
            hour.set(Calendar.HOUR_OF_DAY, h);
            canvas.drawLine(timeColumnWidth, y, getWidth(), y, linePaint);
            textPaint.setColor(Color.DKGRAY);
            canvas.drawText(hourFormat.format(hour.getTime()), padding, y + textPaint.getTextSize(), textPaint);
        }
        for (int i = 0; i < eventRects.size(); i++) {
            RectF rect = eventRects.get(i);
            WeekViewEvent<T> event = rectEvents.get(i);
            eventPaint.setColor(event.style.backgroundColor);
            canvas.drawRect(rect, eventPaint);
            drawEventText(canvas, event, rect);
        }
        canvas.restore();
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE dd.MM", Locale.getDefault());
        textPaint.setColor(Color.BLACK);
        for (int d = 0; d < numberOfVisibleDays; d++) {
            Calendar day = dayAt(d);
            canvas.drawText(dayFormat.format(day.getTime()), timeColumnWidth + d * dayWidth + padding,
                    headerHeight - padding, textPaint);
        }
        canvas.drawLine(0, headerHeight, getWidth(), headerHeight, linePaint);
    }

    private void drawEventText(Canvas canvas, WeekViewEvent<T> event, RectF rect) {
        double luminance = (0.299 * Color.red(event.style.backgroundColor) + 0.587 * Color.green(event.style.backgroundColor)
                + 0.114 * Color.blue(event.style.backgroundColor)) / 255;
        textPaint.setColor(luminance > 0.5 ? Color.BLACK : Color.WHITE);
        canvas.save();
        canvas.clipRect(rect);
        float lineHeight = textPaint.getTextSize() * 1.2f;
        float y = rect.top + padding + textPaint.getTextSize();
        List<String> lines = new ArrayList<>();
        if (event.title != null) {
            lines.add(event.title.toString());
        }
        if (event.location != null) {
            for (String line : event.location.toString().split("\n")) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }
        for (String line : lines) {
            if (y > rect.bottom) {
                break;
            }
            canvas.drawText(line, rect.left + padding, y, textPaint);
            y += lineHeight;
        }
        canvas.restore();
    }

    private boolean handleTap(float x, float y) {
        int index = eventIndexAt(x, y);
        if (index >= 0) {
            if (onEventClickListener != null) {
                onEventClickListener.onEventClick(rectEvents.get(index).data, new RectF(eventRects.get(index)));
            }
            return true;
        }
        if (onEmptyViewClickListener != null && x > timeColumnWidth && y > headerHeight) {
            int day = (int) ((x - timeColumnWidth) / dayWidth());
            int minutes = (int) ((y - headerHeight + scrollOffset) / hourHeight * 60);
            Calendar time = dayAt(Math.min(day, numberOfVisibleDays - 1));
            time.add(Calendar.MINUTE, Math.min(minutes, MINUTES_PER_DAY - 1));
            onEmptyViewClickListener.onEmptyViewClicked(time);
            return true;
        }
        return false;
    }

    private int eventIndexAt(float x, float y) {
        layoutEvents();
        if (y < headerHeight) {
            return -1;
        }
        for (int i = eventRects.size() - 1; i >= 0; i--) {
            if (eventRects.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /** Places the events of each visible day; overlapping events share the day's width in columns. */
    private void layoutEvents() {
        eventRects.clear();
        rectEvents.clear();
        float dayWidth = dayWidth();
        for (int d = 0; d < numberOfVisibleDays; d++) {
            long dayStart = dayAt(d).getTimeInMillis();
            long dayEnd = dayStart + MINUTES_PER_DAY * 60000L;
            List<WeekViewEvent<T>> dayEvents = new ArrayList<>();
            for (WeekViewEvent<T> event : events) {
                long start = event.startTime.getTimeInMillis();
                long end = event.endTime.getTimeInMillis();
                // All-day events are laid out with the timed ones here: startIn and endIn stretch
                // them over the whole day, so they draw as full-height blocks sharing columns with
                // that day's timed events. The WeekView library shows all-day events in a row in
                // the header.
                if (event.allDay ? start < dayEnd && end >= dayStart : start < dayEnd && end > dayStart) {
                    dayEvents.add(event);
                }
            }
            Collections.sort(dayEvents, (a, b) -> Long.compare(startIn(a, dayStart), startIn(b, dayStart)));
            int clusterFrom = 0;
            long clusterEnd = Long.MIN_VALUE;
            List<Long> columnEnds = new ArrayList<>();
            List<Integer> columns = new ArrayList<>();
            for (int i = 0; i <= dayEvents.size(); i++) {
                boolean closes = i == dayEvents.size() || startIn(dayEvents.get(i), dayStart) >= clusterEnd;
                if (closes && i > clusterFrom) {
                    float columnWidth = dayWidth / columnEnds.size();
                    for (int k = clusterFrom; k < i; k++) {
                        WeekViewEvent<T> event = dayEvents.get(k);
                        float left = timeColumnWidth + d * dayWidth + columns.get(k - clusterFrom) * columnWidth;
                        float top = headerHeight + minutesOf(startIn(event, dayStart), dayStart) * hourHeight / 60 - scrollOffset;
                        float bottom = headerHeight + minutesOf(endIn(event, dayStart), dayStart) * hourHeight / 60 - scrollOffset;
                        eventRects.add(new RectF(left + 1, top + 1, left + columnWidth - 1, bottom - 1));
                        rectEvents.add(event);
                    }
                    clusterFrom = i;
                    columnEnds.clear();
                    columns.clear();
                }
                if (i == dayEvents.size()) {
                    break;
                }
                WeekViewEvent<T> event = dayEvents.get(i);
                long start = startIn(event, dayStart);
                long end = endIn(event, dayStart);
                int column = 0;
                while (column < columnEnds.size() && columnEnds.get(column) > start) {
                    column++;
                }
                if (column == columnEnds.size()) {
                    columnEnds.add(end);
                } else {
                    columnEnds.set(column, end);
                }
                columns.add(column);
                clusterEnd = closes ? end : Math.max(clusterEnd, end);
            }
        }
    }

    private long startIn(WeekViewEvent<T> event, long dayStart) {
        return event.allDay ? dayStart : Math.max(event.startTime.getTimeInMillis(), dayStart);
    }

    private long endIn(WeekViewEvent<T> event, long dayStart) {
        long dayEnd = dayStart + MINUTES_PER_DAY * 60000L;
        return event.allDay ? dayEnd : Math.min(event.endTime.getTimeInMillis(), dayEnd);
    }

    private static float minutesOf(long time, long dayStart) {
        return (time - dayStart) / 60000f;
    }

    private float dayWidth() {
        return Math.max(1, getWidth() - timeColumnWidth) / numberOfVisibleDays;
    }

    private Calendar dayAt(int index) {
        Calendar day = startOfDay(firstVisibleDate);
        day.add(Calendar.DAY_OF_MONTH, index);
        return day;
    }

    private void scrollTo(float offset) {
        float max = Math.max(0, headerHeight + 24 * hourHeight - getHeight());
        scrollOffset = getHeight() == 0 ? Math.max(0, offset) : Math.max(0, Math.min(offset, max));
        invalidate();
    }

    private void rangeChanged() {
        if (onLoadMoreListener != null) {
            Calendar end = dayAt(numberOfVisibleDays - 1);
            end.add(Calendar.MILLISECOND, MINUTES_PER_DAY * 60000 - 1);
            onLoadMoreListener.onLoadMore(getFirstVisibleDate(), end);
        }
        invalidate();
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
