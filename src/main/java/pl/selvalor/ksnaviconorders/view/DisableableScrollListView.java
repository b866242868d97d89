/*
 * A ListView whose drag scrolling can be switched off. While the flag set by
 * setListViewScrollDisabled is true, dispatchTouchEvent swallows every move event, so the list
 * never sees a drag, but down, up and other events still reach it and taps keep working.
 */
package pl.selvalor.ksnaviconorders.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DisableableScrollListView extends ListView {

    private boolean mListViewScrollDisabled = false;

    public DisableableScrollListView(Context context) {
        super(context);
    }

    public DisableableScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableableScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        if(action == MotionEvent.ACTION_MOVE) {
            if(mListViewScrollDisabled) {
                // Returning true marks the move as handled without calling super, so neither the
                // list nor its child views act on it.
                return true;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void setListViewScrollDisabled(boolean listViewScrollDisabled) {
        mListViewScrollDisabled = listViewScrollDisabled;
    }

    /**
     * Reports the inverse of the stored flag, so it returns true until scrolling is disabled.
     */
    public boolean isListViewScrollEnabled() {
        return !mListViewScrollDisabled;
    }
}
