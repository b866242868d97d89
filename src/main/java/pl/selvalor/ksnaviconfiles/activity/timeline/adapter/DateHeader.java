/*
 * Timeline row that shows a date; the adapter reads its text for the header label and for the
 * today check.
 */
package pl.selvalor.ksnaviconfiles.activity.timeline.adapter;

public interface DateHeader extends TimeLineItem {

    String getDate();
}
