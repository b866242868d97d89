/*
 * Supplies the main events pager with three tabs: to-do, a list of all events, and a planner.
 * Unlike the other pagers, it extends FragmentPagerAdapter directly and needs no event, only an
 * optional context. Fragments are cached in mFragments by getItem and by instantiateItem. refresh
 * reloads the two list tabs through getItem.
 */
package pl.selvalor.ksnaviconevents.pageAdapter

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import pl.selvalor.ksnaviconevents.fragment.EventPlanningFragment
import pl.selvalor.ksnaviconevents.fragment.EventsListFragment
import pl.selvalor.ksnaviconevents.loader.EventListType

class EventsPageAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior){

    private val PAGES = 3

    private val TO_DO_LIST = 0
    private val EVENT_LIST = 1
    private val EVENT_PLANNING = 2

    /**
     * Index each slot by tab position; a slot holds the first fragment created or attached for
     * that tab.
     */
    private val mFragments = arrayOfNulls<Fragment>(PAGES)
    private var mContext: Context? = null

    constructor(fm: FragmentManager, context: Context?) : this(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        mContext = context
    }


    /**
     * super may return a fragment the fragment manager already holds, for example after a restore.
     * Only an empty slot is filled.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (fragment is Fragment) {
            if (mFragments[position] == null) mFragments[position] = fragment
        }
        return fragment
    }

    /**
     * The two list tabs share EventsListFragment and differ only in EventListType. Any position
     * above 1 yields the planner.
     */
    override fun getItem(position: Int): Fragment {
        if (position == TO_DO_LIST) {
            if (mFragments[TO_DO_LIST] == null) {
                mFragments[TO_DO_LIST] = EventsListFragment(EventListType.TODO)
            }
            return mFragments[TO_DO_LIST]!!
        } else if (position == EVENT_LIST) {
            if (mFragments[EVENT_LIST] == null) {
                mFragments[EVENT_LIST] = EventsListFragment(EventListType.LISTALLEVENTS)
            }
            return mFragments[EVENT_LIST]!!
        } else {
            if (mFragments[EVENT_PLANNING] == null) {
                mFragments[EVENT_PLANNING] = EventPlanningFragment()
            }
            return mFragments[EVENT_PLANNING]!!
        }
    }

    override fun getCount(): Int {
        return PAGES
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == TO_DO_LIST) "Do wykonania" else if (position == EVENT_LIST) "Lista" else "Planer zdarzeń"
    }



    /**
     * Goes through getItem rather than reading mFragments, so each list slot is created if still
     * empty before refresh is called on it. The planner tab is not refreshed.
     */
    fun refresh(){
        (getItem(TO_DO_LIST) as EventsListFragment).refresh()
        (getItem(EVENT_LIST) as EventsListFragment).refresh()
    }
}
