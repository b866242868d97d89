/*
 * Supplies a three-page pager for an event being carried out. The first slot holds an
 * EventRealizationFragment rather than the plain details fragment, followed by activities and
 * relations. Fragments are created lazily by getItem and cached in mFragments. instantiateItem
 * records the fragment the pager really attaches, so refreshPages can redraw the live first page
 * and activity list. mEvent is set only by the secondary constructor.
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
import pl.selvalor.ksnaviconevents.fragment.EventRealizationFragment
import pl.selvalor.ksnaviconevents.fragment.EventRelationsFragment

class EventRealizationPageAdapter(fm: FragmentManager, behavior: Int)
    : EventPageAdapter(fm, behavior) {

    private val PAGES = 3
    private val DETAILS = 0
    private val ACTIVITIES = 1
    private val RELATIONS = 2

    /**
     * Slots stay null until getItem or instantiateItem fills them for that position.
     */
    private val mFragments = arrayOfNulls<Fragment>(PAGES)
    private var mContext: Context? = null
    private var mEvent: Event? = null
    private var mIsEditable = false

    /**
     * mIsEditable is passed to both the realization and activities fragments, but not to
     * relations.
     */
    constructor(fm: FragmentManager, context: Context?, event: Event, isEditable: Boolean) : this(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        mContext = context
        mEvent = event
        mIsEditable = isEditable
    }

    /**
     * The cast matches what getItem stores in the DETAILS slot, so these two must change together.
     */
    override fun refreshPages() {
        (mFragments[DETAILS] as EventRealizationFragment).fillViewComponents()
        (mFragments[ACTIVITIES] as ActivityListFragment).refreshList()
    }

    /**
     * A fragment restored by the fragment manager arrives here without passing through getItem.
     * Caching it only when the slot is empty keeps the first instance.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (fragment is Fragment) {
            if (mFragments[position] == null) mFragments[position] = fragment
        }
        return fragment
    }

    /**
     * Position 0 yields the realization page and 1 the activities page. Anything else, such as 2,
     * yields EventRelationsFragment, which takes only the event.
     */
    override fun getItem(position: Int): Fragment {
        if (position == DETAILS) {
            if (mFragments[DETAILS] == null) {
                mFragments[DETAILS] = EventRealizationFragment(mEvent!!, mIsEditable)
            }
            return mFragments[DETAILS]!!
        } else if (position == ACTIVITIES) {
            if (mFragments[ACTIVITIES] == null) {
                mFragments[ACTIVITIES] = ActivityListFragment(mEvent!!, mIsEditable)
            }
            return mFragments[ACTIVITIES]!!
        } else {
            if (mFragments[RELATIONS] == null) {
                mFragments[RELATIONS] = EventRelationsFragment(mEvent!!)
            }
            return mFragments[RELATIONS]!!
        }
    }

    override fun getCount(): Int {
        return PAGES
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == DETAILS) "Szczegóły" else if (position == ACTIVITIES) "Czynności" else "Powiązania"
    }
}
