package pl.selvalor.ksnaviconcommon.list;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;

/**
 * Loader to load list of specified objects
 *
 * @param <T> type of loaded object
 */
public abstract class ObjectFragmentListLoader<T> extends AsyncTaskLoader<ArrayList<T>> {

    protected ArrayList<T> mList;

    public ObjectFragmentListLoader(Context context) {
        super(context);
    }


    /**
     * Called when a previously created loader is being reset, and thus
     * making its data unavailable.  The loader should release all of its
     * resources.
     *
     * This is called to ensure the loader is in its after-created state.
     *
     * @see #onStopLoading()
     * @see #onStartLoading()
     */
    @Override
    protected void onReset() {
        onStopLoading();
        if (mList != null) {
            mList = null;
        }
    }

    /**
     * Works as cancel method for the loaders
     */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public abstract ArrayList<T> loadInBackground();

}
