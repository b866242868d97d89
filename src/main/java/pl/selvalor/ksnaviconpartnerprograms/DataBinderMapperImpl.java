/*
 * Maps this module's two data-binding layouts to their binding classes for the androidx data
 * binding library. A layout resource id is first turned into a small local code through
 * INTERNAL_LAYOUT_ID_LOOKUP, and the root view's tag must then equal the expected tag string
 * before the binding is built. getLayoutId does the reverse lookup from tag to resource id.
 * collectDependencies hands the library the mappers of the other modules so that their layouts
 * resolve too.
 */
package pl.selvalor.ksnaviconpartnerprograms;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.selvalor.ksnaviconpartnerprograms.databinding.ActivityContractChainMakeupBindingImpl;
import pl.selvalor.ksnaviconpartnerprograms.databinding.ListItemBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYCONTRACTCHAINMAKEUP = 1;

  private static final int LAYOUT_LISTITEM = 2;

  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for an unknown key, and both
   * getDataBinder methods treat 0 as not this module's layout.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contract_chain_makeup, LAYOUT_ACTIVITYCONTRACTCHAINMAKEUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item, LAYOUT_LISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A code of 0 means the layout belongs to no layout here, so the method returns null and the
    // library can try another mapper.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCONTRACTCHAINMAKEUP: {
          // Only the tag ending in _0 is accepted; any other tag on a known layout throws instead
          // of returning null.
          if("layout/activity_contract_chain_makeup_0".equals(tag)) {
            return new ActivityContractChainMakeupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_contract_chain_makeup is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEM: {
          if("layout/list_item_0".equals(tag)) {
            return new ListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Multi-root variant: the tag is read from the first root view, and the switch has no cases,
    // so every path ends in null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag maps to 0, the same not-found value that a null tag gets.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for a missing key, so any id other than 0 returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 4 matches the four mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new pl.selvalor.ksandroidcommon.DataBinderMapperImpl());
    result.add(new pl.selvalor.ksnaviconcommon.DataBinderMapperImpl());
    result.add(new pl.selvalor.ksnaviconorders.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * As a nested holder, this table is built only when convertBrIdToString first touches the
     * class.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Built on the first getLayoutId call with a non-null tag; keys are the same tag strings that
     * getDataBinder checks.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_contract_chain_makeup_0", R.layout.activity_contract_chain_makeup);
      sKeys.put("layout/list_item_0", R.layout.list_item);
    }
  }
}
