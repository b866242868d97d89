/*
 * Robolectric tests of DialogHelper against a real AppCompatActivity. Each test builds a dialog,
 * drives it through buttons, list clicks or the main looper's clock, and checks what the callback
 * recorded in an AtomicInteger. The list tests share findList, which walks the shown dialog's view
 * tree to reach its ListView. They render rows straight from the CustomAdapter to check the
 * menuItemText and checkmark views. The timed test moves the clock with idleMainLooper durations
 * to reach the default answer.
 */
package pl.selvalor.ksandroidcommon.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import pl.selvalor.ksandroidcommon.R;
import pl.selvalor.ksandroidcommon.data.CustomAdapter;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void yesNoDialogShowsTheButtonTextsAndReportsTheChoice() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // Starts at 0, which equals no DialogInterface button constant, so any button value proves
        // the listener ran.
        AtomicInteger chosen = new AtomicInteger();
        AlertDialog dialog = DialogHelper.showDialogYesNo(activity, "Tytuł", "Pytanie",
                (d, which) -> chosen.set(which));

        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.btnYes),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.btnNo),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog handles the button click through a main-thread message, so the looper is
        // idled before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(DialogInterface.BUTTON_POSITIVE, chosen.get());
    }

    @Test
    public void listDialogShowsTheAdapterRowsAndReportsTheTappedOne() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        CustomAdapter<String> adapter = new CustomAdapter<>(activity, Arrays.asList("Apteka", "Hurtownia"));
        // -1 means no click yet, since 0 is a valid row position.
        AtomicInteger clicked = new AtomicInteger(-1);
        AlertDialog dialog = DialogHelper.getListDialogWithCustomLayout(activity, "Wybierz", adapter,
                (parent, view, position, id) -> clicked.set(position));
        dialog.show();

        ListView list = findList(dialog.getWindow().getDecorView());
        // Builds row 1 straight from the adapter, so the check does not depend on which rows the
        // list has laid out.
        View row = adapter.getView(1, null, list);
        assertEquals("Hurtownia", ((TextView) row.findViewById(R.id.menuItemText)).getText().toString());
        // Nothing is selected yet, so the checkmark is hidden but keeps its space (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, row.findViewById(R.id.checkmark).getVisibility());

        // performItemClick calls the item-click listener directly with position 1, so no looper
        // idle is needed.
        list.performItemClick(row, 1, 1);
        assertEquals(1, clicked.get());
    }

    @Test
    public void timedYesNoDialogWaitsTheGivenSecondsBeforeTheDefaultAnswer() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        AtomicInteger chosen = new AtomicInteger();
        AlertDialog dialog = DialogHelper.showTimeDialogYesNo(activity, "Tytuł", "Pytanie",
                (d, which) -> chosen.set(which), 10, DialogInterface.BUTTON_NEGATIVE);

        // At 2 of the 10 seconds, the dialog is still shown and the listener has not run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
        assertEquals(0, chosen.get());

        // 2 + 9 = 11 seconds is past the 10-second timeout, so the default answer has fired and
        // the dialog has closed.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        assertEquals(DialogInterface.BUTTON_NEGATIVE, chosen.get());
    }

    @Test
    public void tappedRowOfASingleChoiceListIsTheSelectedItem() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        CustomAdapter<String> adapter = new CustomAdapter<>(activity, Arrays.asList("Apteka", "Hurtownia"));
        AlertDialog dialog = DialogHelper.getListDialogWithCustomLayout(activity, "Wybierz", adapter,
                (parent, view, position, id) -> adapter.setSelectedPosition(position));
        dialog.show();

        ListView list = findList(dialog.getWindow().getDecorView());
        list.performItemClick(adapter.getView(1, null, list), 1, 1);

        // The selected position 1 maps to the second of ["Apteka", "Hurtownia"].
        assertEquals(Arrays.asList("Hurtownia"), adapter.getSelectedItems());
        // A freshly built row 1 now shows its checkmark, because the adapter draws it from the
        // stored selection.
        assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.checkmark).getVisibility());
    }

    /**
     * Depth-first search for the first ListView in the tree; returns null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
