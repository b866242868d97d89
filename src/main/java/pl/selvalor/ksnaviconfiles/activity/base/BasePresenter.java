package pl.selvalor.ksnaviconfiles.activity.base;

/**
 * Base abstract interface class of a presenter.
 * Holds a dedicated view implementation
 * @param <T> view type
 */
public interface BasePresenter<T extends BaseView> {
    /**
     * Provides the implementation class of a dedicated view.
     * @param view the view for this presenter.
     */
    void setView(T view);

    /**
     * Clear all references hold by a presenter.
     * To be called during view de-attaching, onDestroy for example
     */
    void detachView();
}
