/*
 * Binds one RecyclerView row of a notes list, either a plain title row or a note row, chosen by
 * which public constructor built the holder. For a note row, createView picks one of three looks
 * from the note's owner guid and the editVersion flag. An owned note in edit mode becomes an
 * editable row with a delete button, and its text changes are written back into the same Note
 * object. Owned notes outside edit mode and notes with no owner are shown read-only with the same
 * disabled background. Deletion is handed to the NotesViewHolderInterface given at construction.
 */
package pl.selvalor.ksnaviconfiles.viewholder;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.databinding.RowTitleNotesBinding;
import pl.selvalor.ksnaviconcommon.databinding.SeparatorTextHorizontalBinding;
import pl.selvalor.ksnaviconcommon.model.Note;
import pl.selvalor.ksnaviconfiles.R;

public class NotesViewHolder extends RecyclerView.ViewHolder {

    /**
     * Exactly one of bindingTitle and bindingNote is set, depending on the constructor; the other
     * stays null, so the matching createView overload does nothing.
     */
    private SeparatorTextHorizontalBinding bindingTitle;
    private RowTitleNotesBinding bindingNote;
    private NotesViewHolderInterface listener;
    private boolean editVersion;
    /**
     * Watcher currently attached to the note's text view, kept so a rebind can detach it; null
     * when the row is read-only or not yet bound.
     */
    private TextWatcher noteTextWatcher;

    public NotesViewHolder(SeparatorTextHorizontalBinding rowBinding) {
        this(rowBinding.getRoot());
        this.bindingTitle = rowBinding;
    }

    public NotesViewHolder(RowTitleNotesBinding rowBinding, NotesViewHolderInterface listener, boolean editVersion) {
        this(rowBinding.getRoot());
        this.bindingNote = rowBinding;
        this.editVersion = editVersion;
        this.listener = listener;
    }

    private NotesViewHolder(View itemView) {
        super(itemView);
    }

    public void createView(String title) {
        if (bindingTitle == null)
            return;
        bindingTitle.titleTextView.setText(title);
    }

    public void createView(Note noteObject) {
        if (bindingNote == null)
            return;
        // A recycled holder drops the watcher of the note it showed before, so setting the new
        // text does not write into that note.
        if (noteTextWatcher != null) {
            bindingNote.valueTextViewRow1.removeTextChangedListener(noteTextWatcher);
            noteTextWatcher = null;
        }
        // The text is set before setEditNoteView attaches a new watcher, so loading a note's own
        // text does not stamp it as updated.
        bindingNote.valueTextViewRow1.setText(noteObject.getNote());
        if (!TextUtils.isEmpty(noteObject.getOwnerGuid())) {
            if (editVersion) {
                setEditNoteView(noteObject);
            } else {
                setPrivateNoteView();
            }
        } else {
            setPublicNoteView();
        }
    }

    private void setEditNoteView(Note noteObject) {
        bindingNote.secondPartOfTheRow.setBackgroundColor(ContextCompat.getColor(bindingNote.getRoot().getContext(), R.color.row_enabled_color));
        bindingNote.imageDeleteNote.setVisibility(View.VISIBLE);
        // The click passes on the note bound at this moment, so the listener must be non-null
        // whenever editVersion is true.
        bindingNote.imageDeleteNote.setOnClickListener(view -> listener.onDeleteNote(noteObject));
        bindingNote.valueTextViewRow1.setFocusable(true);
        bindingNote.valueTextViewRow1.setSuggestionEnabled(true);
        if (editVersion) {
            noteTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //Not applicable
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //Not applicable
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit stamps the note with the current user and then stores the whole
                    // text, changing the same Note instance that was passed to createView.
                    noteObject.setUpdateObjectInformation(NaviconApplication.getInstance().getCurrentUserId());
                    noteObject.setNote(s.toString());
                }
            };
            bindingNote.valueTextViewRow1.addTextChangedListener(noteTextWatcher);
        }
    }

    private void setPrivateNoteView() {
        bindingNote.secondPartOfTheRow.setBackgroundColor(ContextCompat.getColor(bindingNote.getRoot().getContext(), R.color.row_disabled_color));
        bindingNote.imageDeleteNote.setVisibility(View.GONE);
        bindingNote.valueTextViewRow1.setFocusable(false);
        bindingNote.valueTextViewRow1.setSuggestionEnabled(false);
    }

    private void setPublicNoteView() {
        bindingNote.secondPartOfTheRow.setBackgroundColor(ContextCompat.getColor(bindingNote.getRoot().getContext(), R.color.row_disabled_color));
        bindingNote.imageDeleteNote.setVisibility(View.GONE);
        bindingNote.valueTextViewRow1.setFocusable(false);
        bindingNote.valueTextViewRow1.setSuggestionEnabled(false);
    }

    public interface NotesViewHolderInterface {
        void onDeleteNote(Note note);
    }
}
