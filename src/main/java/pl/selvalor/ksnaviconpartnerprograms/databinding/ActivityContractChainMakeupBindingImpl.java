/*
 * Concrete binding that fills the inherited view fields from one lookup over the inflated tree. A
 * static table gives each view id a slot in the array that mapBindings returns, and the
 * constructor casts each slot to its view type. Dirty flags follow the data-binding cycle:
 * invalidateAll marks a rebind as pending and executeBindings clears the mark, with nothing else
 * to bind.
 */
package pl.selvalor.ksnaviconpartnerprograms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import pl.selvalor.ksnaviconpartnerprograms.R;

/**
 * Concrete binding for activity_contract_chain_makeup. The layout declares no variables or expressions, so binding is a
 * no-op.
 */
public class ActivityContractChainMakeupBindingImpl extends ActivityContractChainMakeupBinding  {

    /**
     * No included layouts, so mapBindings is given null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 holds the root; the views with ids follow.
        sViewsWithIds = new SparseIntArray();
        // Each number is the array slot the private constructor reads for that view, so a slot
        // changed here must also change in the matching cast.
        sViewsWithIds.put(R.id.officeView, 1);
        sViewsWithIds.put(R.id.officeValue, 2);
        sViewsWithIds.put(R.id.officeAddressValue, 3);
        sViewsWithIds.put(R.id.customerListView, 4);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    /**
     * Nonzero means a rebind is pending; the constructor's invalidateAll sets it to 1.
     */
    private long mDirtyFlags = -1L;

    public ActivityContractChainMakeupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has five slots: the root at index 0 plus the four views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityContractChainMakeupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (RecyclerView) bindings[4]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's tag so that setRootTag can tie this binding to root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The lock guards mDirtyFlags, which executeBindings reads and clears under the same
            // monitor.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until executeBindings has run once.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id and value and reports it as set, since nothing uses them.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        // No observed fields exist, so a field change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flags is the only effect of a rebind here; afterwards
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
}
