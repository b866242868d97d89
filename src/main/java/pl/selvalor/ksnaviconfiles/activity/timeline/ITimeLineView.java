package pl.selvalor.ksnaviconfiles.activity.timeline;

import java.util.List;

import pl.selvalor.ksnaviconfiles.activity.base.BaseView;
import pl.selvalor.ksnaviconfiles.activity.timeline.adapter.TimeLineItem;

/**
 * Interface holding TimeLineFragment controls.
 * Should be implemented by TimeLineFragment
 */

public interface ITimeLineView extends BaseView {
    /**
     * Receives the whole ordered list of headers, events and footer.
     */
    void showEvents(List<TimeLineItem> eventsList);

    void showErrorDialog(Throwable t);
}
