package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    private static final int COLOR = 0xFF3366CC;
    private DashActivity home;
    private Intent started;

    /** Puts an opaque 4x4 cut-out on the home screen and opens the Sticker tool on it. */
    private StickerEditActivity openSticker() throws Exception {
        Bitmap cutout = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cutout.eraseColor(COLOR);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cutout.png");
        FileOutputStream out = new FileOutputStream(file);
        cutout.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        home = Robolectric.buildActivity(DashActivity.class,
                new Intent().putExtra("eraser_path", file.getAbsolutePath())).setup().get();
        home.findViewById(R.id.btn_sticker).performClick();
        started = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(StickerEditActivity.class, started).setup().get();
    }

    private Bitmap pressOk(StickerEditActivity sticker) {
        sticker.findViewById(R.id.btn_ok).performClick();
        return BitmapFactory.decodeFile(shadowOf(sticker).getResultIntent().getStringExtra("sticker_path"));
    }

    /** After the seek bar moves to 128, OK returns the faded copy and the stage shows it as the cut-out. */
    @Test
    public void fadedCopyReplacesCutOutOnStage() throws Exception {
        StickerEditActivity sticker = openSticker();
        assertTrue(Wait.until(() -> sticker.pictureFile != null));
        ((SeekBar) sticker.findViewById(R.id.seekbar_color)).setProgress(128);
        // LEGACY graphics draws no paint alpha, so here the faded copy keeps the original pixels
        // (alpha 128 on a device): a marked pixel shows which bitmap OK writes.
        sticker.transBitmap.setPixel(0, 0, Color.RED);
        Bitmap saved = pressOk(sticker);
        assertEquals(Color.RED, saved.getPixel(0, 0));
        assertEquals(sticker.transBitmap.getPixel(1, 1), saved.getPixel(1, 1));

        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(sticker).getResultIntent());
        ImageView stage = home.findViewById(R.id.img_cutout);
        assertEquals(Color.RED, ((BitmapDrawable) stage.getDrawable()).getBitmap().getPixel(0, 0));
    }

    /** Each edit starts from the copy the last one returned, though it lies at the same path. */
    @Test
    public void nextEditLoadsTheLastReturnedCopy() throws Exception {
        StickerEditActivity sticker = openSticker();
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            StickerEditActivity edit = sticker;
            assertTrue(Wait.until(() -> edit.pictureFile != null));
            ((SeekBar) edit.findViewById(R.id.seekbar_color)).setProgress(128);
            edit.transBitmap.setPixel(0, 0, color);
            pressOk(edit);
            shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
            home.findViewById(R.id.btn_sticker).performClick();
            started = shadowOf(home).getNextStartedActivityForResult().intent;
            sticker = Robolectric.buildActivity(StickerEditActivity.class, started).setup().get();
            StickerEditActivity next = sticker;
            assertTrue(Wait.until(() -> next.sticker_bitmap != null));
            assertEquals(color, next.sticker_bitmap.getPixel(0, 0));
        }
    }

    /** OK and the seek bar do nothing until the image has loaded; OK then returns the image unchanged. */
    @Test
    public void okWaitsForImageThenReturnsItUnchanged() throws Exception {
        ImageLoader.getInstance().pause();
        StickerEditActivity sticker = openSticker();
        sticker.findViewById(R.id.btn_ok).performClick();
        ((SeekBar) sticker.findViewById(R.id.seekbar_color)).setProgress(128);
        ImageLoader.getInstance().resume();
        assertFalse(sticker.isFinishing());

        assertTrue(Wait.until(() -> sticker.pictureFile != null));
        assertEquals(COLOR, pressOk(sticker).getPixel(1, 1));
        assertEquals(Activity.RESULT_OK, shadowOf(sticker).getResultCode());
    }
}
