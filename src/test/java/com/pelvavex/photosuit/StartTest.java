/*
 * Starts the app from its launcher intent and checks what the home screen and the application set
 * up, then opens the text screen to see its banner ad load.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the app as the launcher does, through MyApplication, on the home screen. */
    @Test
    public void launcherStartsHomeScreenAndScreensShowTheBanner() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must be the home screen.
        assertEquals(DashActivity.class.getName(), launch.getComponent().getClassName());
        DashActivity home = Robolectric.buildActivity(DashActivity.class, launch).setup().get();

        // The application stores a User_Agent preference at start.
        assertTrue(AppUtils.getString(app, "User_Agent", "").endsWith("(1;1.0)"));
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(home.findViewById(R.id.btn_backgrounds).isShown());
        assertTrue(home.findViewById(R.id.btn_photo).isShown());
        assertTrue(home.findViewById(R.id.btn_sticker).isShown());
        assertTrue(home.findViewById(R.id.btn_text).isShown());

        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        // Running the main looper's pending tasks lets the ad load finish before its view is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup adLayout = (ViewGroup) text.findViewById(R.id.adLayout);
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
        assertTrue(adLayout.getChildAt(0).isShown());
        // The application records that an ad has loaded.
        assertTrue(app.isAdloaded());
    }
}
