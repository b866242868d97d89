/*
 * Opens ChooseDateActivity with a three-entry model, taps one row of its list, confirms through
 * menu item 1 and reads back the model it returns. The helper choose does all the launching,
 * clicking and result-code checking, so each test only compares the returned value and, for the
 * date entry, the returned day.
 */
package pl.selvalor.ksnaviconcommon.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.data.DateSelectActivityModel;

/**
 * The order's sending-term screen: extras as OrderDetailsFragment sends them, answer code 30.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviconApplication.class)
public class ChooseDateActivityTest {

    @Test
    public void plainEntryIsAnsweredWithItsValue() {
        // Row 0 holds the value "asap"; the current date is passed only because choose always
        // sends a minimum.
        DateSelectActivityModel answer = choose(0, DateTimeHelper.getCurrentDate());

        assertEquals("asap", answer.getSelectedValue());
    }

    @Test
    public void dateEntryIsAnsweredWithADateNotBeforeTheMinimum() {
        // The minimum is five days ahead, so a returned date equal to today would not match it.
        Date minDate = DateTimeHelper.addDays(DateTimeHelper.getCurrentDate(), 5);

        DateSelectActivityModel answer = choose(2, minDate);

        assertEquals("date", answer.getSelectedValue());
        // Both sides go through parseDateToString, so the formatted strings are compared rather
        // than the exact millisecond values.
        assertEquals(DateTimeHelper.parseDateToString(minDate), DateTimeHelper.parseDateToString(answer.getDate()));
    }

    private static DateSelectActivityModel choose(int position, Date minDate) {
        DateSelectActivityModel model = new DateSelectActivityModel();
        // Descriptions and values are parallel arrays read by row position. The preselected entry
        // is row 1, so each test moves the selection away from it.
        model.setDescriptions(new String[]{"Jak najszybciej", "Z następną dostawą", "Na dzień"});
        model.setValues(new String[]{"asap", "next", "date"});
        model.setSelectedValue("next");
        model.setSelectedDescription("Z następną dostawą");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseDateActivity.class);
        intent.putExtra("dateModel", model);
        // The minimum is sent as epoch milliseconds.
        intent.putExtra("minDate", minDate.getTime());
        // 2 is the row index of the "date" entry above, which is the row the second test taps.
        intent.putExtra("datePickerPostion", 2);
        ChooseDateActivity activity = Robolectric.buildActivity(ChooseDateActivity.class, intent).setup().get();

        ListView list = findList(activity.findViewById(R.id.content_frame));
        // performItemClick needs a row view, so one is built here from the adapter; the position
        // also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
        activity.onOptionsItemSelected(new RoboMenuItem(1));

        assertEquals(30, shadowOf(activity).getResultCode());
        return (DateSelectActivityModel) shadowOf(activity).getResultIntent().getExtras().get("dateModel");
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView in child order, or null when the tree
        // has none.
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
