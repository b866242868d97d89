/*
 * Seeds four visits on days relative to today, opens the events hub, simulates process death, and
 * checks both pager lists of the restored screen. The first list is the to-do list: it must hold
 * today's planned visit and the visit in realization from two days ago, but not next week's or the
 * completed one. The second list is the full list, grouped by day with newest days first. Each day
 * is headed by a section row. rows turns each adapter position into text so these checks can work
 * on strings.
 */
package pl.selvalor.ksnaviconevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksnavicon.AppHost;
import pl.selvalor.ksnaviconevents.activity.EventsActivity;

public class EventsHubTest extends EventsTestBase {


    /** Texts of the list rows: section rows give "title|count", visit rows their subject. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView subject = row.findViewById(R.id.subject_text);
            rows.add(subject != null ? subject.getText().toString()
                    : ((TextView) row.findViewById(R.id.title)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.count_of_subrows)).getText());
        }
        return rows;
    }

    private static ListView[] lists(EventsActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Assumes the pager has both pages as children 0 and 1, with page 0 the to-do list and
        // page 1 the full list.
        return new ListView[]{pager.getChildAt(0).findViewById(R.id.list_view), pager.getChildAt(1).findViewById(R.id.list_view)};
    }

    @Test
    public void hubShowsTheToDoListAndTheFullListGroupedByDay() {
        // Days relative to today: today 07:00 planned, two days ago 10:00 in realization, in seven
        // days 11:00 planned, and two days ago 08:00 completed.
        data.visit(data.customer, "Wizyta dziś", EventsTestData.at(0, 7, 0), data.planned);
        data.visit(data.otherCustomer, "Wizyta w realizacji", EventsTestData.at(-2, 10, 0), data.atRealization);
        data.visit(data.customer, "Wizyta za tydzień", EventsTestData.at(7, 11, 0), data.planned);
        data.visit(data.customer, "Wizyta zakończona", EventsTestData.at(-2, 8, 0), data.completed);

        ActivityController<EventsActivity> shown = Robolectric.buildActivity(EventsActivity.class).setup();
        // waitFor gives up silently after its 250 rounds, so lists that never fill show up only as
        // failed asserts below.
        EventsTestData.waitFor(() -> lists(shown.get())[0].getAdapter().getCount() > 0 && lists(shown.get())[1].getAdapter().getCount() > 0);
        // the system ends the app's process and brings the screen back
        EventsActivity activity = AppHost.restoredAfterProcessDeath(shown);
        ListView toDo = lists(activity)[0];
        ListView all = lists(activity)[1];
        EventsTestData.waitFor(() -> toDo.getAdapter().getCount() > 0 && all.getAdapter().getCount() > 0);

        // the synced visits lie on their own days: these visits' days and order are checked
        List<String> toDoRows = rows(toDo);
        assertTrue(toDoRows.toString(), toDoRows.containsAll(List.of("Wizyta dziś", "Wizyta w realizacji"))
                && !toDoRows.contains("Wizyta za tydzień") && !toDoRows.contains("Wizyta zakończona"));
        List<String> allRows = rows(all);
        // indexOf gives -1 for a missing subject, which fails the 0 < nextWeek check; it also
        // guarantees nextWeek - 1 and today - 1 are valid indexes.
        int nextWeek = allRows.indexOf("Wizyta za tydzień"), today = allRows.indexOf("Wizyta dziś");
        int atRealization = allRows.indexOf("Wizyta w realizacji"), completed = allRows.indexOf("Wizyta zakończona");
        // Example: rows [h|1, Wizyta za tydzień, h|1, Wizyta dziś, h|2, Wizyta zakończona, Wizyta
        // w realizacji] give nextWeek=1, today=3, min=5 and max=6. subList(5,6) holds no section
        // row, so both visits from two days ago share one day group.
        assertTrue(allRows.toString(), 0 < nextWeek && nextWeek < today && today < Math.min(atRealization, completed)
                && allRows.get(nextWeek - 1).contains("|") && allRows.get(today - 1).contains("|")
                && allRows.subList(Math.min(atRealization, completed), Math.max(atRealization, completed)).stream().noneMatch(r -> r.contains("|")));
    }
}
