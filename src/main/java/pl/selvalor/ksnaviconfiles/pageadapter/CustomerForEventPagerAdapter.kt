/*
 * Serves two customer-list pages, nearby and all, to a ViewPager, keeping each page's fragment in
 * a two-slot array indexed by the position constants. getItem fills an empty slot lazily with a
 * new fragment. instantiateItem stores whatever fragment the base adapter returns, whether newly
 * built by getItem or one the FragmentManager already holds, but only if the slot is still empty.
 * getPageTitle maps the same constants to string resources, and getCount fixes the pager at two
 * pages.
 */
package pl.selvalor.ksnaviconfiles.pageadapter

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import pl.selvalor.ksnaviconfiles.R
import pl.selvalor.ksnaviconfiles.fragmentcustomerforevent.AllCustomerListForEventFragment
import pl.selvalor.ksnaviconfiles.fragmentcustomerforevent.NearbyCustomerListForEventFragment

class CustomerForEventPagerAdapter(fm: FragmentManager, private val mContext : Context) : FragmentPagerAdapter(fm) {

        /**
         * Sized by PAGES, so every position constant must stay below PAGES or indexing throws.
         */
        private val mFragments : Array<Fragment?> = arrayOfNulls(PAGES)

        companion object {
            // getCount returns this value, so it must match the number of position constants.
            private const val PAGES = 2
            const val NEARBY_CUSTOMER_LIST = 0
            const val ALL_CUSTOMER_LIST = 1
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The base adapter reuses a fragment already registered for this position and calls
            // getItem only when none exists.
            val obj = super.instantiateItem(container, position)
            if (obj is Fragment) {
                // record the fragment in our array
                // Only the first fragment seen for a position is kept; later ones never replace
                // it.
                if (mFragments[position] == null) {
                    mFragments[position] = obj
                }
            }
            return obj
        }

        override fun getItem(position: Int) : Fragment = when (position) {
            NEARBY_CUSTOMER_LIST -> {
                // this is initialized only when it is needed.
                if (mFragments[NEARBY_CUSTOMER_LIST] == null) {
                    mFragments[NEARBY_CUSTOMER_LIST] = NearbyCustomerListForEventFragment()
                }
                mFragments[NEARBY_CUSTOMER_LIST]!!
            }
            ALL_CUSTOMER_LIST -> {
                if (mFragments[ALL_CUSTOMER_LIST] == null) {
                    mFragments[ALL_CUSTOMER_LIST] = AllCustomerListForEventFragment()
                }
                mFragments[ALL_CUSTOMER_LIST]!!
            }
            else -> {
                // Any other position falls back to the all-customers slot; for example, position 5
                // returns the fragment stored at index 1.
                if (mFragments[ALL_CUSTOMER_LIST] == null) {
                    mFragments[ALL_CUSTOMER_LIST] = AllCustomerListForEventFragment()
                }
                mFragments[ALL_CUSTOMER_LIST]!!
            }
        }

        /**
         * Positions other than 0 and 1 get the R.string.none title.
         */
        override fun getPageTitle(position: Int): CharSequence = when (position) {
            NEARBY_CUSTOMER_LIST -> mContext.resources.getString(R.string.tab_nearby_customers)
            ALL_CUSTOMER_LIST -> mContext.resources.getString(R.string.tab_all_customers)
            else -> mContext.resources.getString(R.string.none)
        }

        override fun getCount(): Int = PAGES

}
