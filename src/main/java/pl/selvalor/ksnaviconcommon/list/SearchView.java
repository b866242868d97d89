/*
 * Drives a search bar that replaces the activity's action bar and turns typed words plus an
 * optional filter list into an SQL WHERE clause. Showing slides the action bar up and, when that
 * animation ends, swaps in the search layout and the keyboard; hiding reverses it. Text changes
 * are debounced for two seconds, then the trimmed text is stored and the listener is told to
 * reload, at which point it is expected to call getFullWhereClause. Filter choices travel to
 * ChooseFilterActivity and back through onActivityResult, which merges them and notifies the same
 * listener.
 */
package pl.selvalor.ksnaviconcommon.list;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.R;

public class SearchView {

    public interface SearchViewListener {
        void doNotifyFilterChanged();
    }

    /**
     * Parallel tables: the character at each index of mSpecialChars maps to the one at the same
     * index of mNormalChars, so both must keep the same length and order; they fold Polish letters
     * to plain ones on both sides of each LIKE.
     */
    protected char[] mSpecialChars = { 'Ą','ą','Ę','ę','Ś','ś','Ć','ć','Ż','ż','Ź','ź','Ó','ó','Ń','ń','Ł','ł'};
    protected char[] mNormalChars = { 'A','a','E','e','S','s','C','c','Z','z','Z','z','O','o','N','n','L','l' };

    private Activity mActivity;
    private Fragment mFragment;
    private View mView;
    /**
     * Last committed search text: null before the first search, and "" when the typed text is
     * shorter than two characters after trimming; getFullWhereClause treats both as no text
     * clause.
     */
    private String mSearchString;
    protected EditText mSearchText;
    private ImageButton mBackButton;
    private ImageButton mClearButton;
    private ImageButton mFilterButton;
    private SearchViewListener mListener;
    private SearchList mSearchList;
    protected FilterList mFilterList;
    private View mActionBarView;
    private boolean mIsVisible;
    /**
     * When set, the next text change that differs from mSearchString is skipped without scheduling
     * a search, and the flag is cleared.
     */
    private boolean mClearButtonPressed;
    /**
     * Handler and runnable of the pending delayed search; the runnable nulls mHandler when it
     * fires, so the next change creates a fresh one.
     */
    private Handler mHandler;
    private Runnable mCurrentRunnable;

    private TextWatcher onSearchTextChanged = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void afterTextChanged(final Editable s) {
            // This reacts only while the bar is shown and a listener is set. The search is
            // scheduled only when the text differs from the last committed search string.
            if ((mListener != null) && mIsVisible) {
                // The clear button shows only while there is text.
                if (s.length() > 0)
                    mClearButton.setVisibility(View.VISIBLE);
                else
                    mClearButton.setVisibility(View.GONE);
            }

            if ((mListener != null) && mIsVisible && (!s.toString().equals(mSearchString))) {

                if (mClearButtonPressed) {
                    mClearButtonPressed = false;
                    return;
                }

                Runnable r = new Runnable() {
                    public void run() {
                        // Example: " a " trims to "a", length 1, so the search string becomes ""
                        // and the clause drops its text part; "ab" is kept as typed.
                        String str = s.toString().trim();
                        if (str.length() > 1)
                            mSearchString = str;
                        else
                            mSearchString = "";
                        if (mListener != null)
                            mListener.doNotifyFilterChanged();
                        mHandler = null;
                    }
                };
                // Cancelling the pending runnable and posting a new one restarts the 2000 ms
                // delay, so the search runs only after two seconds without typing.
                if (mHandler != null)
                    mHandler.removeCallbacks(mCurrentRunnable);
                else
                    mHandler = new Handler();
                mHandler.postDelayed(r, 2000);
                mCurrentRunnable = r;
            }
        }
    };

    private OnClickListener onBackButtonClickListener = new OnClickListener() {
        public void onClick(View v) {
            hideSearchView();
        }
    };
    
    private OnClickListener onClearButtonClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Empty text goes through the watcher, which hides the clear button and schedules a
            // search that commits "".
            mSearchText.setText("");
        }
    };
    
    private OnClickListener onFilterButtonClickListener = new OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, ChooseFilterActivity.class);
            // The current filter list is sent as a parcelable extra under "filterlist", the same
            // key onActivityResult reads back.
            intent.putExtra("filterlist", mFilterList);
            // Launching from the fragment routes the result to the fragment's onActivityResult,
            // which has to pass it on to this class's onActivityResult.
            if (mFragment != null)
                mFragment.startActivityForResult(intent, ActivityRequestCode.CHOOSE_FILTER_ACTIVITY);
            else
                mActivity.startActivityForResult(intent, ActivityRequestCode.CHOOSE_FILTER_ACTIVITY);
        }
    };
    
    public SearchView(Activity activity) {
        mActivity = activity;
        initUiComponents();
    }
    
    public SearchView(Fragment fragment) {
        mActivity = fragment.getActivity();
        mFragment = fragment;
        initUiComponents();
    }

    /**
     * Looks up the search layout, which must exist in the activity's view hierarchy, wires the
     * buttons and resets state: the search layout and the clear and filter buttons are hidden, and
     * the action bar is visible at its resting offset with no animation listener.
     */
    private void initUiComponents() {
        mView = mActivity.findViewById(R.id.search_view_layout);
        mView.setVisibility(View.GONE);
        mBackButton = (ImageButton)mView.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(onBackButtonClickListener);
        mSearchText = (EditText)mView.findViewById(R.id.search_text);
        mSearchText.setText("");
        // Removing first keeps this watcher registered only once even if setup runs again on the
        // same field.
        mSearchText.removeTextChangedListener(onSearchTextChanged);
        mSearchText.addTextChangedListener(onSearchTextChanged);
        mClearButton = (ImageButton)mView.findViewById(R.id.clear_button);
        mClearButton.setOnClickListener(onClearButtonClickListener);
        mClearButton.setVisibility(View.GONE);
        mFilterButton = (ImageButton)mView.findViewById(R.id.filter_button);
        mFilterButton.setOnClickListener(onFilterButtonClickListener);
        mFilterButton.setImageResource(R.drawable.ic_filter);
        mFilterButton.setVisibility(View.GONE);
        mActionBarView = getActionBarView();
        mActionBarView.setVisibility(View.VISIBLE);
        mActionBarView.animate().translationY(0).setListener(null);
        ActivityHelper.hideSoftKeyboard(mActivity, mSearchText);            
    }
    
    public SearchView setSearchViewListener(SearchViewListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Null or empty lists are ignored, keeping any earlier one.
     */
    public SearchView setSearch(SearchList searchList) {
        if ((searchList != null) && (searchList.count() > 0))
            mSearchList = searchList;
        return this;        
    }
    
    /**
     * A null or empty array is ignored; otherwise its items are copied into a new SearchList that
     * replaces the current one.
     */
    public SearchView setSearch(SearchItem[] items) {
        if ((items != null) && (items.length > 0)) {
            SearchList list = new SearchList();
            for (SearchItem item : items)
                list.add(item);
            mSearchList = list;
        }
        return this;
    }

    public SearchView setFilter(FilterList filter) {
        if (filter != null) {
            mFilterList = filter;
            // The filter button appears only once a filter list is supplied.
            mFilterButton.setVisibility(View.VISIBLE);
        }
        return this;
    }
    
    public void showSearchView() {
        // mIsVisible turns true at once, while the search layout appears only when the slide to
        // -100 pixels ends, in showSearchViewListener.
        mActionBarView.animate().translationY(-100).setListener(showSearchViewListener);
        mIsVisible = true;
    }
    
    public void hideSearchView() {
        // The action bar is shown and the search layout hidden immediately; the keyboard is hidden
        // only when the slide back to 0 ends.
        mActionBarView.setVisibility(View.VISIBLE);
        mView.setVisibility(View.GONE);
        mActionBarView.animate().translationY(0).setListener(hideSearchViewListener);
        mIsVisible = false;
    }

    /**
     * Returns null when there is neither search text nor a non-empty filter clause, and needs a
     * search list whenever search text is present. Each space-separated word must match at least
     * one column. Example with words "żółw kot" and columns a, b: "((A LIKE '%zolw%' OR B LIKE
     * '%zolw%') AND (A LIKE '%kot%' OR B LIKE '%kot%'))", where A and B are a and b wrapped in 18
     * nested replace() calls.
     */
    public String getFullWhereClause() {
        String out = null;
        String searchFilter = "";
        String searchString = mSearchString;
        if (!TextUtils.isEmpty(searchString)) {
            // Splitting on single spaces means two spaces in a row yield an empty word, which
            // becomes LIKE '%%'.
            String[] words = searchString.split(" ");
            searchFilter = "(";
            for (int w = 0; w < words.length; w++) {
                if (w > 0)
                    searchFilter += ") AND (";  
                char[] sp = mSpecialChars;
                int index = 0;
                for (char c : sp) {
                    words[w] = words[w].replace(c, mNormalChars[index]);
                    index++;
                }
                // escape quotes so the search word stays inside the SQL literal
                words[w] = words[w].replace("'", "''");

                for (int i = 0; i < mSearchList.count(); i++) {
                    String column = mSearchList.getItem(i).getValue();
                    index = 0;
                    for (char c : sp) {
                        column = getFormattedReplaceString(column, c, mNormalChars[index]);
                        index++;
                    }
                    String s = column + " LIKE '%" + words[w] + "%'";
                    // The first column opens the word's group; later columns are appended with OR.
                    if (i == 0)
                        searchFilter += s;
                    else
                        searchFilter = String.format("%s OR %s", searchFilter, s);
                }
            }
            // Wraps the whole chain and closes the last word's open parenthesis.
            searchFilter = String.format("(%s))", searchFilter);
            out = searchFilter;
        }        

        if (mFilterList != null) {
            String listFilter = mFilterList.getWhereClause();
            // A non-empty filter clause is joined to the text clause with " AND ", or used alone
            // when there is no text clause; an empty one leaves out unchanged.
            if (!listFilter.isEmpty() && !TextUtils.isEmpty(out))
                out = TextHelper.concatStringsWithSeparator(" AND ", out, listFilter);
            else if (!listFilter.isEmpty())
                out = listFilter;
        }
        
    	return out;
    }


    /**
     * Builds an SQL replace() call around a column expression, e.g. col with 'ą' and 'a' gives
     * replace(col, 'ą', 'a'); nesting these applies every mapping in turn.
     */
    private String getFormattedReplaceString(String source, char sign, char replacement) {
        return String.format("replace(%s, '%s', '%s')", source, sign, replacement);
    }

    /**
     * Returns true only when the result came from ChooseFilterActivity with RESULT_OK and carries
     * a filter list, after merging it and updating the icon; false tells the caller to handle the
     * result itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == ActivityRequestCode.CHOOSE_FILTER_ACTIVITY) && (resultCode == Activity.RESULT_OK) && data != null) {
            FilterList filterList = (FilterList)data.getParcelableExtra("filterlist");
            if (filterList != null) {
                applyFilter(filterList);
                setFilterIcon();
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * The first list is adopted as is and later ones are merged into it by FilterList.applyFilter;
     * either way the listener is notified, so it must be set before this is called.
     */
    public SearchView applyFilter(FilterList filterList) {
        if (mFilterList == null) {
            mFilterList = filterList;
        } else {
            mFilterList.applyFilter(filterList);
        }
        mListener.doNotifyFilterChanged();
        return this;
    }

    /**
     * Needs mFilterList set; the selected icon marks that at least one filter is enabled.
     */
    public void setFilterIcon() {
        if (mFilterList.isAnyFilterEnabled())
            mFilterButton.setImageResource(R.drawable.ic_filter_selected);
        else
            mFilterButton.setImageResource(R.drawable.ic_filter);
    }

    /**
     * AppCompat activities declare the action bar container id in the app's own resources, others
     * in the framework's "android" package.
     */
    public View getActionBarView() {
        String pkg = "android";
        if (mActivity instanceof AppCompatActivity)
            pkg = mActivity.getPackageName();
        
        int actionbarContainerId = mActivity.getResources().getIdentifier("action_bar_container", "id", pkg);
        return mActivity.findViewById(actionbarContainerId);
    }

    public boolean isVisible() {
        return mIsVisible;
    }
    
    public EditText getSearchTextInput() {
        return mSearchText;
    }

    private Animator.AnimatorListener showSearchViewListener = new Animator.AnimatorListener() {
        public void onAnimationCancel(Animator animation) { }
        // Only after the slide finishes is the action bar removed and the search layout shown,
        // focused and given the keyboard.
        public void onAnimationEnd(Animator animation) {
            mActionBarView.setVisibility(View.GONE);
            mView.setVisibility(View.VISIBLE);
            mSearchText.requestFocus();
            ActivityHelper.showSoftKeyboard(mActivity, mSearchText);            
        }
        public void onAnimationRepeat(Animator animation) {}
        public void onAnimationStart(Animator animation) {}
    };
    
    private Animator.AnimatorListener hideSearchViewListener = new Animator.AnimatorListener() {
        public void onAnimationCancel(Animator animation) { }
        public void onAnimationEnd(Animator animation) {
            ActivityHelper.hideSoftKeyboard(mActivity, mSearchText);            
        }
        public void onAnimationRepeat(Animator animation) {}
        public void onAnimationStart(Animator animation) {}
    };
    
    @Override
    public void finalize() {
        mActivity = null;
        mFragment = null;
        mListener = null;
        mSearchList = null;
        mFilterList = null;
        mSearchText = null;
        mCurrentRunnable = null;
        mHandler = null;
    }

}
