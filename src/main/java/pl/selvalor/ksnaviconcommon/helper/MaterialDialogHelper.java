/*
 * Builds a material-library Dialog whose content is a ListView inflated from a layout resource,
 * filled by the given adapter and wired to the given item click listener. The dialog is returned
 * without being shown, so the caller decides when to show it.
 */
package pl.selvalor.ksnaviconcommon.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.rey.material.app.Dialog;

import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksnaviconcommon.R;

public class MaterialDialogHelper extends DialogHelper {
    public static Dialog getMaterialListDialogWithCustomLayout(Context context, String title, BaseAdapter baseAdapter, AdapterView.OnItemClickListener onItemClickListener) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(title);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root must be a ListView or the cast fails.
        ListView listView = (ListView) inflater.inflate(R.layout.dialog_list_view_layout, null);

        listView.setAdapter(baseAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        dialog.setContentView(listView);

        return dialog;
    }
}
