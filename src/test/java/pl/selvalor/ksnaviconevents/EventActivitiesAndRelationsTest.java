/*
 * Runs the event screens against rows prepared through the base class's data helper and checks
 * what they show after being rebuilt by AppHost.restoredAfterProcessDeath. Each test creates
 * visits for a customer, opens a screen with a visit guid, restores the screen and inspects the
 * restored instance. The three cases are adding an order activity and opening it, counting history
 * on the relations tab, and following the events row to the customer's event list. The helpers
 * page and texts find a fragment's view by type and read one text from each list row.
 */
package pl.selvalor.ksnaviconevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksnavicon.AppHost;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconevents.activity.EventDetailsActivity;
import pl.selvalor.ksnaviconevents.activity.EventListActivity;
import pl.selvalor.ksnaviconevents.activity.EventRealizationActivity;
import pl.selvalor.ksnaviconevents.fragment.ActivityListFragment;
import pl.selvalor.ksnaviconevents.fragment.EventRelationsFragment;
import pl.selvalor.ksnaviconorders.activity.OrderDetailsFragmentActivity;

public class EventActivitiesAndRelationsTest extends EventsTestBase {


    /**
     * Moves the pager to index 2 whatever type is asked for, idles so the pager attaches its
     * fragments, then returns the view of the first fragment of that type. If none is attached,
     * the test fails with an AssertionError.
     */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static List<String> texts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter with no recycled view, and a row
            // without the text view counts as an empty string.
            TextView text = list.getAdapter().getView(i, null, list).findViewById(textId);
            texts.add(text == null ? "" : text.getText().toString());
        }
        return texts;
    }

    @Test
    public void anActivityIsAddedToAVisitAndAnOrderActivityOpensAnOrderForItsCustomer() {
        String visit = data.visit(data.customer, "Wizyta", EventsTestData.at(0, 9, 0), data.atRealization);
        ActivityController<EventRealizationActivity> shown = Robolectric.buildActivity(EventRealizationActivity.class,
                new Intent().putExtra("eventGuid", visit).putExtra("isEditable", true)).setup();
        page(shown.get(), ActivityListFragment.class);
        // the system ends the app's process and brings the screen back with its three pages
        EventRealizationActivity realization = AppHost.restoredAfterProcessDeath(shown);
        View activities = page(realization, ActivityListFragment.class);
        ((ViewPager) realization.findViewById(R.id.viewPager)).setCurrentItem(1);
        ListView list = activities.findViewById(R.id.list_view);

        activities.findViewById(R.id.newActivityButton).performClick();
        EventEditingTest.pick("Zamówienie");
        // The new row appears later, so the test polls the list until a row named ZAM shows up and
        // then checks it is the only row.
        EventsTestData.waitFor(() -> texts(list, R.id.name_text).contains("ZAM"));
        assertEquals(List.of("ZAM"), texts(list, R.id.name_text));

        // Tapping the order activity starts the order screen in mode 2, with the guid of an order
        // already stored for the visit's customer.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent order = shadowOf(realization).getNextStartedActivity();
        assertEquals(OrderDetailsFragmentActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(2, order.getIntExtra("orderMode", -1));
        Order created = new OrderDAO().getOrderByGuid(order.getStringExtra("orderGuid"));
        assertEquals(data.customer, created.getClientGuid());
    }

    @Test
    public void theRelationsTabCountsTheCustomersOrdersAndVisits() {
        String visit = data.visit(data.customer, "Wizyta", EventsTestData.at(0, 9, 0), data.planned);
        data.visit(data.customer, "Wizyta wcześniejsza", EventsTestData.at(-7, 9, 0), data.completed);
        // A visit of another customer, which must stay out of the count of 4 checked below.
        data.visit(data.otherCustomer, "Inna apteka", EventsTestData.at(-7, 11, 0), data.completed);
        // One order header for the customer, dated a week ago; it is the single order the
        // relations tab should count.
        EventsTestData.insert("NVCOrderHeader", "clientGuid", data.customer, "orderDate", EventsTestData.at(-7, 10, 0));
        ActivityController<EventDetailsActivity> shown = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent().putExtra("eventGuid", visit)).setup();
        page(shown.get(), EventRelationsFragment.class);
        // brought back after the system ended the app's process
        View relations = page(AppHost.restoredAfterProcessDeath(shown), EventRelationsFragment.class);

        String orders = ((TextView) relations.findViewById(R.id.history_of_orders).findViewById(R.id.valueTextView)).getText().toString();
        String events = ((TextView) relations.findViewById(R.id.history_of_events).findViewById(R.id.valueTextView)).getText().toString();
        // Each counter reads like "1 ...", so only the leading number and its space are checked.
        assertTrue(orders, orders.startsWith("1 "));
        assertTrue(events, events.startsWith("4 "));   // with the customer's two synced visits
    }

    @Test
    public void aCustomersEventListShowsTheirVisits() {
        String visit = data.visit(data.customer, "Wizyta", EventsTestData.at(0, 9, 0), data.planned);
        data.visit(data.customer, "Wizyta wcześniejsza", EventsTestData.at(-7, 9, 0), data.completed);
        data.visit(data.otherCustomer, "Inna apteka", EventsTestData.at(-7, 11, 0), data.completed);
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent().putExtra("eventGuid", visit)).setup().get();
        page(details, EventRelationsFragment.class).findViewById(R.id.history_of_events)
                .findViewById(R.id.secondPartOfTheRow).performClick();
        Intent history = shadowOf(details).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), history.getComponent().getClassName());

        ActivityController<EventListActivity> shown = Robolectric.buildActivity(EventListActivity.class, history).setup();
        // brought back after the system ended the app's process
        EventListActivity list = AppHost.restoredAfterProcessDeath(shown);
        ListView rows = list.findViewById(R.id.list_view);
        // The list loads later, so the test waits until it has rows before reading the subjects.
        EventsTestData.waitFor(() -> rows.getAdapter().getCount() > 0);
        List<String> subjects = EventsHubTest.rows(rows);
        // Both of the customer's visits must be present and the other customer's visit must be
        // absent.
        assertTrue(subjects.toString(), subjects.containsAll(List.of("Wizyta", "Wizyta wcześniejsza")) && !subjects.contains("Inna apteka"));
    }
}
