/*
 * Holds typed references to four views of the activity_contract_chain_makeup layout, so callers
 * need no findViewById lookups. Every inflate overload ends in ViewDataBinding.inflateInternal
 * with that layout's resource id, and every bind overload ends in ViewDataBinding.bind with the
 * same id. The overloads without a component argument pass DataBindingUtil.getDefaultComponent()
 * to the deprecated ones. The generated subclass supplies the views found in the inflated tree
 * through the protected constructor.
 */
package pl.selvalor.ksnaviconpartnerprograms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pl.selvalor.ksnaviconpartnerprograms.R;

/**
 * Binding for layout activity_contract_chain_makeup. It exposes the views with ids as fields.
 */
public abstract class ActivityContractChainMakeupBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout officeView;

    @NonNull
    public final TextView officeValue;

    @NonNull
    public final TextView officeAddressValue;

    @NonNull
    public final RecyclerView customerListView;

    /**
     * The views arrive already located and cast by the subclass; _localFieldCount goes to
     * ViewDataBinding as the number of observed fields.
     */
    protected ActivityContractChainMakeupBinding(Object _bindingComponent, View _root, int _localFieldCount
            , LinearLayout officeView
            , TextView officeValue
            , TextView officeAddressValue
            , RecyclerView customerListView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.officeView = officeView;
        this.officeValue = officeValue;
        this.officeAddressValue = officeAddressValue;
        this.customerListView = customerListView;
    }

    @NonNull
    public static ActivityContractChainMakeupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form, using the default binding component set through
        // DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static ActivityContractChainMakeupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates the layout into root (attached only if attachToRoot is true) and returns the
        // binding created for its root view.
        return ViewDataBinding.<ActivityContractChainMakeupBinding>inflateInternal(inflater, R.layout.activity_contract_chain_makeup, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityContractChainMakeupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @NonNull
    @Deprecated
    public static ActivityContractChainMakeupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With a null root and attachToRoot false, the inflated view has no parent, so a parent's
        // layout params are not applied to it.
        return ViewDataBinding.<ActivityContractChainMakeupBinding>inflateInternal(inflater, R.layout.activity_contract_chain_makeup, null, false, component);
    }

    public static ActivityContractChainMakeupBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    public static ActivityContractChainMakeupBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id lets ViewDataBinding pick the binding class for an already inflated view;
        // the result is cast to this type.
        return (ActivityContractChainMakeupBinding)bind(component, view, R.layout.activity_contract_chain_makeup);
    }
}
