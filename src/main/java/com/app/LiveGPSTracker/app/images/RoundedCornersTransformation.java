/*
 * Redraws a Glide bitmap into a transparent bitmap of the same size. It first fills a rounded
 * rectangle in the frame colour, inset by the margin. It then scales the source to cover that
 * rectangle inset again by the border, and clips it to smaller rounded corners. The four settings
 * also build the cache key, equality and hash, so Glide treats transformations with the same
 * settings as the same.
 */
package com.app.LiveGPSTracker.app.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation for the photo markers: the picture cropped to a rounded square,
 * in a rounded frame of the given colour and width, with a transparent margin around.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    private static final String ID = "com.app.LiveGPSTracker.app.images.RoundedCornersTransformation";

    private final int radius;
    private final int margin;
    private final String color;
    private final int border;

    public RoundedCornersTransformation(Context context, int radius, int margin, String color, int border) {
        this.radius = radius;
        this.margin = margin;
        this.color = color;
        this.border = border;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        // A pooled bitmap may still hold old pixels, so it is cleared first, which keeps the
        // margin transparent.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);

        RectF frame = new RectF(margin, margin, width - margin, height - margin);
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        framePaint.setColor(Color.parseColor(color));
        canvas.drawRoundRect(frame, radius, radius, framePaint);

        RectF picture = new RectF(frame.left + border, frame.top + border, frame.right - border, frame.bottom - border);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio makes the picture cover the inner rectangle and crops the overflow. For
        // example, a 200x100 source with margin 10 and border 5 gives a 170x70 rectangle and a
        // scale of max(0.85, 0.7) = 0.85. The picture is drawn at 170x85 and centred, so 7.5 px
        // are cut at the top and at the bottom.
        float scale = Math.max(picture.width() / width, picture.height() / height);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(picture.left + (picture.width() - width * scale) / 2,
                picture.top + (picture.height() - height * scale) / 2);
        shader.setLocalMatrix(matrix);
        Paint picturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        picturePaint.setShader(shader);
        // The inner corners shrink by the border width so they follow the frame, and they stop at
        // 0 when the border is wider than the radius.
        float innerRadius = Math.max(radius - border, 0);
        canvas.drawRoundRect(picture, innerRadius, innerRadius, picturePaint);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key includes every setting, so transformations set up differently get separate disk
        // cache entries.
        messageDigest.update((ID + radius + margin + color + border).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        return other.radius == radius && other.margin == margin && other.border == border && other.color.equals(color);
    }

    @Override
    public int hashCode() {
        return (ID + radius + margin + color + border).hashCode();
    }
}
