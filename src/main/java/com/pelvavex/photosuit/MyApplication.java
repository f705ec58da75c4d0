/*
 * Keeps app-wide state for the rest of the app. At startup it stores a user-agent string that
 * carries the app version, sets up the shared ImageLoader singleton and creates one reusable
 * Toast. It also holds a single banner AdView that screens share. loadAd creates the AdView, and
 * its listener sets isAdloaded. getAdView hands the same view out again, taking it off its
 * previous parent first. pauseAd and resumeAd act only on a loaded ad, and destroyAd tears the
 * view down. Two separate image lists, each with its own count, are kept here too. Setting either
 * list saves one randomly chosen entry as JSON under "APP_NOTIFY_DATA".
 */
package com.pelvavex.photosuit;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.objects.ImageData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.pelvavex.photosuit.util.Logger;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.TestDeviceIds;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
	private String TAG = this.getClass().getSimpleName();
	public AdView mAdView;
	/**
	 * One Toast is shared by both showToast overloads. A new message overwrites the text of the
	 * visible toast instead of queueing another one.
	 */
	Toast toast;
	private ArrayList<ImageData> imageData = new ArrayList<ImageData>();
    /**
     * Set only through settotalImages, never from imageData.size(), so it can differ from the list
     * length.
     */
    private int totalImages = 0;

    /**
     * A second, independent list and count with the same behaviour as imageData and totalImages.
     */
    private ArrayList<ImageData> imageData1 = new ArrayList<ImageData>();
    private int totalImages1 = 0;
    /**
     * Becomes true only in onAdLoaded. It is reset to false by loadAd, by onAdFailedToLoad and by
     * destroyAd.
     */
    public boolean isAdloaded=false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the AppUtils.save and getString calls below.
        AppUtils.init(true, getApplicationContext());

        try {
            // Builds "(versionCode;versionName)". For example, version code 12 and name "1.3" give
            // "(12;1.3)".
            String versionSuffix = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
			// If the http.agent property is null, Java string concatenation gives "null(12;1.3)".
			String userAgent = System.getProperty("http.agent") + versionSuffix;
            AppUtils.save(getApplicationContext(), "User_Agent", userAgent);

			Logger.log("onCreate", "http.agent:"
					+ AppUtils.getString(getApplicationContext(), "User_Agent", ""));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
		 initImageLoader();

        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }

	 @Override
	    protected void attachBaseContext(Context base) {
	        super.attachBaseContext(base);

		 // attachBaseContext runs before onCreate, so classes in secondary dex files are available
		 // by the time onCreate runs.
		 MultiDex.install(this);
	}

	/**
	 * Posts to the given activity's UI thread because a Toast must be shown from the main thread.
	 * The timeout goes straight to setDuration, which takes Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public void showToast(Activity _ac, final String _msg, final int timeout) {

		_ac.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The toast is created in onCreate; this check only rebuilds it if it is null.
					if (toast == null) {
						toast = Toast.makeText(getApplicationContext(), "",
								Toast.LENGTH_SHORT);
					}
					toast.setText(_msg);
					toast.setDuration(timeout);
					toast.show();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		});
	
	}
	public void showToast(Activity _ac, final String _msg){
		_ac.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (toast == null) {
						toast = Toast.makeText(getApplicationContext(), "",
								Toast.LENGTH_SHORT);
					}
					toast.setText(_msg);
					// Messages longer than 40 characters stay longer: a 45-character message gets
					// LENGTH_LONG, while a 40-character one gets LENGTH_SHORT.
					toast.setDuration(_msg.length()>40?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
					toast.show();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		});
	}

	/**
	 * The cache directory prefers external storage, because the second argument is true. Every
	 * display caches in memory and on disk, follows EXIF orientation, decodes to ARGB_8888 and
	 * scales EXACTLY to the target. Loading uses three threads, a weak-reference memory cache and
	 * a disk cache without a size limit. Any failure is only logged, which leaves the singleton
	 * uninitialised.
	 */
	public void initImageLoader() {
			try {

				File cacheDir = StorageUtils.getCacheDirectory(
						getApplicationContext(), true);
				Logger.log(TAG, "cacheDir:" + cacheDir.getAbsolutePath());
				DisplayImageOptions opt = new DisplayImageOptions.Builder()
        .cacheInMemory(true).considerExifParams(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.ARGB_8888)
						.imageScaleType(
								ImageScaleType.EXACTLY)
						.build();

				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						getApplicationContext())
						.threadPoolSize(3)
						.memoryCache(
								new WeakMemoryCache())
						.discCache(
								new UnlimitedDiskCache(
										cacheDir))
						.defaultDisplayImageOptions(opt).build();
				// Configures the process-wide singleton that other screens get through
				// ImageLoader.getInstance().
				ImageLoader.getInstance().init(config);

			} catch (Exception e) {
				Logger.logException(e);
			}

	}

    /**
     * Asks the media scanner to index the file. The callback arrives later, after scanFile has
     * returned. If the scan yields a content Uri, API 19 and above delete that media-store entry
     * through the ContentResolver. Older versions instead broadcast MEDIA_MOUNTED for the external
     * storage root. A null Uri only gets logged.
     */
    public void refreshdeleteGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{file.getAbsolutePath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.log(TAG, "Gallery Refreshed Successfully");
                            try {
                                if (path != null) {
                                    Logger.log(TAG, "Gallery Refreshed path:" + path);
                                }
                                if (uri != null) {
                                    Logger.log(TAG, "Gallery Refreshed uri:" + uri);
                                    if (Build.VERSION.SDK_INT >= 19) {
                                        ContentResolver contentResolver = getApplicationContext().getContentResolver();
                                        contentResolver.delete(uri, null, null);
                                    } else {
                                        Intent intent = new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                                        sendBroadcast(intent);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
	/**
	 * Same scan as refreshdeleteGallery, but the callback only logs the path and Uri, so the entry
	 * stays in the media store.
	 */
	public void refreshGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{file.getAbsolutePath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.log(TAG, "Gallery Refreshed Successfully");
                            try {
                                if (uri != null) {
                                    Logger.log(TAG, "Gallery Refreshed uri:" + uri);
                                }
                                if (path != null) {
                                    Logger.log(TAG, "Gallery Refreshed path:" + path);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
        } catch (Exception e) {
            Logger.logException(e);
        }
	}
    public void setImageData(ArrayList<ImageData> arrayList) {
        // Clears and refills the same list object, so a list previously returned by getImageData
        // shows the new contents. The argument must not be null, because addAll runs outside the
        // try.
        this.imageData.clear();
        this.imageData.addAll(arrayList);
        try {

            // Saving happens only for lists of two or more entries. An empty or one-item list
            // leaves the previously saved APP_NOTIFY_DATA unchanged.
            if (arrayList.size() > 1) {
                ImageData imageData = arrayList.get(AppUtils.randomInt(0, arrayList.size() - 1));
                Gson gson = new Gson();
                String json = gson.toJson(imageData);
                Logger.log(TAG, "Category::" + json);
				AppUtils.save(getApplicationContext(), "APP_NOTIFY_DATA", json);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
	}

	/**
	 * Returns the live internal list, not a copy, so changes made by the caller affect this field.
	 */
	public ArrayList<ImageData> getImageData() {
		return imageData;
	}
    /**
     * Writes the same APP_NOTIFY_DATA key as setImageData, so whichever of the two setters ran
     * last decides the saved entry.
     */
    public void setImageData1(ArrayList<ImageData> arrayList) {
        this.imageData1.clear();
        this.imageData1.addAll(arrayList);
        try {

            if (arrayList.size() > 1) {
                ImageData imageData = arrayList.get(AppUtils.randomInt(0, arrayList.size() - 1));
                Gson gson = new Gson();
                String json = gson.toJson(imageData);
                Logger.log(TAG, "Category::" + json);
				AppUtils.save(getApplicationContext(), "APP_NOTIFY_DATA", json);
            }
        } catch (Exception e) {
            Logger.logException(e);
		}
	}

	public ArrayList<ImageData> getImageData1() {
		return imageData1;
	}


    /**
     * Stores the value as given, without checking it against imageData1.
     */
    public void settotalImages1(int totalImages) {
        this.totalImages1 = totalImages;
    }

    public int gettotalImages1() {
        return totalImages1;
    }

    public void settotalImages(int totalImages) {
        this.totalImages = totalImages;
    }

    public int gettotalImages() {
        return totalImages;
    }

    /**
     * Reports whether the "com.google.android.gms" package is installed by looking up its package
     * info. A NameNotFoundException means it is not installed.
     */
    private boolean checkPlayServices() {
        PackageManager pm = getPackageManager();
        boolean app_installed = true;
        try {
            pm.getPackageInfo("com.google.android.gms", PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        Logger.log("checkPlayServices","app_installed:"+app_installed);
        return app_installed;
    }
	public boolean isAdNotNull(){
		return mAdView!=null;
	}
	/**
	 * Returns true when an ad has already loaded or a request is still in flight. Returns false
	 * when no AdView exists or neither is the case. For example, just after loadAd and before any
	 * callback, isLoading() makes this return true.
	 */
	public boolean isAdloading(){
		if(mAdView!=null&&isAdloaded) {
			Logger.log(TAG,"isAdloading:true");
			return true;
		}else if(mAdView!=null&&mAdView.isLoading()){
			Logger.log(TAG,"isAdloading:true");
			return true;
		}else{
			Logger.log(TAG,"isAdloading:false");
			return false;
		}
	}

	public boolean isAdloaded() {
		return isAdloaded;
	}

	/**
	 * Resume and pause are skipped until onAdLoaded has fired, so a view that failed or never
	 * loaded is left alone.
	 */
	public void resumeAd() {
		if(mAdView!=null&&isAdloaded) {
			mAdView.resume();
		}
	}
	public void pauseAd() {
		if(mAdView!=null&&isAdloaded) {
			mAdView.pause();
		}
	}


	/**
	 * Replaces mAdView with a new smart banner built on the given context and starts a request
	 * that registers the three test devices. The load runs asynchronously, so isAdloaded stays
	 * false until the listener reports success.
	 */
	public void loadAd(final Context activity) {
		try{
			isAdloaded=false;
			mAdView = new AdView(activity);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mAdView.setAdSize(AdSize.SMART_BANNER);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(TestDeviceIds.device1).addTestDevice(TestDeviceIds.device2).addTestDevice(TestDeviceIds.device3).build();
			mAdView.loadAd(adRequest);

		mAdView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				isAdloaded=true;

			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);

				try {
					isAdloaded=false;
					try{
						if (mAdView!=null){
							mAdView.destroy();

						}

						AppUtils.putBoolean(activity,"reload_ad_view"
								,true);
					}catch (Exception e){
						Logger.logException(e);
					}

				}catch(Exception e){
					Logger.logException(e);
				}

			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}
		});
		}catch (Exception e){
			Logger.logException(e);
		}
	}
	/**
	 * An existing view is detached from its current parent so the caller can add it to a new
	 * layout, since a View can have only one parent. When none exists, loadAd builds one and it is
	 * returned before the ad finishes loading. If loadAd threw before assigning mAdView, the
	 * result is null.
	 */
	public AdView getAdView(Context activity) {

		if(mAdView!=null){
			Logger.log(TAG,"getAdView:!null");
			try {

				if (mAdView.getParent() != null) {
					((ViewGroup) mAdView.getParent()).removeView(mAdView);
				}
			}catch (Exception e){
				Logger.logException(e);
			}

		}else{
			Logger.log(TAG,"getAdView:null");
			loadAd(activity);
		}
		return mAdView;
	}
	/**
	 * Detaches and destroys the view, then clears both mAdView and isAdloaded, so the next
	 * getAdView call builds a new banner.
	 */
	public void destroyAd(Context activity) {
		try {
			Logger.log(TAG,"call:destroyAd");
			if (mAdView!=null){

				try {

					if (mAdView.getParent() != null) {
						((ViewGroup) mAdView.getParent()).removeView(mAdView);
					}
				}catch (Exception e){
					Logger.logException(e);
				}
				mAdView.destroy();

			}
			mAdView=null;
			isAdloaded=false;
		}catch (Exception ex){
			Logger.logException(ex);
		}
	}
}
