package com.pelvavex.photosuit;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.android.progressview.ProgressView;
import com.android.views.EraserView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;

import java.util.ArrayList;

/**
 * Base of every screen: the shared banner, the progress view, the storage permission, and the
 * lists the editing screens keep.
 */
public class LocalBaseActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();

    public ImageLoader imageLoader;

    /** Paths of the images saved on this screen. */
    public ArrayList<String> imageArray = new ArrayList<String>();

    /** The eraser's steps, and the steps taken back by undo. */
    public ArrayList<EraserView.Step> paths = new ArrayList<EraserView.Step>();
    public ArrayList<EraserView.Step> undonePaths = new ArrayList<EraserView.Step>();

    private int adLayoutId;
    private ProgressView progressView;

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface OnAdsListner {
        void onAdsDismissed();
    }

    public Activity getActivity() {
        return this;
    }

    private MyApplication app() {
        return (MyApplication) getApplication();
    }

    public void initImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            app().initImageLoader();
        }
        imageLoader = ImageLoader.getInstance();
    }

    public void addImageArray(String path) {
        imageArray.add(path);
    }

    /**
     * Puts the shared banner into the layout with this id.
     */
    public void startLoadAd(int layoutId) {
        try {
            adLayoutId = layoutId;
            ViewGroup layout = (ViewGroup) findViewById(layoutId);
            layout.addView(app().getAdView(this));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Drops the banner once ads are off.
     */
    public void processAd() {
        if (!AppUtils.isAdsEnabled(this)) {
            removeAd();
        }
    }

    /**
     * Loads a new banner in place of one that failed ("reload_ad_view").
     */
    public void rotateAd() {
        if (adLayoutId != 0 && AppUtils.isAdsEnabled(this)
                && AppUtils.getBoolean(this, "reload_ad_view", false)) {
            AppUtils.putBoolean(this, "reload_ad_view", false);
            app().destroyAd(this);
            startLoadAd(adLayoutId);
        }
    }

    public void removeAd() {
        clearAdView(true);
    }

    /**
     * Takes the banner off this screen; destroy also ends it, so the next screen loads a new one.
     */
    public void clearAdView(boolean destroy) {
        if (destroy) {
            app().destroyAd(this);
        } else if (app().isAdNotNull() && app().mAdView.getParent() != null) {
            ((ViewGroup) app().mAdView.getParent()).removeView(app().mAdView);
        }
    }

    /**
     * There is no full-screen ad: the listener goes on at once.
     */
    public void processDirectAd(Activity activity, OnAdsListner listener) {
        listener.onAdsDismissed();
    }

    public void setProgress(boolean visible) {
        try {
            if (visible) {
                if (progressView == null) {
                    progressView = new ProgressView(this);
                    progressView.setColor(Color.parseColor("#424242"));
                }
                progressView.run();
            } else if (progressView != null) {
                progressView.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public boolean canReadWritePermission() {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void openReadWritePermissionDialog(int requestCode) {
        ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        app().resumeAd();
    }

    @Override
    protected void onPause() {
        app().pauseAd();
        super.onPause();
    }

    /**
     * A shared banner built on this screen ends with it, so the application keeps no dead screen.
     */
    @Override
    protected void onDestroy() {
        if (app().isAdNotNull() && app().mAdView.getContext() == this) {
            clearAdView(true);
        }
        super.onDestroy();
    }
}
