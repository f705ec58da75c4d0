/*
 * Drives the Backgrounds list end to end under Robolectric against a separate content-server
 * process started from a Java source file for each test. Each test starts the server on a free
 * port over a folder of images, points the app's SERVER_URL preference at it, then opens the list
 * from the home screen's Backgrounds button. Paging, emptied pages, failed requests, the last
 * page, the detail screen and the server's no-service and ads-removed answers are checked through
 * the tags and pixels of the six slots and by counting request lines in the server's log. The
 * @After hook stops whichever server process the field holds last.
 */
package com.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.pelvavex.photosuit.DashActivity;
import com.pelvavex.photosuit.MyApplication;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.Wait;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.PermissionCodes;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The backgrounds list against the content server stand-in, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundsTest {

    /**
     * Folder the server serves by default; the tests also decode its files to compare pixels and
     * copy them into their own folders.
     */
    private static final String IMAGES = "stubs/contentserver/images";
    /**
     * Names in slot order for the first page; the tests expect the server to list files in name
     * order, six to a page.
     */
    private static final String[] PAGE_1 = {"01-red.png", "02-orange.png", "03-yellow.png", "04-green.png",
            "05-teal.png", "06-blue.png"};
    /**
     * The second page holds two items, then four empty slots whose tag must be null.
     */
    private static final String[] PAGE_2 = {"07-purple.png", "08-pink.png", null, null, null, null};
    /**
     * View ids of the six slots, in the order tags() and shows() read them.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
            R.id.image06};

    /**
     * Gives each test a fresh log file and, where needed, fresh image folders, removed after the
     * test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Kept so the first test can deliver the detail screen's result intent back to this same home
     * activity.
     */
    private ActivityController<DashActivity> home;
    /**
     * Only the last started server is held here, so a test that starts a second one must destroy
     * the first itself.
     */
    private Process server;
    /**
     * Output file of the current server, which requests() searches.
     */
    private File log;

    @After
    public void stopServer() {
        // Stops the server started last; any earlier one must already have been stopped inside the
        // test.
        server.destroy();
    }

    private void startServer(String folder, String... option) throws Exception {
        int port;
        // Port 0 makes the OS choose a free port; the try block closes the socket again so the
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        log = temp.newFile();
        // Runs the server's source file with the same JVM's java launcher; the source path and the
        // folder are resolved from the working directory.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/contentserver/ContentServer.java", "" + port, folder));
        command.addAll(Arrays.asList(option));
        // Stdout and stderr both go to the log, which the loop below polls and requests() reads.
        server = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        // Waits at most 300 × 100 ms = 30 s for the server's first output as its sign of being up,
        // and goes on regardless after that.
        for (int i = 0; i < 300 && log.length() == 0; i++) {
            Thread.sleep(100);
        }
        // The app reads its server address from this preference; it ends in a slash, and the
        // second test appends a folder to it.
        AppUtils.save(app, "SERVER_URL", "http://127.0.0.1:" + port + "/");
    }

    /**
     * Counts the log lines that contain the text, so each logged request counts once wherever it
     * falls.
     */
    private long requests(String what) throws Exception {
        return Files.readAllLines(log.toPath()).stream().filter(line -> line.contains(what)).count();
    }

    /** Launches the home screen and opens the list from its Backgrounds button. */
    private DashboardActivity openBackgrounds() {
        // Starting from the launcher intent goes the way a real start does, through the home
        // screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = Robolectric.buildActivity(DashActivity.class, launch).setup();
        home.get().findViewById(R.id.btn_backgrounds).performClick();
        // The button starts the list for result; Robolectric only records that intent, so it is
        // replayed into a real list activity here.
        Intent intent = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    /**
     * Reads the ImageData name tagged on each slot; a slot without a tag gives null, matching the
     * null entries of PAGE_2.
     */
    private static String[] tags(Activity list) {
        String[] names = new String[SLOTS.length];
        for (int i = 0; i < SLOTS.length; i++) {
            ImageData data = (ImageData) list.findViewById(SLOTS[i]).getTag();
            names[i] = data == null ? null : data.name;
        }
        return names;
    }

    /**
     * Only the middle pixel is compared, so a scaled copy still matches its file, and two images
     * differ only if their middles do.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * True only when the view holds a bitmap whose middle pixel equals that of the named file; any
     * other drawable, or none, gives false.
     */
    private static boolean shows(ImageView view, String name) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable && centre(((BitmapDrawable) drawable).getBitmap())
                == centre(BitmapFactory.decodeFile(IMAGES + "/" + name));
    }

    /** The slots hold these items, and each filled slot shows its image. */
    private static boolean shows(Activity list, String... names) {
        // Pixels are checked for filled slots first; the tag comparison then also requires empty
        // slots to carry no tag.
        for (int i = 0; i < SLOTS.length; i++) {
            if (names[i] != null && !shows((ImageView) list.findViewById(SLOTS[i]), names[i])) {
                return false;
            }
        }
        return Arrays.equals(names, tags(list));
    }

    /**
     * Text of the dialog's standard message view, where an AlertDialog puts its message.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Pages forward and back, then picks an item and uses it as the home screen's background.
     */
    @Test
    public void pagesThroughTheServersBackgroundsAndTakesOneHome() throws Exception {
        startServer(IMAGES);
        DashboardActivity list = openBackgrounds();
        // Wait.until polls until tags and pixels both match, since the page loads asynchronously.
        assertTrue(Wait.until(() -> shows(list, PAGE_1)));

        list.findViewById(R.id.frm_next).performClick();
        // On the short second page the next arrow is dimmed with a grey MULTIPLY colour filter.
        assertTrue(Wait.until(() -> shows(list, PAGE_2)));
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#77777777"), PorterDuff.Mode.MULTIPLY),
                ((ImageView) list.findViewById(R.id.img_next)).getColorFilter());

        // Page 1 is in the list already: shown at once, without a request.
        list.findViewById(R.id.frm_previous).performClick();
        // Checked without waiting: the tags must already be page 1 straight after the click.
        assertArrayEquals(PAGE_1, tags(list));
        assertTrue(Wait.until(() -> shows(list, PAGE_1)));
        // Two list requests in all, for page 1 and page 2, and only page 2 carried start=6
        // limit=6, so going back sent none.
        assertEquals(2, requests("/category"));
        assertEquals(1, requests("start=6 limit=6"));

        // Tapping the second slot opens the detail screen with the item as Gson JSON in the
        // Category extra.
        list.findViewById(R.id.image02).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("02-orange.png", new Gson().fromJson(open.getStringExtra("Category"), ImageData.class).name);
        ImageDetailsDashActivity details = Robolectric.buildActivity(ImageDetailsDashActivity.class, open).setup().get();
        assertTrue(Wait.until(() -> shows((ImageView) details.findViewById(R.id.img_detail), "02-orange.png")));

        details.findViewById(R.id.btn_use).performClick();
        // Use sends an intent to the home screen; newIntent hands it to the existing home
        // activity, which must then show the chosen background.
        home.newIntent(shadowOf(details).getNextStartedActivity());
        assertTrue(shows((ImageView) home.get().findViewById(R.id.img_background), "02-orange.png"));
    }

    @Test
    public void anEmptyPageUndoesTheStepAndTheLoadedLastPageComesFromTheCache() throws Exception {
        // An empty folder first, so the list's first answer has no items and the no-media image
        // shows.
        File folder = temp.newFolder();
        startServer(folder.getPath());
        DashboardActivity list = openBackgrounds();
        View noMedia = list.findViewById(R.id.imgNoMedia);
        assertTrue(Wait.until(() -> noMedia.getVisibility() == View.VISIBLE));

        // No total yet: next asks for the first page again.
        for (String name : PAGE_1) {
            // Seven images now: a full first page and one item on the second.
            Files.copy(Paths.get(IMAGES, name), folder.toPath().resolve(name));
        }
        Files.copy(Paths.get(IMAGES, PAGE_2[0]), folder.toPath().resolve(PAGE_2[0]));
        list.findViewById(R.id.frm_next).performClick();
        // The list then shows page 1 and hides the no-media image.
        assertTrue(Wait.until(() -> Arrays.equals(PAGE_1, tags(list))));
        assertEquals(View.GONE, noMedia.getVisibility());

        // Page 2 went away on the server: statuscode 0 takes the step back.
        new File(folder, PAGE_2[0]).delete();
        list.findViewById(R.id.frm_next).performClick();
        assertTrue(Wait.until(() -> noMedia.getVisibility() == View.VISIBLE));
        // The tags still hold page 1, so the step back kept the last good page on screen.
        assertArrayEquals(PAGE_1, tags(list));

        Files.copy(Paths.get(IMAGES, PAGE_2[0]), folder.toPath().resolve(PAGE_2[0]));
        // A failed request takes the step back too, and shows the page again.
        String url = AppUtils.getString(app, "SERVER_URL", "");
        // Pointing the address at a wrong folder makes the next request fail.
        AppUtils.save(app, "SERVER_URL", url + "missing/");
        list.findViewById(R.id.frm_next).performClick();
        assertTrue(Wait.until(() -> Arrays.equals(PAGE_1, tags(list))));
        // With the address restored, next loads the real second page.
        AppUtils.save(app, "SERVER_URL", url);
        list.findViewById(R.id.frm_next).performClick();
        assertTrue(Wait.until(() -> PAGE_2[0].equals(tags(list)[0])));
        list.findViewById(R.id.frm_previous).performClick();
        // Every item the server counted is loaded: the short last page needs no request.
        list.findViewById(R.id.frm_next).performClick();
        // Read without waiting, so this page came from what the list already held.
        assertEquals(PAGE_2[0], tags(list)[0]);
        assertNull(tags(list)[1]);
        // Four list requests and two second-page requests reach the log; the final previous and
        // next add none.
        assertEquals(4, requests("/category"));
        assertEquals(2, requests("start=6 limit=6"));
    }

    @Test
    public void aFullLastPageIsTheLastPage() throws Exception {
        File folder = temp.newFolder();
        // Every image of IMAGES plus four x-prefixed copies that sort after them: 12 files, two
        // full pages of six.
        for (String name : new File(IMAGES).list()) {
            Files.copy(Paths.get(IMAGES, name), folder.toPath().resolve(name));
        }
        for (int i = 0; i < 4; i++) {
            Files.copy(Paths.get(IMAGES, PAGE_1[i]), folder.toPath().resolve("x" + PAGE_1[i]));
        }
        startServer(folder.getPath());
        DashboardActivity list = openBackgrounds();
        assertTrue(Wait.until(() -> Arrays.equals(PAGE_1, tags(list))));
        list.findViewById(R.id.frm_next).performClick();
        // Page 2 ends with x04-green.png in the sixth slot.
        assertTrue(Wait.until(() -> "x04-green.png".equals(tags(list)[5])));
        // 12 images fill pages 0 and 1 exactly: next stays on page 1.
        list.findViewById(R.id.frm_next).performClick();
        // Read at once after the second next, so no third page was shown.
        assertEquals("x04-green.png", tags(list)[5]);
    }

    @Test
    public void noServiceAdsRemovedAndOffline() throws Exception {
        // With --no-service the list shows the no-media image and a dialog with the no-service
        // text, and the NO_SERVICE preference is set.
        startServer(IMAGES, "--no-service");
        DashboardActivity noService = openBackgrounds();
        assertTrue(Wait.until(() -> noService.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.no_service_available), message(ShadowDialog.getLatestDialog()));
        assertTrue(AppUtils.getBoolean(app, PermissionCodes.NO_SERVICE, false));
        // Stopped here because startServer is about to replace the field, and @After stops only
        // the server it then holds.
        server.destroy();

        // With --ads-removed the list loads normally, the ad container stays empty and ADS_REMOVED
        // is stored, which also makes AppUtils.isAdsEnabled false.
        startServer(IMAGES, "--ads-removed");
        DashboardActivity adsRemoved = openBackgrounds();
        assertTrue(Wait.until(() -> Arrays.equals(PAGE_1, tags(adsRemoved))));
        assertEquals(0, ((ViewGroup) adsRemoved.findViewById(R.id.adLayout)).getChildCount());
        assertTrue(AppUtils.getBoolean(app, PermissionCodes.ADS_REMOVED, false));

        // Clearing the active network makes getActiveNetworkInfo return null, so opening the list
        // shows the no-connection message instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openBackgrounds();
        assertEquals(app.getString(R.string.connection_not_available), message(ShadowDialog.getLatestDialog()));
    }
}
