/*
 * A LinearLayout that paints a rounded rectangle behind its children. The XML constructor reads
 * the fill colour, the border colour and the stroke width from styled attributes into fields.
 * dispatchDraw uses those fields to fill and then outline the whole view before its children are
 * drawn.
 */
package com.lib.panels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lib.customtools.R;

public class PanelDlgsLn extends LinearLayout
{
    /**
     * Fill colour channels, passed as-is to Paint.setARGB, so each is expected in 0..255.
     */
    private int     inner_alpha;
    private int     inner_r;
    private int     inner_g;
    private int     inner_b;

    /**
     * Border colour channels, used the same way as the fill channels but for the stroked outline.
     */
    private int     border_alpha;
    private int     border_r;
    private int     border_g;
    private int     border_b;
    /**
     * Outline width in pixels, read as an integer and widened to float.
     */
    private float   border_stroke_width;

    /**
     * Every colour field stays 0, so both alpha values are 0 and the background and border drawn
     * by dispatchDraw are fully transparent.
     */
    public PanelDlgsLn(Context context) {
        super(context);
    }

    public PanelDlgsLn(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanelDlgsLn);
        final int count = a.getIndexCount();
        // Only attributes actually written in the XML are visited, so a field whose attribute is
        // absent keeps 0.
        for (int i=0; i<count; i++)
        {
            final int attr = a.getIndex(i);
            if (attr == R.styleable.PanelDlgsLn_inner_alpha)
                inner_alpha = a.getInteger(attr, 0xff);
            else
            if (attr == R.styleable.PanelDlgsLn_inner_r)
                inner_r = a.getInteger(attr, 0x00);
            else
            if (attr == R.styleable.PanelDlgsLn_inner_g)
                inner_g = a.getInteger(attr, 0x00);
            else
            if (attr == R.styleable.PanelDlgsLn_inner_b)
                inner_b = a.getInteger(attr, 0x00);
            else

            if (attr == R.styleable.PanelDlgsLn_border_alpha)
                border_alpha = a.getInteger(attr, 0x00);
            else
            if (attr == R.styleable.PanelDlgsLn_border_r)
                border_r = a.getInteger(attr, 0x00);
            else
            if (attr == R.styleable.PanelDlgsLn_border_g)
                border_g = a.getInteger(attr, 0x00);
            else
            if (attr == R.styleable.PanelDlgsLn_border_b)
                border_b = a.getInteger(attr, 0x00);
            else
            if (attr == R.styleable.PanelDlgsLn_border_stroke_width)
                border_stroke_width = (float) a.getInteger(attr, 0x00);
        }
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Paint paint_fill = new Paint();
        Paint paint_border = new Paint();
        RectF rect = new RectF();

        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        paint_fill.setARGB(inner_alpha, inner_r, inner_g, inner_b);
        paint_border.setARGB(border_alpha, border_r, border_g, border_b);
        paint_border.setAntiAlias(true);
        paint_border.setStyle(Paint.Style.STROKE);
        paint_border.setStrokeWidth(border_stroke_width);

        // Both shapes span the full measured size with 10 px corner radii. The fill is drawn first
        // so that the border stroke, centred on the edge, is painted over it.
        canvas.drawRoundRect(rect, 10, 10, paint_fill);
        canvas.drawRoundRect(rect, 10, 10, paint_border);

        // Called last so child views are drawn above the painted background.
        super.dispatchDraw(canvas);
    }
}
