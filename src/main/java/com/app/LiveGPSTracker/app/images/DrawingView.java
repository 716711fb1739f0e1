/*
 * A transparent view that outlines a rectangle in white while a touch is set. setHaveTouch stores
 * the flag and the area, then forces a redraw.
 */
package com.app.LiveGPSTracker.app.images;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent layer over the camera preview that shows the touched focus area
 */
public class DrawingView extends View {
    private final Paint paint;
    private boolean haveTouch = false;
    private Rect touchArea;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp in pixels, for example 9 px at density 3.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setHaveTouch(boolean haveTouch, Rect touchArea) {
        this.haveTouch = haveTouch;
        this.touchArea = touchArea;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both the flag and a non-null area are set.
        if (haveTouch && touchArea != null) {
            canvas.drawRect(touchArea, paint);
        }
    }
}
