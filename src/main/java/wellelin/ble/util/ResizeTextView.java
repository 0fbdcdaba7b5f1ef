package wellelin.ble.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text until it fits its width, never above the size given to
 * setMaxTextSize.
 */
public class ResizeTextView extends TextView {
	/** Largest text size in pixels; 0 until set, which keeps the layout's size */
	private float maxTextSize = 0;

	public ResizeTextView(Context context) {
		super(context);
	}

	public ResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxTextSize(float size) {
		maxTextSize = size;
		// Before layout the width is 0 and nothing changes; onMeasure fits the text later.
		refitText(getWidth());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(getWidth());
	}

	/** Fits the text to the width it is measured with, before TextView measures its height */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fitting before super.onMeasure makes the height come from the new size.
		refitText(MeasureSpec.getSize(widthMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Picks the largest size up to maxTextSize at which the text fits in the given width */
	private void refitText(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		if (maxTextSize <= 0 || available <= 0) {
			return;
		}
		// A copy, so trial sizes leave the view's own paint alone until setTextSize below.
		Paint paint = new Paint(getPaint());
		String text = getText().toString();
		float size = maxTextSize;
		paint.setTextSize(size);
		// Steps down 1 px at a time and stops at 1 px, even if the text still does not fit.
		while (size > 1 && paint.measureText(text) > available) {
			size--;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
