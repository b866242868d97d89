/*
 * Runs the app end to end under Robolectric against a configured server and checks the order's
 * availability page. It logs in, opens a new order for one pharmacy, and types 200 into the
 * Paracetamol row through the keypad. It then opens page 2 of the order details and picks the
 * availability menu item. Last, it polls until a row in the page's expandable list names the
 * wholesaler together with 120. The two private helpers flatten a row's views into one string so
 * that the check can search it.
 */
package pl.selvalor.ksnaviconorders.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.selvalor.ksnavicon.OnlineTestBase;
import pl.selvalor.ksnavicon.activity.MenuActivity;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.activity.OrderDetailsFragmentActivity;
import pl.selvalor.ksnaviconorders.activity.OrderDetailsFragmentActivityTest;

/**
 * The availability page asks the stand-in server for the wholesaler's stock and shows the answer:
 * 120 Paracetamol in stock for 200 ordered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class OrderItemAvailabilityFragmentTest extends OnlineTestBase {

    /**
     * Guid of the pharmacy that showNewOrder opens the new order for.
     */
    private static final String PHARMACY_GUID = "18B94980-E6CA-543A-83F3-4B09F4555082";

    @Test
    public void availabilityPageShowsTheServersAnswer() throws Exception {
        // Configures the server connection before the login, because the whole run goes through
        // the online path.
        pointAtServer();
        MenuActivity menu = logInFromTheStart("jan.kowalski", "Lipa#2026");

        NaviconActivityManager.getInstance().showNewOrder(menu, PHARMACY_GUID);
        // settle runs the pending work started by showNewOrder, so that top() finds the details
        // activity.
        host.settle();
        OrderDetailsFragmentActivity details = host.top(OrderDetailsFragmentActivity.class);
        android.widget.ListView products = OrderDetailsFragmentActivityTest.products(details);
        android.widget.EditText amount = OrderDetailsFragmentActivityTest.row(products, "Paracetamol").findViewById(R.id.quantityEditText);
        // The tap puts input on the Paracetamol row's quantity field, so the keypad strokes that
        // follow land in it.
        OrderDetailsFragmentActivityTest.tap(amount);
        // 200 ordered: more than the wholesaler holds, so the page shows its stock
        OrderDetailsFragmentActivityTest.typeOnKeypad(details, "+100", "+100");
        details.onBackPressed();
        host.settle();
        // Page 2 of the details holds the expandable list that the availability answer fills.
        ExpandableListView page = OrderDetailsFragmentActivityTest.page(details, 2).findViewById(R.id.list_view);

        shadowOf(details).clickMenuItem(4);   // get availability
        // The answer comes back asynchronously, so the check is polled. It returns false while the
        // adapter is missing or has no groups, which also keeps the loops from running on a null
        // adapter.
        waitUntil("the server's answer on the page", () -> {
            if (page.getExpandableListAdapter() == null || page.getExpandableListAdapter().getGroupCount() == 0) return false;
            for (int g = 0; g < page.getExpandableListAdapter().getGroupCount(); g++) {
                for (int c = 0; c < page.getExpandableListAdapter().getChildrenCount(g); c++) {
                    // A null convertView makes the adapter build a fresh child view on each poll,
                    // and texts joins every TextView in it.
                    String child = texts(page.getExpandableListAdapter().getChildView(g, c, false, null, page));
                    // Both words must be in the same child row, so a 120 in some other row does
                    // not pass.
                    if (child.contains("Medix") && child.contains("120")) return true;
                }
            }
            return false;
        });
    }

    /**
     * Joins the text of every TextView in the tree in depth-first order, each followed by " | ".
     * For example, a row with TextViews "A" and "120" gives "A | 120 | ".
     */
    private static String texts(android.view.View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(android.view.View view, StringBuilder sb) {
        // EditText and Button extend TextView, so their text is collected too.
        if (view instanceof android.widget.TextView) sb.append(((android.widget.TextView) view).getText()).append(" | ");
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), sb);
    }
}
