/*
 * Hosts a GroupListFragment for picking a group and passes it the intent's NaviconAction and
 * extras. Search menu taps, back presses and activity results all go on to that fragment. The
 * fragment is added only on a fresh start. After recreation the one already in content_view is
 * found again. A result with "refresh" true ends this screen and passes that result back to the
 * caller.
 */
package pl.selvalor.ksnaviconfiles.activity.pl.selvalor.ksnaviconfiles.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import pl.selvalor.ksnaviconcommon.ActivityRequestCode
import pl.selvalor.ksnaviconcommon.action.NaviconAction
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity
import pl.selvalor.ksnaviconfiles.R
import pl.selvalor.ksnaviconfiles.fragmentlist.GroupListFragment

class SelectGroupActivity : NaviconCommonActivity() {

    private var mGroupListFragment: GroupListFragment? = null
    /**
     * This flag is not saved with the state, so after recreation it starts false again and the
     * next tap builds the search view again.
     */
    private var mIsSearchViewCreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, getString(R.string.list_title_select_group))

        layoutInflater.inflate(R.layout.activity_simple_content, drawerHeader)

        // Set on every creation; on a fresh start setActionBarSubtitle may then replace it with
        // "customerGroupName".
        val activitySubtitle = intent.extras?.getString("activitySubtitle", null)
        if (!TextUtils.isEmpty(activitySubtitle)) {
            supportActionBar!!.subtitle = activitySubtitle
        }

        // A null state means a fresh start. Otherwise the framework restores the fragment, and a
        // second add would put another one in content_view.
        if (savedInstanceState == null) {

            // The intent must carry a NaviconAction under "naviconAction", or this non-null cast
            // throws.
            mGroupListFragment = GroupListFragment(getIntent().getSerializableExtra("naviconAction") as NaviconAction)

            val extras = intent.extras
            setActionBarSubtitle(extras)

            // The extras given to the fragment as its arguments carry "searchViewHide" set to
            // true.
            extras?.putBoolean("searchViewHide", true) //hide searchView

            mGroupListFragment!!.arguments = extras
            supportFragmentManager.beginTransaction().add(R.id.content_view, mGroupListFragment!!).commit()
        } else {
            // The as? cast leaves the field null when content_view holds no GroupListFragment.
            mGroupListFragment = supportFragmentManager.findFragmentById(R.id.content_view) as? GroupListFragment
        }
    }

    //Get bundle from extras (bundle should contain proper keys) and put to ActionBar as subtitle
    private fun setActionBarSubtitle(bundle: Bundle?) {
        // A null bundle, or a missing or empty "customerGroupName", leaves the subtitle as it was.
        if (bundle != null) {
            val activitySubtitle = bundle.getString("customerGroupName","")

            if (!TextUtils.isEmpty(activitySubtitle)) {
                supportActionBar!!.subtitle = activitySubtitle
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_ACTION_SEARCH -> {
                // The search view is built once, on the first search tap, before it is shown.
                if (!mIsSearchViewCreated) {
                    mGroupListFragment!!.initSearchView()
                    mIsSearchViewCreated = true
                }
                mGroupListFragment!!.showSearchView()
            }
        }
        // The search tap still goes to the base handler, and its result is what is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back closes the fragment's open search view first, and only then leaves the screen.
        if (mGroupListFragment!!.isSearchViewVisible()) {
            mGroupListFragment!!.hideSearchView()
        } else {
            super.onBackPressed()
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without "refresh" true the result goes to the fragment as CHOOSE_FILTER_ACTIVITY
        // whatever code came in. For example, requestCode 5 with refresh false reaches the
        // fragment as CHOOSE_FILTER_ACTIVITY.
        if (data != null && data.getBooleanExtra("refresh", false)) {
            setResult(Activity.RESULT_OK, data)
            finish()
        } else
            mGroupListFragment!!.onActivityResult(ActivityRequestCode.CHOOSE_FILTER_ACTIVITY, resultCode, data)
    }

    companion object {

        private const val MENU_ACTION_SEARCH = 123
    }

}
