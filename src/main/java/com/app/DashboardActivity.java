/*
 * Shows a paged grid of six remote image thumbnails and keeps every fetched item in imageDataList,
 * appended in request order. The pager arrows move currentPage and call loadPage. loadPage serves
 * a page from the list when enough items are cached; otherwise it posts an HTTP request, and
 * PageResponseHandler appends the reply, stores it on the application object and draws it through
 * showImages. When the reply holds no items or the call fails, the handler undoes the page step.
 * Clicking a filled slot serializes its ImageData to JSON and opens a detail screen after an ad,
 * and a connectivity receiver registered between onStart and onStop recreates the activity when
 * the network state flips.
 */
package com.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.progressview.ProgressView;
import com.google.gson.Gson;
import com.pelvavex.photosuit.DashActivity;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.MyApplication;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.api.UrlBuilder;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.PermissionCodes;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import cz.msebera.android.httpclient.Header;
import com.pelvavex.photosuit.dialog.DialogHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Extends LocalBaseActivity. getActivity, imageLoader, initImageLoader, the ad calls,
 * processDirectAd and OnAdsListner are not declared here, so they come from that hierarchy. All
 * state used below sits in the fields at the end of the class.
 */
public class DashboardActivity extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar();

        initImageLoader();
        initViews();

        // The ad container R.id.adLayout is only started when a network is present; later ad work
        // goes through processAd and rotateAd after each page is shown.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startLoadAd(R.id.adLayout);
        }
    }

    /**
     * Binds the grid, pager and progress views and hooks their listeners, then starts the first
     * page load. Every view field is set before that load, so resetImages, showImages and the
     * loader callbacks never find an unbound view.
     */
    private void initViews() {
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        // The no-media text starts hidden; PageResponseHandler shows it only for reply status 0 or
        // 3 and hides it for the other cases.
        noMediaText.setBackgroundResource (R.drawable.bg_white);
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);

        nextImage = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        // Both pager frames share one listener, which tells them apart by comparing the clicked
        // view with nextButton and previousButton.
        nextButton.setOnClickListener(pagerClickListener);

        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pagerClickListener);

        firstImage = (ImageView) findViewById(R.id.image01);
        // The six slots share imageClickListener, which derives the slot offset 0 to 5 by
        // comparing the clicked view with these fields.
        firstImage.setOnClickListener(imageClickListener);

        secondImage = (ImageView) findViewById(R.id.image02);
        secondImage.setOnClickListener(imageClickListener);

        thirdImage = (ImageView) findViewById(R.id.image03);
        thirdImage.setOnClickListener(imageClickListener);

        fourthImage = (ImageView) findViewById(R.id.image04);
        fourthImage.setOnClickListener(imageClickListener);

        fifthImage = (ImageView) findViewById(R.id.image05);
        fifthImage.setOnClickListener(imageClickListener);

        sixthImage = (ImageView) findViewById(R.id.image06);
        sixthImage.setOnClickListener(imageClickListener);


        // Each spinner stays hidden until its slot's loader reports onLoadingStarted in
        // showImages.
        firstProgressBar = (ProgressBar) findViewById(R.id.progressBar01);
        firstProgressBar.setVisibility(View.GONE);

        secondProgressBar = (ProgressBar) findViewById(R.id.progressBar02);
        secondProgressBar.setVisibility(View.GONE);

        thirdProgressBar = (ProgressBar) findViewById(R.id.progressBar03);
        thirdProgressBar.setVisibility(View.GONE);

        fourthProgressBar = (ProgressBar) findViewById(R.id.progressBar04);
        fourthProgressBar.setVisibility(View.GONE);

        fifthProgressBar = (ProgressBar) findViewById(R.id.progressBar05);
        fifthProgressBar.setVisibility(View.GONE);

        sixthProgressBar = (ProgressBar) findViewById(R.id.progressBar06);
        sixthProgressBar.setVisibility(View.GONE);

        // Both arrows start in the theme color; updatePagerButtons may grey one or both once a
        // page is drawn.
        updateButtonColors();

        if (AppUtils.isNetworkAvailable(getActivity())) {
            // -2 matches none of the step values 1, -1 and 0 in loadPage. currentPage therefore
            // stays as it is, 0 on a fresh activity, and the handler's undo branches leave it
            // untouched too.
            loadPage (-2);
        } else {
            dialogHelper.showDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }

    /**
     * Reads the theme color stored under APP_COLOR_THEME, falling back to #424242. MULTIPLY blends
     * it into the arrow image, so transparent parts of the arrow stay transparent and only its
     * shape takes the tint.
     */
    public void updateButtonColors() {
        int color = Color.parseColor(
                AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#424242"));
        nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Installs the toolbar as the support action bar with no home or up affordance, a gray1
     * background and the title_background title, then clears the menu loading flag. Any exception
     * inside is logged, so onCreate continues.
     */
    private void setupToolbar() {
        // set title color
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);
        toolbar.invalidate();
        // getSupportActionBar can return null, in which case the bar keeps only the white title
        // color set above.
        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setBackgroundDrawable(
                        new ColorDrawable(getResources().getColor(R.color.gray1))
                );
                getSupportActionBar().setTitle(R.string.title_background);
                setMenuLoading(false);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Stores the flag and asks the activity to rebuild its options menu, so the menu is recreated
     * after each change of menuLoading.
     */
    public void setMenuLoading (boolean isLoading) {
        try {
            menuLoading = isLoading;
            getActivity().invalidateOptionsMenu();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Moves currentPage by the step in page: 1 for next, -1 for previous, 0 back to the first
     * page, and any other value leaves it in place. It then shows that page from imageDataList
     * when all of its items are cached or the whole set has been fetched; otherwise it posts a
     * request for exactly that page. Example: on page 1, count is 1*6+6 = 12, so a list of 12 or
     * more items is shown with no network call.
     */
    public void loadPage (int page) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // The slots are cleared before the step, so old thumbnails and pending loads from
                // the previous page never stay visible while the new page is fetched.
                resetImages();
                if (page == 1) {
                    currentPage = currentPage + 1;
                } else if (page == -1) {
                    currentPage = currentPage - 1;
                } else if (page == 0) {
                    currentPage = 0;
                }
                int count = (currentPage * itemsPerPage) + itemsPerPage;
                if (imageDataList.size() >= count) {
                    showImages();
                    processAd();
                    rotateAd();
                } else {
                    // Covers a short last page. With totalImages 13 and all 13 items cached, page
                    // 2 needs count 18, which the list can never reach, yet every item exists, so
                    // the page is drawn from the cache. totalImages 0 means no count has arrived
                    // yet and always leads to a fetch.
                    if (totalImages != 0 && totalImages == imageDataList.size()) {
                        showImages();
                        processAd();
                        rotateAd();
                    } else {
                        // start is the zero-based server offset of the page; page 2 asks for
                        // offsets 12 to 17 with start 12 and limit 6. The handler appends the
                        // reply, so list index equals server offset as long as pages arrive in
                        // order.
                        int start = (currentPage*itemsPerPage);
                        int limit = itemsPerPage;

                        RequestParams params = UrlBuilder.getCategoryParams (
                                getActivity(),
                                String.valueOf(start),
                                String.valueOf(limit)
                        );
                        // Cancels any request still running for this context on the previous
                        // client, with interruption allowed, before starting a new one.
                        if (httpClient != null) {
                            httpClient.cancelRequests(getActivity(), true);
                        }

                        // A fresh client per fetch, with a 60000 ms timeout, redirects followed
                        // and the user agent taken from the stored User_Agent preference.
                        httpClient = new AsyncHttpClient();
                        httpClient.setTimeout(60000);
                        httpClient.setEnableRedirects(true);
                        httpClient.setUserAgent(AppUtils.getString(getActivity(), "User_Agent", ""));
                        // The handler receives the original step, not the new page number, so it
                        // can reverse exactly that step if the reply brings no items.
                        httpClient.post(getActivity(), UrlBuilder.getCategoryUrl(getActivity()), params, new PageResponseHandler (page));
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else {
            dialogHelper.showDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }

    /**
     * Draws the page at currentPage from imageDataList into the six slots and leaves any slot past
     * the end of the list with its placeholder. On an empty list nothing happens, not even the
     * arrow update.
     */
    private void showImages() {
        if (imageDataList.size() > 0) {
            // First index of the current page; the six slots show pageStart to pageStart+5.
            final int pageStart = currentPage*itemsPerPage;

            // The arrows are checked before the slots are filled, so a short last page still greys
            // the next arrow.
            updatePagerButtons();

            if (imageDataList.size() > pageStart) {

                // The tag holds the ImageData shown in the slot; imageClickListener reads it back
                // on a click, and resetImages clears it.
                firstImage.setTag(imageDataList.get(pageStart));
                // The slot's listener shows its spinner while loading and hides it on complete,
                // cancel or failure.
                imageLoader.displayImage(
                        UrlBuilder.getImageUrl(getActivity(), imageDataList.get(pageStart), thumbnailSize, false),
                        firstImage, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setFirstProgressVisible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setFirstProgressVisible(false);
                                // On failure the same URL is requested once more without a
                                // listener. A second failure therefore ends there instead of
                                // retrying in a loop, and the spinner stays hidden during that
                                // retry.
                                imageLoader.displayImage(
                                        UrlBuilder.getImageUrl(getActivity(), imageDataList.get(pageStart), thumbnailSize, false),
                                        firstImage);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setFirstProgressVisible(false);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setFirstProgressVisible(false);
                            }
                        });
            }
            // Slots two to six repeat the first slot's pattern with offsets 1 to 5. With 13 items
            // on page 2, pageStart is 12, so only the first slot (index 12) is filled and this
            // check fails.
            if (imageDataList.size() > pageStart+1) {

                secondImage.setTag(imageDataList.get(pageStart+1));
                imageLoader.displayImage(
                        UrlBuilder.getImageUrl(getActivity(), imageDataList.get(pageStart+1), thumbnailSize, false),
                        secondImage, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setSecondProgressVisible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setSecondProgressVisible(false);
                                imageLoader.displayImage(
                                        UrlBuilder.getImageUrl(getActivity(), imageDataList.get(pageStart + 1), thumbnailSize, false),
                                        secondImage);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setSecondProgressVisible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setSecondProgressVisible(false);
                            }
                        });
            }
            if (imageDataList.size() > pageStart+2) {

                thirdImage.setTag(imageDataList.get(pageStart+2));
                imageLoader.displayImage(
                        UrlBuilder.getImageUrl(getActivity(), imageDataList.get(pageStart+2), thumbnailSize, false),
                        thirdImage, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setThirdProgressVisible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setThirdProgressVisible(false);
                                imageLoader.displayImage(
                                        UrlBuilder.getImageUrl(getActivity(), imageDataList.get(pageStart + 2), thumbnailSize, false),
                                        thirdImage);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setThirdProgressVisible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setThirdProgressVisible(false);
                            }
                        });
            }
            if (imageDataList.size() > pageStart+3) {

                fourthImage.setTag(imageDataList.get(pageStart+3));
                imageLoader.displayImage(
                        UrlBuilder.getImageUrl(getActivity(), imageDataList.get(pageStart + 3), thumbnailSize, false),
                        fourthImage, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setFourthProgressVisible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setFourthProgressVisible(false);
                                imageLoader.displayImage(
                                        UrlBuilder.getImageUrl(getActivity(), imageDataList.get(pageStart + 3), thumbnailSize, false),
                                        fourthImage);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setFourthProgressVisible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setFourthProgressVisible(false);
                            }
                        });
            }
            if (imageDataList.size() > pageStart+4) {

                fifthImage.setTag(imageDataList.get(pageStart+4));
                imageLoader.displayImage(
                        UrlBuilder.getImageUrl(getActivity(), imageDataList.get(pageStart + 4), thumbnailSize, false),
                        fifthImage, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setFifthProgressVisible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setFifthProgressVisible(false);
                                imageLoader.displayImage(
                                        UrlBuilder.getImageUrl(getActivity(), imageDataList.get(pageStart+4), thumbnailSize, false),
                                        fifthImage);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setFifthProgressVisible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setFifthProgressVisible(false);
                            }
                        });
            }
            if (imageDataList.size() > pageStart+5) {

                sixthImage.setTag(imageDataList.get(pageStart+5));
                imageLoader.displayImage(
                        UrlBuilder.getImageUrl(getActivity(), imageDataList.get(pageStart + 5), thumbnailSize, false),
                        sixthImage, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setSixthProgressVisible(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setSixthProgressVisible(false);
                                imageLoader.displayImage(
                                        UrlBuilder.getImageUrl(getActivity(), imageDataList.get(pageStart + 5), thumbnailSize, false),
                                        sixthImage);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setSixthProgressVisible(false);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setSixthProgressVisible(false);
                            }
                        });
            }
        }
    }

    /**
     * Returns all six slots to the home_bg placeholder and clears their tags, so a click on an
     * empty slot finds no ImageData. It also cancels any display task still pending, so a late
     * image from the previous page cannot land in the slot, and hides every spinner.
     */
    private void resetImages() {
        try {

            firstImage.invalidate();
            firstImage.setImageResource(R.drawable.home_bg);
            firstImage.setTag(null);
            imageLoader.cancelDisplayTask(firstImage);

            secondImage.invalidate();
            secondImage.setImageResource(R.drawable.home_bg);
            secondImage.setTag(null);
            imageLoader.cancelDisplayTask(secondImage);

            thirdImage.invalidate();
            thirdImage.setImageResource(R.drawable.home_bg);
            thirdImage.setTag(null);
            imageLoader.cancelDisplayTask(thirdImage);

            fourthImage.invalidate();
            fourthImage.setImageResource(R.drawable.home_bg);
            fourthImage.setTag(null);
            imageLoader.cancelDisplayTask(fourthImage);

            fifthImage.invalidate();
            fifthImage.setImageResource(R.drawable.home_bg);
            fifthImage.setTag(null);
            imageLoader.cancelDisplayTask(fifthImage);

            sixthImage.invalidate();
            sixthImage.setImageResource(R.drawable.home_bg);
            sixthImage.setTag(null);
            imageLoader.cancelDisplayTask(sixthImage);

            setFirstProgressVisible(false);
            setSecondProgressVisible(false);
            setThirdProgressVisible(false);
            setFourthProgressVisible(false);
            setFifthProgressVisible(false);
            setSixthProgressVisible(false);

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Toggles the first slot's spinner. GONE rather than INVISIBLE means it takes no layout space
     * while hidden; the five methods below do the same for slots two to six.
     */
    public void setFirstProgressVisible(boolean visible) {
        if (visible) {
            firstProgressBar.setVisibility(View.VISIBLE);
        } else {
            firstProgressBar.setVisibility(View.GONE);
        }
    }

    public void setSecondProgressVisible(boolean visible) {
        if (visible) {
            secondProgressBar.setVisibility(View.VISIBLE);
        } else {
            secondProgressBar.setVisibility(View.GONE);
        }
    }

    public void setThirdProgressVisible(boolean visible) {
        if (visible) {
            thirdProgressBar.setVisibility(View.VISIBLE);
        } else {
            thirdProgressBar.setVisibility(View.GONE);
        }
    }

    public void setFourthProgressVisible(boolean visible) {
        if (visible) {
            fourthProgressBar.setVisibility(View.VISIBLE);
        } else {
            fourthProgressBar.setVisibility(View.GONE);
        }
    }

    public void setFifthProgressVisible(boolean visible) {
        if (visible) {
            fifthProgressBar.setVisibility(View.VISIBLE);
        } else {
            fifthProgressBar.setVisibility(View.GONE);
        }
    }

    public void setSixthProgressVisible(boolean visible) {
        if (visible) {
            sixthProgressBar.setVisibility(View.VISIBLE);
        } else {
            sixthProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the list and the total on the application object, which outlives any single activity
     * instance. A failed cast or call is logged instead of thrown.
     */
    public void saveImageData (Context ctx, ArrayList<ImageData> imageData, int totalimages) {
        try {
            MyApplication app = (MyApplication) ctx.getApplicationContext();
            app.setImageData (imageData);
            app.settotalImages(totalimages);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Replaces the contents of imageDataList in place (clear, then addAll) rather than reassigning
     * the field, and takes totalImages from the application as well.
     */
    public void restoreImageData (Context ctx) {
        try {
            MyApplication app = (MyApplication) ctx.getApplicationContext();
            imageDataList.clear();
            imageDataList.addAll(app.getImageData());
            totalImages = app.gettotalImages();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Creates the ProgressView once and reuses it for later requests. Showing always sets the
     * fixed #424242 color before run, and hiding does nothing if no view was ever created.
     */
    private void setProgressDialogVisible(boolean visible) {
        try {
            if (visible) {
                if (progressDialog == null) {
                    progressDialog = new ProgressView(getActivity());
                }
                int color = Color.parseColor ("#424242");
                progressDialog.setColor(color);
                progressDialog.run();
            } else {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Handles one page request. onStart and onFinish bracket the call with the progress view and
     * an ad refresh, and onSuccess merges the reply. A reply without items, or a failed call,
     * undoes the step loadPage took, using pageDirection.
     */
    private class PageResponseHandler extends AsyncHttpResponseHandler {

        /**
         * Holds the step passed to loadPage (1, -1, 0 or another value such as -2). The undo
         * branches mirror loadPage's branches in reverse, so any other value leaves currentPage
         * alone.
         */
        private int pageDirection = 0;

        public PageResponseHandler (int direction) {
            pageDirection = direction;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The progress view is shown when the request starts and is hidden again in onFinish
            // or onFailure.
            setProgressDialogVisible (true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded as UTF-8. A zero-length body skips everything below,
                // including showImages, so the slots keep their placeholders and currentPage keeps
                // the stepped value.
                String response = new String (responseBody, "UTF-8");
                if (response.length() > 0) {
                    Logger.log (tag, "getImages response:" + response);
                    // Parses the whole body as one Category; its statuscode picks one of the four
                    // branches below.
                    Type type = new TypeToken<Category>() {}.getType();
                    Gson gson = new Gson();
                    Category categoryData = gson.fromJson(response, type);
                    // Status 0 carries no items: the no-media text is shown and the step is
                    // undone. Example: next from page 2 had set currentPage to 3, and this puts it
                    // back to 2.
                    if (categoryData != null && categoryData.statuscode == 0) {
                        if (noMediaText.getVisibility() == View.GONE)
                            noMediaText.setVisibility(View.VISIBLE);

                        if (pageDirection == 1) {
                            currentPage = currentPage - 1;
                        } else if (pageDirection == -1) {
                            currentPage = currentPage + 1;
                        } else if (pageDirection == 0) {
                            currentPage = 0;
                        }
                    } else if (categoryData != null && categoryData.statuscode == 3) {
                        if (noMediaText.getVisibility() == View.GONE)
                            noMediaText.setVisibility(View.VISIBLE);

                        if (pageDirection == 1) {
                            currentPage = currentPage - 1;
                        } else if (pageDirection == -1) {
                            currentPage = currentPage + 1;
                        } else if (pageDirection == 0) {
                            currentPage = 0;
                        }

                        AppUtils.putBoolean(getActivity(), PermissionCodes.NO_SERVICE, true);
                        dialogHelper.showMessage(getActivity(), getString(R.string.no_service_available), false, true);
                    } else if (categoryData != null && (categoryData.statuscode == 1 || categoryData.statuscode == 2)
                            && categoryData.imageData != null && !categoryData.imageData.isEmpty()) {

                        if (noMediaText.getVisibility() == View.VISIBLE)
                            noMediaText.setVisibility(View.GONE);

                        AppUtils.putBoolean(getActivity(), PermissionCodes.NO_SERVICE, false);

                        // Status 2 stores ADS_REMOVED as true and drops the current ad; status 1
                        // stores false, so every successful reply sets the flag again.
                        if (categoryData.statuscode == 2) {
                            AppUtils.putBoolean(getActivity(), PermissionCodes.ADS_REMOVED, true);
                            removeAd();
                        } else {
                            AppUtils.putBoolean(getActivity(), PermissionCodes.ADS_REMOVED, false);
                        }

                        // total_count from the reply becomes the bound that the pager's last-page
                        // check and loadPage's all-fetched check use.
                        totalImages = Integer.valueOf(categoryData.total_count);

                        // Items are appended after those already cached, so their list index
                        // continues from the previous size.
                        for (int i=0; i<categoryData.imageData.size(); i++) {
                            imageDataList.add(categoryData.imageData.get(i));
                        }
                    } else {
                        if (noMediaText.getVisibility() == View.VISIBLE)
                            noMediaText.setVisibility(View.GONE);
                    }

                    // Runs for every parsed reply, including status 0 and 3. The list and total go
                    // to the application and straight back, then the page at currentPage is drawn.
                    // After an undo, this redraws the previous page that resetImages had cleared.
                    saveImageData(getActivity(), imageDataList, totalImages);
                    restoreImageData(getActivity());

                    showImages();
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            setProgressDialogVisible (false);
            processAd();
            rotateAd();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Logger.log(tag, "error:" + error.getMessage());
                setProgressDialogVisible(false);
                // No items came: the step made in loadPage is reversed as for status 0, and the
                // page currentPage points back at is shown again.
                if (pageDirection == 1) {
                    currentPage = currentPage - 1;
                } else if (pageDirection == -1) {
                    currentPage = currentPage + 1;
                } else if (pageDirection == 0) {
                    currentPage = 0;
                }
                showImages();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Load more pages
     */
    View.OnClickListener pagerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // totalImages 0 means no count has arrived yet, so either arrow reloads from page 0
            // instead of stepping.
            if (totalImages != 0) {
                Logger.log(tag, "page number:" + (totalImages / itemsPerPage));
                if (v == nextButton) {
                    // The last page index is (totalImages - 1) / itemsPerPage with integer
                    // division, e.g. 13 images give pages 0 to 2 and 12 images pages 0 to 1.
                    if (currentPage == ((totalImages - 1) / itemsPerPage)) {
                        disableNextButton();
                    } else {
                        // Both arrows are re-themed before the step, removing any grey left by
                        // updatePagerButtons; showImages greys them again if the newly drawn page
                        // is an end.
                        enablePreviousButton();
                        enableNextButton();

                        loadPage(1);

                        processAd();
                        rotateAd();
                    }
                } else if (v == previousButton) {
                    // On the first page, the previous arrow is only greyed and no request is made.
                    if (currentPage == 0) {
                        disablePreviousButton();
                    } else {
                        enableNextButton();
                        enablePreviousButton();

                        loadPage(-1);

                        processAd();
                        rotateAd();
                    }
                }
            } else {
                Logger.log(tag, "total page is " + totalImages);
                // Step 0 resets currentPage to 0 and, with nothing counted yet, fetches the first
                // page.
                loadPage(0);
            }
        }
    };

    /**
     * Only greys arrows and never re-enables them; the pager listener re-themes both before each
     * step. With totalImages 0, the bound (0 - 1) / 6 is 0 under Java's truncating division, so
     * page 0 counts as the last page and the next arrow is greyed.
     */
    private void updatePagerButtons() {
        // Same last-page rule as the pager: currentPage equal to (totalImages - 1) / itemsPerPage.
        if (currentPage == ((totalImages - 1) / itemsPerPage)) {
            disableNextButton();
        }
        if (currentPage == 0) {
            disablePreviousButton();
        }
    }

    /**
     * #77777777 is parsed as an ARGB color, a partly transparent grey. Multiplying it into the
     * arrow dims it to mark it unavailable, while the frame keeps its listener, which refuses the
     * step itself.
     */
    private void disableNextButton() {
        int color = Color.parseColor ("#77777777");
        nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Uses the same theme lookup as updateButtonColors, so a re-enabled arrow matches its starting
     * color.
     */
    private void enableNextButton() {
        int color = Color.parseColor(
                AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#424242"));
        nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void disablePreviousButton() {
        int color = Color.parseColor("#77777777");
        previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousButton() {
        int color = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#424242"));
        previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    View.OnClickListener imageClickListener = new View.OnClickListener() {
        // Ignores clicks while offline; otherwise maps the clicked slot to the item's index in the
        // full list. Example: on page 2, the fourth slot gives 2*6+3 = 15.
        @Override
        public void onClick(View v) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                ImageData imageData = (ImageData)v.getTag();
                // A null tag means the slot is empty, either because resetImages cleared it or
                // because the list ended before this slot.
                if (imageData != null) {
                    int position = currentPage*itemsPerPage;
                    if (v == firstImage) {
                        position = position + 0;
                    } else if (v == secondImage) {
                        position = position + 1;
                    } else if (v == thirdImage) {
                        position = position + 2;
                    } else if (v == fourthImage) {
                        position = position + 3;
                    } else if (v == fifthImage) {
                        position = position + 4;
                    } else if (v == sixthImage) {
                        position = position + 5;
                    }
                    onImageClicked(imageData, position);
                } else {
                    Logger.log(tag, "No photo");
                }
            }
        }
    };

    /**
     * Serializes the tapped ImageData to JSON with Gson so it can travel as a string extra. Its
     * list index and totalImages are passed on as strings.
     */
    private void onImageClicked (ImageData imageData, int position) {
        try {

            final Gson gson = new Gson();
            String sCategory = gson.toJson(imageData);
            Logger.log(tag, "Category::" + sCategory);

            openImageDetails("" + position, "" + totalImages, sCategory);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Packs position as start, totalImages as total, the JSON as Category and isHandleImage as
     * isHandleimage into the intent. With a network, the launch waits for processDirectAd's
     * dismissal callback; offline it happens at once. Either way, this activity finishes, so the
     * detail screen replaces it.
     */
    public void openImageDetails(String position, String totalImages, String sCategoryData) {
        Logger.log(tag, "Category::" + sCategoryData);
        try {
            final Intent intent = new Intent(getActivity(), ImageDetailsDashActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("start", "" + position);
            bundle.putString("total", "" + totalImages);
            bundle.putString("Category", sCategoryData);
            bundle.putBoolean("isHandleimage", isHandleImage);
            intent.putExtras(bundle);
            if (AppUtils.isNetworkAvailable(getActivity())) {
                processDirectAd(getActivity(), new OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                startActivity(intent);
                finish();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /************************************************************
     * Processing response
     ***/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 5641 handles two results: result code 5641 recreates the activity, and
            // RESULT_OK with an image_path extra sends that path back to the caller.
            if (requestCode == 5641) {
                if (resultCode == 5641) {
                    getActivity().recreate();
                }

                if (resultCode == Activity.RESULT_OK) {

                    if (data.getExtras().containsKey("image_path")) {
                        String imagePath = data.getExtras().getString("image_path");
                        if (imagePath != null) {

                            // The path is wrapped in an intent naming DashActivity and returned as
                            // this activity's result rather than started. With a network, the
                            // return waits until the direct ad is dismissed.
                            final Intent intent = new Intent(getActivity(), DashActivity.class);
                            intent.putExtra("image_path", imagePath);

                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                processDirectAd(getActivity(), new OnAdsListner() {
                                    @Override
                                    public void onAdsDismissed() {
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                });
                            } else {
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                }
            }

            // Request 111 recreates the activity whatever the result code.
            if (requestCode == 111) {
                getActivity().recreate();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The receiver is registered here and unregistered in onStop, which ties it to the visible
        // period; a new receiver object is built on each start.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Compares the stored Internet_Connected flag with the live state; only a change
                // stores the new value, shows a toast and recreates the activity.
                // CONNECTIVITY_ACTION is a sticky broadcast, so registration delivers the current
                // state at once, and the stored flag keeps that first delivery after a recreate
                // from recreating again.
                if (AppUtils.getBoolean(getActivity(), "Internet_Connected", false)
                        != AppUtils.isNetworkAvailable(getActivity())) {
                    AppUtils.putBoolean(getActivity(), "Internet_Connected", AppUtils.isNetworkAvailable(getActivity()));
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        Toast.makeText(context, "Internet Connection Enabled.\n" + "Please Wait ", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Internet Connection Disabled.\n" + "Please Wait ", Toast.LENGTH_SHORT).show();
                    }

                    // A dialog shown by this activity, such as the connection message from
                    // initViews, is closed before recreate replaces the window.
                    if (dialogHelper.isShowing()) {
                        dialogHelper.dismiss();
                    }
                    getActivity().recreate();
                }
            }
        };
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    private Toolbar toolbar;

    /**
     * Replaced by every fetch in loadPage and kept so the next fetch can cancel this one's
     * requests first.
     */
    private AsyncHttpClient httpClient;
    private BroadcastReceiver connectivityReceiver;
    /**
     * Created lazily by setProgressDialogVisible and reused for every later request.
     */
    ProgressView progressDialog;

    private TextView noMediaText;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView fourthImage;
    private ImageView fifthImage;
    private ImageView sixthImage;

    private ImageView previousImage;
    private ImageView nextImage;
    private FrameLayout previousButton;
    private FrameLayout nextButton;

    private ProgressBar firstProgressBar;
    private ProgressBar secondProgressBar;
    private ProgressBar thirdProgressBar;
    private ProgressBar fourthProgressBar;
    private ProgressBar fifthProgressBar;
    private ProgressBar sixthProgressBar;

    /**
     * False here; it is sent to the detail screen as the isHandleimage extra.
     */
    boolean isHandleImage = false;
    String pickAction = Intent.ACTION_PICK;

    /**
     * The simple class name, used as the log tag for every Logger.log call in this class.
     */
    private String tag = this.getClass().getSimpleName();

    private DialogHelper dialogHelper = new DialogHelper();

    /**
     * Passed to UrlBuilder.getImageUrl for every slot load and every retry.
     */
    private int thumbnailSize = 720;
    /**
     * Every fetched item, in server order; showImages reads it at currentPage*6 plus the slot
     * offset.
     */
    private ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();

    /**
     * Written by setMenuLoading, which also rebuilds the options menu.
     */
    boolean menuLoading = false;

    /**
     * Matches the six slots. showImages covers offsets 0 to 5 only, and the request limit and all
     * page arithmetic use this value.
     */
    private int itemsPerPage = 6;
    /**
     * Zero-based page index. loadPage steps it before fetching, and the handler undoes the step
     * when no items arrive.
     */
    private int currentPage = 0;
    /**
     * Stays 0 until a status 1 or 2 reply with items arrives; 0 is treated as "not yet known" by
     * loadPage and the pager listener.
     */
    private int totalImages = 0;
}
