package com.pelvavex.photosuit;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.app.DashboardActivity;
import com.pelvavex.photosuit.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The home screen: the chosen background with the images the tools return laid over it, and a
 * button for each tool.
 */
public class DashActivity extends LocalBaseActivity implements View.OnClickListener {

    private static final int REQUEST_BACKGROUND = 1;
    private static final int REQUEST_PHOTO = 2;
    private static final int REQUEST_ERASER = 3;
    private static final int REQUEST_STICKER = 4;
    private static final int REQUEST_TEXT = 5;

    private ImageView backgroundImage, cutoutImage, textImage;
    /** The last cut-out shown on the stage, which the Sticker tool works on. */
    private String cutoutPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);
        backgroundImage = (ImageView) findViewById(R.id.img_background);
        cutoutImage = (ImageView) findViewById(R.id.img_cutout);
        textImage = (ImageView) findViewById(R.id.img_text);
        findViewById(R.id.btn_backgrounds).setOnClickListener(this);
        findViewById(R.id.btn_photo).setOnClickListener(this);
        findViewById(R.id.btn_sticker).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        showImages(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showImages(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_backgrounds) {
            startActivityForResult(new Intent(this, DashboardActivity.class), REQUEST_BACKGROUND);
        } else if (id == R.id.btn_photo) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .setType("image/*"), REQUEST_PHOTO);
        } else if (id == R.id.btn_sticker) {
            if (cutoutPath != null) {
                // The faded copy is rewritten at the same path, so the loader must not serve an
                // earlier copy from its caches.
                initImageLoader();
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                startActivityForResult(new Intent(this, StickerEditActivity.class)
                        .putExtra("sticker_path", "file://" + cutoutPath), REQUEST_STICKER);
            }
        } else if (id == R.id.btn_text) {
            startActivityForResult(new Intent(this, TextActivity.class), REQUEST_TEXT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PHOTO && data.getData() != null) {
            // The eraser takes a file path, so the picked image is copied into a file first; not in
            // the cache folder, which the eraser clears as the image loader's disk cache.
            File photo = new File(getFilesDir(), "photo");
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(photo);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                startActivityForResult(new Intent(this, EraserActivity.class)
                        .putExtra("eraser_path", photo.getAbsolutePath()), REQUEST_ERASER);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            showImages(data);
        }
    }

    /**
     * Shows each image the intent carries: the background, a cut-out (a faded sticker replaces
     * the cut-out it was made from) and a text image.
     */
    private void showImages(Intent intent) {
        show(backgroundImage, intent.getStringExtra("image_path"));
        String cutout = intent.getStringExtra("eraser_path");
        if (cutout == null) {
            cutout = intent.getStringExtra("sticker_path");
        }
        if (cutout != null) {
            cutoutPath = cutout;
            show(cutoutImage, cutout);
        }
        show(textImage, intent.getStringExtra("text_path"));
    }

    private void show(ImageView view, String path) {
        if (path != null) {
            view.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
