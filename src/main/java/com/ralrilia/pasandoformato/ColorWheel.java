/*
 * Draws a hue and saturation wheel and lets the user pick a point on it. Hue follows the angle
 * around the center and saturation the distance from it; brightness stays in hsv[2] and nothing
 * here changes it. onSizeChanged works out all the geometry and renders the wheel once into a
 * bitmap. onDraw paints that bitmap with a crosshair at the current hsv, and a touch turns the
 * point back into a color through colorAt. setColor only moves the crosshair and does not notify.
 */
package com.ralrilia.pasandoformato;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class ColorWheel extends View {

    /**
     * Current color. colorAt writes hue and saturation here on touch, and onDraw places the handle
     * from it.
     */
    float[] hsv = {0, 0, 1};
    private ColorListener listener;
    private int handleRadius;
    private int padding;
    private int sampleSize;
    private int[] wheelColors;
    private int[] pixels;
    private float center;
    private float outerRadius;
    private float satRadius;
    private Paint paint = new Paint();
    private Bitmap bitmap;
    private Rect bounds;
    private float wheelRadius;
    private float ringWidth;
    private Point handlePosition = new Point();
    private int columns;
    private final Context context;
    private int rows;

    public ColorWheel(Context ctx) {
        super(ctx);
        this.context = ctx;
        init();
    }

    private void init() {
        float density = context.getResources().getDisplayMetrics().density;
        // Wheel colors are computed once per square cell of sampleSize pixels, e.g. 6 px cells at
        // density 3, and then scaled up.
        sampleSize = (int) (2 * density);
        handleRadius = (int) (10 * density);
        paint.setStrokeWidth((int) (2 * density));
        // The wheel is inset on every side by half the handle size.
        padding = handleRadius / 2;
    }

    private void renderWheel() {
        final int w = bounds.width();
        final int h = bounds.height();
        float[] hsv = {0, 0, 1};

        // Create bitmap of a HUE color wheel.
        int x = (int) -wheelRadius;
        int y = (int) -wheelRadius - 1;
        // Cells run row by row, i = row * columns + col. y also increments at i = 0, so the first
        // row is -wheelRadius.
        for (int i = 0; i < wheelColors.length; i++) {
            if (i % columns == 0) {
                x = (int) -wheelRadius;
                y++;
            } else {
                x++;
            }
            final double dist = Math.sqrt(x * x + y * y);
            if (dist <= wheelRadius) {
                // atan2 gives -180..180 degrees, so adding 180 maps the hue into 0..360.
                hsv[0] = (float) (Math.atan2(y, x) / Math.PI * 180) + 180;
                hsv[1] = (float) (dist / satRadius);
                // Inside satRadius the cell is opaque. Across the thin outer ring, alpha falls
                // linearly to 0, e.g. wheelRadius 100, satRadius 97 and dist 98.5 give 128.
                int alpha = dist <= satRadius ? 255 : 255
                        - (int) (((dist - satRadius) / ringWidth) * 255);
                wheelColors[i] = Color.HSVToColor(alpha, hsv);
            } else {
                wheelColors[i] = Color.TRANSPARENT;
            }
        }

        // Copy wheel colors to pixels, scaling bitmap.
        for (int xi = 0; xi < w; ++xi) {
            // Cells are clamped because the floored cell count may not cover the last pixels:
            // width 301 with 6 px cells gives 50 columns, and pixel 300 would fall in column 50.
            int xt = xi / sampleSize;
            if (xt >= columns) {
                xt = columns - 1;
            }
            for (int yi = 0; yi < h; ++yi) {
                int yt = yi / sampleSize;
                if (yt >= rows) {
                    yt = rows - 1;
                }
                // Both indexes take the x cell as the outer one, while the arrays are filled row
                // by row. The two swaps cancel out when width equals height, which onMeasure
                // requests.
                pixels[(xi) * h + (yi)] = wheelColors[yt + rows * xt];
            }
        }

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        invalidate();
    }

    public int colorAt(int x, int y, float[] hsv) {
        // The wheel is drawn inset by padding, so its center is padding + center in the view.
        final int cx = (int) (x - padding - center);
        final int cy = (int) (y - padding - center);
        final double dist = Math.sqrt(cx * cx + cy * cy);
        // Uses the same hue formula as renderWheel, so the picked hue matches the drawn one.
        // Saturation is clamped, so a touch outside the wheel gives full saturation at that angle.
        hsv[0] = (float) (Math.atan2(cy, cx) / Math.PI * 180) + 180;
        hsv[1] = Math.max(0f, Math.min(1f, (float) (dist / outerRadius)));
        return Color.HSVToColor(hsv);
    }

    public void setColor(int color) {
        // Also sets the brightness, without calling the listener.
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setOnColorChangedListener(ColorListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // Draw wheel.
            canvas.drawBitmap(bitmap, null, bounds, null);
            // The handle reverses colorAt: the minus signs undo its +180, so hue 180 puts the
            // handle to the right of center, at saturation times outerRadius.
            final float hRad = (hsv[0] / 180f) * (float) Math.PI;
            // Draw handle.
            handlePosition.x = bounds.left
                    + (int) (-Math.cos(hRad) * hsv[1] * outerRadius + center);
            handlePosition.y = bounds.top
                    + (int) (-Math.sin(hRad) * hsv[1] * outerRadius + center);
            canvas.drawLine(handlePosition.x - handleRadius,
                    handlePosition.y,
                    handlePosition.x + handleRadius,
                    handlePosition.y,
                    paint);
            canvas.drawLine(handlePosition.x,
                    handlePosition.y - handleRadius,
                    handlePosition.x,
                    handlePosition.y + handleRadius,
                    paint);
        }
    }

    @Override
    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        // Makes the view square, sized by the smaller of the two measure specs.
        final int measureSize = Math.min(MeasureSpec.getSize(wMeasureSpec),
                MeasureSpec.getSize(hMeasureSpec));
        setMeasuredDimension(measureSize, measureSize);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth,
                                 int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Example for a 306 px view at density 3: padding 15, bounds 276, center 138, outerRadius
        // about 134, 46 columns, wheelRadius 23 and satRadius about 22.3.
        bounds = new Rect(padding, padding, width - padding, height - padding);
        bitmap = Bitmap.createBitmap(width - padding * 2, height - padding * 2,
                Bitmap.Config.ARGB_8888);
        center = Math.min(bounds.width(), bounds.height()) / 2;
        outerRadius = center * 0.97f;
        columns = (bounds.width() / sampleSize);
        rows = (bounds.height() / sampleSize);
        // Integer division, so an odd cell count rounds the radius down.
        wheelRadius = Math.min(columns, rows) / 2;
        satRadius = wheelRadius * 0.97f;
        ringWidth = (wheelRadius - satRadius);
        wheelColors = new int[columns * rows];
        pixels = new int[bounds.width() * bounds.height()];
        renderWheel();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // colorAt runs only when a listener is set, so without one, hsv and the handle
                // stay as they were; invalidate runs in both cases.
                if (listener != null)
                    listener.onColorChanged(colorAt((int) event.getX(),
                            (int) event.getY(), hsv));
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
