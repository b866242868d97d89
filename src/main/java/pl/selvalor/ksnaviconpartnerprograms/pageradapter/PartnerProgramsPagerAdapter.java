package pl.selvalor.ksnaviconpartnerprograms.pageradapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.selvalor.ksnaviconpartnerprograms.fragmentlist.ContractActionsFragment;

public class PartnerProgramsPagerAdapter extends FragmentPagerAdapter {


    /**
     * A single page. mFragments and getCount both follow this value.
     */
    private static final int PAGES = 1;
    private static final int CONTRACT_LIST = 0;
    /**
     * Array of attached Fragments.
     */
    private Fragment[] mFragments = new Fragment[PAGES];

    private Context mContext;


    public PartnerProgramsPagerAdapter(FragmentManager fm,
                                       Context context) {
        super(fm);
        mContext = context;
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
        // super reuses a fragment the FragmentManager already holds and calls getItem only when
        // there is none. The first instance returned is recorded.
        Object ret = super.instantiateItem(container, position);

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

        switch (position) {

            case CONTRACT_LIST:

                // The fragment is created once and reused on later calls.
                if (mFragments[CONTRACT_LIST] == null)
                    mFragments[CONTRACT_LIST] = new ContractActionsFragment();

                return mFragments[CONTRACT_LIST];

        }
        // Any position other than CONTRACT_LIST gives null.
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
                return "Kontrakty";
            default:
                return "Nieokreślona";
        }
    }
}
