/*
 * Gives typed access to the list_item row layout. The static inflate and bind methods create a
 * binding for R.layout.list_item through ViewDataBinding, and callers reach the row's two text
 * views through the public final fields. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads that take an Object. Both
 * paths end in inflateInternal or ViewDataBinding.bind with the same layout id.
 */
package pl.selvalor.ksnaviconpartnerprograms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pl.selvalor.ksnaviconpartnerprograms.R;

/**
 * Binding for layout list_item, the row of ContractChainMultiselectCustomerListAdapter.
 */
public abstract class ListItemBinding extends ViewDataBinding {

    /**
     * Set once by the constructor from the views the subclass finds by id; the customer list
     * adapter writes each row's title here.
     */
    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final TextView subtitleTextView;

    /**
     * _localFieldCount is the number of observable fields the binding watches. The subclass passes
     * 0 because its layout binds no variables.
     */
    protected ListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView titleTextView
            , TextView subtitleTextView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleTextView = titleTextView;
        this.subtitleTextView = subtitleTextView;
    }

    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With a parent and attachToRoot false, the parent supplies layout params but the row is
        // not added to it. RecyclerView needs item views built this way.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ListItemBinding>inflateInternal(inflater, R.layout.list_item, root, attachToRoot, component);
    }

    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root view gets no layout params from a container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ListItemBinding>inflateInternal(inflater, R.layout.list_item, null, false, component);
    }

    public static ListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    public static ListItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells the library which binding to build for the view, and the result is
        // cast to this type.
        return (ListItemBinding)bind(component, view, R.layout.list_item);
    }
}
