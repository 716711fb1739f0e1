/*
 * A custom Android view drawn over an osmdroid MapView that shows a rectangular selection box in
 * screen pixels and lets the user drag it, resize it by its corners, or draw a new one. The corner
 * fields mX, mY, mX1 and mY1 are the shared state. onDraw seeds them from the polygon's bounds or
 * from a default square, the touch handlers change them, and setNewZone turns them back into four
 * GeoPoints written into the polygon. init must supply the map before the first draw, since onDraw
 * always reads the map's screen rectangle. On finger lift, the corners go to the resize listener.
 */
package com.app.LiveGPSTracker.app.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.RectL;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Polygon;

public class CustomPaintingSurface extends View {
    public enum Mode {Polyline, Polygon, PolygonHole}
    /**
     * Ground width and height of the box in whole meters, filled in by updateDistance.
     */
    private int distW = 0;
    private int distH = 0;
    private Mode drawingMode = Mode.Polyline;
    protected boolean withArrows = false;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mPaint;
    /**
     * mX,mY and mX1,mY1 are opposite box corners in view pixels; -1 in all four means no box yet
     * and makes onDraw place a default square.
     */
    private float mX, mY, mX1, mY1;
    private static final float TOUCH_TOLERANCE = 4;
    private MapView map;
    private Polygon geoZone;
    private List<Point> pts = new ArrayList();
    private boolean dragMode = false;
    private boolean resizeMode = false;
    private float dragX, dragY;
    private Paint anchorPaint;
    /**
     * Makes the polygon's bounds apply only once per setGeoZone call, so later redraws don't undo
     * the user's drags and resizes.
     */
    private boolean geoSet = false;
    transient Polygon lastPolygon = null;
    private OnResizeListener listener;
    public interface OnResizeListener{
        public void OnResize(float x,float y, float x1, float y1, boolean updateMap);
    }
    public CustomPaintingSurface(Context c, AttributeSet attrs) {
        super(c, attrs);

        mPath = new Path();


        // Sentinel checked in onDraw; a real corner at exactly -1 on all four sides would be read
        // as unset.
        mY = mY1 = mX = mX1 = -1;
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Offscreen target for the box strokes drawn during touches; it is recreated whenever the
        // view size changes.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

    }
    /**
     * x and y are the latitude and longitude of one corner, and x1 and y1 those of the other; the
     * map projection converts them to pixel values. This needs init to have run first.
     */
    public void setSize(float x,float y, float x1, float y1)
    {
        Projection proj= map.getProjection();;
        mY = (float) proj.getLongPixelYFromLatitude(x);
        mX= (float) proj.getLongPixelXFromLongitude(y);
        mX1 =(float) proj.getLongPixelXFromLongitude(y1);
        mY1 = (float) proj.getLongPixelYFromLatitude(x1);
        if (mCanvas != null)
        {
            mCanvas.drawRect(mX, mY, mX1, mY1, mPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas and both paints are rebuilt on every frame, so mPaint is null until the first
        // onDraw.
        mCanvas = new Canvas(mBitmap);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);


        anchorPaint = new Paint();
        anchorPaint.setAntiAlias(true);
        anchorPaint.setDither(true);
        anchorPaint.setColor(0xff868686);
        anchorPaint.setStyle(Paint.Style.FILL);
        anchorPaint.setStrokeJoin(Paint.Join.ROUND);
        anchorPaint.setStrokeCap(Paint.Cap.ROUND);
        anchorPaint.setStrokeWidth(12);
        // Fits the box to the polygon's bounding box; the size check keeps getRect from reading
        // element 0 of an empty list.
        if (geoZone != null && geoZone.getPoints().size() != 0 && !geoSet)
        {
            geoSet = true;
            Projection proj= map.getProjection();
            RectL rect = getRect(geoZone);
            mX = (float)rect.left;
            mX1 = (float)rect.right;
            mY = (float)rect.top;
            mY1 = (float)rect.bottom;
        }
        else
        {
            // Default square centered on the screen, its side set by the shorter screen edge minus
            // 200. Example: a 1080x1920 map centered at (540,960) gives C = 540-100 = 440, so x
            // runs 100..980 and y runs 520..1400.
            if (mX == -1 && mX1 == -1 && mY == -1 && mY1 == -1) {
                map.getMapCenter();
                Projection proj = map.getProjection();
                float cx = proj.getScreenCenterX();
                float cy = proj.getScreenCenterY();
                Rect r = new Rect();
                map.getScreenRect(r);
                float C = r.height() > r.width() ? r.width() / 2.0f : r.height() / 2.0f;
                C -=100;
                mX = cx - C;
                mX1 = cx + C;
                mY = cy - C;
                mY1 = cy + C;
            }
        }
        // Each anchor square is 50 pixels wide, matching the 25-pixel hit radius used by the
        // corner tests.
        canvas.drawRect(mX, mY, mX1, mY1, mPaint);
        //Top Left
        canvas.drawRect(mX- 25, mY-25, mX+25, mY+25, anchorPaint);
        //Bottom Left
        canvas.drawRect(mX- 25, mY1-25, mX+25, mY1+25, anchorPaint);
        //Top Right
        canvas.drawRect(mX1- 25, mY-25, mX1+25, mY+25, anchorPaint);
        //Bottom Right
        canvas.drawRect(mX1- 25, mY1-25, mX1+25, mY1+25, anchorPaint);


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(50);
        paint.setColor(Color.BLUE);

        Rect r = new Rect();
        map.getScreenRect(r);
        // Builds a label such as "120m x 80m" from the last computed distances, measures it and
        // logs it.
        String testString = String.valueOf(distW) +"m x "+  String.valueOf(distH) + "m";
        Rect bounds = new Rect();
        paint.getTextBounds(testString, 0, testString.length(), bounds);
        final int textHeight = bounds.height();
        int textWidth = bounds.width();
        Logger.d("DrawText", testString, false);
    }
    /**
     * Turns the top-left, top-right and bottom-left pixels into GeoPoints. Width is the ground
     * distance along the top edge and height along the left edge, rounded to meters.
     */
    public void updateDistance()
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(50);
        paint.setColor(Color.BLUE);

        Rect r = new Rect();
        map.getScreenRect(r);
        Projection proj = map.getProjection();
        distW = (int) Math.round(new GeoPoint(proj.fromPixels(Math.round(mX), Math.round(mY))).distanceToAsDouble(new GeoPoint(proj.fromPixels(Math.round(mX1), Math.round(mY)))));
        distH = (int) Math.round(new GeoPoint(proj.fromPixels(Math.round(mX), Math.round(mY))).distanceToAsDouble(new GeoPoint(proj.fromPixels(Math.round(mX), Math.round(mY1)))));
    }
    /**
     * Scans all points for min and max latitude and longitude. The top edge comes from maxLatitude
     * because pixel y grows downward on a north-up map. The caller must ensure there is at least
     * one point.
     */
    private RectL getRect(Polygon geoZone)
    {
        double minLatitude, maxLatitude, minLongitude, maxLongitude;
        minLatitude = maxLatitude = geoZone.getPoints().get(0).getLatitude();
        minLongitude = maxLongitude = geoZone.getPoints().get(0).getLongitude();
        for (GeoPoint pt : geoZone.getPoints()) {
            if (pt.getLatitude() < minLatitude) minLatitude = pt.getLatitude();
            if (pt.getLatitude() > maxLatitude) maxLatitude = pt.getLatitude();
            if (pt.getLongitude() < minLongitude) minLongitude = pt.getLongitude();
            if (pt.getLongitude() > maxLongitude) maxLongitude = pt.getLongitude();
        }
        Projection proj = map.getProjection();
        long left = proj.getLongPixelXFromLongitude(minLongitude);
        long top = proj.getLongPixelYFromLatitude(maxLatitude);
        long right = proj.getLongPixelXFromLongitude(maxLongitude);
        long bottom = proj.getLongPixelYFromLatitude(minLatitude);
        return new RectL(left, top, right, bottom);
    }

    /**
     * A touch chooses one of three gestures. Drag: the touch is more than 40 pixels inside every
     * edge and at least one edge lies inside the view. Resize: the touch is within 25 pixels of a
     * corner; these zones never overlap the drag area. Otherwise a new degenerate box starts at
     * the touch point. Example: for a box from 100 to 980, x=150 drags, while x=110 near a corner
     * resizes.
     */
    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        if (x > mX + 40 && x< mX1 - 40 && y> mY + 40 && y< mY1 - 40 && (mX>0 || mY >0 || mX1< getMeasuredWidth() || mY1< getMeasuredHeight()))
        {
            dragMode = true;
            dragX = x;
            dragY = y;
        }
        else if (isLeftTopCorner(x, y) || isLeftBottomCorner(x, y) || isRightTopCorner(x, y) || isRightBottomCorner(x, y))
        {
            resizeMode = true;
            dragX = x;
            dragY = y;
        }
        else
        {
            mX = x;
            mY = y;
            mX1 = x;
            mY1 = y;
        }

    }
    /**
     * updateDistance runs before the corners change, so the distances lag one move event behind.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        updateDistance();
        if (dragMode)
        {
            // Moves all four edges by the finger's delta since the last event, then stores the new
            // finger position as the next reference.
            float eventX = x;
            float eventY = y;

            float diffX = eventX - dragX;
            float diffY = eventY - dragY;
            mX +=diffX;
            mY +=diffY;
            mX1 +=diffX;
            mY1 +=diffY;

            mCanvas.drawRect(mX, mY, mX1, mY1, mPaint);
            dragX = eventX;
            dragY = eventY;

        }
        else if (resizeMode)
        {
            // The corner test uses the previous finger position against the current box; moving
            // that corner by the same delta keeps the finger in its zone for the next event.
            // Example: top-left at (100,520) with the finger moving from (105,525) to (115,530)
            // gives mX=110 and mY=525. A box narrower than 50 pixels can match several corners at
            // once.
            float diffX = x - dragX;
            float diffY = y - dragY;
            if (isLeftTopCorner(dragX, dragY))
            {
                mX +=diffX;
                mY +=diffY;
            }
            if (isLeftBottomCorner(dragX, dragY))
            {
                mX +=diffX;
                mY1 +=diffY;
            }
            if (isRightTopCorner(dragX, dragY))
            {
                mX1 +=diffX;
                mY +=diffY;
            }
            if (isRightBottomCorner(dragX, dragY))
            {
                mX1 +=diffX;
                mY1 +=diffY;
            }
            mCanvas.drawRect(mX, mY, mX1, mY1, mPaint);
            dragX = x;
            dragY = y;
        }
        else if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX1 = x;
            mY1 = y;
        }
    }

    /**
     * Reports the final pixel corners with updateMap set to true, then clears both gesture flags
     * so the next touch picks its gesture afresh.
     */
    private void touch_up() {
        mPath.lineTo(mX, mY);
        mCanvas.drawRect(mX, mY, mX1, mY1, mPaint);
        dragMode = false;
        resizeMode = false;
        if (listener != null)
            listener.OnResize(mX, mY, mX1, mY1, true);
    }
    /**
     * Writes corners in order top-left, bottom-left, bottom-right, top-right. Pixels are rounded
     * to whole values before projection. Without a map nothing happens; without a polygon only the
     * map is redrawn.
     */
    public void setNewZone()
    {
        if (map != null) {
            ArrayList<GeoPoint> l = new ArrayList<GeoPoint>();
            Projection proj = map.getProjection();
            l.add(new GeoPoint(proj.fromPixels(Math.round(mX), Math.round(mY))));
            l.add(new GeoPoint(proj.fromPixels(Math.round(mX), Math.round(mY1))));
            l.add(new GeoPoint(proj.fromPixels(Math.round(mX1), Math.round(mY1))));
            l.add(new GeoPoint(proj.fromPixels(Math.round(mX1), Math.round(mY))));
            if (geoZone != null) {
                geoZone.getPoints().clear();
                geoZone.setPoints(l);
            }
            map.invalidate();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        pts.add(new Point((int)x,(int)y));
        // Returning true for every event keeps the move and up events of a gesture coming to this
        // view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        return true;
    }
    /**
     * Each corner test is an open 50x50 square centered on the corner; points exactly 25 pixels
     * away do not match.
     */
    private boolean isLeftBottomCorner(float x, float y) {
        if (x > mX - 25 && x < mX + 25 && y > mY1-25 && y < mY1 +25)
            return true;
        return false;
    }
    private boolean isLeftTopCorner(float x, float y) {
        if (x > mX - 25 && x < mX + 25 && y > mY-25 && y < mY +25)
            return true;
        return false;
    }
    private boolean isRightBottomCorner(float x, float y) {
        if (x > mX1 - 25 && x < mX1 + 25 && y > mY1-25 && y < mY1 +25)
            return true;
        return false;
    }
    private boolean isRightTopCorner(float x, float y) {
        if (x > mX1 - 25 && x < mX1 + 25 && y > mY-25 && y < mY +25)
            return true;
        return false;
    }
    /**
     * Drops the map reference; init must be called again before the view draws or is touched.
     */
    public void destroy()
    {
        map = null;
        lastPolygon = null;
    }
    /**
     * Holds zero until the first move event runs updateDistance.
     */
    public int getDistH() {
        return distH;
    }

    public int getDistW() {
        return distW;
    }

    public void init(MapView map)
    {
        this.map = map;
    }
    /**
     * Clearing geoSet makes the next onDraw refit the box to the new polygon's bounds.
     */
    public void setGeoZone(Polygon zone)
    {
        geoZone = zone;
        geoSet = false;
    }
    public void setMode(Mode mode) {
        drawingMode = mode;
    }
    public  void setOnResizeListener(OnResizeListener listener)
    {
        this.listener = listener;
    }
}
