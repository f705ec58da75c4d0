/*
 * Lets the user erase parts of an image and returns the edited copy to the caller. The source path
 * arrives in the "eraser_path" intent extra and is loaded asynchronously into an EraserView.
 * Bottom-bar buttons switch the view between auto-erase, manual-erase and zoom modes and trigger
 * undo, redo and reset. Two seek bars set the brush or threshold size and the cursor offset. The
 * OK button saves the view's drawing cache and hands the saved path back in the same extra. Every
 * click first needs read/write permission and does nothing else without it.
 */
package com.pelvavex.photosuit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.views.EraserView;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.PermissionCodes;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class EraserActivity extends LocalBaseActivity {

    private String file_path;
    private File fileUri;
    String image_path;

    /**
     * Holds the decoded source image after loading, and is replaced by the view's drawing cache
     * when OK is pressed.
     */
    Bitmap bitmap;

    ImageView btn_ok;
    /**
     * Computed as densityDpi / 160 × 320; for example, a 480 dpi screen gives 480 / 160 × 320 =
     * 960.
     */
    int px;
    ImageView img_zoom, img_manual, img_auto, img_undo, img_redo, img_reset;
    View indicator_zoom, indicator_manual, indicator_auto;

    private String TAG = getClass().getSimpleName();
    Intent intent;
    SeekBar seekbar_eraser_size, seekbar_cursor_offset;

    /**
     * Shared by both erase modes: it is 15 + eraser seek bar progress and is pushed to the view
     * when auto or manual mode is chosen.
     */
    private int eraserSize = 50;

    LinearLayout prop;

    private LinearLayout ll_auto, ll_manual, ll_zoom;
    Context context;
    EraserView eraserView;

    /**
     * Without an "eraser_path" extra the activity finishes at once; otherwise the image load
     * starts here and completes on a callback.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        if (intent.getExtras() != null && intent.getExtras().containsKey("eraser_path")) {
            image_path = intent.getExtras().getString("eraser_path");
            if (!image_path.startsWith("file://")) {
                image_path = "file://" + image_path;
            }
            Logger.log(TAG, "sdcardPath:- " + image_path);
            // Both caches are cleared so a file at an already-seen path is decoded again rather
            // than served from an earlier cached copy.
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();

            imageLoader.loadImage(image_path, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setProgress(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setProgress(false);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                    // The qualified name is needed because the callback's bitmap parameter shadows
                    // the activity field.
                    EraserActivity.this.bitmap = bitmap;

                    Logger.log(TAG, "eraser width: " + eraserView.getMeasuredWidth() + " Height: " + eraserView.getMeasuredHeight());
                    // The view's measured size is set as its maximum bounds before the bitmap is
                    // assigned.
                    eraserView.setMaxHeight(eraserView.getMeasuredHeight());
                    eraserView.setMaxWidth(eraserView.getMeasuredWidth());

                    eraserView.setImageBitmap(bitmap);

                    setProgress(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setProgress(false);
                }
            });
        } else {
            // Finishing here skips the rest of onCreate's effects on screen, but onCreate still
            // runs to the end.
            finish();
        }

    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_eraser);

        // The inherited paths and undonePaths collections are emptied on every creation, before
        // any image is loaded.
        paths.clear();
        undonePaths.clear();

        // Must precede getIntentData, which uses imageLoader straight away.
        initImageLoader();

        // Looked up before getIntentData because the load callback dereferences eraserView.
        eraserView = (EraserView) findViewById(R.id.eraserviewLayout);

        getIntentData();

        btn_ok = (ImageView) findViewById(R.id.btn_ok);
        px = (int) (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0f * 320.0f);

        img_auto = (ImageView) findViewById(R.id.btn_auto);
        img_manual = (ImageView) findViewById(R.id.btn_manual);
        img_zoom = (ImageView) findViewById(R.id.btn_zoom);

        indicator_auto = findViewById(R.id.indicator_auto);
        indicator_manual = findViewById(R.id.indicator_manual);
        indicator_zoom = findViewById(R.id.indicator_zoom);

        prop = (LinearLayout) findViewById(R.id.prop);

        ll_auto = (LinearLayout) findViewById(R.id.ll_auto);
        ll_manual = (LinearLayout) findViewById(R.id.ll_manual);
        ll_zoom = (LinearLayout) findViewById(R.id.ll_zoom);
        img_undo = (ImageView) findViewById(R.id.img_undo);

        img_redo = (ImageView) findViewById(R.id.img_redo);
        img_reset = (ImageView) findViewById(R.id.img_reset);
        text_eraser_size = (TextView) findViewById(R.id.text_eraser_size);

        // One listener serves every button and dispatches on the identity of the clicked view.
        ll_auto.setOnClickListener(this.mOnClickListener);
        ll_manual.setOnClickListener(this.mOnClickListener);
        ll_zoom.setOnClickListener(this.mOnClickListener);
        btn_ok.setOnClickListener(this.mOnClickListener);
        img_undo.setOnClickListener(this.mOnClickListener);
        img_redo.setOnClickListener(this.mOnClickListener);
        img_reset.setOnClickListener(this.mOnClickListener);
        // MULTIPLY with #424242 darkens each icon's existing colours rather than replacing them.
        btn_ok.setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.MULTIPLY);
        img_undo.setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.MULTIPLY);
        img_redo.setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.MULTIPLY);
        img_reset.setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.MULTIPLY);

        img_auto.setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.MULTIPLY);
        img_manual.setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.MULTIPLY);
        img_zoom.setColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.MULTIPLY);

        seekbar_cursor_offset = (SeekBar) findViewById(R.id.seekbar_cursor_offset);

        // The view's offset is progress minus half the maximum, so the midpoint means no offset;
        // with a maximum of 900, progress 450 gives 0 and 600 gives 150.
        seekbar_cursor_offset.setProgress(450);
        seekbar_cursor_offset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int current_progress = seekBar.getProgress();
                if (current_progress == seekbar_cursor_offset.getMax() / 2)
                    eraserView.setOffsetDistanceSize(0);
                else
                    eraserView.setOffsetDistanceSize(current_progress - seekbar_cursor_offset.getMax() / 2);

                // Redraw so the new offset shows at once.
                eraserView.invalidate();
            }
        });


        seekbar_eraser_size = (SeekBar) findViewById(R.id.seekbar_eraser_size);


        seekbar_eraser_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives a size of 15, and progress 35 gives the default of 50. In zoom
                // mode only the stored value changes; it reaches the view when a mode is next
                // selected.
                eraserSize = 15 + progress;
                if (eraserView.isManualErase()) {
                    eraserView.setBrushSize(eraserSize);
                } else if (eraserView.isAutoErase()) {
                    eraserView.setThresholdSize(eraserSize);
                }

                eraserView.invalidate();
            }
        });

        // Only the zoom tab is highlighted at start; no EraserView mode setter is called here.
        ll_zoom.setBackgroundColor(getResources().getColor(R.color.back_bottom_menu_selected));

        if (AppUtils.isAdsEnabled(getActivity())) {
            startLoadAd(R.id.adLayout);
        }
    }


    @Override
    public void onDestroy() {
        try {
            // Drops the activity's reference to the bitmap.
            if (bitmap != null) {
                bitmap = null;
            }
            Log.e(TAG, "On Destroy");
            setProgress(false);
            // Failures are logged and swallowed so that super.onDestroy below always runs.
            clearAdView(true);
        } catch (Exception e) {

            Logger.logException(e);

        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "On Pause");

        super.onPause();
    }

    /**
     * Dismisses the dialog only if it is showing, then cancels it and clears the reference; any
     * exception is logged rather than thrown.
     */
    private void dismissAlertDialog() {
        try {
            if (materialDialog != null) {
                if (materialDialog.isShowing()) {
                    materialDialog.dismiss();
                }
                materialDialog.cancel();
                materialDialog = null;
            }

        } catch (Exception e) {

            Logger.logException(e);

        }
    }

    private AlertDialog materialDialog;

    @Override
    protected void onResume() {

        super.onResume();

    }

    /**
     * The counter reset and ad calls run on every click, before the permission check, so they
     * happen even when the click is then ignored.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                AppUtils.save(getActivity(), "Common_Counter", 0);
                AppUtils.updateCommonCounter(getActivity());

            } catch (Exception e) {
                Logger.logException(e);
            }
            processAd();
            rotateAd();

            boolean cancel = false;
            // Without read/write permission the permission dialog opens and no button action runs.
            if (!canReadWritePermission()) {
                openReadWritePermissionDialog(PermissionCodes.WRITE_STORAGE);
                cancel = true;
            }

            if (!cancel) {
                if (view == btn_ok) {
                    setProgress(true);
                    // prepareForSave runs before the drawing cache is enabled, so the cache
                    // renders the view in its save state.
                    eraserView.prepareForSave();
                    String stickerPath = null;
                    eraserView.setDrawingCacheEnabled(true);
                    bitmap = eraserView.getDrawingCache();
                    if (bitmap != null) {
                        // The file name comes from imageArray.size(), so it changes as entries are
                        // added through addImageArray.
                        stickerPath = AppUtils.saveImage(getActivity(), bitmap, String.valueOf(imageArray.size()));
                    }
                    // The cache is read and saved before it is disabled here.
                    eraserView.setDrawingCacheEnabled(false);

                    Logger.log(TAG, "sticker_path: " + stickerPath);
                    // If saving produced no path, no result is set, the progress is hidden and
                    // the activity stays open.
                    if (stickerPath != null) {
                        addImageArray(stickerPath);
                        final Intent intent = new Intent();
                        intent.putExtra("eraser_path", stickerPath);
                        // With ads enabled, the result and finish wait until the ad is dismissed,
                        // and the progress indicator stays up until then.
                        if (AppUtils.isAdsEnabled(getActivity())) {
                            processDirectAd(getActivity(), new OnAdsListner() {
                                @Override
                                public void onAdsDismissed() {
                                    setResult(RESULT_OK, intent);
                                    setProgress(false);
                                    getActivity().finish();

                                }
                            });
                        } else {
                            setResult(RESULT_OK, intent);
                            setProgress(false);
                            getActivity().finish();
                        }
                    } else {
                        setProgress(false);
                    }
                } else if (view == ll_auto) {
                    // Each mode branch clears all three tab backgrounds, highlights its own tab,
                    // and sets exactly one of auto, zoom or manual to true on the view.
                    resetIndicator();
                    ll_auto.setBackgroundColor(getResources().getColor(R.color.back_bottom_menu_selected));
                    // In auto mode the shared size is a threshold, so the label and the view
                    // setter change to match.
                    text_eraser_size.setText(R.string.threshold);
                    eraserView.setThresholdSize(eraserSize);
                    prop.setVisibility(View.VISIBLE);
                    eraserView.setAutoErase(true);
                    eraserView.setZoomMode(false);
                    eraserView.setManualErase(false);
                } else if (view == ll_manual) {
                    resetIndicator();
                    ll_manual.setBackgroundColor(getResources().getColor(R.color.back_bottom_menu_selected));
                    text_eraser_size.setText(R.string.eraser_size);
                    eraserView.setBrushSize(eraserSize);
                    prop.setVisibility(View.VISIBLE);
                    eraserView.setAutoErase(false);
                    eraserView.setZoomMode(false);
                    eraserView.setManualErase(true);
                } else if (view == ll_zoom) {
                    resetIndicator();
                    ll_zoom.setBackgroundColor(getResources().getColor(R.color.back_bottom_menu_selected));
                    // Zoom hides the size and offset controls because no size applies in this
                    // mode.
                    prop.setVisibility(View.GONE);
                    eraserView.setAutoErase(false);
                    eraserView.setZoomMode(true);
                    eraserView.setManualErase(false);
                } else if (view == img_undo) {
                    // Undo, reset and redo are handed straight to the view and need no mode check.
                    eraserView.undo();
                } else if (view == img_reset) {
                    eraserView.reset();
                } else if (view == img_redo) {
                    eraserView.redo();
                }
            }

        }
    };

    TextView text_eraser_size;

    /**
     * Sets all three mode tabs to the unselected colour; callers then highlight one.
     */
    public void resetIndicator() {
        ll_auto.setBackgroundColor(getResources().getColor(R.color.back_bottom_menu_unselected));
        ll_manual.setBackgroundColor(getResources().getColor(R.color.back_bottom_menu_unselected));
        ll_zoom.setBackgroundColor(getResources().getColor(R.color.back_bottom_menu_unselected));
    }

    /**
     * Builds a shadow layer from the bitmap's alpha mask, painted in bg_glow with a 5-pixel normal
     * blur on a new ARGB_8888 bitmap of the same size, then combines it through overlay. A null
     * input returns null.
     */
    private Bitmap createDropShadow(Bitmap originalBitmap) {
        if (originalBitmap == null) {
            return null;
        }

        final int color = getActivity().getResources().getColor(R.color.bg_glow);
        final Paint shadowsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap finalBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(finalBitmap);
        Bitmap alpha = originalBitmap.extractAlpha();

        shadowsPaint.setColor(color);
        shadowsPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));

        c.drawBitmap(alpha, 0, 0, shadowsPaint);
        return overlay(originalBitmap, finalBitmap);
    }

    /**
     * Draws dest first, then src with SRC_IN. SRC_IN keeps src only where dest has coverage,
     * scaled by dest's alpha. The output takes src's size and config.
     */
    public Bitmap overlay(Bitmap src, Bitmap dest) {
        Bitmap bmOverlay = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        canvas.drawBitmap(dest, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return bmOverlay;
    }


    /**
     * No setResult call is made here, so the caller gets RESULT_CANCELED when the activity closes,
     * either after the ad or at once.
     */
    @Override
    public void onBackPressed() {
        processAd();
        rotateAd();
        if (AppUtils.isAdsEnabled(getActivity())) {
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    getActivity().finish();
                }
            });
        } else {
            getActivity().finish();
        }
    }

    /**
     * Saves a bitmap off the UI thread with AppUtils.saveBitmap and then returns the path in the
     * way the OK button does. Progress is shown before the work starts and hidden when it ends.
     */
    private class SaveImageFromImageViewTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected String doInBackground(Bitmap... bitmap) {

            try {
                String stickerPath = null;

                // Only the first vararg is saved; a null first bitmap yields a null path.
                if (bitmap[0] != null) {
                    stickerPath = AppUtils.saveBitmap(getActivity(), bitmap[0]);
                }

                return stickerPath;

            } catch (Exception e) {
                // An exception is reported and becomes a null result instead of reaching
                // onPostExecute as a failure.
                Logger.reportException(getActivity(), "SaveFilesTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String stickerPath) {
            super.onPostExecute(stickerPath);
            // Progress is hidden before any ad is shown, unlike the OK-button path, which hides it
            // after the ad.
            setProgress(false);
            Logger.log(TAG, "sticker_path: " + stickerPath);
            // Unlike the OK-button path, a null path still goes to addImageArray and is returned
            // as the "eraser_path" extra with RESULT_OK.
            addImageArray(stickerPath);
            final Intent intent = new Intent();
            intent.putExtra("eraser_path", stickerPath);
            if (AppUtils.isAdsEnabled(getActivity())) {
                processDirectAd(getActivity(), new OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        setResult(RESULT_OK, intent);
                        getActivity().finish();
                    }
                });
            } else {
                setResult(RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }
}
