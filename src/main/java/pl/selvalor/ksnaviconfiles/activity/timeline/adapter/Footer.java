/*
 * Marker for the closing timeline row. It adds no members, so the footer holder is chosen only by
 * getItemViewType returning FOOTER.
 */
package pl.selvalor.ksnaviconfiles.activity.timeline.adapter;

public interface Footer extends TimeLineItem {
}
