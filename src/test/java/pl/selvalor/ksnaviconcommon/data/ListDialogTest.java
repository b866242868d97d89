/*
 * Robolectric tests for ListDialog, built over a three-row CustomAdapter that setUp recreates
 * before each test. With the last constructor argument false, a tap on a row closes the dialog and
 * makes that row its selected item, and cancelling leaves no selected item. With it true, taps
 * keep the dialog open and the positive button closes it, leaving the picks in the adapter. The
 * helpers find the dialog's ListView in its window's view tree and click a row the way a touch
 * would.
 */
package pl.selvalor.ksnaviconcommon.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import pl.selvalor.ksandroidcommon.data.CustomAdapter;
import pl.selvalor.ksnaviconcommon.NaviconApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = NaviconApplication.class)
public class ListDialogTest {

    private AppCompatActivity activity;
    private CustomAdapter<String> adapter;

    @Before
    public void setUp() {
        // setupActivity takes the activity through create, start and resume, so dialogs shown from
        // it get a real window in the Robolectric environment.
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        // Arrays.asList gives a fixed-size view, so the rows are copied into an ArrayList to hand
        // the adapter a resizable list.
        adapter = new CustomAdapter<>(activity, new ArrayList<>(Arrays.asList("Apteka", "Hurtownia", "Szpital")));
    }

    @Test
    public void tappedRowClosesTheDialogAndIsTheSelectedItem() {
        ListDialog dialog = new ListDialog(activity, "Dostawca", adapter, false);
        AtomicInteger dismissed = new AtomicInteger();
        dialog.setOnDismissListener(d -> dismissed.incrementAndGet());
        dialog.show();

        tap(dialog, 1);
        // Dialog dismiss callbacks run as messages on the main looper, so the looper is drained
        // before the listener count is checked.
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed.get());
        // Position 1 of the three rows is "Hurtownia".
        assertEquals("Hurtownia", dialog.getSelectedItem());
    }

    @Test
    public void dialogClosedWithoutATapHasNoSelectedItem() {
        // Row 2 is already marked selected in the adapter, so the null result below shows that an
        // adapter selection alone does not become the dialog's selected item.
        adapter.setIsSelected(2, true);
        ListDialog dialog = new ListDialog(activity, "Dostawca", adapter, false);
        AtomicInteger dismissed = new AtomicInteger();
        dialog.setOnDismissListener(d -> dismissed.incrementAndGet());
        dialog.show();

        dialog.cancel();
        ShadowLooper.idleMainLooper();

        assertEquals(1, dismissed.get());
        assertNull(dialog.getSelectedItem());
    }

    @Test
    public void multiChoiceKeepsTheDialogOpenUntilOk() {
        // The selection cap is lifted so that two rows can be selected at once.
        adapter.setMaxAllowedSelectedPositions(CustomAdapter.NO_LIMITED_SELECTED_POSITIONS);
        ListDialog dialog = new ListDialog(activity, "Uwagi", adapter, true);
        dialog.show();

        tap(dialog, 0);
        tap(dialog, 2);
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        // The picks come back in list order, positions 0 and 2, not in tap order.
        assertEquals(Arrays.asList("Apteka", "Szpital"), adapter.getSelectedItems());
    }

    /**
     * Builds the row view through the list's own adapter and passes the position as both position
     * and id to performItemClick, which fires the list's item click listener as a tap would.
     */
    private static void tap(ListDialog dialog, int position) {
        ListView list = findList(dialog.getWindow().getDecorView());
        list.performItemClick(adapter(list).getView(position, null, list), position, position);
    }

    private static android.widget.ListAdapter adapter(ListView list) {
        return list.getAdapter();
    }

    /**
     * Depth-first search through the view tree that returns the first ListView it finds, or null
     * if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
