/*
 * RelativeLayout that paints a dark grey rounded rectangle with a white 3-pixel anti-aliased
 * outline behind its children. dispatchDraw fills and then strokes the measured bounds with
 * 10-pixel corner radii before calling super, so the children draw on top.
 */
package com.lorvito.updater.panels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PanelDlgsRl extends RelativeLayout {
    public PanelDlgsRl(Context context) {
        super(context);
    }

    public PanelDlgsRl(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Paint object = new Paint();
        Paint border = new Paint();
        RectF rectf = new RectF();

        rectf.set(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        object.setARGB(255, 91, 93, 92);
        border.setARGB(255, 255, 255, 255);

        border.setAntiAlias(true);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3);

        canvas.drawRoundRect(rectf, 10, 10, object);
        // The stroke is centred on the bounds edge, so half of its width lies outside the view.
        canvas.drawRoundRect(rectf, 10, 10, border);
        super.dispatchDraw(canvas);
    }

}
