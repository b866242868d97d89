/*
 * Hosts the timeline screen by inflating its layout through data binding and placing a
 * TimeLineFragment in the content frame.
 */
package pl.selvalor.ksnaviconfiles.activity.timeline;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;

import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.databinding.ActivityTimeLineBinding;

/**
 * Main Activity holding main container fragment.
 * UI navigation and UI configuration can be done from here
 * not a part of VIP pattern.
 */

public class TimeLineActivity extends NaviconCommonActivity {

    private ActivityTimeLineBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the fragment lookup, because the content frame container lives in this
        // layout.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_time_line);

        // On recreation the fragment manager restores the earlier fragment, so this lookup finds
        // it and no duplicate is added.
        TimeLineFragment timeLineFragment = (TimeLineFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (timeLineFragment == null) {
            timeLineFragment = TimeLineFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, timeLineFragment);
            transaction.commit();
        }
    }
}
