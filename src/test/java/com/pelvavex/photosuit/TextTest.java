/*
 * Robolectric tests drive the Text tool the way a user would. Before each test the home screen is
 * built, its text button is clicked, and TextActivity is built from the intent that click started.
 * The helpers click views, pick gallery items, move seek bars and fill the keyboard dialog, idling
 * the main looper after each step so posted work finishes before the asserts. save() hands the
 * result intent back to the home screen, which is how its stage image gets set, and decodes the
 * PNG whose path that intent carries.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextTest {

    private DashActivity home;
    private TextActivity text;
    private TextView view;

    /** Opens the Text tool from the home screen, with the storage permission denied: it needs none. */
    @Before
    public void openText() {
        // Permissions are denied on the application shadow before any activity is built, so they
        // are already in force when the home screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() runs create, start and resume, so the home screen's views exist and can take
        // clicks.
        home = Robolectric.buildActivity(DashActivity.class).setup().get();
        text = start();
        view = text.findViewById(R.id.textView);
    }

    private TextActivity start() {
        home.findViewById(R.id.btn_text).performClick();
        // The Text tool is built from the very intent the home screen recorded. That keeps its
        // extras, and in save() text.getIntent() then matches the request the result answers.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TextActivity.class, intent).setup().get();
    }

    private void click(int id) {
        text.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, so view state has settled
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int galleryId, int position) {
        ((Gallery) text.findViewById(galleryId)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No idle follows, because SeekBar reports setProgress to its listener at once, with fromUser
     * false.
     */
    private void seek(int id, int progress) {
        ((SeekBar) text.findViewById(id)).setProgress(progress);
    }

    /** Types the text into the keyboard button's dialog and presses its OK. */
    private void enter(String words) {
        click(R.id.inputKet);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(words);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK and hands the result to the home screen; returns the PNG. */
    private Bitmap save() {
        click(R.id.btn_ok);
        Intent result = shadowOf(text).getResultIntent();
        // receiveResult delivers the result to the home screen's onActivityResult, paired with the
        // original request intent, as the system does once the Text tool finishes.
        shadowOf(home).receiveResult(text.getIntent(), Activity.RESULT_OK, result);
        return BitmapFactory.decodeFile(result.getStringExtra("text_path"));
    }

    /** "Hello" styled in every panel: OK returns a PNG of the text area, shown on the stage. */
    @Test
    public void styledTextIsShownOnStage() {
        enter("Hello");
        pick(R.id.fontGallery, 1);
        click(R.id.btn_textColor);
        pick(R.id.colorGallery, 2);
        click(R.id.colorCheckBox);
        // The paint's colour is read only after one draw, onto a throwaway 1x1 canvas.
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertEquals(255, Color.alpha(view.getPaint().getColor()));
        click(R.id.btn_textStyle);
        pick(R.id.shadowcolorGallery, 5);
        seek(R.id.seekBar, 40);
        seek(R.id.textOpacitySeekBar, 60);
        assertEquals("Hello", view.getText().toString());
        assertEquals(Typeface.createFromAsset(text.getAssets(), "fonts/DejaVuSerif.ttf"), view.getTypeface());
        // Colour gallery position 2 is expected to be #F44336, and shadow colour gallery position
        // 5 to be #673AB7.
        assertEquals(Color.parseColor("#F44336"), view.getCurrentTextColor());
        assertEquals(Color.parseColor("#673AB7"), view.getShadowColor());

        click(R.id.btn_normal_bold_font);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(Typeface.BOLD, view.getTypeface().getStyle());

        // The PNG must match the whole text area layout, padding included, and not only the
        // TextView.
        ViewGroup area = text.findViewById(R.id.textviewLayout);
        Bitmap png = save();
        assertEquals(area.getWidth(), png.getWidth());
        assertEquals(area.getHeight(), png.getHeight());
        ImageView stage = home.findViewById(R.id.img_text);
        // A stage bitmap of the PNG's width shows that the home screen took the returned path.
        assertEquals(png.getWidth(), ((BitmapDrawable) stage.getDrawable()).getBitmap().getWidth());
    }

    /** An empty entry is taken as written and saved as padding only; Cancel returns nothing. */
    @Test
    public void emptyEntryIsSavedAsWrittenAndCancelReturnsNothing() {
        enter("Hello");
        // A second, empty entry replaces "Hello" instead of being refused.
        enter("");
        assertEquals("", view.getText().toString());
        // With no text the PNG is as wide as the padding alone: a left padding of 10 and a right
        // padding of 10 would give a width of 20.
        assertEquals(view.getTotalPaddingLeft() + view.getTotalPaddingRight(), save().getWidth());

        // A fresh Text tool is started from the same home screen and replaces the field, so Cancel
        // is tried on an untouched instance.
        text = start();
        click(R.id.btn_cancel);
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
        // Cancel sets RESULT_CANCELED and returns no data intent at all.
        assertNull(shadowOf(text).getResultIntent());
    }

    /** A pick refills each adapter from the whole list, and the gallery redraws the highlight. */
    @Test
    public void pickRefillsAdapterAndMovesHighlight() {
        pick(R.id.fontGallery, 1);
        Gallery fonts = text.findViewById(R.id.fontGallery);
        // The font gallery holds three entries, and the colour gallery twenty-one.
        assertEquals(3, fonts.getCount());
        // After picking position 1, child 0 has the unselected background and child 1 the selected
        // one.
        assertEquals(text.getResources().getColor(R.color.back_bottom_menu_unselected),
                ((ColorDrawable) fonts.getChildAt(0).getBackground()).getColor());
        assertEquals(text.getResources().getColor(R.color.back_bottom_menu_selected),
                ((ColorDrawable) fonts.getChildAt(1).getBackground()).getColor());
        pick(R.id.colorGallery, 2);
        assertEquals(21, ((Gallery) text.findViewById(R.id.colorGallery)).getCount());
    }

    private void assertSlots(String single, String multi) {
        // Each slot button should be tinted SRC_ATOP with its slot's colour.
        assertEquals(new PorterDuffColorFilter(Color.parseColor(single), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) text.findViewById(R.id.btn_singleColor)).getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.parseColor(multi), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) text.findViewById(R.id.btn_multiColor)).getColorFilter());
    }

    /** A colour pick fills the slot chosen last: the gradient's second colour, then the single one. */
    @Test
    public void colourPickFillsChosenSlot() {
        click(R.id.btn_textColor);
        // The multi slot is chosen first, so position 3 (#E91E63) fills the gradient's second
        // colour while the single slot keeps #000000.
        click(R.id.btn_multiColor);
        pick(R.id.colorGallery, 3);
        assertSlots("#000000", "#E91E63");
        click(R.id.btn_singleColor);
        pick(R.id.colorGallery, 4);
        assertSlots("#9C27B0", "#E91E63");
    }

    /** Size is the progress, opacity progress/100, shadow offset progress/5 - 10, radius progress/5. */
    @Test
    public void seekBarsMapProgress() {
        seek(R.id.seekBar, 45);
        seek(R.id.textOpacitySeekBar, 40);
        seek(R.id.shadwoXYSeekBar, 23);
        seek(R.id.shadowRadiosSeekBar, 23);
        assertEquals(45f, view.getTextSize(), 0);
        assertEquals(0.4f, view.getAlpha(), 0);
        // Progress 23 gives 23/5 = 4 in whole numbers, and 4 - 10 = -6 for both dx and dy. The
        // radius is that same 4, not 4.6, so the mapping truncates.
        assertEquals(-6f, view.getShadowDx(), 0);
        assertEquals(-6f, view.getShadowDy(), 0);
        assertEquals(4f, view.getShadowRadius(), 0);
    }
}
