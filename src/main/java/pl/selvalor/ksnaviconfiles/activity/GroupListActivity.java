/*
 * Shows customer groups by hosting GroupListFragment, built with a CustomerGroupAction, in the
 * content area. Its arguments are the intent extras plus a flag that starts the search view
 * hidden. The search menu item initializes the fragment's search view once and then shows it. Back
 * closes an open search view; otherwise it destroys the group list loader and leaves.
 */
package pl.selvalor.ksnaviconfiles.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.action.CustomerGroupAction;
import pl.selvalor.ksnaviconfiles.fragmentlist.GroupListFragment;

public class GroupListActivity extends NaviconCommonActivity {

    private static final int MENU_ACTION_SEARCH = 1;

    private GroupListFragment mGroupListFragment;
    /**
     * Limits initSearchView to one call per activity instance; recreation resets it to false.
     */
    private boolean mIsSearchViewCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.list_title_custgroups));
        getLayoutInflater().inflate(R.layout.activity_simple_content, drawerHeader);

        String subtitle = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            subtitle = extras.getString("activitySubtitle", null);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            getSupportActionBar().setSubtitle(subtitle);
        }

        // Only a fresh start creates the fragment. After recreation, the restored fragment is
        // found by container id instead of being added again.
        if (savedInstanceState == null) {
            // The action object goes to the constructor, not into the arguments bundle.
            mGroupListFragment = new GroupListFragment(new CustomerGroupAction());
            Bundle bundle = getIntent().getExtras();
            bundle.putBoolean("searchViewHide", true);
            mGroupListFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_view, mGroupListFragment).commit();
        } else {
            mGroupListFragment = (GroupListFragment) getSupportFragmentManager()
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
        if (mGroupListFragment != null) {
            if (!mIsSearchViewCreated) {
                mGroupListFragment.initSearchView();
                mIsSearchViewCreated = true;
            }

            mGroupListFragment.showSearchView();
        }
    }

    @Override
    public void onBackPressed() {
        // A missing fragment is treated like a hidden search view, so Back still leaves. The group
        // list loader is destroyed before the default back handling runs.
        if (mGroupListFragment == null || !mGroupListFragment.isSearchViewVisible()) {
            getLoaderManager().destroyLoader(LoaderType.GROUP_LIST_FRAGMENT);
            super.onBackPressed();
        } else {
            mGroupListFragment.hideSearchView();
        }
    }
}
