/*
 * Sets a list row's background to one of two color resources, chosen by the even flag, so that
 * rows alternate.
 */
package pl.selvalor.ksnaviconcommon.helper;

import android.content.Context;
import android.view.View;

import pl.selvalor.ksnaviconcommon.R;

public class ColorHelper {
    public static void setRowBackgroundColor(Context context, View row, boolean even) {
        row.setBackgroundColor(context.getResources().getColor(even ? R.color.row_enabled_color : R.color.row_disabled_color));
    }
}
