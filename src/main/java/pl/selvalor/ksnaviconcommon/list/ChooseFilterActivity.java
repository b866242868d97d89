/*
 * Edits a FilterList received as a parcelable extra, one row per FilterItem, through
 * FilterRowAdapter. Tapping a row hands the item to chooseValue, which picks an editor by type: a
 * text or number dialog, a BOOL toggle, or a list dialog for any other type. Each editor changes
 * the item in place and refreshes the adapter. Apply sends the same list object back under
 * FILTER_LIST, while Clear resets every filter and stays on screen.
 */
package pl.selvalor.ksnaviconcommon.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import pl.selvalor.ksandroidcommon.ResultValue;
import pl.selvalor.ksandroidcommon.data.DateListAdapter;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;

/**
 * The filter screen of SearchView: lists the FilterItems of extra "filterlist" with their chosen
 * values. A tap on a filter asks for its value (a list of values, a date range for a value that is
 * a template with two %s, typed text or digits, on/off for BOOL). "Apply" answers RESULT_OK with
 * the changed list under "filterlist"; Back leaves the filters as they were.
 */
public class ChooseFilterActivity extends NaviconCommonActivity {

    /**
     * The same key carries the list in and the edited list back out.
     */
    public static final String FILTER_LIST = "filterlist";

    private static final int MENU_ACTION_APPLY = 1;
    private static final int MENU_ACTION_CLEAR = 2;

    private FilterList mFilterList;
    private FilterRowAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.common_filter_activity_name));

        mFilterList = getIntent().getParcelableExtra(FILTER_LIST);
        if (mFilterList == null) {
            // An empty list stands in when no extra was passed, so the screen still opens with no
            // rows.
            mFilterList = new FilterList();
        }

        ListView listView = new ListView(this);
        mAdapter = new FilterRowAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is the FilterList index, because the adapter's getItem reads
                // the list at the same position.
                chooseValue(mFilterList.getItem(position));
            }
        });
        drawerHeader.addView(listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        resetMenuSequenceId();
        addItemToMenu(menu, MENU_ACTION_APPLY, R.drawable.ic_filter_selected, R.string.common_filter_apply, 1);
        addItemToMenu(menu, MENU_ACTION_CLEAR, R.drawable.ic_filter, R.string.common_filter_clear, 1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ACTION_APPLY:
                Intent data = new Intent();
                data.putExtra(FILTER_LIST, mFilterList);
                setResult(Activity.RESULT_OK, data);
                finish();
                return true;
            case MENU_ACTION_CLEAR:
                // Clear keeps the screen open. Only Apply sets a result and finishes.
                mFilterList.clearFilter();
                mAdapter.notifyDataSetChanged();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void chooseValue(FilterItem item) {
        // Types other than TEXT, NUMERIC and BOOL fall through to the list dialog.
        switch (item.getType()) {
            case FilterItem.FilterType.TEXT:
                askForText(item, InputType.TYPE_CLASS_TEXT, false);
                break;
            case FilterItem.FilterType.NUMERIC:
                askForText(item, InputType.TYPE_CLASS_NUMBER, true);
                break;
            case FilterItem.FilterType.BOOL:
                // BOOL flips its enabled state directly, with no dialog.
                item.setEnabled(!item.isEnabled());
                mAdapter.notifyDataSetChanged();
                break;
            default:
                chooseFromList(item);
                break;
        }
    }

    /**
     * Typed text is matched as a part of the column (LIKE '%text%'); empty text clears the filter.
     */
    private void askForText(final FilterItem item, int inputType, boolean numeric) {
        final ResultValue<String> value = new ResultValue<>();
        // The dialog starts with the current value only while the filter is set; otherwise it
        // starts empty.
        value.set(item.isFilterSet() ? item.getSelectedValue() : "");
        DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is trimmed, so input made only of spaces counts as empty and clears the
                // filter.
                String text = value.get() == null ? "" : value.get().trim();
                if (text.isEmpty()) {
                    item.clear();
                } else {
                    item.setSelectedValue(text);
                    item.setSelectedValueDescr(text);
                    // Marks the value as typed text rather than an entry from the item's value
                    // list.
                    item.setValueIsText(true);
                    item.setEnabled(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        };
        if (numeric) {
            // Digits go through the numeric dialog and other text through the text dialog. Both
            // write the typed text into value before onOk reads it.
            DialogHelper.getNumericDialog(this, item.getName(), null, inputType, 1, true, onOk, null, value);
        } else {
            DialogHelper.getTextDialog(this, item.getName(), null, inputType, 1, true, onOk, null, value);
        }
    }

    /**
     * One value of the item's list. A value that is a template with two %s is a date range: its
     * row opens two date pickers and the chosen dates fill the template.
     */
    private void chooseFromList(final FilterItem item) {
        final String[] names = item.getValuesName();
        final String[] values = item.getValuesList();
        if (names == null || values == null) {
            // Without both the names and the values arrays no dialog is shown.
            return;
        }
        int rangePosition = -1;
        // The first template found wins, and rangePosition stays -1 when no value is a template.
        for (int i = 0; i < values.length; i++) {
            if (isDateRangeTemplate(values[i])) {
                rangePosition = i;
                break;
            }
        }
        final DateListAdapter adapter = new DateListAdapter(this, new ArrayList<>(Arrays.asList(names)), rangePosition);
        // Preselects the row of the current value, or none when the filter is unset or its value
        // is not in the list.
        int selected = item.isFilterSet() ? indexOf(values, item.getSelectedValue()) : -1;
        adapter.setSelectedPosition(selected);

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });

        new AlertDialog.Builder(this)
                .setTitle(item.getName())
                .setView(listView)
                .setPositiveButton(pl.selvalor.ksandroidcommon.R.string.btnOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int position = adapter.getSelectedPosition();
                        // A negative position means no row was chosen, so OK leaves the item as it
                        // was.
                        if (position >= 0) {
                            selectValue(item, position, adapter);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNeutralButton(R.string.common_filter_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        item.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                })
                .show();
    }

    private void selectValue(FilterItem item, int position, DateListAdapter adapter) {
        // The position indexes values, so names and values must line up one to one.
        String value = item.getValuesList()[position];
        if (value == null) {
            // the list's "all" entry
            item.clear();
        } else if (isDateRangeTemplate(value)) {
            String from = DateTimeHelper.parseDateToString(adapter.getDateFrom());
            String to = DateTimeHelper.parseDateToString(adapter.getDateTo());
            // The first %s takes the from date and the second the to date. The description shows
            // them as from + " - " + to.
            item.setSelectedValue(String.format(value, from, to));
            item.setSelectedValueDescr(from + " - " + to);
            item.setEnabled(true);
        } else {
            // An ordinary entry is chosen by index on the item itself, then switched on.
            item.selectValue(position);
            item.setEnabled(true);
        }
    }

    private static boolean isDateRangeTemplate(String value) {
        // Finds two distinct occurrences. "a%sb%s" gives indexOf 1 and lastIndexOf 4, so true. A
        // single "%s" gives the same index twice, and no "%s" gives -1 twice, so both are false.
        return value != null && value.indexOf("%s") != value.lastIndexOf("%s");
    }

    private static int indexOf(String[] values, String value) {
        // Returns the first match, and null entries match a null value.
        for (int i = 0; i < values.length; i++) {
            if (TextUtils.equals(values[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A row per filter: its name, and under it the chosen value while the filter is on.
     */
    private class FilterRowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row per filter in the list.
            return mFilterList.count();
        }

        @Override
        public Object getItem(int position) {
            return mFilterList.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Reuses convertView when the list passes one and inflates a two-line row
                // otherwise.
                view = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            FilterItem item = mFilterList.getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(item.getName());
            String description = "";
            if (item.isEnabled()) {
                // A BOOL filter shows the common_filter_on text instead of a value. A filter that
                // is off shows an empty second line.
                description = item.getType() == FilterItem.FilterType.BOOL
                        ? getString(R.string.common_filter_on) : item.getSelectedValueDescr();
            }
            ((TextView) view.findViewById(android.R.id.text2)).setText(description);
            return view;
        }
    }
}
