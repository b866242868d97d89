/*
 * Supplies a ViewPager with three tabs for one contract realization: the contract details, the
 * participants and a recommended order. Every page is built from the shared base model view given
 * to the constructor. A fragment is cached in mFragments when getItem creates it or when
 * instantiateItem receives it from the fragment manager, which can return an existing fragment
 * without calling getItem. Each position therefore keeps one instance per adapter, and
 * getPageTitle labels the pages with the same position constants.
 */
package pl.selvalor.ksnaviconpartnerprograms.pageradapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.selvalor.ksnaviconpartnerprograms.fragmentlist.ContractParticipantsFragment;
import pl.selvalor.ksnaviconpartnerprograms.fragmentlist.ContractRealizationDetailsFragment;
import pl.selvalor.ksnaviconpartnerprograms.fragmentlist.RecommendedOrderFragment;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractRealizationDetailsBaseModelView;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractRealizationDetailsModelView;
import pl.selvalor.ksnaviconpartnerprograms.modelView.RecommendedOrderModelView;

public class ContractRealizationDetailsFragmentAdapter extends FragmentPagerAdapter {


    /**
     * PAGES sizes mFragments and is returned by getCount. Each position constant below indexes
     * both the array and the switch cases, so they must stay in 0..PAGES-1.
     */
    private static final int PAGES = 3;
    private static final int CONTRACT_LIST = 0;
    private static final int PARTICIPANTS_LIST = 1;
    private static final int RECOMMENDED_ORDER = 2;
    /**
     * The contract page gets this model directly and also wrapped in its own child model. The
     * other two pages use only its contract participant GUID.
     */
    private ContractRealizationDetailsBaseModelView mModelView;
    /**
     * Array of attached Fragments.
     */
    private Fragment[] mFragments = new Fragment[PAGES];

    private Context mContext;


    public ContractRealizationDetailsFragmentAdapter(FragmentManager fm,
                                                     Context context,
                                                     ContractRealizationDetailsBaseModelView mModelView) {
        super(fm);
        mContext = context;
        this.mModelView = mModelView;
    }

    /**
     * The Fragment instantiation is done in <tt>super</tt>, but the access
     * to the individual Fragment objects is needed here. A technique to
     * watch for the instantiations is applied.
     *
     * @param container ViewPager
     * @param position  fragment index
     * @return attached Fragment
     */
    @Override
    public Object instantiateItem(ViewGroup container,
                                  int position) {

        Object ret = super.instantiateItem(container, position);


        // Only an empty slot is filled, so the first fragment seen for a position stays cached and
        // any later instance is not stored.
        if (ret instanceof Fragment)
            if (mFragments[position] == null)
                mFragments[position] = (Fragment) ret;


        return ret;
    }

    /**
     * Fragment instantiation at the usual way.
     *
     * @param position fragment index
     * @return created Fragment
     */
    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        switch (position) {

            case CONTRACT_LIST:
                // The page is built only once. Later calls, including those made after
                // instantiateItem has filled the slot, return the cached fragment.
                if (mFragments[CONTRACT_LIST] == null) {
                    fragment = new ContractRealizationDetailsFragment();
                    // The child model is built from the base model, and the fragment receives both
                    // the base model and the child model.
                    ContractRealizationDetailsModelView individualModel = new ContractRealizationDetailsModelView(mModelView);
                    ((ContractRealizationDetailsFragment) fragment).setBaseViewModel(mModelView);
                    ((ContractRealizationDetailsFragment) fragment).setModelView(individualModel);
                    mFragments[CONTRACT_LIST] = fragment;
                }

                return mFragments[CONTRACT_LIST];

            case PARTICIPANTS_LIST:
                if ((mFragments[PARTICIPANTS_LIST] == null)) {
                    fragment = new ContractParticipantsFragment();
                    Bundle bundle = new Bundle();
                    // The participants fragment gets the GUID through its arguments bundle rather
                    // than a model view.
                    bundle.putString("contractParticipantGuid", mModelView.getContractParticipantGuid());
                    fragment.setArguments(bundle);
                    mFragments[PARTICIPANTS_LIST] = fragment;
                }
                return mFragments[PARTICIPANTS_LIST];

            case RECOMMENDED_ORDER:
                if (mFragments[RECOMMENDED_ORDER] == null) {
                    // The model view and the arguments bundle below both receive the participant
                    // GUID from the base model.
                    RecommendedOrderModelView recommendedOrderModelView = new RecommendedOrderModelView(mModelView.getContractParticipantGuid());
                    fragment = new RecommendedOrderFragment();
                    ((RecommendedOrderFragment) fragment).setModelView(recommendedOrderModelView);
                    Bundle bundle = new Bundle();
                    bundle.putString("contractHeaderGuid", mModelView.getContractParticipantGuid());
                    fragment.setArguments(bundle);
                    mFragments[RECOMMENDED_ORDER] = fragment;
                }

                return mFragments[RECOMMENDED_ORDER];
        }
        // Any position outside 0..2 falls through to here and yields null.
        return null;
    }

    /**
     * Total pages.
     *
     * @return number o pages
     */
    @Override
    public int getCount() {

        return PAGES;
    }

    /** 
     * Page titles.
     * 
     * @param position fragment index
     * @return fragment title
     */

    @Override
    public CharSequence getPageTitle(int position) {


        switch (position) {
            case CONTRACT_LIST:

                return "Kontrakt";
            case PARTICIPANTS_LIST:
                return "Uczestnicy";
            case RECOMMENDED_ORDER:

                return "Zamówienie";
            // Reached for any position other than the three page constants.
            default:

                return "Nieokreślona";
        }
    }
}
