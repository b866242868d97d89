/*
 * Linear layout that takes part in saving and restoring instance state only for itself; neither
 * step is passed on to its children.
 */
package pl.selvalor.ksnaviconcommon.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

public class LinearLayoutWithoutRestore extends LinearLayout
{
	public LinearLayoutWithoutRestore(Context context) {
		super(context);
	}

	public LinearLayoutWithoutRestore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutWithoutRestore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Freezing self only means no child view's state is written to the container, so after
	 * recreation the children keep what inflation and code give them.
	 */
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
	{
		super.dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
	{
		super.dispatchThawSelfOnly(container);
	}
}
