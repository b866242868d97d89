/*
 * Exposes the views of the row_event layout as typed final fields, so callers reach each one
 * without a findViewById lookup. The inflate overloads build a new hierarchy from
 * R.layout.row_event. The bind overloads wrap a view that was already inflated from that layout.
 * Overloads that take no binding component pass DataBindingUtil.getDefaultComponent() and delegate
 * to the deprecated overloads that accept one, which hand the work to ViewDataBinding.
 */
package pl.selvalor.ksnaviconfiles.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pl.selvalor.ksnaviconfiles.R;

public abstract class RowEventBinding extends ViewDataBinding {
  @NonNull
  public final ImageView clockIcon;

  @NonNull
  public final View eventCircle;

  @NonNull
  public final ImageView eventCircleIcon;

  @NonNull
  public final TextView eventName;

  @NonNull
  public final View eventSeparator;

  @NonNull
  public final TextView eventTime;

  @NonNull
  public final View eventVerticalLine;

  @NonNull
  public final TextView fakeHeader;

  /**
   * Subclasses pass each view already located in the hierarchy, in this parameter order;
   * _localFieldCount goes to ViewDataBinding as the number of observable fields the binding
   * tracks.
   */
  protected RowEventBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView clockIcon, View eventCircle, ImageView eventCircleIcon, TextView eventName,
      View eventSeparator, TextView eventTime, View eventVerticalLine, TextView fakeHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clockIcon = clockIcon;
    this.eventCircle = eventCircle;
    this.eventCircleIcon = eventCircleIcon;
    this.eventName = eventName;
    this.eventSeparator = eventSeparator;
    this.eventTime = eventTime;
    this.eventVerticalLine = eventVerticalLine;
    this.fakeHeader = fakeHeader;
  }

  @NonNull
  public static RowEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // root and attachToRoot follow LayoutInflater rules: with attachToRoot true the row is added
    // to root, with false root only supplies layout parameters and the caller adds the row itself.
    return ViewDataBinding.<RowEventBinding>inflateInternal(inflater, R.layout.row_event, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static RowEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and without attaching, so the returned row belongs to no container
    // until the caller adds it.
    return ViewDataBinding.<RowEventBinding>inflateInternal(inflater, R.layout.row_event, null, false, bindingComponent);
  }

  public static RowEventBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowEventBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // ViewDataBinding.bind resolves the binding from the layout id, and the cast depends on
    // R.layout.row_event producing a RowEventBinding subclass.
    return (RowEventBinding)bind(bindingComponent, view, R.layout.row_event);
  }
}
