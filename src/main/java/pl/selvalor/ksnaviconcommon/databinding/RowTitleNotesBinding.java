/*
 * Declares the binding for row_title_notes: three final view fields and static factories that
 * inflate the layout or bind an existing view. Each inflate overload passes
 * R.layout.row_title_notes to ViewDataBinding.inflateInternal, and bind passes it to
 * ViewDataBinding.bind. The overloads without a component use DataBindingUtil.getDefaultComponent.
 */
package pl.selvalor.ksnaviconcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.view.EditTextSpellCheckCustomized;

/**
 * Binding for R.layout.row_title_notes: a note's text with its delete button.
 */
public abstract class RowTitleNotesBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageDeleteNote;

  @NonNull
  public final LinearLayout secondPartOfTheRow;

  @NonNull
  public final EditTextSpellCheckCustomized valueTextViewRow1;

  /**
   * The subclass passes the views it found in the inflated layout; the fields are final, so they
   * are set once here and never replaced.
   */
  protected RowTitleNotesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageDeleteNote,
      LinearLayout secondPartOfTheRow,
      EditTextSpellCheckCustomized valueTextViewRow1) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageDeleteNote = imageDeleteNote;
    this.secondPartOfTheRow = secondPartOfTheRow;
    this.valueTextViewRow1 = valueTextViewRow1;
  }

  @NonNull
  public static RowTitleNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component so that every inflate path ends in inflateInternal.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowTitleNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot true the row is added to root at once; with false, root only supplies the
    // layout parameters.
    return ViewDataBinding.<RowTitleNotesBinding>inflateInternal(inflater, R.layout.row_title_notes, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static RowTitleNotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowTitleNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null root and attachToRoot false, the row is inflated without layout parameters from
    // a parent and is not attached anywhere.
    return ViewDataBinding.<RowTitleNotesBinding>inflateInternal(inflater, R.layout.row_title_notes, null, false, bindingComponent);
  }

  public static RowTitleNotesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowTitleNotesBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast holds only when the mapper resolves row_title_notes to a subclass of this type for
    // the given view.
    return (RowTitleNotesBinding)bind(bindingComponent, view, R.layout.row_title_notes);
  }
}
