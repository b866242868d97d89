package pl.selvalor.ksnaviconcommon.swipe;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that a SwipeMenuListView row shows when slid open. One menu is made per row view,
 * for the adapter's view type of that row.
 */
public class SwipeMenu {

    private final Context mContext;
    private final int mViewType;
    private final List<SwipeMenuItem> mMenuItems = new ArrayList<>();

    SwipeMenu(Context context, int viewType) {
        mContext = context;
        mViewType = viewType;
    }

    public int getViewType() {
        return mViewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mMenuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mMenuItems;
    }

    Context getContext() {
        return mContext;
    }
}
