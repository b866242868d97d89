/*
 * Typed access to the fragment_timeline layout, exposing the RecyclerView that shows the timeline
 * rows. Every inflate and bind overload funnels into ViewDataBinding with
 * R.layout.fragment_timeline. The forms without a component argument supply DataBindingUtil's
 * default component. A subclass such as FragmentTimelineBindingImpl finds the views and tracks
 * pending rebinds.
 */
package pl.selvalor.ksnaviconfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import pl.selvalor.ksnaviconfiles.R;

public abstract class FragmentTimelineBinding extends ViewDataBinding {

    /**
     * Assigned once in the constructor from the view the subclass located by id.
     */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * _localFieldCount counts the observable fields the subclass watches;
     * FragmentTimelineBindingImpl passes 0.
     */
    protected FragmentTimelineBinding(Object _bindingComponent, View _root, int _localFieldCount
            , RecyclerView recyclerView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

    /**
     * Inflates with root supplying layout parameters; the view is added to root only when
     * attachToRoot is true.
     */
    @NonNull
    public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates fragment_timeline and returns it wrapped in this binding type.
        return ViewDataBinding.<FragmentTimelineBinding>inflateInternal(inflater, R.layout.fragment_timeline, root, attachToRoot, component);
    }

    /**
     * Parentless inflation: no container's layout parameters are applied to the root element.
     */
    @NonNull
    public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Behaves like the four-argument form with root null and attachToRoot false.
        return ViewDataBinding.<FragmentTimelineBinding>inflateInternal(inflater, R.layout.fragment_timeline, null, false, component);
    }

    /**
     * Wraps an already inflated view; because the lookup uses the fragment_timeline id, the view
     * is expected to be that layout's root.
     */
    public static FragmentTimelineBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    public static FragmentTimelineBinding bind(@NonNull View view, @Nullable Object component) {
        // Casts the ViewDataBinding.bind result to this type.
        return (FragmentTimelineBinding)bind(component, view, R.layout.fragment_timeline);
    }
}
