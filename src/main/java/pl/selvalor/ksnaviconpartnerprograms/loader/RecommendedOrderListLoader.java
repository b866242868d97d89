/*
 * Connects a fragment list loader to a RecommendedOrderInterface model view. The constructor takes
 * days of supply and a where clause from the Bundle, and loadInBackground passes both to the model
 * view before returning the rows it produces.
 */
package pl.selvalor.ksnaviconpartnerprograms.loader;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowRecommendedOrderObject;
import pl.selvalor.ksnaviconpartnerprograms.modelView.RecommendedOrderInterface;

public class RecommendedOrderListLoader extends ObjectFragmentListLoader<RowRecommendedOrderObject>
{
    public static final String DAYS_OF_SUPPLY = "daysOfSupply";
    public static final String WHERE_CLAUSE = "whereClause";

    private Integer mDaysOfSupply;
    private String mWhereClause;
    private RecommendedOrderInterface mModelView;

    /**
     * Zapamiętanie parametrów filtrowania listy
     *
     * @param context
     * @param args
     * @param pModelView
     */
    public RecommendedOrderListLoader(Context context, Bundle args, RecommendedOrderInterface pModelView)
    {
        super(context);

        if (args != null)
        {
            // Bundle.getInt returns 0 when the key is missing. With a null Bundle both fields stay
            // null, and null is what reaches the model view.
            mDaysOfSupply = args.getInt(DAYS_OF_SUPPLY);
            mWhereClause = args.getString(WHERE_CLAUSE);
        }

        mModelView = pModelView;
    }

    /**
     * Ładowanie danych do listy, korzystanie z parametrów podanych w konstruktorze
     *
     * @return ArrayList<RowRecommendedOrderObject>
     */
    @Override
    public ArrayList<RowRecommendedOrderObject> loadInBackground()
    {
        // The update has to come first so the returned rows reflect these parameters.
        mModelView.updateDaysOfSupplyAndWhereClause(mDaysOfSupply, mWhereClause);

        return mModelView.getRowRecommendedOrderObjects();
    }
}
