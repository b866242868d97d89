/*
 * Typed access to the row_date layout used for timeline date headers, exposing the TextView that
 * EventsAdapter fills with the date text. EventsAdapter calls the three-argument inflate with the
 * RecyclerView as parent and attachToRoot false, since RecyclerView adds row views itself. Every
 * overload ends in a ViewDataBinding call keyed by R.layout.row_date, with DataBindingUtil's
 * default component when none is given.
 */
package pl.selvalor.ksnaviconfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pl.selvalor.ksnaviconfiles.R;

public abstract class RowDateBinding extends ViewDataBinding {

    /**
     * Assigned once in the constructor; the date holder sets both its text and its tinted
     * background.
     */
    @NonNull
    public final TextView textView;

    /**
     * _localFieldCount is the number of observed fields; RowDateBindingImpl passes 0.
     */
    protected RowDateBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView textView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }

    /**
     * Uses root only for layout parameters when attachToRoot is false, as in the adapter's call.
     */
    @NonNull
    public static RowDateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static RowDateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates row_date and wraps the result in this binding type.
        return ViewDataBinding.<RowDateBinding>inflateInternal(inflater, R.layout.row_date, root, attachToRoot, component);
    }

    /**
     * Inflates without a parent, so no container's layout parameters apply to the root.
     */
    @NonNull
    public static RowDateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static RowDateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<RowDateBinding>inflateInternal(inflater, R.layout.row_date, null, false, component);
    }

    /**
     * Wraps an existing view; the lookup uses the row_date id, so the view is expected to be that
     * layout's root.
     */
    public static RowDateBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    public static RowDateBinding bind(@NonNull View view, @Nullable Object component) {
        // The ViewDataBinding.bind result is cast to this type.
        return (RowDateBinding)bind(component, view, R.layout.row_date);
    }
}
