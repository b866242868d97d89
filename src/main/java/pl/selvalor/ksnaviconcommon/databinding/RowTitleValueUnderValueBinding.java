/*
 * Declares the binding for row_title_value_under_value with two final TextView fields. Its static
 * inflate and bind methods pass R.layout.row_title_value_under_value to ViewDataBinding, and the
 * overloads without a component use DataBindingUtil.getDefaultComponent.
 */
package pl.selvalor.ksnaviconcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pl.selvalor.ksnaviconcommon.R;

/**
 * Binding for R.layout.row_title_value_under_value: a title with its value under it.
 */
public abstract class RowTitleValueUnderValueBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView valueTextView;

  /**
   * Both views come from the subclass that found them in the inflated layout, and the final fields
   * keep them fixed for the binding's life.
   */
  protected RowTitleValueUnderValueBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleTextView,
      TextView valueTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleTextView = titleTextView;
    this.valueTextView = valueTextView;
  }

  @NonNull
  public static RowTitleValueUnderValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Every inflate overload ends in inflateInternal with this layout id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowTitleValueUnderValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // attachToRoot true adds the row to root at once; false only borrows root's layout parameters.
    return ViewDataBinding.<RowTitleValueUnderValueBinding>inflateInternal(inflater, R.layout.row_title_value_under_value, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static RowTitleValueUnderValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowTitleValueUnderValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // A null root and false leave the row unattached and without parent layout parameters.
    return ViewDataBinding.<RowTitleValueUnderValueBinding>inflateInternal(inflater, R.layout.row_title_value_under_value, null, false, bindingComponent);
  }

  public static RowTitleValueUnderValueBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowTitleValueUnderValueBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast holds only when the mapper resolves this layout id to a subclass of this type for
    // the view.
    return (RowTitleValueUnderValueBinding)bind(bindingComponent, view, R.layout.row_title_value_under_value);
  }
}
