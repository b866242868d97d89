/*
 * Plain holder of widget fields for a realization row: name and nip texts, progress and potential
 * views with empty counterparts, sales, bonus and news texts, a header and a refresh button.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ContractRealizationViewHolder {
    public TextView nameTextView;
    public TextView nipTextView;
    public View progressView;
    public View potentialView;
    public View progressEmptyView;
    public View potentialEmptyView;
    public TextView percentOfRealizationSaleOfBrandsTextView;
    public TextView valueOfSalesToPreferredSuppliersTextView;
    public TextView bonusTextView;
    public View headerView;
    public ImageButton refreshImageButton;
    public TextView isRealizedSaleNewsTextView;

    /**
     * Starts empty for each holder, so any number of target texts can be added without a null
     * check.
     */
    public ArrayList<TextView> targetTextViews = new ArrayList<>();

}
