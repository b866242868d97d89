/*
 * Maps three layouts to their data binding classes for the androidx data binding library, and maps
 * tags back to layout ids. INTERNAL_LAYOUT_ID_LOOKUP first turns a layout resource id into a small
 * internal number. getDataBinder then checks that the root view's tag names the same layout before
 * it builds the matching binding. getLayoutId and convertBrIdToString read the two inner lookup
 * tables, and collectDependencies returns two further mappers for layouts outside these three.
 */
package pl.selvalor.ksnaviconcommon;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.selvalor.ksnaviconcommon.databinding.RowTitleNotesBindingImpl;
import pl.selvalor.ksnaviconcommon.databinding.RowTitleValueUnderValueBindingImpl;
import pl.selvalor.ksnaviconcommon.databinding.SeparatorTextHorizontalBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ROWTITLENOTES = 1;

  private static final int LAYOUT_ROWTITLEVALUEUNDERVALUE = 2;

  private static final int LAYOUT_SEPARATORTEXTHORIZONTAL = 3;

  /**
   * Internal numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so a
   * result of 0 means the layout is not one of these three.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_title_notes, LAYOUT_ROWTITLENOTES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_title_value_under_value, LAYOUT_ROWTITLEVALUEUNDERVALUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.separator_text_horizontal, LAYOUT_SEPARATORTEXTHORIZONTAL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For example, row_title_notes maps to 1, so a view tagged layout/row_title_notes_0 gets a
    // RowTitleNotesBindingImpl. A null tag throws RuntimeException, any other tag throws
    // IllegalArgumentException, and an unknown layout id returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ROWTITLENOTES: {
          if ("layout/row_title_notes_0".equals(tag)) {
            return new RowTitleNotesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_title_notes is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWTITLEVALUEUNDERVALUE: {
          if ("layout/row_title_value_under_value_0".equals(tag)) {
            return new RowTitleValueUnderValueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_title_value_under_value is invalid. Received: " + tag);
        }
        case  LAYOUT_SEPARATORTEXTHORIZONTAL: {
          if ("layout/separator_text_horizontal_0".equals(tag)) {
            return new SeparatorTextHorizontalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for separator_text_horizontal is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup. For a known layout the first view must
    // carry a tag, or a RuntimeException is thrown.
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
    // An unknown tag returns 0, the same result as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is present, giving _all; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 matches the two mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new pl.selvalor.ksandroidcommon.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/row_title_notes_0", pl.selvalor.ksnaviconcommon.R.layout.row_title_notes);
      sKeys.put("layout/row_title_value_under_value_0", pl.selvalor.ksnaviconcommon.R.layout.row_title_value_under_value);
      sKeys.put("layout/separator_text_horizontal_0", pl.selvalor.ksnaviconcommon.R.layout.separator_text_horizontal);
    }
  }
}
