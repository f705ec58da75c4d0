/*
 * Decodes the background's ImageData from the JSON extra and loads its full-size image into the
 * view through the shared image loader, keeping the progress view up while it loads. The loaded
 * bitmap is kept, and the use button saves it and returns to the home screen with the file path.
 * The button does nothing until a load has completed, or when saving returns null.
 */
package com.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.DashActivity;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.api.UrlBuilder;
import com.pelvavex.photosuit.util.AppUtils;

/**
 * Shows the background in the "Category" extra large; its button saves it and hands the file to
 * the home screen as "image_path".
 */
public class ImageDetailsDashActivity extends LocalBaseActivity {

    private Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        // This must run before imageLoader is used below, because it fills that field from the
        // shared loader.
        initImageLoader();

        ImageData imageData = new Gson().fromJson(getIntent().getStringExtra("Category"), ImageData.class);
        final ImageView imageView = (ImageView) findViewById(R.id.img_detail);
        // Size 0 is ignored here because original is true, so the image is requested as stored.
        imageLoader.displayImage(UrlBuilder.getImageUrl(this, imageData, 0, true), imageView,
                new ImageLoadingListener() {
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress(true);
                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        setProgress(false);
                    }

                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only a completed load sets image; after a failure or a cancel it stays
                        // null and the button does nothing.
                        image = loadedImage;
                        setProgress(false);
                    }

                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress(false);
                    }
                });

        findViewById(R.id.btn_use).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String path = image == null ? null : AppUtils.saveImage(getActivity(), image, "background");
                if (path != null) {
                    // CLEAR_TOP with SINGLE_TOP returns to a DashActivity already in the stack,
                    // which then gets the path through onNewIntent.
                    startActivity(new Intent(getActivity(), DashActivity.class).putExtra("image_path", path)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    finish();
                }
            }
        });
    }
}
