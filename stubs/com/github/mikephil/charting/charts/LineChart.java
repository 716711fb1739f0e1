// Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart), which no registry here serves.
// A plain View that draws the series given to it as lines: all series share the x range, each series is scaled
// to its own y range (speed and altitude have different units), and each label is written in its line's colour.
// Its API is not MPAndroidChart's: addSeries(...) takes the points directly; clear() and invalidate() keep their names.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {

    private static class Series {
        final String label;
        final int color;
        final float[] x;
        final float[] y;

        Series(String label, int color, float[] x, float[] y) {
            this.label = label;
            this.color = color;
            this.x = x;
            this.y = y;
        }
    }

    private final List<Series> series = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Only the XML-inflation constructor exists here; MPAndroidChart's LineChart also has
     * LineChart(Context) and a three-argument one, so building it in code does not compile.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(12 * density);
    }

    // one line through the points (x[i], y[i]), x ascending; call invalidate() to draw it
    public void addSeries(String label, int color, float[] x, float[] y) {
        series.add(new Series(label, color, x, y));
    }

    public void clear() {
        series.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        for (Series s : series) {
            for (float v : s.x) {
                minX = Math.min(minX, v);
                maxX = Math.max(maxX, v);
            }
        }
        float lineHeight = textPaint.getTextSize() * 1.3f;
        float left = getPaddingLeft();
        float top = getPaddingTop() + lineHeight * series.size();
        float width = getWidth() - getPaddingRight() - left;
        float height = getHeight() - getPaddingBottom() - top;
        float spanX = maxX > minX ? maxX - minX : 1;

        for (int i = 0; i < series.size(); i++) {
            Series s = series.get(i);
            textPaint.setColor(s.color);
            canvas.drawText(s.label, left, getPaddingTop() + lineHeight * (i + 1) - textPaint.descent(), textPaint);
            if (s.y.length < 2) continue;

            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (float v : s.y) {
                minY = Math.min(minY, v);
                maxY = Math.max(maxY, v);
            }
            float spanY = maxY > minY ? maxY - minY : 1;
            Path path = new Path();
            for (int j = 0; j < s.y.length; j++) {
                float px = left + (s.x[j] - minX) / spanX * width;
                float py = top + height - (s.y[j] - minY) / spanY * height;
                if (j == 0) path.moveTo(px, py);
                else path.lineTo(px, py);
            }
            linePaint.setColor(s.color);
            canvas.drawPath(path, linePaint);
        }
    }
}
