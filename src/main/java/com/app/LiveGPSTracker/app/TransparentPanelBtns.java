/*
 * Paints a translucent black panel across the whole layout before its child views are drawn, so
 * the buttons inside appear on a darkened backdrop.
 */
package com.app.LiveGPSTracker.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TransparentPanelBtns extends LinearLayout {

	public TransparentPanelBtns(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TransparentPanelBtns(Context context) {
		super(context);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {

		Paint paint = new Paint();
        Paint strokePaint = new Paint();
		RectF rect = new RectF();
	
		rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		// Alpha 150 of 255 is about 59% opacity; the 3-pixel stroke reuses that colour, so it only
		// darkens the edges further.
		paint.setARGB(150, 0, 0, 0);
		strokePaint.setARGB(150, 0, 0, 0);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(3.0f);
		canvas.drawRoundRect(rect, 0, 0, paint);
		canvas.drawRoundRect(rect, 0, 0, strokePaint);
		super.dispatchDraw(canvas);
	}

}
