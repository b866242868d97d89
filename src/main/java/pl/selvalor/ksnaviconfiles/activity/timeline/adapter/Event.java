/*
 * Timeline row for one activity. It gives the adapter its name and time text, plus two integer
 * codes: the status colours the row's circle and the type picks its icon.
 */
package pl.selvalor.ksnaviconfiles.activity.timeline.adapter;

public interface Event extends TimeLineItem {

    abstract int getEventStatus();

    abstract String getName();

    abstract String getTime() ;

    abstract int getEventType();

    /**
     * Completion codes that the adapter compares against getEventStatus; any other value leaves
     * the row's circle without a tint.
     */
    abstract class Status {
        /**
         * The private constructor and the abstract modifier together stop instances of this
         * constant holder from being created.
         */
        private Status() {}
        public static final int NOT_COMPLETED  = 0;
        public static final int COMPLETED = 1;
        public static final int IN_PROGRESS = 2;
    }

    /**
     * Activity kind codes that the adapter maps to icons. DEFAULT and any value not listed fall
     * back to the same icon as SIMPLE_ACTION.
     */
    abstract class Type {
        private Type() {}
        public static final int DEFAULT = 0;
        public static final int SIMPLE_ACTION = 1;
        public static final int MEETING = 2;
        public static final int DETAILING = 3;
        public static final int DISTRIBUTION = 4;
        public static final int STATE_AND_SALES = 5;
        public static final int QUESTIONNAIRE = 6;
        public static final int ORDER = 7;
        public static final int MERCHANDISING = 8;
        public static final int PRESENTATION = 9;
        public static final int STATE_AND_SALES2 = 10;
        public static final int TRAINING = 11;
        public static final int REPORT_POS = 12;
        public static final int NOTE = 13;
        public static final int AD_MATERIALS = 14;
        public static final int MARKETING_COSTS = 15;
        public static final int AD_SAMPLE = 16;
        public static final int PACKAGE_POTENTIAL = 17;
    }
}
