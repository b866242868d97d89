/*
 * Supplies a two-page pager for editing an event: details and activities, with no relations page.
 * Both fragments are always created editable. They are cached in mFragments by getItem and by
 * instantiateItem, and refreshPages uses that cache to redraw both pages.
 */
package pl.selvalor.ksnaviconevents.pageAdapter

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconevents.fragment.ActivityListFragment
import pl.selvalor.ksnaviconevents.fragment.EventDetailsFragment

class EventEditPageAdapter(fm: FragmentManager, behavior: Int)
    : EventPageAdapter(fm, behavior) {

    private val PAGES = 2
    private val DETAILS = 0
    private val ACTIVITIES = 1

    private val mFragments = arrayOfNulls<Fragment>(PAGES)
    private var mContext: Context? = null
    private var mEvent: Event? = null
    private var mIsNewEvent = false

    /**
     * Only this constructor sets mEvent. Building through the primary constructor leaves it null,
     * and getItem's !! then throws.
     */
    constructor(fm: FragmentManager, context: Context?, event: Event, isNewEvent: Boolean) : this(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        mContext = context
        mEvent = event
        mIsNewEvent = isNewEvent
    }

    override fun refreshPages() {
        (mFragments[DETAILS] as EventDetailsFragment).fillViewComponents()
        (mFragments[ACTIVITIES] as ActivityListFragment).refreshList()
    }

    /**
     * super may return a fragment the fragment manager already holds instead of a new one from
     * getItem. Only an empty slot is filled.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (fragment is Fragment) {
            if (mFragments[position] == null) mFragments[position] = fragment
        }
        return fragment
    }

    /**
     * Every position other than 0 yields the activities page. mIsNewEvent reaches only the details
     * fragment.
     */
    override fun getItem(position: Int): Fragment {
        if (position == DETAILS) {
            if (mFragments[DETAILS] == null) {
                mFragments[DETAILS] = EventDetailsFragment(mEvent!!, true, mIsNewEvent)
            }
            return mFragments[DETAILS]!!
        } else  {
            if (mFragments[ACTIVITIES] == null) {
                mFragments[ACTIVITIES] = ActivityListFragment(mEvent!!, true)
            }
            return mFragments[ACTIVITIES]!!
        }
    }

    override fun getCount(): Int {
        return PAGES
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == DETAILS) "Szczegóły" else "Czynności"
    }
}
