/*
 * Abstract binding type for the separator_text_horizontal layout that exposes its title TextView.
 * Each static inflate and bind method either uses DataBindingUtil's default component or passes
 * its own to ViewDataBinding's inflateInternal or bind, always with this layout's id. The concrete
 * subclass finds the views and builds the instance.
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
 * Binding for R.layout.separator_text_horizontal: a section title.
 */
public abstract class SeparatorTextHorizontalBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleTextView;

  protected SeparatorTextHorizontalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleTextView) {
    // _localFieldCount is the number of observable fields the subclass watches. The concrete class
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.titleTextView = titleTextView;
  }

  @NonNull
  public static SeparatorTextHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Shorthand for the four-argument form with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SeparatorTextHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // When attachToRoot is true the inflated view is added to root. Either way, root supplies the
    // layout params.
    return ViewDataBinding.<SeparatorTextHorizontalBinding>inflateInternal(inflater, R.layout.separator_text_horizontal, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static SeparatorTextHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SeparatorTextHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent, so the view comes back detached and without parent layout params.
    return ViewDataBinding.<SeparatorTextHorizontalBinding>inflateInternal(inflater, R.layout.separator_text_horizontal, null, false, bindingComponent);
  }

  public static SeparatorTextHorizontalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SeparatorTextHorizontalBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // bind finds the binding class by the layout id. The cast holds only for a view inflated from
    // separator_text_horizontal.
    return (SeparatorTextHorizontalBinding)bind(bindingComponent, view, R.layout.separator_text_horizontal);
  }
}
