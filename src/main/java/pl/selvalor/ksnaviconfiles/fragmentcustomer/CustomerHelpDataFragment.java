/*
 * Shows the customer's help data: concession number, cooperation type, status with an icon,
 * territorial division, read-only visit and sales lock switches, and a list of notes. When
 * proposal data is set, the concession number and type rows can also show the proposed value in a
 * second row. onCreateView and refreshView run the same fill sequence. Both first call
 * refreshShowProposalData, because the concession and type fills read mShowProposalData. The
 * fragment itself is passed to NotesAdapter as its ICustomerCreationHelpDataFragment callback.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.Switch;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.dao.NotesDAO;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Note;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.interfaces.ICustomerCreationHelpDataFragment;
import pl.selvalor.ksnaviconfiles.listadapter.NotesAdapter;

public class CustomerHelpDataFragment extends CustomerDetailsBaseFragment
        implements ICustomerCreationHelpDataFragment {

    /**
     * Becomes true once mCustomerProposalData is non-null. Nothing in this class sets it back to
     * false.
     */
    boolean mShowProposalData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_help_data, container, false);

        refreshShowProposalData();
        fillConcessionNumberComponents(view);
        fillTypeComponents(view);
        fillStatusComponents(view);
        fillTerritorialDivisionComponents(view);
        fillVisitationComponents(view);
        fillSellComponents(view);
        fillNotesComponents(view);
        return view;
    }

    private void fillConcessionNumberComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.concession_number, R.id.titleTextView, R.string.details_concession_number);

        String concessionNumber = TextHelper.notNull(mCustomer.getConcessionNumber());
        // show customer proposal data
        if (mShowProposalData) {
            // mCustomerProposalData is non-null whenever mShowProposalData is true, so it can be
            // dereferenced here.
            String concessionNumberProposal = TextHelper.notNull(mCustomerProposalData.getConcessionNumber());

            // proposal is empty: show the current number in the second row only
            if (TextUtils.isEmpty(concessionNumberProposal) && !TextUtils.isEmpty(concessionNumber)) {
                ActivityHelper.displayTextViewAndSetText(view, R.id.concession_number, R.id.valueTextViewRow2, concessionNumber);
                return;
            }

            // show the proposed number when it differs from the current one
            if (!concessionNumber.equals(concessionNumberProposal)) {
                ActivityHelper.displayTextViewAndSetText(view, R.id.concession_number, R.id.valueTextViewRow2, concessionNumberProposal);
            }
        }

        // jezeli numer jest pusty, to nie wyświetlamy wiersza
        if (!TextUtils.isEmpty(concessionNumber)) {
            ActivityHelper.displayTextViewAndSetText(view, R.id.concession_number, R.id.valueTextViewRow1, concessionNumber);
        }
    }

    private void fillTypeComponents(View view) {
        // Stays "" when the customer has no cooperation type, so any non-empty proposal counts as
        // different and fills row 2 while row 1 stays unfilled.
        String type = "";
        ActivityHelper.setTextViewText(view, R.id.type, R.id.titleTextView, R.string.details_type);
        DictionaryData typeObject = mCustomer.getCooperationType();
        // customer type may be null
        if (typeObject != null) {
            type = typeObject.getDictionaryEntry();
            ActivityHelper.displayTextViewAndSetText(view, R.id.type, R.id.valueTextViewRow1, type);
        }

        // show customer proposal data
        if (mShowProposalData && mCustomerProposalData.getCooperationType() != null) {
            String typeProposal = mCustomerProposalData.getCooperationType().getDictionaryEntry();

            // show proposed value if it differs from the current one
            if (!type.equals(typeProposal)) {
                ActivityHelper.displayTextViewAndSetText(view, R.id.type, R.id.valueTextViewRow2, typeProposal);
            }
        }
    }

    private void fillStatusComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.status, R.id.titleTextView, R.string.details_status);

        // Unlike the cooperation type, the status dictionary is not null-checked, so every
        // customer must have one.
        DictionaryData statusDictionary = mCustomer.getStatusDictionary();
        String dictionaryEntry = statusDictionary.getDictionaryEntry();
        ActivityHelper.setTextViewText(view, R.id.status, R.id.valueTextView, dictionaryEntry);

        ImageView imageView = (ImageView) view.findViewById(R.id.status).findViewById(R.id.imageView);

        // The code must be non-null, because a switch on a null String throws
        // NullPointerException.
        String dictionaryEntryCode = statusDictionary.getDictionaryEntryCode();

        // -1 means an unknown code; no case below matches it, so the icon keeps the layout's
        // default.
        int status = -1;
        switch (dictionaryEntryCode) {
            case "accepted":
                status = 0;
                break;
            case "rejected":
                status = 1;
                break;
            case "proposal":
                status = 2;
                break;
            case "inchange":
                status = 3;
                break;
        }

        switch (status) {
            case 0:
                imageView.setImageResource(R.drawable.ic_status_accepted);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_status_rejected);
                break;
            case 2:
            // "proposal" and "inchange" share the orange icon; only accepted and rejected have
            // their own.
            case 3:
                imageView.setImageResource(R.drawable.ic_status_orange);
                break;
        }
    }

    private void fillTerritorialDivisionComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.territorial_division, R.id.titleTextView, R.string.details_territorial_division);

        // The territorial division dictionary is dereferenced without a check, so it must be
        // present.
        DictionaryData territorialDivCustomer = mCustomer.getTerritorialDivisionDictionary();
        String dictionaryEntry = territorialDivCustomer.getDictionaryEntry();
        ActivityHelper.setTextViewText(view, R.id.territorial_division, R.id.valueTextView, dictionaryEntry);
    }


    private void fillVisitationComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.visitation_switch, R.id.titleTextView, R.string.details_visitation_block);

        Switch visitationSwitch = (Switch) view.findViewById(R.id.visitation_switch).findViewById(R.id.switchView);

        visitationSwitch.setChecked(mCustomer.isVisitLocked());
        // Disabled so the switch only shows the stored lock state and cannot be toggled here.
        visitationSwitch.setEnabled(false); // disable switch
    }

    private void fillSellComponents(View view) {
        ActivityHelper.setTextViewText(view, R.id.sell_switch, R.id.titleTextView, R.string.details_sell_block);

        Switch sellSwitch = (Switch) view.findViewById(R.id.sell_switch).findViewById(R.id.switchView);
        sellSwitch.setChecked(mCustomer.isSalesLocked());
        // Disabled for the same reason: the sales lock is shown read-only.
        sellSwitch.setEnabled(false); // disable switch
    }

    private void fillNotesComponents(View view) {
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.notes_recycler);
        // A new layout manager and a new adapter are built on every call, so refreshView reloads
        // the notes from the DAO.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Notes are looked up by the customer's guid; a null result is replaced with an empty
        // list, so the adapter always gets a list.
        ArrayList<Note> notes = new NotesDAO().getNotesForEditByCustomerGuid(mCustomer.getGuid());
        if (notes == null) {
            notes = new ArrayList<>();
        }

        // Passes this fragment to the adapter as its callback.
        RecyclerView.Adapter mAdapter = new NotesAdapter(notes, false, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void refreshView() {
        if (getView() == null) {
            return;
        }
        // Must run before the fill calls, so that proposal data set after onCreateView shows in
        // the concession and type rows.
        refreshShowProposalData();

        fillConcessionNumberComponents(getView());
        fillTypeComponents(getView());
        fillStatusComponents(getView());
        fillTerritorialDivisionComponents(getView());
        fillVisitationComponents(getView());
        fillSellComponents(getView());
        fillNotesComponents(getView());
    }

    private void refreshShowProposalData() {
        // Only turns the flag on; a proposal cleared back to null does not turn it off here.
        if (mCustomerProposalData != null) {
            mShowProposalData = true;
        }
    }

    @Override
    public void showRemoveNoteDialog(DialogInterface.OnClickListener onClickListener) {

    }
}
