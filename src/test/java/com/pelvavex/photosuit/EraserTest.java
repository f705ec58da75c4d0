/*
 * Tests the eraser screen under Robolectric: loading a picked photo, auto erase by colour fill,
 * manual strokes through zoom and cursor offset, the undo, redo and reset history, and returning
 * the cut-out to the home screen. Test pictures are drawn in code, saved as in.png in the app's
 * files folder and opened through the eraser_path extra, with the storage permissions granted
 * first. Touches are built as MotionEvents in view coordinates, mostly by mapping bitmap points
 * through the view's image matrix, and results are read back by counting transparent pixels in the
 * bitmap the view shows.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.android.views.EraserView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EraserTest {

    /**
     * Set anew in setUp, since Robolectric gives each test its own application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The image loader is a static singleton that outlives an earlier test's app, with its disk
        // cache there: set it up for this app, as a fresh start does.
        ImageLoader.getInstance().destroy();
        ((MyApplication) app).initImageLoader();
    }

    /**
     * Grants both storage permissions on the shadow app; as the first test shows, a tool click
     * without them only asks for permission.
     */
    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A PNG of 100 x 100 white pixels with a red square from 30 to 69. */
    private File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // 40 × 40 from (30, 30) covers pixels 30 to 69 on both axes: 1600 red pixels and 8400
        // white.
        fill(bitmap, 30, 30, 40, 40, Color.RED);
        return save(bitmap);
    }

    private static void fill(Bitmap bitmap, int x, int y, int w, int h, int color) {
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, color);
        // The stride w matches the array's row length, so the block is written row by row at (x,
        // y).
        bitmap.setPixels(pixels, 0, w, x, y, w, h);
    }

    private File save(Bitmap bitmap) throws Exception {
        // Always the same name, so each call replaces the previous picture.
        File file = new File(app.getFilesDir(), "in.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static EraserView loaded(Activity eraser) throws Exception {
        EraserView view = (EraserView) eraser.findViewById(R.id.eraserviewLayout);
        // The picture loads in the background, so the view's drawable is awaited before any touch.
        assertTrue(Wait.until(() -> view.getDrawable() != null));
        return view;
    }

    private EraserView open(File photo) throws Exception {
        // Granting first lets the tools work in these tests without a permission prompt.
        grant();
        return loaded(Robolectric.buildActivity(EraserActivity.class,
                new Intent().putExtra("eraser_path", photo.getPath())).setup().get());
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int cleared(Bitmap bitmap) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Counts pixels equal to Color.TRANSPARENT, that is 0: fully cleared with no
                // colour left.
                n += bitmap.getPixel(x, y) == Color.TRANSPARENT ? 1 : 0;
            }
        }
        return n;
    }

    /** The view point showing bitmap point (x, y). */
    private static float[] at(EraserView view, float x, float y) {
        float[] point = {x, y};
        // Uses the view's current image matrix, so the result is the view point over that bitmap
        // pixel for the matrix at call time.
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    /** Dispatches a touch with one pointer per (x, y) pair, in view coordinates. */
    private static void touch(View view, int action, float... xy) {
        // n pointers from 2n numbers; an odd last value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // downTime and eventTime 0, no meta or button state, precision 1, device 0, no edge flags,
        // source or flags; pointer ids run 0 to n-1 in pair order.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void tap(EraserView view, float x, float y) {
        // Down and up at the same point, with no move between.
        float[] p = at(view, x, y);
        touch(view, MotionEvent.ACTION_DOWN, p);
        touch(view, MotionEvent.ACTION_UP, p);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Expects the first test's result: the white background cleared and the row y = 50 cut across
     * the red square, while red pixels above and below that row remain.
     */
    private static void assertCutOut(Bitmap bitmap) {
        assertEquals(100, bitmap.getWidth());
        for (int[] p : new int[][]{{0, 0}, {99, 99}, {10, 90}, {31, 50}, {50, 50}, {68, 50}}) {
            assertEquals(Color.TRANSPARENT, bitmap.getPixel(p[0], p[1]));
        }
        for (int[] p : new int[][]{{50, 31}, {50, 68}, {31, 35}, {68, 65}}) {
            assertEquals(Color.RED, bitmap.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void photoIsCutOutAndShownOnTheHomeScreen() throws Exception {
        DashActivity home = Robolectric.buildActivity(DashActivity.class).setup().get();
        click(home, R.id.btn_photo);
        // The photo button asks a picker with ACTION_PICK for a result; the test answers with a
        // file Uri of the drawn photo.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo())));
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        // Home then starts the eraser for result, and that intent is run as a real activity.
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, edit.intent).setup().get();
        EraserView view = loaded(eraser);

        // Without the storage permission a tool click only asks for it.
        click(eraser, R.id.ll_auto);
        assertNotNull(shadowOf(eraser).getLastRequestedPermission());
        assertFalse(view.isAutoErase());

        grant();
        click(eraser, R.id.ll_auto);
        // With permission, auto mode and a tap at bitmap (2, 2) clear the white connected to the
        // corner.
        tap(view, 2, 2);
        click(eraser, R.id.ll_manual);
        ((SeekBar) eraser.findViewById(R.id.seekbar_eraser_size)).setProgress(0);
        // With the smallest brush, a stroke along row 50 from x = 20 to 80 cuts through the red
        // square.
        touch(view, MotionEvent.ACTION_DOWN, at(view, 20, 50));
        touch(view, MotionEvent.ACTION_MOVE, at(view, 80, 50));
        touch(view, MotionEvent.ACTION_UP, at(view, 80, 50));
        // OK finishes the eraser with a result intent holding the saved file's path in
        // eraser_path.
        click(eraser, R.id.btn_ok);

        assertTrue(eraser.isFinishing());
        Intent result = shadowOf(eraser).getResultIntent();
        assertCutOut(BitmapFactory.decodeFile(result.getStringExtra("eraser_path")));
        // Passing that result back to home puts the cut-out on img_cutout.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, result);
        assertCutOut(shown((ImageView) home.findViewById(R.id.img_cutout)));
    }

    /** The fill compares each pixel with the touched colour, channel by channel, not with its neighbour. */
    @Test
    public void autoEraseClearsConnectedPixelsWithinTheThreshold() throws Exception {
        // Four bands 10 px wide: white at x 0 to 9, rgb(235, 235, 235) at 10 to 19, rgb(255, 234,
        // 255) at 20 to 29, white at 30 to 39.
        Bitmap bands = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        bands.eraseColor(Color.WHITE);
        fill(bands, 10, 0, 10, 10, Color.rgb(235, 235, 235));
        fill(bands, 20, 0, 10, 10, Color.rgb(255, 234, 255));
        EraserView view = open(save(bands));
        Activity eraser = (Activity) view.getContext();
        ((SeekBar) eraser.findViewById(R.id.seekbar_eraser_size)).setProgress(5);
        click(eraser, R.id.ll_auto);
        // The tap lands on white at (5, 5), after the size bar is set to 5.
        tap(view, 5, 5);

        Bitmap shown = shown(view);
        // 200 = two 10 × 10 bands: white, and the grey at 20 off per channel, are cleared; the
        // next band, 21 off in green from white, stops the fill.
        assertEquals(200, cleared(shown));
        assertEquals(Color.TRANSPARENT, shown.getPixel(19, 9));
        assertEquals(Color.rgb(255, 234, 255), shown.getPixel(20, 0));
        // The right-hand white band matches the touched colour but is cut off by the band between,
        // so it stays.
        assertEquals(Color.WHITE, shown.getPixel(30, 0));
    }

    /** Pinch and drag erase nothing but move the view; a stroke erases at the cursor, offset above the finger. */
    @Test
    public void manualEraseHitsTheCursorThroughZoomAndOffset() throws Exception {
        EraserView view = open(photo());
        Activity eraser = (Activity) view.getContext();
        // Centre of the view, the pivot for the pinch below.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // A one-finger drag of 30 px to the right.
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx + 30, cy);
        touch(view, MotionEvent.ACTION_UP, cx + 30, cy);
        touch(view, MotionEvent.ACTION_DOWN, cx - 10, cy);
        // A second pointer goes down 20 px from the first around the centre, then both move to 40
        // px apart: a pinch doubling the spread about (cx, cy).
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 10, cy, cx + 10, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx - 20, cy, cx + 20, cy);
        touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 20, cy, cx + 20, cy);
        touch(view, MotionEvent.ACTION_UP, cx - 20, cy);
        // Neither gesture cleared a pixel.
        assertEquals(0, cleared(shown(view)));

        click(eraser, R.id.ll_manual);
        ((SeekBar) eraser.findViewById(R.id.seekbar_eraser_size)).setProgress(0);
        ((SeekBar) eraser.findViewById(R.id.seekbar_cursor_offset)).setProgress(450 + 60);
        // Adds the drag's 30 px and the pinch's doubling about the centre to the image matrix to
        // find where bitmap point (50, 50) appears on screen.
        Matrix zoom = new Matrix(view.getImageMatrix());
        zoom.postTranslate(30, 0);
        zoom.postScale(2, 2, cx, cy);
        float[] point = {50, 50};
        zoom.mapPoints(point);
        // The finger goes 60 px below that point; the assertions then expect the cursor circle
        // exactly on the point.
        touch(view, MotionEvent.ACTION_DOWN, point[0], point[1] + 60);
        ShadowCanvas canvas = drawn(view);
        // One circle is drawn while the finger is down: the cursor at the point, radius 7.5 with
        // brush size 0.
        assertEquals(1, canvas.getCirclePaintHistoryCount());
        assertEquals(point[0], canvas.getDrawnCircle(0).centerX, 0.01);
        assertEquals(point[1], canvas.getDrawnCircle(0).centerY, 0.01);
        assertEquals(7.5, canvas.getDrawnCircle(0).radius, 0.01);
        touch(view, MotionEvent.ACTION_UP, point[0], point[1] + 60);
        // After lifting, the next draw has no cursor circle.
        assertEquals(0, drawn(view).getCirclePaintHistoryCount());

        // The 7.5 px brush is about 1.2 bitmap pixels at this zoom: the four pixels around (50, 50).
        Bitmap shown = shown(view);
        assertEquals(4, cleared(shown));
        assertEquals(Color.TRANSPARENT, shown.getPixel(50, 50));
    }

    private static ShadowCanvas drawn(View view) {
        // Draws the view into a fresh canvas and returns its shadow, so the circle history covers
        // this one draw only.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void undoRedoAndResetStepThroughTheErase() throws Exception {
        EraserView view = open(photo());
        Activity eraser = (Activity) view.getContext();
        click(eraser, R.id.ll_auto);
        // One tap on the white corner, then one on the red square.
        tap(view, 2, 2);
        tap(view, 50, 50);
        // The first step clears the white (8400 pixels), the second the red square (1600).
        assertEquals(10000, cleared(shown(view)));

        // Each pair is a button and the cleared count after it: undo twice to the start and once
        // more with no effect, redo twice to the end and once more with no effect, undo one step,
        // reset to the original, after which redo brings nothing back.
        int[][] steps = {{R.id.img_undo, 8400}, {R.id.img_undo, 0}, {R.id.img_undo, 0}, {R.id.img_redo, 8400},
                {R.id.img_redo, 10000}, {R.id.img_redo, 10000}, {R.id.img_undo, 8400}, {R.id.img_reset, 0},
                {R.id.img_redo, 0}};
        for (int[] step : steps) {
            click(eraser, step[0]);
            assertEquals(step[1], cleared(shown(view)));
        }
        // After the reset the red square is back in place.
        assertEquals(Color.RED, shown(view).getPixel(50, 50));
    }
}
