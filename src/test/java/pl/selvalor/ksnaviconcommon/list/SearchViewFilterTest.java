/*
 * Builds a bare NaviconCommonActivity, attaches a SearchView with two search columns and three
 * filters, and checks the SQL text that getFullWhereClause produces. Typed text is set on the view
 * directly. Filters go through the full round trip: the filter button starts ChooseFilterActivity
 * for a result, the test builds that activity from the captured intent, picks values in its
 * dialogs, confirms through menu item 1 and hands the result back to SearchView.onActivityResult.
 * A counter fed by the search listener records how often the view reports a change.
 */
package pl.selvalor.ksnaviconcommon.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;

/**
 * A list screen's SearchView: typed words and the filters chosen in ChooseFilterActivity become
 * the WHERE clause the list's loader gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviconApplication.class)
public class SearchViewFilterTest {

    /**
     * Template with two placeholders, the first and last day of a range; it is the second value of
     * the time filter and is reused to build the expected text.
     */
    private static final String DATE_SCOPE = " '%s' <= NVCAlert.alertDate AND '%s' >= NVCAlert.alertDate ";

    private NaviconCommonActivity listScreen;
    private SearchView searchView;
    private final AtomicInteger notified = new AtomicInteger();

    @Before
    public void setUp() {
        listScreen = Robolectric.buildActivity(NaviconCommonActivity.class).setup().get();
        searchView = new SearchView(listScreen);
        searchView.setSearchViewListener(notified::incrementAndGet);
        searchView.setSearch(new SearchItem[]{new SearchItem("subject", 0), new SearchItem("Treść", "message", 0)});

        FilterList filters = new FilterList();
        // Filters keep this order, which is also the row order in ChooseFilterActivity: row 0 is
        // time, row 1 is status and row 2 is city.
        filters.add(new FilterItem("keyTime", FilterItem.FilterType.DATE_LIST, "Czas", "%s",
                new String[]{"Dzisiaj", "Zakres dat"},
                new String[]{" '2026-12-17' <= NVCAlert.alertDate ", DATE_SCOPE}));
        // The chosen value is put into the %s of the template, so picking row 1 gives
        // "NVCAlert.alertReadDate IS NOT NULL".
        filters.add(new FilterItem("keyStatus", FilterItem.FilterType.LIST, "Status", "NVCAlert.alertReadDate %s",
                new String[]{"Nowe", "Przeczytane"}, new String[]{"IS NULL", "IS NOT NULL"}));
        filters.add(new FilterItem("keyCity", FilterItem.FilterType.TEXT, "Miasto", "client_city LIKE '%s'"));
        searchView.setFilter(filters);
    }

    @Test
    public void typedWordsAndAChosenListValueMakeTheWhereClause() {
        searchView.showSearchView();
        searchView.getSearchTextInput().setText("Łódź ab");
        // Advancing the paused main looper by 2100 ms lets any task posted with a delay by the
        // typing run; a count of 1 shows the text caused a single notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, notified.get());

        ChooseFilterActivity chooser = openFilterScreen();
        clickRow(chooser, 1);
        pickInDialog(1);
        apply(chooser);

        String where = searchView.getFullWhereClause();
        // Each typed word becomes its own parenthesised group joined by AND, with Polish letters
        // folded to plain ones ("Łódź" becomes "Lodz") and wrapped in % wildcards.
        assertTrue(where, where.startsWith("(("));
        assertTrue(where, where.contains(" LIKE '%Lodz%'"));
        assertTrue(where, where.contains(") AND ("));
        assertTrue(where, where.contains(" LIKE '%ab%'"));
        // The searched columns are wrapped in replace calls that fold letters such as Ą, so the
        // LIKE compares text without diacritics.
        assertTrue(where, where.contains("message, 'Ą', 'A')"));
        // The chosen filter follows the search part after a single AND.
        assertTrue(where, where.endsWith(")) AND NVCAlert.alertReadDate IS NOT NULL"));
        assertEquals(2, notified.get());
    }

    @Test
    public void dateScopeAndTypedCityFillTheirTemplates() {
        ChooseFilterActivity chooser = openFilterScreen();

        clickRow(chooser, 0);
        pickInDialog(1);
        clickRow(chooser, 2);
        // The text filter opens a dialog with an edit field from the shared library's layout; its
        // positive button stores the typed city.
        AlertDialog textDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) textDialog.findViewById(pl.selvalor.ksandroidcommon.R.id.edit_text)).setText("Kraków");
        textDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        apply(chooser);

        // the date scope defaults to the last month up to today
        Date today = DateTimeHelper.getCurrentDate();
        String from = DateTimeHelper.parseDateToString(DateTimeHelper.addMonths(today, -1));
        String to = DateTimeHelper.parseDateToString(today);
        String where = searchView.getFullWhereClause();
        // The date filter comes first and the city filter follows after AND, with its column
        // already wrapped in replace.
        assertTrue(where, where.startsWith(String.format(DATE_SCOPE, from, to) + " AND replace("));
        // The typed "Kraków" is folded to "Krakow" and surrounded by % even though the template
        // holds only '%s'.
        assertTrue(where, where.endsWith(" LIKE '%Krakow%'"));
        assertTrue(where, where.contains("client_city, 'Ą', 'A')"));
    }

    private ChooseFilterActivity openFilterScreen() {
        listScreen.findViewById(R.id.filter_button).performClick();
        // Robolectric only records the start, so the activity is built below from the captured
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(listScreen).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(10, started.requestCode);
        assertEquals(ChooseFilterActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseFilterActivity.class, started.intent).setup().get();
    }

    private void apply(ChooseFilterActivity chooser) {
        chooser.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent data = shadowOf(chooser).getResultIntent();
        // The view is handed request code 10, the code checked in openFilterScreen; true means it
        // accepted the result.
        assertTrue(searchView.onActivityResult(10, shadowOf(chooser).getResultCode(), data));
    }

    private static void clickRow(ChooseFilterActivity chooser, int position) {
        ListView list = findList(chooser.findViewById(R.id.content_frame));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling lets the dialog opened by the click be shown before ShadowDialog is asked for it.
        ShadowLooper.idleMainLooper();
    }

    private static void pickInDialog(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's choices sit in a ListView inside its window, found with the same search
        // used for the chooser's rows.
        ListView list = findList(dialog.getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when there is
     * none.
     */
    public static ListView findList(View view) {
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
