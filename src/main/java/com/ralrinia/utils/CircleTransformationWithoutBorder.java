/*
 * Picasso hands transform the decoded bitmap and caches the result under key. The square side is
 * the shorter edge; a shader moved by the centred offset paints that square into a new bitmap
 * through one filled circle of half that side.
 */
package com.ralrinia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of a picture and draws it as a circle,
 * with no border. The corners outside the circle are transparent.
 */
public class CircleTransformationWithoutBorder implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // A 400 × 300 picture gives size 300, x = 50 and y = 0, so 50 px are cut from each side.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // Always ARGB_8888: the corners need an alpha channel even when the source has none.
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // The shader is shifted so that the centre square of the source lands on the new bitmap.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);

        Canvas canvas = new Canvas(result);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // Picasso requires the source to be recycled when a different bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The key must change whenever the drawing here changes, or Picasso may return results
        // cached under the old key.
        return "circle_without_border";
    }
}
