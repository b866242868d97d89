/*
 * Maps the five timeline layouts of this module to their binding classes for the data binding
 * library. A layout resource id is first turned into a local number from 1 to 5. The root view's
 * tag is then checked against the expected "layout/<name>_0" text, and only after that is the
 * binding built. getLayoutId runs the mapping backwards, from tag to resource id, and layouts of
 * the libraries this module uses go to the mappers returned by collectDependencies.
 */
package pl.selvalor.ksnaviconfiles;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.selvalor.ksnaviconfiles.databinding.ActivityTimeLineBindingImpl;
import pl.selvalor.ksnaviconfiles.databinding.FragmentTimelineBindingImpl;
import pl.selvalor.ksnaviconfiles.databinding.RowDateBindingImpl;
import pl.selvalor.ksnaviconfiles.databinding.RowEventBindingImpl;
import pl.selvalor.ksnaviconfiles.databinding.RowFooterBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because the lookup below answers 0 for a layout it does not know.
   */
  private static final int LAYOUT_ACTIVITYTIMELINE = 1;

  private static final int LAYOUT_FRAGMENTTIMELINE = 2;

  private static final int LAYOUT_ROWDATE = 3;

  private static final int LAYOUT_ROWEVENT = 4;

  private static final int LAYOUT_ROWFOOTER = 5;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_time_line, LAYOUT_ACTIVITYTIMELINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_timeline, LAYOUT_FRAGMENTTIMELINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_date, LAYOUT_ROWDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_event, LAYOUT_ROWEVENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_footer, LAYOUT_ROWFOOTER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.row_event gives 4, while a layout id from another module gives 0 and
    // falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A root view without a tag cannot be matched to a binding, so this is an error rather than
      // a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYTIMELINE: {
          // Each case accepts only the tag of the "_0" variant of its layout; any other tag
          // throws, with the received value in the message.
          if("layout/activity_time_line_0".equals(tag)) {
            return new ActivityTimeLineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_time_line is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTIMELINE: {
          if("layout/fragment_timeline_0".equals(tag)) {
            return new FragmentTimelineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_timeline is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWDATE: {
          if("layout/row_date_0".equals(tag)) {
            return new RowDateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_date is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWEVENT: {
          if("layout/row_event_0".equals(tag)) {
            return new RowEventBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_event is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWFOOTER: {
          if("layout/row_footer_0".equals(tag)) {
            return new RowFooterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_footer is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of these layouts is bound from several root views, so after checking the first view's
    // tag this method returns null in every case, or throws when the tag is missing.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags map to 0, as null ones do.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray returns null for any id other than 0.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each listed mapper covers the layouts and binding ids of its own library, which this class
    // does not know.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new pl.selvalor.ksandroidcommon.DataBinderMapperImpl());
    result.add(new pl.selvalor.ksnaviconcommon.DataBinderMapperImpl());
    return result;
  }

  /**
   * Table from binding id to name, read by convertBrIdToString.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Reverse table from root view tag to layout resource id, read by getLayoutId; it holds the same
   * five layouts as INTERNAL_LAYOUT_ID_LOOKUP.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_time_line_0", R.layout.activity_time_line);
      sKeys.put("layout/fragment_timeline_0", R.layout.fragment_timeline);
      sKeys.put("layout/row_date_0", R.layout.row_date);
      sKeys.put("layout/row_event_0", R.layout.row_event);
      sKeys.put("layout/row_footer_0", R.layout.row_footer);
    }
  }
}
