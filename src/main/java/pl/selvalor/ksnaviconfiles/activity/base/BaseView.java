package pl.selvalor.ksnaviconfiles.activity.base;

/**
 * Base interface class for a view.
 */
public interface BaseView {
}
