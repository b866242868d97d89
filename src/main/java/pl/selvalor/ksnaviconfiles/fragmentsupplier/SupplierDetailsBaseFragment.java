/*
 * Base for the supplier detail tabs: holds the Customer the subclasses read, set through
 * setSupplier, which returns this for chaining.
 */
package pl.selvalor.ksnaviconfiles.fragmentsupplier;

import androidx.fragment.app.Fragment;

import pl.selvalor.ksnaviconcommon.model.Customer;

public class SupplierDetailsBaseFragment extends Fragment
{
    protected Customer mSupplier;

    public SupplierDetailsBaseFragment setSupplier(Customer supplier)
    {
        mSupplier = supplier;
        return this;
    }
}
