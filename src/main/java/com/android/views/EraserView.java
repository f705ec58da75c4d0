package com.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pelvavex.photosuit.LocalBaseActivity;

import java.util.ArrayList;

/**
 * Shows a working copy of the loaded image and erases it: a stroke clears a round brush along its
 * way (manual), a touch clears the connected pixels of the touched colour (auto), and pinch or drag
 * moves the view (zoom). The loaded image stays untouched, so undo rebuilds the copy by replaying
 * the steps left in the activity's paths list on it.
 */
public class EraserView extends ImageView {

    /** One erase step: a flood fill from one point (auto), or a stroke through its points. */
    public static class Step {
        private final boolean auto;
        /** The threshold of a fill, or the brush radius of a stroke in bitmap pixels. */
        private final float size;
        /** Bitmap coordinates: the fill's seed, or the stroke's points. */
        private final ArrayList<PointF> points = new ArrayList<PointF>();

        private Step(boolean auto, float size) {
            this.auto = auto;
            this.size = size;
        }
    }

    private Bitmap original, bitmap;
    private boolean manual, auto, zoom = true;
    private int brushSize, threshold, offset;
    /** The pinch and drag moves, applied after the image matrix. */
    private final Matrix zoomMatrix = new Matrix();
    private float lastX, lastY, lastDistance;
    private int lastCount;
    /** The stroke under way. */
    private Step stroke;
    private boolean cursor;
    private float cursorX, cursorY;
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(3);
        cursorPaint.setColor(Color.RED);
    }

    private LocalBaseActivity activity() {
        return (LocalBaseActivity) getContext();
    }

    /**
     * Keeps bm as the loaded image and shows an erasable copy of it.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        original = bm;
        replay();
    }

    /** Rebuilds the shown copy from the loaded image and the steps in paths. */
    private void replay() {
        bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        // An opaque image would save its erased pixels as black.
        bitmap.setHasAlpha(true);
        for (Step step : activity().paths) {
            apply(step);
        }
        super.setImageBitmap(bitmap);
    }

    private void apply(Step step) {
        if (step.auto) {
            fill(step.points.get(0), (int) step.size);
        } else {
            for (int i = 0; i < step.points.size(); i++) {
                erase(step.points.get(Math.max(i - 1, 0)), step.points.get(i), step.size);
            }
        }
    }

    /**
     * Clears the pixels connected to the seed whose every channel, alpha too, lies within threshold
     * of the seed's colour.
     */
    private void fill(PointF seed, int threshold) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean[] seen = new boolean[w * h];
        int start = (int) seed.y * w + (int) seed.x;
        int color = pixels[start];
        int[] stack = new int[w * h];
        int top = 0;
        stack[top++] = start;
        seen[start] = true;
        while (top > 0) {
            int p = stack[--top];
            pixels[p] = Color.TRANSPARENT;
            int x = p % w, y = p / w;
            int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
            for (int n : next) {
                if (n >= 0 && !seen[n] && near(pixels[n], color, threshold)) {
                    seen[n] = true;
                    stack[top++] = n;
                }
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static boolean near(int a, int b, int threshold) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > threshold) {
                return false;
            }
        }
        return true;
    }

    /** Clears the pixels whose centres lie within radius of the segment from a to b. */
    private void erase(PointF a, PointF b, float radius) {
        int left = (int) Math.max(0, Math.min(a.x, b.x) - radius);
        int top = (int) Math.max(0, Math.min(a.y, b.y) - radius);
        int right = (int) Math.min(bitmap.getWidth() - 1, Math.max(a.x, b.x) + radius);
        int bottom = (int) Math.min(bitmap.getHeight() - 1, Math.max(a.y, b.y) + radius);
        if (left > right || top > bottom) {
            return;
        }
        int w = right - left + 1, h = bottom - top + 1;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, left, top, w, h);
        float dx = b.x - a.x, dy = b.y - a.y, length = dx * dx + dy * dy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float px = left + x + 0.5f - a.x, py = top + y + 0.5f - a.y;
                float t = length == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / length));
                if (Math.hypot(px - t * dx, py - t * dy) <= radius) {
                    pixels[y * w + x] = Color.TRANSPARENT;
                }
            }
        }
        bitmap.setPixels(pixels, 0, w, left, top, w, h);
    }

    /** From view to bitmap coordinates: the inverse of the image matrix followed by the zoom. */
    private Matrix toBitmap() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postConcat(zoomMatrix);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        return inverse;
    }

    private static PointF map(Matrix matrix, float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (manual) {
            // The erase point, shown by the cursor, sits offset pixels above the finger.
            cursorX = event.getX();
            cursorY = event.getY() - offset;
            Matrix matrix = toBitmap();
            if (action == MotionEvent.ACTION_DOWN) {
                stroke = new Step(false, matrix.mapRadius(brushSize / 2f));
                activity().paths.add(stroke);
                activity().undonePaths.clear();
            }
            // Lifting the finger or a second finger ends the stroke.
            cursor = stroke != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
            if (cursor) {
                stroke.points.add(map(matrix, cursorX, cursorY));
                int n = stroke.points.size();
                erase(stroke.points.get(Math.max(n - 2, 0)), stroke.points.get(n - 1), stroke.size);
            } else {
                stroke = null;
            }
        } else if (auto) {
            PointF point = map(toBitmap(), event.getX(), event.getY());
            if (action == MotionEvent.ACTION_DOWN && point.x >= 0 && point.y >= 0
                    && point.x < bitmap.getWidth() && point.y < bitmap.getHeight()) {
                Step step = new Step(true, threshold);
                step.points.add(point);
                activity().paths.add(step);
                activity().undonePaths.clear();
                apply(step);
            }
        } else if (zoom) {
            zoomTouch(event);
        }
        invalidate();
        return true;
    }

    /**
     * Moves the view with the pointers' midpoint and scales it with their spread; an event whose
     * pointer count differs from the last one only starts a new move.
     */
    private void zoomTouch(MotionEvent event) {
        int n = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < n; i++) {
            x += event.getX(i) / n;
            y += event.getY(i) / n;
        }
        float distance = n > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && n == lastCount) {
            zoomMatrix.postTranslate(x - lastX, y - lastY);
            if (n > 1) {
                zoomMatrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
            }
        }
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastCount = n;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restore();
        if (cursor) {
            canvas.drawCircle(cursorX, cursorY, brushSize / 2f, cursorPaint);
        }
    }

    /**
     * While enabled, the drawing cache is the erased image itself, at the loaded image's size, so what is saved
     * is the cut-out with its erased pixels transparent.
     */
    @Override
    public Bitmap getDrawingCache(boolean autoScale) {
        return isDrawingCacheEnabled() ? bitmap : super.getDrawingCache(autoScale);
    }

    public void setManualErase(boolean manual) {
        this.manual = manual;
    }

    public void setAutoErase(boolean auto) {
        this.auto = auto;
    }

    public void setZoomMode(boolean zoom) {
        this.zoom = zoom;
    }

    public boolean isManualErase() {
        return manual;
    }

    public boolean isAutoErase() {
        return auto;
    }

    /** The brush's diameter in view pixels. */
    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setThresholdSize(int size) {
        threshold = size;
    }

    /** How far above the finger the erase point sits, in view pixels. */
    public void setOffsetDistanceSize(int offset) {
        this.offset = offset;
    }

    public void undo() {
        if (!activity().paths.isEmpty()) {
            activity().undonePaths.add(activity().paths.remove(activity().paths.size() - 1));
            replay();
        }
    }

    public void redo() {
        if (!activity().undonePaths.isEmpty()) {
            Step step = activity().undonePaths.remove(activity().undonePaths.size() - 1);
            activity().paths.add(step);
            apply(step);
            invalidate();
        }
    }

    /** Brings back the loaded image and forgets every step. */
    public void reset() {
        if (original == null) {
            return;
        }
        activity().paths.clear();
        activity().undonePaths.clear();
        replay();
    }

    /** Leaves only the erased image drawn: no cursor, no zoom. */
    public void prepareForSave() {
        cursor = false;
        zoomMatrix.reset();
        invalidate();
    }
}
