// Stand-in for MaskedDrawablePorterDuffSrcIn (com.arkadygamza.maskingbitmaps), written from how
// this app calls it: a Drawable that draws the picture bitmap through the mask bitmap. Both are
// stretched to the bounds; the mask is drawn into a layer and the picture over it with
// PorterDuff SRC_IN, so the picture shows only where the mask is opaque, at the set alpha.
// Its intrinsic size is the mask's size (-1 until a mask is set). Without both bitmaps it draws
// nothing.
package com.arkadygamza.maskingbitmaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaskedDrawablePorterDuffSrcIn extends Drawable {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint picturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap pictureBitmap;
    private Bitmap maskBitmap;

    public MaskedDrawablePorterDuffSrcIn() {
        picturePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setPictureBitmap(Bitmap pictureBitmap) {
        this.pictureBitmap = pictureBitmap;
        invalidateSelf();
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (pictureBitmap == null || maskBitmap == null) {
            return;
        }
        Rect bounds = getBounds();
        int layer = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null);
        canvas.drawBitmap(maskBitmap, null, bounds, maskPaint);
        canvas.drawBitmap(pictureBitmap, null, bounds, picturePaint);
        canvas.restoreToCount(layer);
    }

    @Override
    public void setAlpha(int alpha) {
        picturePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        picturePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return maskBitmap == null ? -1 : maskBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return maskBitmap == null ? -1 : maskBitmap.getHeight();
    }
}
