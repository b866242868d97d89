/*
 * Typed access to the activity_time_line layout, exposing its contentFrame FrameLayout. Every
 * inflate and bind overload ends in a ViewDataBinding call keyed by R.layout.activity_time_line.
 * The overloads without a component argument pass DataBindingUtil's default component. A subclass
 * such as ActivityTimeLineBindingImpl supplies the view lookup and the dirty-flag handling.
 */
package pl.selvalor.ksnaviconfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pl.selvalor.ksnaviconfiles.R;

public abstract class ActivityTimeLineBinding extends ViewDataBinding {

    /**
     * Assigned once in the constructor from the view the subclass found in the layout.
     */
    @NonNull
    public final FrameLayout contentFrame;

    /**
     * _localFieldCount is the number of observable fields the subclass tracks;
     * ActivityTimeLineBindingImpl passes 0.
     */
    protected ActivityTimeLineBinding(Object _bindingComponent, View _root, int _localFieldCount
            , FrameLayout contentFrame
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentFrame = contentFrame;
    }

    /**
     * Inflates using root for layout parameters; with attachToRoot false, the returned root view
     * is not yet added to root.
     */
    @NonNull
    public static ActivityTimeLineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static ActivityTimeLineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout and wraps the resulting view in this binding type in
        // one step.
        return ViewDataBinding.<ActivityTimeLineBinding>inflateInternal(inflater, R.layout.activity_time_line, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the root element's layout parameters are not applied against any
     * container.
     */
    @NonNull
    public static ActivityTimeLineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static ActivityTimeLineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Same path as the four-argument form, with a null root and attachToRoot fixed to false.
        return ViewDataBinding.<ActivityTimeLineBinding>inflateInternal(inflater, R.layout.activity_time_line, null, false, component);
    }

    /**
     * Wraps a view that is already inflated; the lookup is keyed by the activity_time_line layout
     * id, so the view is expected to be that layout's root.
     */
    public static ActivityTimeLineBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    public static ActivityTimeLineBinding bind(@NonNull View view, @Nullable Object component) {
        // The result of ViewDataBinding.bind is cast down to this type.
        return (ActivityTimeLineBinding)bind(component, view, R.layout.activity_time_line);
    }
}
