/*
 * Shows notes in a RecyclerView with one title row at adapter position 0 and the notes after it,
 * so the note at list index i sits at adapter position i + 1. The constructor sorts the notes
 * once. A delete goes through a confirmation dialog shown by the fragment. On confirmation the
 * note moves from notesList to notesToDelete, a list the caller can supply through the longer
 * constructor.
 */
package pl.selvalor.ksnaviconfiles.listadapter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.selvalor.ksnaviconcommon.databinding.RowTitleNotesBinding;
import pl.selvalor.ksnaviconcommon.databinding.SeparatorTextHorizontalBinding;
import pl.selvalor.ksnaviconcommon.model.Note;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.interfaces.ICustomerCreationHelpDataFragment;
import pl.selvalor.ksnaviconfiles.viewholder.NotesViewHolder;

public class NotesAdapter extends RecyclerView.Adapter<NotesViewHolder> implements NotesViewHolder.NotesViewHolderInterface {

	private List<Note> notesList;
	/**
	 * Collects the notes the user removed; the short constructor starts it empty.
	 */
	private List<Note> notesToDelete;

	/**
	 * Passed to each note view holder when it is created.
	 */
	private boolean editVersion;

	private ICustomerCreationHelpDataFragment fragment;

	private static final int TITLE_VIEW = 0;
	private static final int NOTE_VIEW = 1;


	public NotesAdapter(List<Note> notesList, boolean editVersion, ICustomerCreationHelpDataFragment fragment) {
		this(notesList, new ArrayList<Note>(), editVersion, fragment);
	}

	public NotesAdapter(List<Note> notesList, List<Note> notesToDelete, boolean editVersion, ICustomerCreationHelpDataFragment fragment) {
		this.notesList = notesList;
		this.editVersion = editVersion;
		this.notesToDelete = notesToDelete;
		this.fragment = fragment;

		// Sorts the caller's list in place by the notes' natural order, so the caller sees the
		// same order as the adapter.
		Collections.sort(notesList);
	}

	@Override
	public NotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		NotesViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType yields only these two types, so a holder is always created.
        switch(viewType){
			case TITLE_VIEW:
				SeparatorTextHorizontalBinding separatorTextHorizontalBinding = DataBindingUtil.inflate(inflater, R.layout.separator_text_horizontal, parent, false);
				viewHolder = new NotesViewHolder(separatorTextHorizontalBinding);
				break;
			case NOTE_VIEW:
				RowTitleNotesBinding binding = DataBindingUtil.inflate(inflater, R.layout.row_title_notes, parent, false);
				viewHolder = new NotesViewHolder(binding, this, editVersion);
				break;
		}
		return viewHolder;
	}

	@Override
	public int getItemViewType(int position) {
		if(position == 0) {
			return TITLE_VIEW;
		} else {
			return NOTE_VIEW;
		}
	}

	@Override
	public void onBindViewHolder(NotesViewHolder holder, int position) {
		if(position == 0) {
			String detailsNotesTitle = fragment.getString(R.string.details_notes_title);
			holder.createView(detailsNotesTitle);
		} else {
			// Shifted by one to skip the title row.
			holder.createView(notesList.get(position - 1));
		}
	}

	@Override
	public int getItemCount() {
		// With no notes the title row is hidden too; otherwise one extra row holds it, e.g. 3
		// notes give 4 rows.
		return notesList.size() == 0 ? 0 : notesList.size() + 1;
	}

	@Override
	public void onDeleteNote(final Note note) {
		// Without a fragment no dialog is shown and the note stays.
		if(fragment != null) {
			fragment.showRemoveNoteDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// A note no longer in the list is ignored.
					if(notesList.contains(note)) {
						int index = notesList.indexOf(note);
						notesList.remove(index);
						notesToDelete.add(note);

						// Removing the last note also drops the title row, so the count goes from
						// 2 to 0 and the whole data set is refreshed instead of one row.
						if(notesList.isEmpty()) {
							notifyDataSetChanged();
						} else {
							// The adapter position is the list index plus one for the title; the
							// rows after it are rebound so their positions refresh.
							notifyItemRemoved(index + 1);
							notifyItemRangeChanged(index + 1, getItemCount() - index);
						}
					}
				}
			});
		}
	}

	public boolean isAnyNoteEmpty() {
		for(Note n : notesList) {
			// TextUtils.isEmpty counts null as empty; an empty list gives false.
			if(TextUtils.isEmpty(n.getNote())) {
				return true;
			}
		}
		return false;
	}

	public int getLatestPrivateNotePosition() {
		// Returns the list index, not the adapter position, of the first note in sorted order that
		// has an owner guid, or -1 when none has one.
		int p = 0;
		for(Note n : notesList) {
			if(!TextUtils.isEmpty(n.getOwnerGuid())) {
				return p;
			}
			p++;
		}

		return -1;
	}
}
