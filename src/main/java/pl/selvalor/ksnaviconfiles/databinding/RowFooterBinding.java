/*
 * Exposes the views of the row_footer layout as typed final fields: eventCircle, eventVerticalLine
 * and fakeHeader. The inflate overloads create a new hierarchy from R.layout.row_footer, and the
 * bind overloads wrap a view already inflated from it. Overloads without a binding component pass
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads, which delegate to
 * ViewDataBinding.
 */
package pl.selvalor.ksnaviconfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pl.selvalor.ksnaviconfiles.R;

public abstract class RowFooterBinding extends ViewDataBinding {
  @NonNull
  public final View eventCircle;

  @NonNull
  public final View eventVerticalLine;

  @NonNull
  public final TextView fakeHeader;

  /**
   * Subclasses supply each located view in this order; _localFieldCount is the number of
   * observable fields passed to ViewDataBinding.
   */
  protected RowFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View eventCircle, View eventVerticalLine, TextView fakeHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.eventCircle = eventCircle;
    this.eventVerticalLine = eventVerticalLine;
    this.fakeHeader = fakeHeader;
  }

  @NonNull
  public static RowFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot false, root only supplies layout parameters and the caller must add the
    // returned row itself.
    return ViewDataBinding.<RowFooterBinding>inflateInternal(inflater, R.layout.row_footer, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static RowFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and without attaching.
    return ViewDataBinding.<RowFooterBinding>inflateInternal(inflater, R.layout.row_footer, null, false, bindingComponent);
  }

  public static RowFooterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowFooterBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast depends on R.layout.row_footer resolving to a RowFooterBinding subclass in
    // ViewDataBinding.bind.
    return (RowFooterBinding)bind(bindingComponent, view, R.layout.row_footer);
  }
}
