package pl.selvalor.ksnaviconfiles.activity.timeline;

import pl.selvalor.ksnaviconfiles.activity.base.BasePresenter;

/**
 * Interface for a presenter handling a TimeLineFragment.
 * Should implement a logic and link between TimeLineFragment and EventsManager
 */

public interface ITimeLinePresenter extends BasePresenter<ITimeLineView> {
    /**
     * Load all summary events from the EventsManager.
     * To be called during onResume fragment call.
     */
    void loadEvents();
}
