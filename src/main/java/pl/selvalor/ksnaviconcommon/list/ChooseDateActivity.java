/*
 * Shows the model's descriptions as a single-choice list in the base activity's drawerHeader, with
 * a date stored on the adapter and an optional minimum date. Row taps only move the adapter's
 * selection. Apply copies the chosen position's value and description and the adapter's date back
 * into the model, and returns the model to the caller.
 */
package pl.selvalor.ksnaviconcommon.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import pl.selvalor.ksandroidcommon.data.SingleDateListAdapter;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.data.DateSelectActivityModel;

/**
 * Lets the user pick one entry of the DateSelectActivityModel of extra "dateModel"; the entry at
 * extra "datePickerPostion" holds a date picker (no earlier than extra "minDate", epoch ms).
 * "Apply" answers result code 30 with the model, its selected value, description and date set.
 */
public class ChooseDateActivity extends NaviconCommonActivity {

    public static final String DATE_MODEL = "dateModel";
    public static final String MIN_DATE = "minDate";
    /**
     * The key string is spelled as shown, so callers must use this constant rather than retyping
     * it.
     */
    public static final String DATE_PICKER_POSITION = "datePickerPostion";
    /**
     * A custom result code, not RESULT_OK, so the caller has to compare against 30.
     */
    public static final int RESULT_DATE_CHOSEN = 30;

    private static final int MENU_ACTION_APPLY = 1;

    private DateSelectActivityModel mModel;
    private SingleDateListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.common_date_activity_name));

        Intent intent = getIntent();
        mModel = (DateSelectActivityModel) intent.getSerializableExtra(DATE_MODEL);
        if (mModel == null) {
            // Falls back to an empty model so later calls on mModel need no null checks.
            mModel = new DateSelectActivityModel();
        }
        // Null descriptions become an empty array, giving a list with no rows.
        String[] descriptions = mModel.getDescriptions() == null ? new String[0] : mModel.getDescriptions();
        // Defaults to -1 when the extra is missing.
        int datePickerPosition = intent.getIntExtra(DATE_PICKER_POSITION, -1);

        mAdapter = new SingleDateListAdapter(this, new ArrayList<>(Arrays.asList(descriptions)), datePickerPosition);
        if (mModel.getDate() != null) {
            mAdapter.setDate(mModel.getDate());
        }
        if (intent.hasExtra(MIN_DATE)) {
            // The 0 default is never used, because hasExtra is checked first.
            mAdapter.setMinimumDate(new Date(intent.getLongExtra(MIN_DATE, 0)));
        }
        // Preselects the row whose value equals the model's selected value. It is -1 when nothing
        // matches or values is null.
        mAdapter.setSelectedPosition(indexOfValue(mModel.getSelectedValue()));

        ListView listView = new ListView(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelectedPosition(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        drawerHeader.addView(listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        resetMenuSequenceId();
        addItemToMenu(menu, MENU_ACTION_APPLY, R.drawable.ic_filter_selected, R.string.common_filter_apply, 1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ACTION_APPLY) {
            int position = mAdapter.getSelectedPosition();
            // A result is set only for a selected position inside values. Otherwise the activity
            // just finishes without calling setResult. The description is read at the same index
            // as the value.
            if (position >= 0 && mModel.getValues() != null && position < mModel.getValues().length) {
                mModel.setSelectedValue(mModel.getValues()[position]);
                mModel.setSelectedDescription(mModel.getDescriptions()[position]);
                // The adapter's date is stored no matter which row is selected.
                mModel.setDate(mAdapter.getDate());
                Intent data = new Intent();
                data.putExtra(DATE_MODEL, mModel);
                setResult(RESULT_DATE_CHOSEN, data);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * TextUtils.equals counts two nulls as equal, so a null selected value matches a null entry.
     * For example, values {"A", null} with value null gives 1.
     */
    private int indexOfValue(String value) {
        String[] values = mModel.getValues();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (TextUtils.equals(values[i], value)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
