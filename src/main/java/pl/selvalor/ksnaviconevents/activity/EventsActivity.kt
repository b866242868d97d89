/*
 * Hosts a tabbed ViewPager of event fragments and routes menu, back and page-change events to
 * whichever fragment is current. initUiComponents wires an EventsPageAdapter and a
 * TabPageIndicator. The page-change listener keeps mCurrentPage in step, closing the search view
 * on the page being left and preparing it on the page being entered. The search action opens the
 * current fragment's search view, while the copy action lets the user pick a target day and copies
 * all events of the planning fragment's selected day onto it. Any activity result triggers an
 * adapter refresh.
 */
package pl.selvalor.ksnaviconevents.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.rey.material.widget.TabPageIndicator

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.DialogHelper
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity
import pl.selvalor.ksnaviconcommon.dao.EventDAO
import pl.selvalor.ksnaviconcommon.list.LoaderType
import pl.selvalor.ksnaviconcommon.list.SearchableView
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconevents.R
import pl.selvalor.ksnaviconevents.data.helper.EventCopyHelper
import pl.selvalor.ksnaviconevents.fragment.EventPlanningFragment
import pl.selvalor.ksnaviconevents.pageAdapter.EventsPageAdapter

class EventsActivity : NaviconCommonActivity() {
    private var mViewPager: ViewPager? = null
    private var mAdapter: EventsPageAdapter? = null

    /**
     * Menu item ids compared against MenuItem.itemId in onOptionsItemSelected.
     */
    private val MENU_ACTION_SEARCH = 123;
    private val MENU_ACTION_COPY_PLAN_OF_DAY = 567;
    /**
     * Index of the page the listener last saw selected; onPageSelected reads it as the previous
     * page before overwriting it.
     */
    private var mCurrentPage: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, getString(R.string.events_activity_name))
        // Inflated into the base class's drawerHeader; this must precede initUiComponents, whose
        // findViewById calls look up views from this layout.
        layoutInflater.inflate(R.layout.pager_view, drawerHeader as ViewGroup)
        initUiComponents()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Takes the pager's restored position so that the next page change finalizes the search
        // view of the right fragment.
        mCurrentPage = mViewPager?.currentItem ?: 0
    }

    private fun initUiComponents() {
        mViewPager = findViewById(R.id.viewPager)
        // Keeps up to three pages on each side of the current one alive, so their fragments are
        // not destroyed while swiping.
        mViewPager!!.offscreenPageLimit = 3
        mAdapter = EventsPageAdapter(supportFragmentManager, this@EventsActivity)
        mViewPager!!.adapter = mAdapter
        val tabPageIndicator = findViewById<TabPageIndicator>(R.id.tabs)
        tabPageIndicator.setViewPager(mViewPager)
        // The listener is set on the indicator, which is bound to the pager just above.
        tabPageIndicator.setOnPageChangeListener(onPageChangeListener)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if(itemId == MENU_ACTION_SEARCH){
            if (mAdapter != null) {
                if (mAdapter!!.getItem(mCurrentPage) is SearchableView) {
                    val tabViewPageFragment = mAdapter!!.getItem(mViewPager!!.currentItem) as SearchableView
                    tabViewPageFragment.initSearchView()
                    tabViewPageFragment.showSearchView()
                }
            }
        }
        else if(itemId == MENU_ACTION_COPY_PLAN_OF_DAY){
            val date = Date()
            val cal = Calendar.getInstance()
            cal.time = date
            // The picker's default is one week from now; opened on the 3rd, it proposes the 10th.
            cal.add(Calendar.DATE,7)

            // Only year, month and day of month are shown, so the chosen date carries no
            // meaningful time of day.
            SingleDateAndTimePickerDialog.Builder(this)
                .defaultDate(cal.time)
                .displayMinutes(false)
                .displayHours(false)
                .displayDays(false)
                .displayMonth(true)
                .displayYears(true)
                .displayDaysOfMonth(true)
                .setTimeZone(TimeZone.getDefault())
                .title("Wybierz datę docelową")
                    .backgroundColor(resources.getColor(R.color.white_color))
                    .mainColor(resources.getColor(R.color.tab_color))
                .listener(object : SingleDateAndTimePickerDialog.Listener{
                    override fun onDateSelected(date: Date) {
                        // The cast requires the current page to be an EventPlanningFragment; any
                        // other fragment type throws ClassCastException here.
                        var tabViewPageFragment = mAdapter!!.getItem(mViewPager!!.currentItem) as EventPlanningFragment
                        var cal = Calendar.getInstance()
                        cal.time = date
                        //skopiowanie zdarzen
                        var eventsToCopy:ArrayList<Event> = EventDAO().getEventsForDates(
                            DateTimeHelper.startOfDay(tabViewPageFragment.selectedDate),
                            DateTimeHelper.endOfDay(tabViewPageFragment.selectedDate),null)
                        var copyHelper = EventCopyHelper()
                        // A false result only shows a generic error dialog; the fragment still
                        // jumps to the target date below.
                        if (!copyHelper.copyEvents(eventsToCopy,date))
                            DialogHelper.showDialogOk(this@EventsActivity, "", getString(R.string.unexpected_error))
                        //selectowanie nowej daty
                        tabViewPageFragment.selectDate(cal)
                    }
                })
                .display()
        }
        return super.onOptionsItemSelected(item);
    }


    private val onPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(arg0: Int) {
        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
        }

        override fun onPageSelected(newPage: Int) {
            // mCurrentPage still holds the old index here, which is why it is updated last.
            val previousFragment = mAdapter!!.getItem(mCurrentPage)
            if (previousFragment is SearchableView) {
                previousFragment.finalizeSearchView()
            }
            val newFragment = mAdapter!!.getItem(newPage)
            if (newFragment is SearchableView) {
                newFragment.initSearchView()
            }
            mCurrentPage = newPage
        }
    }

    override fun onBackPressed() {
        if (mAdapter != null && mAdapter!!.getItem(mCurrentPage) is SearchableView) {
            val tabViewPageFragment: SearchableView =
                mAdapter!!.getItem(mViewPager!!.currentItem) as SearchableView
            // Back first closes a visible search view; otherwise the event list loader is
            // destroyed before the base class handles back.
            if (tabViewPageFragment.isSearchViewVisible()) {
                tabViewPageFragment.hideSearchView()
            } else {
                loaderManager.destroyLoader(LoaderType.EVENT_LIST_FRAGMENT)
            }
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes on every result, whatever the requestCode or resultCode.
        if (mAdapter != null) {
            mAdapter!!.refresh()
        }
    }
}
