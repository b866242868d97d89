/*
 * Base for customer detail tabs. It holds the customer and an optional proposal customer, both set
 * by callers, and makes each tab implement refreshView to redraw itself from them.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomer;

import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment;
import pl.selvalor.ksnaviconcommon.model.Customer;

public abstract class CustomerDetailsBaseFragment extends NaviconCommonFragment {

    protected Customer mCustomer; // customer object
    protected Customer mCustomerProposalData; // customerProposal object

    /**
     * Returns this, so a caller can create the fragment and set its customer in one expression.
     */
    public CustomerDetailsBaseFragment setCustomer(Customer customer) {
        mCustomer = customer;
        return this;
    }

    public void setCustomerProposalData(Customer mCustomerProposalData) {
        this.mCustomerProposalData = mCustomerProposalData;
    }

    public abstract void refreshView();
}
