/*
 * Common type for all timeline rows; its view-type code decides which layout and holder the
 * adapter uses.
 */
package pl.selvalor.ksnaviconfiles.activity.timeline.adapter;

public interface TimeLineItem {

    abstract class ViewType {
        private ViewType() {}
        public static final int EVENT_TYPE = 0;
        public static final int DATE_TYPE = 1;
        public static final int FOOTER = 2;
    }

    abstract int getItemViewType();

}
