/*
 * Horizontal brightness slider for a fixed hue and saturation. The gradient is rendered into a
 * bitmap one pixel tall, with one pixel per view column, and stretched to the full view height
 * when drawn. hsv[2] is the chosen brightness: a touch sets it from the x position, and setColor
 * replaces hue and saturation. Both rebuild the bar and report the resulting color to the
 * listener. The bitmap exists only after onSizeChanged, so renderBar does nothing before the first
 * layout.
 */
package com.ralrilia.pasandoformato;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class ColorSlider extends View {

    /**
     * Current hue, saturation and brightness; hsv[2] also places the marker.
     */
    float[] hsv = {0, 0, 1};
    private Bitmap bitmap;
    private int[] pixels;
    private Rect srcRect;
    private Rect dstRect;
    private ColorListener listener;

    public ColorSlider(Context context) {
        super(context);
    }

    private void renderBar() {
        if (bitmap != null) {
            int width = getWidth();
            // A local copy whose brightness is overwritten for each column, leaving the field
            // unchanged.
            final float[] hsv = {this.hsv[0], this.hsv[1], 1};
            int x = 0;
            int y;
            // Position of the brightness marker
            final int marker = (int) (width * this.hsv[2]);
            float v = 0;
            float dv = 1.f / width;
            while (x < width) {
                // v grows before it is used, so column x gets (x + 1) / width and the last column
                // reaches 1. With width 200 and hsv[2] 0.5, the marker covers columns 99 to 101.
                v += dv;
                if (x >= marker - 1 && x <= marker + 1) {
                    y = 255 - (int) (255f * v);
                    // The 3 px marker is the inverted grey, e.g. v 0.25 gives 191.
                    pixels[x] = Color.rgb(y, y, y);
                } else {
                    hsv[2] = v;
                    pixels[x] = Color.HSVToColor(hsv);
                }
                x++;
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, 1);
            invalidate();
        }
    }

    /**
     * With notify true, the current brightness is kept and only hue and saturation come from
     * color. With false, the whole color is taken, brightness included. The listener is called
     * either way.
     */
    public void setColor(int color, boolean notify) {
        float v = this.hsv[2];
        Color.colorToHSV(color, this.hsv);
        if (notify) {
            this.hsv[2] = v;
        }
        if (listener != null) {
            int c = Color.HSVToColor(hsv);
            listener.onColorChanged(c);
        }
        renderBar();
    }

    public void setOnColorChangedListener(ColorListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth,
                                 int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        srcRect = new Rect(0, 0, width, 1);
        dstRect = new Rect(0, 0, width, height);
        bitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
        pixels = new int[width];
        renderBar();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // x is clamped to 0..width-1 before dividing, so brightness runs from 0 to
                // (width-1)/width, e.g. width 200 and x 250 give 0.995.
                float f = (float) Math.max(0,
                        Math.min(bitmap.getWidth() - 1, (int) event.getX()))
                        / bitmap.getWidth();
                // Repeated events at the same position neither notify nor redraw.
                if (hsv[2] != f) {
                    hsv[2] = f;
                    if (listener != null)
                        listener.onColorChanged(Color.HSVToColor(hsv));
                    renderBar();
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
