/*
 * Drives the visit details screen through Robolectric and checks what reaches the database through
 * the DAOs. The tests start from the events hub or from a visit seeded through the base class's
 * `data` fixture. They press the screen's rows and its menu items, answer the pick-list dialogs
 * with the static helpers, and then read the stored event back. The helpers `pick`, `click`,
 * `find` and `dialogMessage` are static and are also called from the other test classes in this
 * package. `openNewVisitFromTheHub` stores the hub's start intent in `newVisit`, so a test can
 * later hand a result for that same request back to the hub.
 */
package pl.selvalor.ksnaviconevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.List;

import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.EventDAO;
import pl.selvalor.ksnaviconcommon.model.Event;
import pl.selvalor.ksnaviconcommon.sync.object.EventCategorySyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.EventCategoryVariantSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.EventSubcategorySyncObject;
import pl.selvalor.ksnaviconevents.activity.EventDetailsActivity;
import pl.selvalor.ksnaviconevents.activity.EventsActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerForEventFragmentActivity;

public class EventEditingTest extends EventsTestBase {

    /**
     * Menu item ids passed to `clickMenuItem`; the assertions only hold if the details screen's
     * menu uses these ids for save, edit and realization.
     */
    private static final int SAVE = 1;
    private static final int EDIT = 0;
    private static final int REALIZATION = 2;


    /**
     * Reads the message of the most recent dialog, so it assumes a dialog with the standard
     * `android.R.id.message` view is showing.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the row of the pick-list that is showing which reads the given text. */
    static void pick(String label) {
        // Searches the newest dialog's decor view and takes the first `ListView` in it; each row
        // is built fresh from the adapter with a null convert view.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            // Exact match through `hasText`, so the first matching row wins when labels repeat;
            // the position is also passed as the item id.
            if (hasText(row, label)) {
                list.performItemClick(row, position, position);
                // Idling the main looper runs what the click posted, so the chosen value is
                // applied before the caller's next step.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no row's text equals the label, which fails the calling test.
        throw new AssertionError("no row " + label);
    }

    /**
     * Substring match anywhere in the view tree, depth first; for example, a row reading "Name,
     * City" matches "Name".
     */
    private static boolean showsText(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), part)) return true;
            }
        }
        return false;
    }

    /**
     * Whole-text equality, so "CAN" does not match a row reading "CANCEL"; unlike `showsText`, no
     * partial match counts.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Returns the first view of the type in depth-first pre-order, counting the root itself, or
     * null when none is found.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Clicks the row and then idles the looper, so any dialog or started activity the click causes
     * is visible to the next call.
     */
    static void click(Activity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Written by `openNewVisitFromTheHub`; the first test reuses it so that the hub's
     * `receiveResult` matches the original request.
     */
    private Intent newVisit;

    private EventDetailsActivity openNewVisitFromTheHub(EventsActivity hub) {
        ViewPager pager = hub.findViewById(R.id.viewPager);
        // The pager's first child page holds the new-activity button; `getNextStartedActivity`
        // takes the intent the click recorded.
        pager.getChildAt(0).findViewById(R.id.newActivityButton).performClick();
        Intent intent = newVisit = shadowOf(hub).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The details screen is built from the hub's own intent, so it sees the same extras a real
        // start would pass.
        return Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void aNewVisitForTheCustomerPickedIsSavedAndListed() {
        EventsActivity hub = Robolectric.buildActivity(EventsActivity.class).setup().get();
        EventDetailsActivity details = openNewVisitFromTheHub(hub);

        click(details, R.id.subject);
        pick("Wizyta w aptece");
        click(details, R.id.client);
        // The client row starts the customer picker for a result; the same intent is used later to
        // return that result.
        Intent pickerIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(CustomerForEventFragmentActivity.class.getName(), pickerIntent.getComponent().getClassName());
        CustomerForEventFragmentActivity picker = Robolectric.buildActivity(CustomerForEventFragmentActivity.class,
                pickerIntent).setup().get();
        ViewPager pages = picker.findViewById(R.id.viewPager);
        // Switches to the picker's second page; `FragmentPagerAdapter` tags page 1 as
        // "android:switcher:<pagerId>:1", and the next statement finds the fragment by that tag.
        pages.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        ListView customers = picker.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pages.getId() + ":1").getView().findViewById(R.id.list_view);
        // Waits until the adapter reports two rows, because the loop below reads exactly those two
        // positions.
        EventsTestData.waitFor(() -> customers.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = customers.getAdapter().getView(i, null, customers);
            if (showsText(row, "Apteka Pod Lipami")) customers.performItemClick(row, i, customers.getAdapter().getItemId(i));
        }
        ShadowLooper.idleMainLooper();
        // Choosing a customer must finish the picker; its result code and intent are then
        // delivered to the details screen as if the picker had returned.
        assertTrue(picker.isFinishing());
        shadowOf(details).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(details).clickMenuItem(SAVE);

        assertTrue(details.isFinishing());
        List<Event> events = new EventDAO().getEventsForClient(data.customer, null);
        // Keeps only events with the picked subject, so any other events the fixture gives this
        // customer do not change the count of one.
        events.removeIf(event -> !event.getSubject().equals("Wizyta w aptece"));
        assertEquals(1, events.size());
        // The saved visit must carry the picked customer's address GUID.
        assertEquals(data.customerAddress, events.get(0).getAddressGuid());

        // Returning RESULT_OK for `newVisit` lets the hub reload; the list on its second page must
        // then show the new subject.
        shadowOf(hub).receiveResult(newVisit, Activity.RESULT_OK, null);
        ListView all = ((ViewPager) hub.findViewById(R.id.viewPager)).getChildAt(1).findViewById(R.id.list_view);
        EventsTestData.waitFor(() -> EventsHubTest.rows(all).contains("Wizyta w aptece"));
        assertTrue(EventsHubTest.rows(all).toString(), EventsHubTest.rows(all).contains("Wizyta w aptece"));
    }

    @Test
    public void aNewVisitWithoutAKindOfEventIsRefused() {
        EventsActivity hub = Robolectric.buildActivity(EventsActivity.class).setup().get();
        EventDetailsActivity details = openNewVisitFromTheHub(hub);
        // The count taken before saving must be unchanged after a refused save.
        int visits = new EventDAO().getEventsWithItemList(null).size();

        shadowOf(details).clickMenuItem(SAVE);

        assertEquals(details.getString(R.string.dialog_insert_event_without_event_category_error), dialogMessage());
        assertEquals(visits, new EventDAO().getEventsWithItemList(null).size());
    }

    @Test
    public void aVisitIsNotRealizedWithoutTheRealizationRight() {
        String visit = data.visit(data.customer, "Wizyta", EventsTestData.at(1, 10, 0), data.planned);
        // Deletes the NVCRight row whose shortcut is EVENTCRT; after that, the realization menu
        // item must only show the no-rights dialog and leave the status "planned".
        EventsTestData.db().delete("NVCRight", "shortcut = ?", new String[]{"EVENTCRT"});
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent().putExtra("eventGuid", visit)).setup().get();

        shadowOf(details).clickMenuItem(REALIZATION);

        assertEquals(details.getString(R.string.dialog_realization_event_no_rights), dialogMessage());
        assertEquals("planned", new EventDAO().getFullEventByGuid(visit).getStatus().getDictionaryEntryCode());
    }

    @Test
    public void aVisitKeepsItsStartWhenItsKindIsPickedAgain() {
        Date start = EventsTestData.at(3, 6, 0);
        String visit = data.visit(data.customer, "Wizyta", start, data.planned);
        EventDetailsActivity editor = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent().putExtra("eventGuid", visit).putExtra("isEditable", true)).setup().get();

        click(editor, R.id.subject);
        pick("Wizyta w aptece");
        shadowOf(editor).clickMenuItem(SAVE);

        // Picking the kind again and saving must leave the stored start equal to the seeded
        // `start`.
        assertEquals(start, new EventDAO().getFullEventByGuid(visit).getDateTimeFrom());
    }

    @Test
    public void aVisitIsEdited() {
        String visit = data.visit(data.customer, "Wizyta", EventsTestData.at(1, 10, 0), data.planned);
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent().putExtra("eventGuid", visit)).setup().get();
        // The edit menu item starts a second details activity for a result; the editor is built
        // from that intent.
        shadowOf(details).clickMenuItem(EDIT);
        Intent editIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        EventDetailsActivity editor = Robolectric.buildActivity(EventDetailsActivity.class, editIntent).setup().get();

        ((EditText) editor.findViewById(R.id.comment).findViewById(R.id.editText)).setText("Przynieść ulotki");
        click(editor, R.id.status);
        // The status list shows the row label "CAN"; the stored dictionary code is then
        // "canceled".
        pick("CAN");
        shadowOf(editor).clickMenuItem(SAVE);

        assertTrue(editor.isFinishing());
        Event saved = new EventDAO().getFullEventByGuid(visit);
        assertEquals("Przynieść ulotki", saved.getComment());
        assertEquals("canceled", saved.getStatus().getDictionaryEntryCode());
        // Returning RESULT_OK for the edit intent must make the original details screen finish as
        // well.
        shadowOf(details).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertTrue(details.isFinishing());
    }

    @Test
    public void locallyChangedKindsOfEventsAreSentUnderTheirOwnTypes() throws Exception {
        // Raw SQL marks every category row with localUpdate = 1 and inserts one variant row and
        // one subcategory row that set only guid and localUpdate; each sync object's first change
        // must then carry its own `$type`.
        SQLiteDatabase db = NaviconApplication.getInstance().getDatabaseHelper().getWritableDatabase();
        db.execSQL("UPDATE NVCEventCategory SET localUpdate = 1");
        db.execSQL("INSERT INTO NVCEventCategoryVariant (guid, localUpdate) VALUES ('VARIANT-1', 1)");
        db.execSQL("INSERT INTO NVCEventSubcategory (guid, localUpdate) VALUES ('SUBCATEGORY-1', 1)");
        assertEquals("DefaultScope.EventCategory", new EventCategorySyncObject().getChanges().getJSONObject(0).getString("$type"));
        assertEquals("DefaultScope.EventCategoryVariant", new EventCategoryVariantSyncObject().getChanges().getJSONObject(0).getString("$type"));
        assertEquals("DefaultScope.EventSubcategory", new EventSubcategorySyncObject().getChanges().getJSONObject(0).getString("$type"));
    }
}
