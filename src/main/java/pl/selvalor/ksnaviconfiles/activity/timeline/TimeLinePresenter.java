/*
 * Loads the timeline items from the EventsManager and passes them to the attached view. setView
 * must be called before loadEvents, because results are delivered to the stored view. Every load
 * subscription is kept in one CompositeDisposable, and detachView disposes it together with
 * dropping the view.
 */
package pl.selvalor.ksnaviconfiles.activity.timeline;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Presents and handles business logic of ITimeLineView.
 * Handles EventsManager between ITimeLineView objects.
 */

public class TimeLinePresenter implements ITimeLinePresenter {


    private ITimeLineView view;
    /**
     * Collects load subscriptions so detachView can dispose all of them at once.
     */
    private CompositeDisposable disposable;
    private EventsManager eventManager;

    TimeLinePresenter(EventsManager eventManager) {
        this.disposable= new CompositeDisposable();
        this.eventManager = eventManager;
    }

    @Override
    public void setView(ITimeLineView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
        // clear disposes every tracked subscription but leaves the container usable for later
        // loads.
        disposable.clear();
    }

    @Override
    public void loadEvents() {
        // subscribeOn runs the Single body on the io scheduler, and observeOn moves both callbacks
        // to the Android main thread, where the adapter can be updated.
        disposable.add(eventManager.getAllEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe(data -> {
                    // Reached only while the subscription is alive; detachView disposes it, so
                    // this callback does not run after the view is dropped.
                    view.showEvents(data);
                    }, e -> view.showErrorDialog(e)
            ));

    }
}
