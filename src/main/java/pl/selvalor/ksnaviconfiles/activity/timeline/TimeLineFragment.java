/*
 * Shows the timeline items in a RecyclerView and acts as the view for the presenter. onCreate
 * builds a presenter around a new EventsManager, registers itself with it and creates an adapter
 * holding an empty list. onCreateView inflates the binding and attaches the adapter. Each onResume
 * asks the presenter to load, and the result comes back through showEvents, which swaps the
 * adapter data. onDestroy detaches the view so no late result reaches it.
 */
package pl.selvalor.ksnaviconfiles.activity.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.timeline.adapter.EventsAdapter;
import pl.selvalor.ksnaviconfiles.activity.timeline.adapter.TimeLineItem;
import pl.selvalor.ksnaviconfiles.databinding.FragmentTimelineBinding;

/**
 * Fragment's view of TimeLine Activity.
 * Should
 * - hold a recyclerview component
 * - implement a UI logic and link between ITimeLinePresenter and other UI components
 * - handle child navigation (bottomSheetFragments, imagesPickers, etc)
 */

public class TimeLineFragment extends Fragment implements ITimeLineView {

    private ITimeLinePresenter presenter;

    private FragmentTimelineBinding binding;

    private EventsAdapter eventAdapter;
    private EventsAdapter.ItemClickListener adapterItemClickListener = item -> {
        // not implemented yet
    };

    public static TimeLineFragment newInstance() {
        return new TimeLineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter belongs to this fragment instance and is not kept across recreation.
        presenter = new TimeLinePresenter(new EventsManager());
        presenter.setView(this);

        // Created here, before any view exists, with an empty list so onCreateView can attach it;
        // it survives view recreation within the same fragment.
        eventAdapter = new EventsAdapter(new ArrayList<>(0), adapterItemClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_timeline, container, false);
        initUiComponents();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads and replaces the whole list.
        presenter.loadEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view reference and disposes pending loads, so a result arriving later does not
        // call into this fragment.
        presenter.detachView();
    }

    @Override
    public void showEvents(List<TimeLineItem> eventsList) {
        // Replaces the adapter contents as a whole rather than appending to them.
        eventAdapter.replaceData(eventsList);
    }

    @Override
    public void showErrorDialog(Throwable t) {
        // not implemented yet
    }

    /**
     * Depends on the binding, so it must run after inflation in onCreateView.
     */
    private void initUiComponents() {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(eventAdapter);
    }
}
