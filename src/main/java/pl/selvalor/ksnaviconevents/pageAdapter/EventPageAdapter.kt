/*
 * Base for event pagers, letting callers refresh any of them; by default nothing happens.
 */
package pl.selvalor.ksnaviconevents.pageAdapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

abstract class EventPageAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior){

    open fun refreshPages(){

    }
}
