// Stand-in for top.defaults.colorpicker.ColorPickerView (top.defaults colorpicker), which no registry here serves.
// A small working picker: a hue/saturation wheel at full brightness (hue by angle, saturation by distance from the
// centre). The colour under the user's finger is the colour it reports to its observers and from getColor().
// Only what a colour screen needs: subscribe, setInitialColor, getColor.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float selectorRadius;
    private float centerX, centerY, radius;
    private int color = Color.WHITE;

    /**
     * The attributes go only to View, so this stub ignores the library's own XML options such as
     * enableBrightness and enableAlpha, which the real view reads to show its brightness and alpha
     * sliders.
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectorRadius = 8 * getResources().getDisplayMetrics().density;
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(selectorRadius / 3);
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
    }

    public void setInitialColor(int color) {
        setColor(color, false);
    }

    public int getColor() {
        return color;
    }

    private void setColor(int color, boolean fromUser) {
        this.color = color;
        for (ColorObserver observer : observers) {
            observer.onColor(color, fromUser, true);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        radius = Math.max(1, Math.min(w, h) / 2f - selectorRadius);
        // SweepGradient runs clockwise from 3 o'clock, as atan2 does with the y axis pointing down
        huePaint.setShader(new SweepGradient(centerX, centerY,
                new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        saturationPaint.setShader(new RadialGradient(centerX, centerY, radius,
                Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, huePaint);
        canvas.drawCircle(centerX, centerY, radius, saturationPaint);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        double angle = Math.toRadians(hsv[0]);
        float x = centerX + (float) Math.cos(angle) * hsv[1] * radius;
        float y = centerY + (float) Math.sin(angle) * hsv[1] * radius;
        selectorPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, selectorRadius, selectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                if (hue < 0) hue += 360;
                float saturation = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
                setColor(Color.HSVToColor(new float[]{hue, saturation, 1f}), true);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
