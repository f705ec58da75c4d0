package com.pelvavex.photosuit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.pelvavex.photosuit.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Stored settings, network state and image files shared by every screen.
 */
public class AppUtils {

    private static final String PREFERENCES = "photosuit";
    private static final Random random = new Random();

    /**
     * Switches logging on or off for the whole app; called once from MyApplication.onCreate.
     */
    public static void init(boolean debug, Context context) {
        Logger.enabled = debug;
        Logger.log("AppUtils", "init:" + context.getPackageName());
    }

    private static SharedPreferences preferences(Context ctx) {
        return ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void save(Context ctx, String key, String value) {
        preferences(ctx).edit().putString(key, value).apply();
    }

    public static void save(Context ctx, String key, int value) {
        preferences(ctx).edit().putInt(key, value).apply();
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        return preferences(ctx).getString(key, defaultValue);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        preferences(ctx).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        return preferences(ctx).getBoolean(key, defaultValue);
    }

    /**
     * Adds one to the "Common_Counter" that every tool click sets.
     */
    public static void updateCommonCounter(Context ctx) {
        save(ctx, "Common_Counter", preferences(ctx).getInt("Common_Counter", 0) + 1);
    }

    /**
     * Ads are shown only online and while the content server has not reported them removed.
     */
    public static boolean isAdsEnabled(Context ctx) {
        return isNetworkAvailable(ctx) && !getBoolean(ctx, PermissionCodes.ADS_REMOVED, false);
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Writes the bitmap as name.png in the app's pictures folder and returns the file's path, or
     * null when it could not be written.
     */
    public static String saveImage(Context ctx, Bitmap bitmap, String name) {
        File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = ctx.getFilesDir();
        }
        File file = new File(dir, name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
        notifyFileSaved(ctx, file);
        return file.getAbsolutePath();
    }

    public static String saveBitmap(Context ctx, Bitmap bitmap) {
        return saveImage(ctx, bitmap, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Has the media scanner index the file, so it shows in the gallery.
     */
    public static void notifyFileSaved(Context ctx, File file) {
        ((MyApplication) ctx.getApplicationContext()).refreshGallery(file);
    }
}
