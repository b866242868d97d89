package pl.selvalor.ksnaviconcommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text drawer with distorted position e.g. draft, promotion, etc.
 */
public class DistortedTextLabel extends TextView {
	/**
	 * One dp converted to pixels and truncated to int, e.g. 1 at density 1.5 and 3 at density 3.0.
	 */
	private final int mPadding;

	public DistortedTextLabel(Context context) {
		super(context);
		mPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics());
	}

	public DistortedTextLabel(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		mPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view is made square from the measured text width plus a tenth, e.g. 100 px gives 110
		// px, so the diagonal text has room.
		int size = getMeasuredWidth() + (getMeasuredWidth() / 10);
		setMeasuredDimension(size + getPaddingRight(), size + getPaddingTop());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint drawPaint = getPaint();
		drawPaint.setColor(getCurrentTextColor());
		drawPaint.drawableState = getDrawableState();

		canvas.save();
		// Y translation of three quarters of the view width.
		// Must be done prior to rotation - otherwise you'll rotate around a
		// different origin!!!
		int yDelta =
				getWidth() / 2 + getWidth() / 4
						+ mPadding /* so the whole text is visible */;

		canvas.translate(mPadding, yDelta);
		// A negative angle turns the text 45 degrees counterclockwise around the origin set by the
		// translation above.
		canvas.rotate(-45);
		getLayout().draw(canvas);
		canvas.restore();
	}

}
