/*
 * Supplies the two tabs of a contract action screen: action details and participants, both tied to
 * one contract action GUID. Fragments are created lazily in getItem and cached in mFragments by
 * position. instantiateItem also stores whatever fragment the base adapter actually attaches,
 * which may be one the FragmentManager restored, so each slot keeps the first fragment seen for
 * that position. The page count is fixed at PAGES.
 */
package pl.selvalor.ksnaviconpartnerprograms.pageradapter

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import pl.selvalor.ksnaviconpartnerprograms.fragmentlist.ContractActionFragment
import pl.selvalor.ksnaviconpartnerprograms.fragmentlist.ContractParticipantsFragment

class ContractActionPagerAdapter(
    private val contractActionGuid: String,
    fm: FragmentManager,
    private val mContext: Context
) : FragmentPagerAdapter(fm) {
    /**
     * One slot per page, indexed by the position constants, starting out null.
     */
    private val mFragments = arrayOfNulls<Fragment>(PAGES)

    /**
     * Fills a slot only if it is still empty, so a fragment created in getItem is not replaced by
     * a later one.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val obj = super.instantiateItem(container, position)
        if (obj is Fragment) {
            if (mFragments[position] == null) {
                mFragments[position] = obj
            }
        }
        return obj
    }

    /**
     * The base adapter calls this only when no attached fragment exists for the position, and the
     * cache means repeated calls return the same instance.
     */
    override fun getItem(position: Int): Fragment {

        return when (position) {
            CONTRACT_ACTION_DETAILS -> {
                if (mFragments[CONTRACT_ACTION_DETAILS] == null) {
                    mFragments[CONTRACT_ACTION_DETAILS] = ContractActionFragment(contractActionGuid)
                }
                mFragments[CONTRACT_ACTION_DETAILS]!!
            }
            CONTRACT_PARTICIPANTS -> {
                if (mFragments[CONTRACT_PARTICIPANTS] == null) {
                    mFragments[CONTRACT_PARTICIPANTS] = ContractParticipantsFragment()

                    val args = Bundle()
                    // The participants list reads the contract action GUID from its arguments
                    // under the key "contractHeaderGuid".
                    args.putString("contractHeaderGuid", contractActionGuid)
                    mFragments[CONTRACT_PARTICIPANTS]?.arguments = args
                }
                mFragments[CONTRACT_PARTICIPANTS]!!
            }
            else -> mFragments[CONTRACT_ACTION_DETAILS]!!
        }
    }

    override fun getCount(): Int {
        return PAGES

    }

    /**
     * Positions outside the two known pages get the title "Nieokreślona".
     */
    override fun getPageTitle(position: Int): CharSequence {


        return when (position) {
            CONTRACT_ACTION_DETAILS -> "Szczegóły"
            CONTRACT_PARTICIPANTS -> "Uczestnicy"
            else -> "Nieokreślona"
        }

    }

    companion object {
        private const val PAGES = 2
        private const val CONTRACT_ACTION_DETAILS = 0
        private const val CONTRACT_PARTICIPANTS = 1
    }
}
