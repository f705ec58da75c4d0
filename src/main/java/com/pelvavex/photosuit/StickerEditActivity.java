/*
 * Loads a sticker image through the shared ImageLoader, using the path from the "sticker_path"
 * extra, and lets a seek bar set its opacity. The first completed load writes a PNG copy, so
 * pictureFile is set before OK is pressed. On OK, the original or the faded bitmap, depending on
 * flagsave, is written again to the same temp file. That file's path is returned as the
 * "sticker_path" result, after an ad is dismissed when ads are enabled.
 */
package com.pelvavex.photosuit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StickerEditActivity extends LocalBaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	ImageView img_stiker;
	Button btn_ok;
	/**
	 * Null until storeImage first runs. Pressing OK before the sticker loads throws at
	 * getAbsolutePath; the catch logs it and nothing is returned.
	 */
	File pictureFile;
	String sticker_path;
	Bitmap sticker_bitmap;
	String flagsave;
	ImageLoader imageLoader;
	/**
	 * Holds the latest faded copy made in onProgressChanged, which OK saves once flagsave is "1".
	 */
	Bitmap transBitmap;
	File sdCardDirectory;
	SeekBar seekbar_color;
	/**
	 * Set to "1" by the first completed load, so only that first load writes the file.
	 */
	String flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_edit);

		if (AppUtils.isAdsEnabled(getActivity())) {
			startLoadAd(R.id.adLayout);
		}
		flag="0";
		flagsave = "0";
		sdCardDirectory = Environment.getExternalStorageDirectory();
		btn_ok = (Button) findViewById(R.id.btn_ok);
		img_stiker = (ImageView) findViewById(R.id.img_stiker);
		seekbar_color = (SeekBar) findViewById(R.id.seekbar_color);
		seekbar_color.setOnSeekBarChangeListener(this);

		try {
			// Getting theme color
			Color.parseColor(AppUtils.getString(getActivity(),
					"APP_COLOR_THEME", "#424242"));

		} catch (Exception e) {
			Logger.logException(e);
		}


		btn_ok.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();

		sticker_path = getIntent().getStringExtra("sticker_path");

		// Loading is asynchronous. If it fails, sticker_bitmap stays null, so the seek bar does
		// nothing and OK never sets a result.
		imageLoader.loadImage(sticker_path, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				sticker_bitmap = loadedImage;

				img_stiker.setImageBitmap(sticker_bitmap);
				if(flag.equals("0")){
					flag="1";
					storeImage(sticker_bitmap);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}



	/**
	 * Writes the bitmap as a PNG at quality 100, which PNG ignores, always to the same file and
	 * overwriting the previous one; returns whether it was written.
	 */
	private boolean storeImage(Bitmap image) {
		pictureFile = getOutputMediaFile();
		if (pictureFile == null) {
			Log.d(TAG,
					"Error creating media file, check storage permissions: ");
			return false;
		} else {
			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				image.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				return true;
			} catch (FileNotFoundException e) {
				Log.d(TAG, "File not found: " + e.getMessage());
			} catch (IOException e) {
				Log.d(TAG, "Error accessing file: " + e.getMessage());
			}
		}
		return false;
	}

	/** Create a File for saving an image */
	private File getOutputMediaFile(){

		// Writes to a ".TEMP" folder under the external storage root. If the folder cannot be
		// created, this returns null, and storeImage then reports failure.
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory() +
				"/" + ".TEMP");
		if (!mediaStorageDir.exists()){
					if (!mediaStorageDir.mkdirs()){
						return null;
					}
		}
		// The file name is fixed, so each save overwrites img.png.
		return new File(mediaStorageDir.getPath() + File.separator + "img.png");
	}

	/**
	 * Draws src onto a new ARGB_8888 bitmap of the same size, using a paint whose alpha is value
	 * (0 to 255). For example, a progress of 128 gives about half opacity and 255 leaves the
	 * sticker unchanged.
	 */
	public Bitmap makeTransparent(Bitmap src, int value) {

		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap transBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(transBitmap);
		// Starts from fully transparent pixels, so the areas the sticker fades show through.
		canvas.drawARGB(0, 0, 0, 0);
		// config paint
		final Paint paint = new Paint();
		paint.setAlpha(value);
		canvas.drawBitmap(src, 0, 0, paint);

		return transBitmap;
	}

	@Override
	public void onClick(View v) {
		try {
			// Every click first resets Common_Counter to 0, then updates it, before the ad calls
			// and the id switch.
			AppUtils.save(getActivity(), "Common_Counter", 0);
			AppUtils.updateCommonCounter(getActivity());

		} catch (Exception e) {
			Logger.logException(e);
		}

		processAd();
		rotateAd();

		switch (v.getId()) {

		case R.id.btn_ok:
			
			try {
				 Logger.log(TAG, pictureFile.getAbsolutePath());
				 // flagsave is "0" until the seek bar first moves, so the unchanged sticker is
				 // saved.
				 // A failed write returns no result and keeps the activity open.
				 if(flagsave.equals("0")){
					 if (!storeImage(sticker_bitmap)) return;
				 }else{
					 if (!storeImage(transBitmap)) return;
				 }


				 final Intent intent = new Intent();
				 intent.putExtra("sticker_path",pictureFile.getAbsolutePath());
				 if (AppUtils.isAdsEnabled(getActivity())) {

					 // When ads are enabled, the result is set and the activity finished only
					 // after the ad's dismissal callback.
					 processDirectAd(getActivity(), new OnAdsListner() {
						 @Override
						 public void onAdsDismissed() {
							 setResult(RESULT_OK, intent);
							 finish();
						 }
					 });
				 }else{
					 setResult(RESULT_OK, intent);
					 finish();
				 }
			} catch(Exception e){
             Logger.logException(e);
			}
		
			
			break;


		default:
			break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Until the sticker has loaded there is nothing to fade.
		if (sticker_bitmap == null) {
			return;
		}
		flagsave = "1";
		// The copy kept for saving and the copy shown in the view come from two separate
		// makeTransparent calls.
		transBitmap = makeTransparent(sticker_bitmap, progress);
		img_stiker.setImageBitmap(makeTransparent(sticker_bitmap, progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

}
