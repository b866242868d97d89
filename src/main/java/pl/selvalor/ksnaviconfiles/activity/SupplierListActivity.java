/*
 * Hosts SupplierListFragment in a single content container, with an optional subtitle taken from
 * the intent. Its one menu item initializes the fragment's search view on first use and then shows
 * it. Back first hides an open search, and otherwise finishes the activity with a cancelled
 * result.
 */
package pl.selvalor.ksnaviconfiles.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.fragmentlist.SupplierListFragment;

public class SupplierListActivity extends NaviconCommonActivity {
    private static final int MENU_ACTION_SEARCH = 1;
    private SupplierListFragment mSupplierListFragment;
    /**
     * Makes initSearchView run only once per activity instance. After recreation it starts false
     * again.
     */
    private boolean mIsSearchViewCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.list_title_supliers));
        getLayoutInflater().inflate(R.layout.activity_simple_content, drawerHeader);

        final Bundle intentBundle = getIntent().getExtras();
        String activitySubtitle = null;
        if (intentBundle != null)
            activitySubtitle = intentBundle.getString("activitySubtitle", null);

        if (!TextUtils.isEmpty(activitySubtitle))
            getSupportActionBar().setSubtitle(activitySubtitle);

        // After recreation the fragment manager restores the fragment, so this field is taken
        // back from it for search and the back-press check.
        if (savedInstanceState == null) {
            mSupplierListFragment = new SupplierListFragment();
            // The fragment receives the activity's own extras with searchViewHide added as true.
            Bundle args = getIntent().getExtras();
            args.putBoolean("searchViewHide", true);
            mSupplierListFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.content_view, mSupplierListFragment).commit();
        } else {
            mSupplierListFragment = (SupplierListFragment) getSupportFragmentManager().findFragmentById(R.id.content_view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ACTION_SEARCH:
                initializeAndShowSearchView();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeAndShowSearchView() {
        if (mSupplierListFragment != null) {
            // Later presses only show the existing search view again.
            if (!mIsSearchViewCreated) {
                mSupplierListFragment.initSearchView();
                mIsSearchViewCreated = true;
            }
            mSupplierListFragment.showSearchView();
        }
    }

    @Override
    public void onBackPressed() {
        if (mSupplierListFragment != null && mSupplierListFragment.isSearchViewVisible()) {
            mSupplierListFragment.hideSearchView();
        } else {
            // Without an open search, the activity ends through the helper with a cancelled result
            // instead of the default back handling.
            ActivityHelper.doFinishActivityWithResultCancel(this);
        }
    }
}
