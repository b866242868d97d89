/*
 * Shows and edits extra customer data: status icon, territorial division, cooperation type,
 * concession number, visit and sales lock switches, and a list of notes. onCreateView builds the
 * read-only rows and the notes list, then calls refreshUiComponentsDependOnMode, which works out
 * an edit level from mMode and enables the type and concession rows only where the level stored
 * for that field allows it. saveValuesToCustomer copies the widget values into the shared
 * customer. Note edits stay in two lists shared with NotesAdapter until doAction(ACTION_SAVE_NOTE)
 * writes them. A keyboard-visibility listener is registered when the view is created and released
 * in onDestroyView.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import pl.selvalor.ksandroidcommon.data.CustomAdapter;
import pl.selvalor.ksandroidcommon.data.IObjectDescription;
import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.NotesDAO;
import pl.selvalor.ksnaviconcommon.data.ListDialog;
import pl.selvalor.ksnaviconcommon.helper.ColorHelper;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Note;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationFragmentActivity;
import pl.selvalor.ksnaviconfiles.interfaces.ICustomerCreationHelpDataFragment;
import pl.selvalor.ksnaviconfiles.listadapter.NotesAdapter;

/**
 * Component responsible for filling or editing layout with some additional data.
 */
public class CustomerCreationHelpDataFragment extends CustomerCreationBaseFragment implements
        ICustomerCreationHelpDataFragment {

    private Switch mVisitationSwitch;
    private Switch mSellSwitch;
    private EditText mConcessionNumberValue;

    /**
     * Loaded in fillTypeComponents; the row click listener and refreshCooperationTypeTextView both
     * read it, so fillTypeComponents has to run before either of them.
     */
    private ArrayList<DictionaryData> mCooperationTypes;
    private ListDialog mCooperationChooseDialog;
    /**
     * Edit level for the current mode. A field is editable when this value is no greater than the
     * one CustomerDAO stores for that field.
     */
    private int mEditAttribute;
    private RecyclerView notesRecyclerView;
    private NotesAdapter notesAdapter;

    /**
     * Kept so that refreshUiComponentsDependOnMode and refreshCooperationTypeTextView can reach
     * the views outside onCreateView.
     */
    private View mLayout;
    /**
     * Updated by the keyboard listener; addNotesToList reads it so it does not toggle an already
     * open keyboard shut.
     */
    private boolean keyboardVisible;
    private Unregistrar keyboardUnregistrar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_customer_creation_help_data, container, false);
        prepareEditAttribute();
        initViews(mLayout);
        fillStatusComponents(mLayout);
        fillTerritorialDivisionComponents(mLayout);
        fillVisitationComponents(mLayout);
        fillSellComponents(mLayout);
        // Needs notesRecyclerView, which initViews sets.
        fillNotesComponents();

        // The type and concession rows depend on the mode, so they are filled here rather than
        // with the fixed rows above.
        refreshUiComponentsDependOnMode();
        return mLayout;
    }

    /**
     * Only the two edit modes change the level; any other mode keeps the earlier value, which
     * starts as 0.
     */
    private void prepareEditAttribute() {
        if (mMode == CustomerCreationFragmentActivity.CUSTOMER_EDIT_MODE_EDIT) {
            mEditAttribute = Attribute.EDIT_PROPERTY_LOCAL_UPDATE;
        } else if (mMode == CustomerCreationFragmentActivity.CUSTOMER_EDIT_MODE_PROPOSAL_EDIT) {
            mEditAttribute = Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE;
        }
    }

    private void initViews(View layout) {
        notesRecyclerView = layout.findViewById(R.id.notes_recycler);
        // The listener is tied to the activity, so the returned Unregistrar must be released in
        // onDestroyView or it would keep updating this fragment after its view is gone.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                keyboardVisible = isOpen;
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
            keyboardUnregistrar = null;
        }
        super.onDestroyView();
    }

    private void fillConcessionNumberComponents(View layout) {
        ActivityHelper.setTextViewText(layout, R.id.concession_number,
                R.id.titleTextView, R.string.details_concession_number);
        // field is editable when the current edit level does not exceed the one stored for it
        boolean isEnabled = mEditAttribute <= new CustomerDAO().getCustomerEditAttribute("ConcessionNumber");
        mConcessionNumberValue = (EditText) ActivityHelper.findViewInGroupById(layout, R.id.concession_number,
                R.id.editText);
        // notNull keeps the field from receiving null text when no concession number is set.
        mConcessionNumberValue.setText(TextHelper.notNull(mCustomer.getConcessionNumber()));
        mConcessionNumberValue.setEnabled(isEnabled);
        setRowColor(layout, R.id.concession_number, isEnabled);
    }

    private void fillTypeComponents(View layout) {
        ActivityHelper.setTextViewText(layout, R.id.type, R.id.titleTextView, R.string.details_type);
        boolean isEnabled = mEditAttribute <= new CustomerDAO().getCustomerEditAttribute("CooperationType");

        DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
        // Reads the "custcooper" dictionary with the filter NVCDictionaryData.dictionaryEntryCode
        // != 'supplier', which leaves out the supplier entry.
        mCooperationTypes = dictionaryDataDAO.getDictionaryDataByDictShortcut(
                "custcooper", String.format("%s != '%s'", "NVCDictionaryData.dictionaryEntryCode",
                        "supplier"));

        View dataRow = layout.findViewById(R.id.type);
        View layoutToClick = dataRow.findViewById(R.id.secondPartOfTheRow);
        // The listener is cleared explicitly because this method runs again on each refresh, and a
        // row disabled by a new mode must stop opening the dialog.
        if (isEnabled) {
            layoutToClick.setOnClickListener(onTypeRowClickListener);
        } else {
            layoutToClick.setOnClickListener(null);
        }
        setRowColor(layout, R.id.type, isEnabled);

        refreshCooperationTypeTextView();
    }

    /**
     * Builds an adapter over the loaded cooperation types, marks the customer's current type as
     * selected, and shows it in a ListDialog whose result is handled on dismiss.
     */
    private View.OnClickListener onTypeRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomAdapter<DictionaryData> adapter = new CustomAdapter<>(getActivity(),
                    mCooperationTypes , getCooperationTypeObjectDescriptor());

            // A null or empty guid means no type has been chosen yet, so nothing is preselected.
            if (mCustomer.getCooperationTypeGuid() != null
                    && !mCustomer.getCooperationTypeGuid().equals("")) {
                for (int i = 0; i < mCooperationTypes.size(); i++) {
                    if (mCustomer
                            .getCooperationTypeGuid()
                            .equals(mCooperationTypes.get(i).getGuid()))
                            adapter.setIsSelected(i, true);
                }
            }

            String title = getResources().getString(R.string.dialog_name_type);
            mCooperationChooseDialog = new ListDialog (getActivity(), title,
                    adapter,
                    false);

            mCooperationChooseDialog.setOnDismissListener(onCooperationChooseDialogDismissed);
            mCooperationChooseDialog.show();
        }
    };

    private IObjectDescription getCooperationTypeObjectDescriptor() {
        return new IObjectDescription() {
            @Override
            public <T> String getString(T object) {
                DictionaryData dictionaryData = (DictionaryData) object;
                return dictionaryData.getDictionaryEntry();
            }
        };
    }

    /**
     * Runs however the dialog closes. When getSelectedItem returns null the customer keeps its
     * earlier type and the text is left unchanged.
     */
    private DialogInterface.OnDismissListener onCooperationChooseDialogDismissed = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            DictionaryData selectedCooperationType = (DictionaryData) mCooperationChooseDialog.getSelectedItem();
            if (selectedCooperationType != null) {
                mCustomer.setCooperationTypeGuid(selectedCooperationType.getGuid());
                refreshCooperationTypeTextView();
            }
        }
    };

    /**
     * Writes the text of the dictionary entry whose guid matches the customer's. If the guid is
     * empty or matches no entry, the text view keeps whatever it showed before. Every entry's guid
     * must be non-null, because equals is called on it.
     */
    private void refreshCooperationTypeTextView() {
        View dataRow = mLayout.findViewById(R.id.type);
        View layoutToClick = dataRow.findViewById(R.id.secondPartOfTheRow);
        TextView textView = layoutToClick.findViewById(R.id.valueTextView);

        if (mCustomer.getCooperationTypeGuid() != null && !mCustomer.getCooperationTypeGuid().equals("")) {
            for (int i = 0; i < mCooperationTypes.size(); i++) {
                if (mCooperationTypes.get(i).getGuid().equals(mCustomer.getCooperationTypeGuid()))
                    textView.setText(TextHelper.notNull(mCooperationTypes.get(i).getDictionaryEntry()));
            }
        }
    }

    /**
     * The abbreviation goes in the value text, and the icon is chosen from the entry code:
     * "accepted" gets the accepted icon, "proposal" and "inchange" the orange one, and "rejected"
     * the rejected one. Any other code leaves the image as the layout defines it.
     */
    private void fillStatusComponents(View layout) {
        ActivityHelper.setTextViewText(layout, R.id.status, R.id.titleTextView, R.string.details_status);

        DictionaryData statusDictionary = mCustomer.getStatusDictionary();
        if (statusDictionary != null) {
            ActivityHelper.setTextViewText(layout, R.id.status, R.id.valueTextView, statusDictionary.getDictionaryEntryAbbreviation());
        }

        View component = layout.findViewById(R.id.status);
        ImageView imageView = component.findViewById(R.id.imageView);

        if (statusDictionary == null || statusDictionary.getDictionaryEntryCode() == null) {
            return;
        }

        String status = statusDictionary.getDictionaryEntryCode();
        switch (status) {
            case "accepted":
                imageView.setImageResource(R.drawable.ic_status_accepted);
                break;
            case "proposal":
            case "inchange":
                imageView.setImageResource(R.drawable.ic_status_orange);
                break;
            case "rejected":
                imageView.setImageResource(R.drawable.ic_status_rejected);
                break;
        }
    }

    private void fillTerritorialDivisionComponents(View layout) {
        ActivityHelper.setTextViewText(layout, R.id.territorial_division, R.id.titleTextView,
                R.string.details_territorial_division);

        DictionaryData dictionaryData = mCustomer.getTerritorialDivisionDictionary();
        if (dictionaryData != null) {
            ActivityHelper.setTextViewText(layout, R.id.territorial_division, R.id.valueTextView, dictionaryData.getDictionaryEntry());
        }
    }

    /**
     * This row is always enabled whatever the mode; the switch starts from the customer's current
     * visit lock.
     */
    private void fillVisitationComponents(View layout) {
        boolean isEnabled = true;

        ActivityHelper.setTextViewText(layout, R.id.visitation_switch, R.id.titleTextView,
                R.string.details_visitation_block);
        setRowColor(layout, R.id.visitation_switch, isEnabled);
        View dataView = layout.findViewById(R.id.visitation_switch);
        View layoutWithSwitch = dataView.findViewById(R.id.secondPartOfTheRow);
        mVisitationSwitch = layoutWithSwitch.findViewById(R.id.switchView);
        mVisitationSwitch.setChecked(mCustomer.isVisitLocked());
    }

    /**
     * Like the visitation row, this one is always enabled, and its switch starts from the sales
     * lock.
     */
    private void fillSellComponents(View layout) {
        boolean isEnabled = true;

        ActivityHelper.setTextViewText(layout, R.id.sell_switch, R.id.titleTextView,
                R.string.details_sell_block);
        setRowColor(layout, R.id.sell_switch, isEnabled);
        View dataView = layout.findViewById(R.id.sell_switch);
        View layoutWithSwitch = dataView.findViewById(R.id.secondPartOfTheRow);
        mSellSwitch = layoutWithSwitch.findViewById(R.id.switchView);
        mSellSwitch.setChecked(mCustomer.isSalesLocked());
    }

    /**
     * Loaded only once for each fragment instance, so pending note edits are kept when the view is
     * rebuilt.
     */
    private List<Note> notes;
    /**
     * Notes the adapter removed; saveNoteToDataBase deactivates them instead of deleting them.
     */
    private List<Note> notesToDelete;

    private void fillNotesComponents() {
        if (notes == null) {
            NotesDAO notesDAO = new NotesDAO();
            // A customer being added has no guid yet, and so no notes to read.
            notes = mCustomer.getGuid() == null ? new ArrayList<>() : notesDAO.getNotesForEditByCustomerGuid(mCustomer.getGuid());
        }

        if (notesToDelete == null) {
            notesToDelete = new ArrayList<>();
        }

        notesRecyclerView.setLayoutManager(
                new LinearLayoutManager(getContext()));

        // The adapter works on the same two list objects, so its additions and removals are what
        // saveNoteToDataBase later writes. This fragment is passed as the
        // ICustomerCreationHelpDataFragment it implements.
        notesAdapter = new NotesAdapter(notes, notesToDelete, true, this);
        notesRecyclerView.setAdapter(notesAdapter);
    }

    /**
     * Colors the editable half of a row to show whether it is enabled.
     */
    private void setRowColor(View layout, int row, boolean isEnabled) {
        View comp = layout.findViewById(row);
        comp = comp.findViewById(R.id.secondPartOfTheRow);
        ColorHelper.setRowBackgroundColor(getActivity(), comp, isEnabled);
    }

    /**
     * mConcessionNumberValue and both switches must already exist, which means onCreateView has
     * run. The concession number is stored trimmed, so "  12 " becomes "12".
     */
    @Override
    public void saveValuesToCustomer() {
        String newConcessionNumber = mConcessionNumberValue.getText().toString();
        mCustomer.setConcessionNumber(newConcessionNumber.trim());

        mCustomer.setSalesLocked(mSellSwitch.isChecked());
        mCustomer.setVisitLocked(mVisitationSwitch.isChecked());
    }

    @Override
    public void refreshUiComponentsDependOnMode() {
        // The level is recomputed first because both fill methods compare it against the per-field
        // attributes.
        prepareEditAttribute();
        fillTypeComponents(mLayout);
        fillConcessionNumberComponents(mLayout);
    }

    @Override
    public void doAction(int action, Object data) {
        switch (action) {
            case ACTION_ADD_NOTE:
                addNotesToList();
                break;
            case ACTION_SAVE_NOTE:
                saveNoteToDataBase();
                break;
            default:
        }
    }

    /**
     * Inserts a new private note at the adapter's latest private note position, or appends one
     * when that position is -1. It then rebuilds the adapter, scrolls to the new row, and after a
     * short delay focuses its text field.
     */
    public void addNotesToList() {
        int latestPrivateNotePosition = notesAdapter.getLatestPrivateNotePosition();
        int indexForScrollBy = 1;

        if (notes == null) {
            notes = new ArrayList<>();
        }

        // a new note is not added while an existing private note is still empty
        if (latestPrivateNotePosition == -1 || notesAdapter == null || !notesAdapter.isAnyNoteEmpty()) {
            // Adding at that index pushes the existing note one place down; with position 2 the
            // new note takes index 2 and the scroll goes to 3.
            if (latestPrivateNotePosition != -1) {
                notes.add(latestPrivateNotePosition, Note.getNewPrivateNote(mCustomer));
                notesAdapter = new NotesAdapter(notes, notesToDelete, true, this);
                notesRecyclerView.setAdapter(notesAdapter);
                notesRecyclerView.smoothScrollToPosition(latestPrivateNotePosition + indexForScrollBy);
            } else {
                notes.add(Note.getNewPrivateNote(mCustomer));
                notesAdapter = new NotesAdapter(notes, notesToDelete, true, this);
                notesRecyclerView.setAdapter(notesAdapter);
                notesRecyclerView.smoothScrollToPosition(notes.size() - indexForScrollBy);
                // Records where the appended note sits so the delayed focus step can find its row.
                latestPrivateNotePosition = notes.size() - indexForScrollBy;
            }

            // Adapter position of the new note row. For example, appending to two notes gives a
            // list size of 3, position 2 and adapter position 3.
            int finalLatestPrivateNotePosition = latestPrivateNotePosition + indexForScrollBy;
            // The 250 ms delay gives the RecyclerView time to lay out the new row, since
            // findViewByPosition returns null for a row that is not laid out. The context check
            // skips the work if the fragment has been detached in the meantime.
            new Handler().postDelayed(() -> {
                if (getContext() == null) {
                    return;
                }
                View noteToFocus = notesRecyclerView.getLayoutManager().findViewByPosition(finalLatestPrivateNotePosition);
                View noteBodyToFocus = null;
                if (noteToFocus != null) {
                    noteBodyToFocus = noteToFocus.findViewById(R.id.valueTextViewRow1);
                }
                if (noteBodyToFocus != null) {
                    noteBodyToFocus.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard state, so it is called only while the
                    // keyboard is believed hidden; if it were already open, the toggle would close
                    // it.
                    if (imm != null && !keyboardVisible) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            }, 250);
        }
    }

    /**
     * Saves every note that has both an owner guid and text, so a blank new note is not written.
     * Removed notes are not deleted: a note that already has a guid and an owner is marked
     * inactive, stamped with the current user and saved. When notes is null, neither step runs.
     */
    public void saveNoteToDataBase() {
        NotesDAO notesDAO = new NotesDAO();
        if (notes != null) {
            for (Note note : notes) {
                if (!TextUtils.isEmpty(note.getOwnerGuid()) && !TextUtils.isEmpty(note.getNote())) {
                    notesDAO.insertOrUpdate(note);
                }
            }
            for (Note note : notesToDelete) {
                if (!TextUtils.isEmpty(note.getGuid()) && !TextUtils.isEmpty(note.getOwnerGuid())) {
                    note.setActive(false);
                    note.setUpdateObjectInformation(NaviconApplication.getInstance().getCurrentUserId());
                    notesDAO.insertOrUpdate(note);
                }
            }
        }
    }

    /**
     * okListener is passed on to DialogHelper together with a null second listener.
     */
    @Override
    public void showRemoveNoteDialog(DialogInterface.OnClickListener okListener) {
        DialogHelper.showDialogYesNo(getContext(), getString(R.string.action_name_notes_removal_title), getString(R.string.action_name_notes_removal), okListener, null);
    }
}
