package pl.selvalor.ksnaviconcommon.data;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import pl.selvalor.ksandroidcommon.data.CustomAdapter;

/**
 * Dialog listing the rows of a CustomAdapter. In single-choice mode a tap selects the row and
 * closes the dialog; getSelectedItem then returns that row's object. In multi-choice mode taps
 * toggle rows and the OK button closes the dialog; the caller reads the adapter's selected items.
 * A dialog closed without a tap leaves getSelectedItem null.
 */
public class ListDialog extends AlertDialog {

    private final CustomAdapter<?> mAdapter;
    private final boolean mIsMultiChoice;
    private Object mSelectedItem;

    public ListDialog(Context context, String title, CustomAdapter<?> adapter, boolean isMultiChoice) {
        super(context);
        mAdapter = adapter;
        mIsMultiChoice = isMultiChoice;

        setTitle(title);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        setView(listView);

        if (isMultiChoice) {
            setButton(BUTTON_POSITIVE, context.getString(pl.selvalor.ksandroidcommon.R.string.btnOk),
                    (DialogInterface.OnClickListener) null);
        }
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mAdapter.setSelectedPosition(position);
            if (!mIsMultiChoice) {
                mSelectedItem = mAdapter.getItem(position);
                dismiss();
            }
        }
    };

    public Object getSelectedItem() {
        return mSelectedItem;
    }
}
