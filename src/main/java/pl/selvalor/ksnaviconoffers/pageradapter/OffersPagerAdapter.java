/*
 * Supplies a two-page fragment pager where position 0 shows the offer list and position 1 the
 * promotion list, each with a fixed title. Fragments are cached in an array so getItem reuses one
 * instance per page. instantiateItem also records the instance the base adapter hands back, which
 * can be one the FragmentManager already holds rather than one getItem just built.
 */
package pl.selvalor.ksnaviconoffers.pageradapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.selvalor.ksnaviconoffers.fragmentlist.OfferListFragment;
import pl.selvalor.ksnaviconoffers.fragmentlist.PromotionListFragment;

public class OffersPagerAdapter extends FragmentPagerAdapter{

    private Context mContext;

    private static final int OFFER_LIST = 0;
    private static final int PROMOTION_LIST = 1;
    private static final int PAGES = 2;

    /**
     * Indexed by page position; each slot stays null until that page's fragment is first created
     * or instantiated.
     */
    private Fragment[] mFragments = new Fragment[PAGES];

    public OffersPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object createdFragment = super.instantiateItem(container, position);

        // Only the first fragment seen for a position is stored, so a cached instance is never
        // replaced by a later one.
        if ((createdFragment instanceof Fragment) && (mFragments[position] == null)) {
            mFragments[position] = (Fragment) createdFragment;
        }
        return createdFragment;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case OFFER_LIST:
                if (mFragments[OFFER_LIST] == null) {
                    mFragments[OFFER_LIST] = new OfferListFragment();
                }
                return mFragments[OFFER_LIST];
            case PROMOTION_LIST:
                if (mFragments[PROMOTION_LIST] == null) {
                    mFragments[PROMOTION_LIST] = new PromotionListFragment();
                }
                return mFragments[PROMOTION_LIST];
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case OFFER_LIST:
                return "Oferta";
            case PROMOTION_LIST:
                return "Promocje";
            default:
                // Returned for any position other than the two defined pages.
                return "Nieokreślona";
        }
    }
}
