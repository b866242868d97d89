/*
 * Base for the customer-creation fragments, each holding the customer that CustomerSingleton
 * returns when the fragment is constructed. Subclasses copy their widget values into that customer
 * in saveValuesToCustomer and redraw mode-dependent widgets in refreshUiComponentsDependOnMode,
 * after setMode has stored the mode.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation;

import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconfiles.interfaces.UniversalCommunicator;

public abstract class CustomerCreationBaseFragment extends NaviconCommonFragment implements
        UniversalCommunicator {

    public static final int ACTION_ADD_NOTE = 0;
    public static final int ACTION_SAVE_NOTE = 1;
    protected Customer mCustomer;
    /**
     * Edit mode set through setMode; subclasses read it when deciding which fields may be edited.
     */
    protected int mMode;

    public CustomerCreationBaseFragment() {
        super();

        mCustomer = CustomerSingleton.getInstance().getCustomer();
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public abstract void saveValuesToCustomer();

    public abstract void refreshUiComponentsDependOnMode();
}
