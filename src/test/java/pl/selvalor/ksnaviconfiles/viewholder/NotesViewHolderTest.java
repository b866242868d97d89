/*
 * Creates one notes row and binds it first to one position, then to another. After typing into its
 * edit field, the test checks that only the note of the last binding changes, while the note it
 * was first bound to keeps its text.
 */
package pl.selvalor.ksnaviconfiles.viewholder;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.model.Note;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.listadapter.NotesAdapter;

/** The editable notes list of the customer edit screen reuses its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviconApplication.class)
public class NotesViewHolderTest {

    /**
     * Each note gets its text and the same owner guid; nothing else is set.
     */
    private static Note note(String text) {
        Note note = new Note();
        note.setNote(text);
        note.setOwnerGuid("user-0001");
        return note;
    }

    @Test
    public void aReusedRowWritesOnlyIntoTheNoteItShows() {
        Context context = RuntimeEnvironment.getApplication();
        List<Note> notes = new ArrayList<>();
        notes.add(note("first note"));
        notes.add(note("second note"));
        NotesAdapter adapter = new NotesAdapter(notes, true, null);
        Note shownFirst = notes.get(0);
        Note shownSecond = notes.get(1);
        // The first note's text is saved before any binding, so a write that reaches the stale
        // note shows up as a difference.
        String firstText = shownFirst.getNote();
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));

        // A single holder is made with the view type of position 1 and bound twice, the way a
        // scrolling RecyclerView reuses a row.
        NotesViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 2);
        ((EditText) row.itemView.findViewById(R.id.valueTextViewRow1)).setText("changed");

        // The assertions expect adapter positions to sit one above list indexes: position 2 shows
        // notes.get(1) and position 1 shows notes.get(0).
        assertEquals("changed", shownSecond.getNote());
        assertEquals(firstText, shownFirst.getNote());
    }
}
