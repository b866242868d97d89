/*
 * Shows a supplier's auxiliary data as read-only rows: concession number, cooperation type, status
 * with an icon, territorial division, and two lock flags shown as disabled switches. onCreateView
 * inflates the layout and calls each fill method once. Each method reads mSupplier from
 * SupplierDetailsBaseFragment, so setSupplier must run before the view is created.
 */
package pl.selvalor.ksnaviconfiles.fragmentsupplier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rey.material.widget.Switch;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconfiles.R;

public class SupplierHelpDataFragment extends SupplierDetailsBaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layoutView = inflater.inflate(R.layout.fragment_supplier_help_data, container, false);
        fillConcessionNumberComponents(layoutView);
        fillTypeComponents(layoutView);
        fillStatusComponents(layoutView);
        fillTerritorialDivisionComponents(layoutView);
        fillVisitationComponents(layoutView);
        fillSellComponents(layoutView);

        return layoutView;
    }


    private void fillConcessionNumberComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.concession_number, R.id.titleTextView, R.string.details_concession_number);
        String concessionNumber = mSupplier.getConcessionNumber();
        ActivityHelper.setTextViewText(layoutView, R.id.concession_number, R.id.valueTextView, concessionNumber);
    }


    private void fillTypeComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.type, R.id.titleTextView, R.string.details_type);
        // Cooperation type may be null; then only the title is set, and the value view keeps
        // whatever the layout defines.
        DictionaryData cooperationType = mSupplier.getCooperationType();
        if (cooperationType != null)
        {
            // The entry text goes through TextHelper.notNull before it is shown.
            String cooperationTypeString = TextHelper.notNull(cooperationType.getDictionaryEntry());
            ActivityHelper.setTextViewText(layoutView, R.id.type, R.id.valueTextView, cooperationTypeString);
        }
    }


    private void fillStatusComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.status, R.id.titleTextView, R.string.details_status);
        // Unlike the type row, the status and territorial division dictionaries are used without a
        // null check and must be present.
        DictionaryData status = mSupplier.getStatusDictionary();
        String statusString = status.getDictionaryEntry();
        ActivityHelper.setTextViewText(layoutView, R.id.status, R.id.valueTextView, statusString);

        ImageView statusImageView = (ImageView) layoutView.findViewById(R.id.status).findViewById(R.id.imageView);
        // The code selects the icon, while the entry text set above is what the user reads.
        String statusCode = status.getDictionaryEntryCode();
        int statusIconIndex = -1;
        // A switch on a String calls its hashCode, so a null code throws; a code outside the four
        // cases leaves the index at -1.
        switch (statusCode)
        {
            case "accepted": statusIconIndex = 0; break;
            case "rejected": statusIconIndex = 1; break;
            case "proposal": statusIconIndex = 2; break;
            case "inchange": statusIconIndex = 3; break;
        }

        // Accepted and rejected get their own icons, while proposal and inchange share the orange
        // one, so "inchange" gives index 3 and the orange icon; for -1 no case matches and the
        // image view keeps its layout default.
        switch (statusIconIndex)
        {
            case 0: statusImageView.setImageResource(R.drawable.ic_status_accepted); break;
            case 1: statusImageView.setImageResource(R.drawable.ic_status_rejected); break;
            case 2:
            case 3: statusImageView.setImageResource(R.drawable.ic_status_orange); break;
        }
    }


    private void fillTerritorialDivisionComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.territorial_division, R.id.titleTextView, R.string.details_territorial_division);
        DictionaryData territorialDivision = mSupplier.getTerritorialDivisionDictionary();
        String territorialDivisionString = territorialDivision.getDictionaryEntry();
        ActivityHelper.setTextViewText(layoutView, R.id.territorial_division, R.id.valueTextView, territorialDivisionString);
    }


    private void fillVisitationComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.visitation_switch, R.id.titleTextView, R.string.details_visitation_block);
        // The switch is nested in its row, so it is found through the row id; the sell row below
        // uses the same layout.
        Switch visitationSwitch = (Switch) layoutView.findViewById(R.id.visitation_switch).findViewById(R.id.switchView);
        visitationSwitch.setChecked(mSupplier.isVisitLocked());
        // Disabled so the switch reflects the flag without being toggled; nothing here writes a
        // change back to the supplier.
        visitationSwitch.setEnabled(false);
    }


    private void fillSellComponents(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.sell_switch, R.id.titleTextView, R.string.details_sell_block);
        Switch sellSwitch = (Switch) layoutView.findViewById(R.id.sell_switch).findViewById(R.id.switchView);
        sellSwitch.setChecked(mSupplier.isSalesLocked());
        sellSwitch.setEnabled(false);
    }
}
