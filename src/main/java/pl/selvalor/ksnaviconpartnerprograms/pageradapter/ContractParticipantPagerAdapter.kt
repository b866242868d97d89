/*
 * Supplies the tabs of a contract participant screen: a details page, and a second page listing
 * participants when a participant GUID is given. Fragments are built lazily in getItem, receive
 * their GUIDs through argument Bundles, and are cached by position in mFragments. instantiateItem
 * also records the fragment the base adapter actually attaches, so a restored fragment fills its
 * slot. The number of pages depends only on whether contractParticipantGuid is null, and it is
 * fixed at construction.
 */
package pl.selvalor.ksnaviconpartnerprograms.pageradapter

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import pl.selvalor.ksnaviconfiles.fragmentcustomer.ContractParticipantFragment
import pl.selvalor.ksnaviconpartnerprograms.fragmentlist.ContractParticipantsFragment

class ContractParticipantPagerAdapter(
    private val contractParticipantGuid: String?,
    private val contractParticipantItemGuid: String?,
    fm: FragmentManager,
    private val mContext: Context
) : FragmentPagerAdapter(fm) {
    /**
     * Sized from count in init, which works because contractParticipantGuid is set before init
     * runs and never changes: two slots with a GUID, one without.
     */
    private val mFragments: Array<Fragment?>

    init {
        mFragments = arrayOfNulls(count)
    }

    /**
     * Fills a slot only when it is still empty, so the first fragment seen for a position is kept.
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

    override fun getItem(position: Int): Fragment {

        return when (position) {
            CONTRACT_PARTICIPANT_DETAILS -> {
                if (mFragments[CONTRACT_PARTICIPANT_DETAILS] == null) {
                    mFragments[CONTRACT_PARTICIPANT_DETAILS] = ContractParticipantFragment()

                    val bundle = Bundle()
                    // Both GUIDs go to the details fragment under its own key constants, and
                    // either may be null.
                    bundle.putString(ContractParticipantFragment.CONTRACT_PARTICIPANT_GUID, contractParticipantGuid)
                    bundle.putString(ContractParticipantFragment.CONTRACT_PARTICIPANT_ITEM_GUID, contractParticipantItemGuid)
                    mFragments[CONTRACT_PARTICIPANT_DETAILS]?.arguments = bundle
                }

                mFragments[CONTRACT_PARTICIPANT_DETAILS]!!
            }
            CONTRACT_PARTICIPANT_LOCALIZATIONS -> {
                if (mFragments[CONTRACT_PARTICIPANT_LOCALIZATIONS] == null) {
                    mFragments[CONTRACT_PARTICIPANT_LOCALIZATIONS] = ContractParticipantsFragment()
                    val bundle = Bundle()
                    // The second page reads the participant GUID under the key
                    // "contractParticipantGuid"; this page exists only when that GUID is not null.
                    bundle.putString("contractParticipantGuid", contractParticipantGuid)
                    mFragments[CONTRACT_PARTICIPANT_LOCALIZATIONS]?.arguments = bundle
                }
                mFragments[CONTRACT_PARTICIPANT_LOCALIZATIONS]!!
            }
            else -> mFragments[CONTRACT_PARTICIPANT_DETAILS]!!
        }
    }

    override fun getCount(): Int {
        // For example, a null participant GUID with an item GUID set shows just the "Uczestnik"
        // details tab.
        return if (contractParticipantGuid != null) PARTICIPANT_PAGES else LOCALIZATION_PAGES
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            CONTRACT_PARTICIPANT_DETAILS -> "Uczestnik"
            CONTRACT_PARTICIPANT_LOCALIZATIONS -> "Apteki"
            else -> "Nieokreślona"
        }

    }

    companion object {
        private const val CONTRACT_PARTICIPANT_DETAILS = 0
        private const val CONTRACT_PARTICIPANT_LOCALIZATIONS = 1
        private const val PARTICIPANT_PAGES = 2
        private const val LOCALIZATION_PAGES = 1
    }
}
