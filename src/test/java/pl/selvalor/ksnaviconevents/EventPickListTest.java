/*
 * Opens the realization screen for a seeded visit that is at realization. One test dismisses the
 * status pick-list and the new-activity dialog without choosing anything, then checks that the
 * visit's status and its activity count are unchanged. The other test calls `refreshPages` and
 * checks that unsaved input and the shown status survive the refresh.
 */
package pl.selvalor.ksnaviconevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import pl.selvalor.ksnaviconcommon.dao.EventActivityDAO;
import pl.selvalor.ksnaviconcommon.dao.EventDAO;
import pl.selvalor.ksnaviconevents.activity.EventRealizationActivity;
import pl.selvalor.ksnaviconevents.fragment.ActivityListFragment;

/** The realization screen's pick-lists closed without a choice, and the refresh of its pages. */
public class EventPickListTest extends EventsTestBase {

    /**
     * `isEditable` is set, so the status row and the activity page accept input.
     */
    private EventRealizationActivity openRealization(String visit) {
        return Robolectric.buildActivity(EventRealizationActivity.class,
                new Intent().putExtra("eventGuid", visit).putExtra("isEditable", true)).setup().get();
    }

    @Test
    public void closingThePickListsWithoutAChoiceLeavesTheVisitAsItWas() {
        String visit = data.visit(data.customer, "Wizyta", EventsTestData.at(0, 9, 0), data.atRealization);
        EventRealizationActivity realization = openRealization(visit);

        EventEditingTest.click(realization, R.id.status);
        // Cancelling the dialog imitates closing the pick-list without a choice; the idle then
        // runs whatever the cancel posted.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        ((ViewPager) realization.findViewById(R.id.viewPager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        View activities = null;
        // Scans the fragment manager for the activity list page after the pager moves to page 1;
        // if several match, the last one wins, and if none match, the next line fails.
        for (Fragment fragment : realization.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActivityListFragment) activities = fragment.getView();
        }
        activities.findViewById(R.id.newActivityButton).performClick();
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();

        assertFalse(realization.isFinishing());
        // The status must still be "atrealization", and no activity may have been stored for the
        // visit.
        assertEquals("atrealization", new EventDAO().getFullEventByGuid(visit).getStatus().getDictionaryEntryCode());
        assertEquals(0, new EventActivityDAO().getEventActivityForEvent(visit).size());
    }

    @Test
    public void theRealizationScreenRefreshesItsPages() {
        String visit = data.visit(data.customer, "Wizyta", EventsTestData.at(0, 9, 0), data.atRealization);
        EventRealizationActivity realization = openRealization(visit);
        EditText comment = realization.findViewById(R.id.comment).findViewById(R.id.editText);
        comment.setText("Uwagi");

        // Refreshing must keep the typed comment and show the status label "ATR".
        realization.refreshPages();

        assertEquals("Uwagi", comment.getText().toString());
        assertEquals("ATR", ((TextView) realization.findViewById(R.id.status)
                .findViewById(R.id.valueTextView)).getText().toString());
    }
}
