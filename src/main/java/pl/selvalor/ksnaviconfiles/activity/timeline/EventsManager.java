/*
 * Supplies the timeline rows from a fixed in-memory list and hands them out through RxJava. The
 * constructor fills the list with date headers, each followed by the events of that header, and
 * ends it with a single footer. getAllEvents wraps that list in a Single that emits it to each
 * subscriber. The private inner classes implement the item interfaces, and each reports the view
 * type the adapter uses to pick a row layout.
 */
package pl.selvalor.ksnaviconfiles.activity.timeline;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksnaviconfiles.activity.timeline.adapter.DateHeader;
import pl.selvalor.ksnaviconfiles.activity.timeline.adapter.Event;
import pl.selvalor.ksnaviconfiles.activity.timeline.adapter.Footer;
import pl.selvalor.ksnaviconfiles.activity.timeline.adapter.TimeLineItem;

/**
 * Manages all summary events. Provides data for TimeLineFragment.
 */

public class EventsManager {
    /**
     * Built once per manager, and the same list instance is emitted on every subscription, so any
     * change made to it by a receiver is seen by later subscribers.
     */
    private List<TimeLineItem> testData = new ArrayList<>();

    public EventsManager() {
        testData.clear();
        // Order is the display order: headers go newest first, and the events under each header
        // are listed by time from latest to earliest, for example 12:05 before 11:35.
        testData.add(new DateHeaderModel("2017-10-27"));
        testData.add(new EventModel("Zamówienie 1123/2017","12:05", Event.Type.ORDER, Event.Status.IN_PROGRESS));
        testData.add(new EventModel("Detailing","11:35", Event.Type.DETAILING, Event.Status.COMPLETED));

        testData.add(new DateHeaderModel("2016-12-20"));
        testData.add(new EventModel("Prezentacja","12:25", Event.Type.PRESENTATION, Event.Status.COMPLETED));
        testData.add(new EventModel("Zamówienie 1019/2017","12:05", Event.Type.ORDER, Event.Status.COMPLETED));
        testData.add(new EventModel("Stan i obroty","11:45", Event.Type.STATE_AND_SALES, Event.Status.COMPLETED));

        testData.add(new DateHeaderModel("2016-12-03"));
        testData.add(new EventModel("Umówienie kolejnego spotkania","13:10", Event.Type.MEETING, Event.Status.NOT_COMPLETED));
        testData.add(new EventModel("Zamówienie 902/2017","12:40", Event.Type.ORDER, Event.Status.COMPLETED));
        testData.add(new EventModel("Prezentacja","12:10", Event.Type.PRESENTATION, Event.Status.COMPLETED));
        testData.add(new EventModel("Ankieta","12:05", Event.Type.QUESTIONNAIRE, Event.Status.COMPLETED));

        testData.add(new DateHeaderModel("2016-11-18"));
        testData.add(new EventModel("Zamówienie 875/2017","10:03", Event.Type.ORDER, Event.Status.COMPLETED));
        testData.add(new EventModel("Ankieta","09:35", Event.Type.QUESTIONNAIRE, Event.Status.COMPLETED));
        testData.add(new EventModel("Prezentacja","09:20", Event.Type.PRESENTATION, Event.Status.COMPLETED));
        testData.add(new EventModel("Umówienie kolejnego spotkania","09:15", Event.Type.MEETING, Event.Status.COMPLETED));

        // Appended after all events so it is always the last row.
        testData.add(new FooterModel());
    }

    /**
     * Single.create defers the lambda until subscription, so subscribeOn decides which thread it
     * runs on; the lambda then succeeds at once with the list and never signals an error.
     */
    public Single<List<TimeLineItem>> getAllEvents() {
        return Single.create(emitter -> {
            emitter.onSuccess(testData);
        });
    }

    /**
     * Holds one event row; type and status are int constants from Event.Type and Event.Status,
     * fixed by the constructor and never changed afterwards.
     */
    private class EventModel implements Event {

        private String name = "";
        private String time = "";
        private int eventType = Event.Type.DEFAULT;
        /**
         * Field defaults are always overwritten, because the only constructor assigns all four
         * fields.
         */
        private int eventStatus = 3;

        EventModel(String name, String time, int eventType, int eventStatus) {
            this.name = name;
            this.time = time;
            this.eventType = eventType;
            this.eventStatus = eventStatus;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getTime() {
            return time;
        }

        @Override
        public int getEventStatus() {
            return eventStatus;
        }

        @Override
        public int getEventType() {
            return eventType;
        }

        /**
         * Marks this item as an event row for the adapter.
         */
        @Override
        public int getItemViewType() {
            return TimeLineItem.ViewType.EVENT_TYPE;
        }
    }

    /**
     * Carries the header date as the given string; it is not parsed or validated.
     */
    private class DateHeaderModel implements DateHeader {

        private String date = "";

        DateHeaderModel(String date) {
            this.date = date;
        }

        @Override
        public String getDate() {
            return date;
        }

        @Override
        public int getItemViewType() {
            return TimeLineItem.ViewType.DATE_TYPE;
        }
    }

    /**
     * Has no data of its own; only its view type marks it as the footer row.
     */
    private class FooterModel implements Footer {
        @Override
        public int getItemViewType() {
            return TimeLineItem.ViewType.FOOTER;
        }
    }
}
