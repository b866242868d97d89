/*
 * Shows a customer's suppliers by hosting CustomerSuppliersListFragment in the content area. The
 * fragment receives the intent extras plus a flag that starts its search view hidden. The search
 * menu item sets up the fragment's search view on first use and then shows it. Back hides a
 * visible search view first and otherwise finishes the activity with a cancelled result.
 */
package pl.selvalor.ksnaviconfiles.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.fragmentcustomer.CustomerSuppliersListFragment;

public class CustomerSuppliersListActivity extends NaviconCommonActivity {

    private static final int MENU_ACTION_SEARCH = 1;

    private CustomerSuppliersListFragment mCustomerSupplierListFragment;
    /**
     * Guards initSearchView so it runs once per activity instance; a recreated activity starts
     * with false again.
     */
    private boolean mIsSearchViewCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.list_title_supliers));
        getLayoutInflater().inflate(R.layout.activity_simple_content, drawerHeader);

        String subtitle = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            subtitle = extras.getString("activitySubtitle", null);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            getSupportActionBar().setSubtitle(subtitle);
        }

        // On a fresh start the fragment is created and added. After recreation the fragment
        // manager has already restored it, so it is looked up by container id rather than added a
        // second time.
        if (savedInstanceState == null) {
            mCustomerSupplierListFragment = new CustomerSuppliersListFragment();
            Bundle bundle = getIntent().getExtras();
            // Goes into the extras bundle that becomes the fragment's arguments, so the fragment
            // sees both the caller's extras and this flag.
            bundle.putBoolean("searchViewHide", true);
            mCustomerSupplierListFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_view, mCustomerSupplierListFragment).commit();
        } else {
            mCustomerSupplierListFragment = (CustomerSuppliersListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.content_view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ACTION_SEARCH) {
            initializeAndShowSearchView();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initializeAndShowSearchView() {
        if (mCustomerSupplierListFragment != null) {
            if (!mIsSearchViewCreated) {
                mCustomerSupplierListFragment.initSearchView();
                mIsSearchViewCreated = true;
            }

            mCustomerSupplierListFragment.showSearchView();
        }
    }

    @Override
    public void onBackPressed() {
        // A visible search view absorbs the first Back press. Only a press with no search view
        // showing leaves the activity.
        if (mCustomerSupplierListFragment != null && mCustomerSupplierListFragment.isSearchViewVisible()) {
            mCustomerSupplierListFragment.hideSearchView();
        } else {
            ActivityHelper.doFinishActivityWithResultCancel(this);
        }
    }

}
