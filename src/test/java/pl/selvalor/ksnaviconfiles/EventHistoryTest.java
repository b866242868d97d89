/*
 * Opens the customer card for CUSTOMER_A and taps the timeline row on its relations page. The
 * screen this starts must be the event history, listing that customer's two events with the first
 * showing the seed visit's subject.
 */
package pl.selvalor.ksnaviconfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pl.selvalor.ksnaviconfiles.activity.CustomerDetailsFragmentActivity;
import pl.selvalor.ksnaviconfiles.activity.eventHistory.EventHistoryActivity;

/** The customer card's event history row opens the list of that customer's events. */
public class EventHistoryTest extends FilesTestBase {

    @Test
    public void eventHistoryListsThatCustomersEvents() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailsFragmentActivity.class)
                .putExtra("customerGuid", FilesData.CUSTOMER_A);
        CustomerDetailsFragmentActivity card = start(CustomerDetailsFragmentActivity.class, intent);

        View relations = page(card, 1);
        relations.findViewById(R.id.timeline).findViewById(R.id.secondPartOfTheRow).performClick();
        Activity history = startNext(card);

        assertTrue(history instanceof EventHistoryActivity);
        RecyclerView list = history.findViewById(R.id.eventHistoryRecyclerView);
        // A RecyclerView creates its child rows only during layout, so it is measured with
        // unspecified sizes and laid out in a 480 by 1600 frame before getChildAt(0) can return a
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(2, list.getAdapter().getItemCount());
        String row = texts(list.getChildAt(0));
        assertTrue(row, row.contains(FilesData.EVENT_A_SUBJECT));
    }
}
