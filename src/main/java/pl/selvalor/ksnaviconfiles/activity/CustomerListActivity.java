package pl.selvalor.ksnaviconfiles.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.fragmentlist.CustomerListFragment;

/**
 * Customers of one group (extras customerGroupGuid, customerGroupName) or of one supplier (extras
 * supplierGuid, activitySubtitle), shown by a CustomerListFragment that reads the same extras.
 */
public class CustomerListActivity extends NaviconCommonActivity {

    private static final int MENU_ACTION_SEARCH = 1;

    private CustomerListFragment mCustomerListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.list_title_customers));
        getLayoutInflater().inflate(R.layout.activity_simple_content, drawerHeader);

        String subtitle = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            subtitle = extras.getString("activitySubtitle", extras.getString("customerGroupName", null));
        }

        if (!TextUtils.isEmpty(subtitle)) {
            getSupportActionBar().setSubtitle(subtitle);
        }

        if (savedInstanceState == null) {
            mCustomerListFragment = new CustomerListFragment();
            Bundle bundle = extras != null ? extras : new Bundle();
            bundle.putBoolean("searchViewHide", true);
            mCustomerListFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_view, mCustomerListFragment).commit();
        } else {
            mCustomerListFragment = (CustomerListFragment) getSupportFragmentManager()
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
        if (item.getItemId() == MENU_ACTION_SEARCH && mCustomerListFragment != null) {
            // The fragment builds its search view itself when its view is created.
            mCustomerListFragment.showSearchView();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mCustomerListFragment != null && mCustomerListFragment.isSearchViewVisible()) {
            mCustomerListFragment.hideSearchView();
        } else {
            super.onBackPressed();
        }
    }
}
