/*
 * Lays out a SwipeMenuListView with six 100-pixel rows in a 600 by 1000 area and checks its swipe
 * menus by feeding it raw touch events. The menu creator gives a single 200-pixel button only to
 * rows of view type 1. The click listener records the position, view type and button index, so the
 * tests can check which rows got a menu, what a click reports and where a dragged row's content
 * ends up.
 */
package pl.selvalor.ksnaviconcommon.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksnaviconcommon.NaviconApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = NaviconApplication.class)
public class SwipeMenuListViewTest {

    private static final int WIDTH = 600;
    /**
     * Each button is a third of the list width, 200 px; half of that, 100 px, is the drag distance
     * the second test lands on either side of.
     */
    private static final int BUTTON_WIDTH = WIDTH / 3;

    private Activity activity;
    private SwipeMenuListView list;
    private final List<int[]> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        list = new SwipeMenuListView(activity);
        // As the list screens do: the adapter first, then the menu creator, which gives a button
        // only to rows of view type 1 (here the odd rows).
        list.setAdapter(new RowsAdapter());
        list.setMenuCreator(menu -> {
            if (menu.getViewType() == 1) {
                SwipeMenuItem item = new SwipeMenuItem(activity);
                item.setBackground(new ColorDrawable(0xFFED4337));
                item.setWidth(BUTTON_WIDTH);
                item.setTitle(pl.selvalor.ksandroidcommon.R.string.btnCancel);
                item.setTitleSize(14);
                item.setTitleColor(Color.WHITE);
                menu.addMenuItem(item);
            }
        });
        list.setOnMenuItemClickListener((position, menu, index) -> {
            clicks.add(new int[]{position, menu.getViewType(), index});
            return false;
        });
        activity.setContentView(list);
        // Measuring and laying out at a fixed size makes all six rows (600 px of the 1000) child
        // views, so getChildAt(i) is the row at position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, WIDTH, 1000);
    }

    @Test
    public void menuButtonOfARowCallsTheListenerWithThatRowsPosition() {
        // Row 0 has view type 0, so the creator added nothing to it.
        assertTrue(buttonsOf(list.getChildAt(0)).isEmpty());

        List<View> buttons = buttonsOf(list.getChildAt(3));
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();

        assertEquals(1, clicks.size());
        assertEquals(3, clicks.get(0)[0]);
        assertEquals(1, clicks.get(0)[1]);
        assertEquals(0, clicks.get(0)[2]);
    }

    @Test
    public void rowDraggedPastHalfItsMenuStaysOpenAndAShortDragSpringsBack() {
        View row = list.getChildAt(1);
        // The row wraps the adapter's view as its first child, and that child's left edge shows
        // how far the menu is open.
        View content = ((ViewGroup) row).getChildAt(0);

        // Dragging from 400 to 260 moves 140 px left, past the 100 px half of the button, so the
        // content settles at -200, the full button width.
        drag(row, 400, 400 - BUTTON_WIDTH / 2 - 40);
        assertEquals(-BUTTON_WIDTH, content.getLeft());

        // a tap on another row closes the open one
        View other = list.getChildAt(3);
        // A down and an up at the same x, with no movement, on another row.
        drag(other, 300, 300);
        assertEquals(0, content.getLeft());

        // Dragging from 400 to 340 moves only 60 px, less than half the button, so the content
        // returns to 0.
        drag(row, 400, 400 - BUTTON_WIDTH / 2 + 40);
        assertEquals(0, content.getLeft());
    }

    private void drag(View row, float fromX, float toX) {
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        send(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Four equal MOVE steps 10 ms apart, so a drag from 400 to 260 passes 365, 330, 295 and
        // 260, followed by UP at 60 ms.
        for (int step = 1; step <= 4; step++) {
            send(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, y, 0));
        }
        send(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private void send(MotionEvent event) {
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private static List<View> buttonsOf(View row) {
        ArrayList<View> out = new ArrayList<>();
        // Buttons are found by their displayed title, which is the text of the btnCancel string
        // the creator sets.
        row.findViewsWithText(out, "Anuluj", View.FIND_VIEWS_WITH_TEXT);
        return out;
    }

    private class RowsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public Object getItem(int position) {
            return "Zamówienie " + position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Even rows get type 0 and odd rows type 1, which decides which rows the creator gives
            // a button.
            return position % 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView == null ? new TextView(activity) : (TextView) convertView;
            view.setHeight(100);
            view.setText((String) getItem(position));
            return view;
        }
    }
}
