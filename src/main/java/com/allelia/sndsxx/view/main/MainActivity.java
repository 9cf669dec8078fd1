/*
 * Main tabbed screen: a three-page fragment pager with a tab indicator sits under a banner slider
 * whose image list starts with two bundled assets and is replaced by the result of a server
 * procedure. onCreate builds both pagers, configures the image loader, fetches banner URIs, starts
 * a 30-second poll that refetches while the list holds at most one image, asks for silent update
 * checks and binds the local XMPP service. Banner state lives in two parallel lists, images and
 * imageViews, which the code only changes on the main thread through handler posts. The XMPP
 * binding follows the lifecycle, bound in onResume and unbound in onPause, while onDestroy stops
 * the update service and the poll.
 */
package com.allelia.sndsxx.view.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;
import com.allelia.common.WFApplication;
import com.allelia.sndsxx.R;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.sndsxx.UpdateService;
import com.allelia.sndsxx.view.CommonActivity;
import com.allelia.sndsxx.view.main.grid.DzfwGridFragment;
import com.allelia.sndsxx.view.main.grid.DzswGridFragment;
import com.allelia.sndsxx.view.main.grid.DzzwGridFragment;
import com.allelia.sndsxx.xmpp.BreezeApplication;
import com.allelia.sndsxx.xmpp.service.XMPPService;
import com.allelia.sndsxx.xmpp.util.LogUtil;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends CommonActivity {
    private static final String LOG_TAG = MainActivity.class.getName();
    /**
     * Preference key under which setCurrentViewStyle stores the chosen style in the default shared
     * preferences.
     */
    public static final String KEY_CURRENT_VIEW_STYLE = "KEY_CURRENT_VIEW_STYLE";

    Activity activity;
    /**
     * Created in onCreate on the main thread, so every Runnable posted to it, including loadImages
     * and the banner update from the server callback, runs on the main thread.
     */
    Handler handler;

    /**
     * Tab icons by page index, read by getIconResId; the three entries match getCount, so 0 to 2
     * are the only valid indexes.
     */
    private static final int[] ICONS = new int[] { R.drawable.tabbar_icon_kstd,
            R.drawable.tabbar_icon_wdxx, R.drawable.tabbar_icon_sqhd };

    /**
     * Relative directory name passed to StorageUtils.getOwnCacheDirectory to place the on-disk
     * image cache.
     */
    public static String IMAGE_CACHE_PATH = "imageloader/Cache";

    // The ViewPager for banner advertisements.

    ViewPager mViewPagerGallery;
    /**
     * Dot indicator for the banner pager, pointed at the pager again each time loadImages installs
     * a new adapter.
     */
    CirclePageIndicator indicatorGallery;

    private ImageLoader mImageLoader;
    /**
     * Banner options: the bundled first slide is shown while loading, for an empty URI and on
     * failure; images are cached in memory and on disk, decoded as RGB_565 and scaled exactly to
     * the view.
     */
    private DisplayImageOptions options;
    /**
     * One ImageView per entry of images, in the same order; the gallery adapter counts images but
     * draws from this list, so the two must have the same length, which loadImages keeps by
     * rebuilding this list and installing a fresh adapter together.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<String> images = new ArrayList<String>();
    /**
     * Single-thread scheduler for the banner poll, created in startLoadImages and shut down by the
     * poll itself or in onDestroy, which relies on onCreate having created it.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Shared by the first bind, each onResume bind and the onPause unbind; unbindService must
     * receive this same instance to release a binding.
     */
    private ServiceConnection xmppServiceConnection;
    private Intent xmppServiceIntent;

    /**
     * Two-second back-press window used by pressAgainExit.
     */
    Exit exit = new Exit();

    /**
     * 创建系统
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate ...");
        super.onCreate(savedInstanceState);
        activity = this;
        handler = new Handler();
        setContentView(R.layout.activity_base_tabs);
        setTitle("  " + getString(R.string.app_name));

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the app.
        final SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager());

        final ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);

        mViewPagerGallery = (ViewPager) findViewById(R.id.pager_gallery);
        indicatorGallery = (CirclePageIndicator) findViewById(R.id.indicator_gallery);

        // Must run before ImageLoader.getInstance() displays anything, since the singleton needs
        // its configuration first.
        initImageLoader();
        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.top_banner_slide1)
                .showImageForEmptyUri(R.drawable.top_banner_slide1)
                .showImageOnFail(R.drawable.top_banner_slide1)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        // Two bundled slides give the banner content before any server reply; with two entries the
        // poll sees more than one image and stops, unless a reply has replaced them with a single
        // image.
        images.add("assets://top_banner_slide1.jpg");
        images.add("assets://top_banner_slide2.jpg");

        getBannerImages();

        // Preload local banner images.
        handler.post(loadImages);
        // The loadImages post just above runs after onCreate returns and builds the banner from
        // the bundled slides; a server reply later posts its own rebuild.
        startLoadImages();
        // Does nothing unless SndsApplication.autoUpdate is true.
        checkAutoUpdate();

        // First bind; onResume then binds again with the same intent and connection.
        registerXMPPService();
    }

    @Override
    public void onResume() {
        LogUtil.d(LOG_TAG, "onResume, bind xmpp service...");
        super.onResume();
        // Hands this activity to mMTM while it is in the foreground; onPause makes the matching
        // unbindDisplayActivity call.
        BreezeApplication.getApp(this).mMTM.bindDisplayActivity(this);
        //
        // Bind to local xmpp service
        //
        bindXMPPService();
    }

    @Override
    protected void onPause() {
        LogUtil.d(LOG_TAG, "onPause, unbind xmpp service...");
        super.onPause();
        BreezeApplication.getApp(this).mMTM.unbindDisplayActivity(this);

        //
        // Unbind from the local xmpp service
        //
        unbindXMPPService();
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy...");
        // A single stopService stops UpdateService however many startService calls checkAutoUpdate
        // made, since Android keeps one instance per service.
        Intent autoUpdateIntent = new Intent(activity, UpdateService.class);
        stopService(autoUpdateIntent);
        // The banner's polling ends with the screen.
        scheduledExecutorService.shutdownNow();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back opens a confirmation dialog instead of the default finish; returning true consumes
        // the key, so the activity stays until the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage("确定退出?")
                    .setIcon(0)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Confirming clears the verified flag and overwrites the
                                    // stored account with five empty strings, then finishes;
                                    // System.exit(0) ends the whole process right away, so
                                    // callbacks queued by finish may never run.
                                    setResult(RESULT_OK);
                                    SndsApplication.setAccountVerified(
                                            SndsApplication.context, false);
                                    SndsApplication.setAccount(
                                            SndsApplication.context, "", "",
                                            "", "", "");
                                    finish();
                                    System.exit(0);
                                }
                            }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                // Cancel only dismisses the dialog.
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                            }).show();
            result = true;
        } else {
            // Any other key gets the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void checkAutoUpdate() {
        Log.d(LOG_TAG, "检测更新，是否自动：" + SndsApplication.autoUpdate);
        // Four checks follow, each a separate startService call with its own package name and the
        // same two flags, silent true and even-not-installed false; each intent is delivered to
        // the one running UpdateService instance.
        if (SndsApplication.autoUpdate) {
            Intent autoUpdateIntent_SE = new Intent(this, UpdateService.class);
            Bundle bundle_SE = new Bundle();
            bundle_SE.putString("PACKAGE_NAME",
                    "com.allelia.sndsxx");
            bundle_SE.putBoolean("PACKAGE_UPDATE_IS_SILENT", true);
            bundle_SE.putBoolean(
                    "PACKAGE_UPDATE_EVEN_NOTINSTALL", false);
            autoUpdateIntent_SE.putExtras(bundle_SE);
            Log.d(LOG_TAG, "检查更新：com.allelia.sndsxx");
            startService(autoUpdateIntent_SE);

            Intent autoUpdateIntent_EE = new Intent(this, UpdateService.class);
            Bundle bundle_EE = new Bundle();
            bundle_EE.putString("PACKAGE_NAME", "com.allelia.snds.ee");
            bundle_EE.putBoolean("PACKAGE_UPDATE_IS_SILENT", true);
            bundle_EE.putBoolean(
                    "PACKAGE_UPDATE_EVEN_NOTINSTALL", false);
            autoUpdateIntent_EE.putExtras(bundle_EE);
            Log.d(LOG_TAG, "检查更新：com.allelia.snds.ee");
            startService(autoUpdateIntent_EE);

            Intent autoUpdateIntent_EE_BT3 = new Intent(this, UpdateService.class);
            Bundle bundle_EE_BT3 = new Bundle();
            bundle_EE_BT3.putString("PACKAGE_NAME", "com.allelia.snds.ee.bt3");
            bundle_EE_BT3.putBoolean("PACKAGE_UPDATE_IS_SILENT", true);
            bundle_EE_BT3.putBoolean(
                    "PACKAGE_UPDATE_EVEN_NOTINSTALL", false);
            autoUpdateIntent_EE_BT3.putExtras(bundle_EE_BT3);
            Log.d(LOG_TAG, "检查更新：com.allelia.snds.ee.bt3");
            startService(autoUpdateIntent_EE_BT3);

            Intent autoUpdateIntent_B = new Intent(this, UpdateService.class);
            Bundle bundle_b = new Bundle();
            bundle_b.putString("PACKAGE_NAME", "com.allelia.snds.b");
            bundle_b.putBoolean("PACKAGE_UPDATE_IS_SILENT", true);
            bundle_b.putBoolean(
                    "PACKAGE_UPDATE_EVEN_NOTINSTALL", false);
            autoUpdateIntent_B.putExtras(bundle_b);
            Log.d(LOG_TAG, "检查更新：com.allelia.snds.b");
            startService(autoUpdateIntent_B);
        }
    }

    /**
     * First press shows a message and arms exit for two seconds; a second press inside that window
     * finishes the activity.
     */
    private void pressAgainExit() {
        if (exit.isExit()) {
            finish();
        } else {
            SndsApplication.displayMsgWithoutLooper(this, "再按一次返回退出程序");
            exit.doExitInPeriod();
        }
    }

    public void setCurrentViewStyle(String style) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // commit writes synchronously and returns once the value is stored, unlike apply.
        prefs.edit().putString(KEY_CURRENT_VIEW_STYLE, style).commit();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // PART 1.1#:
    // Define ViewPage adapter for three arttribute categories, DZFW, DZSW, and
    // DZZW.
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public class SectionsPagerAdapter extends FragmentPagerAdapter implements
            IconPagerAdapter {

        /**
         * FragmentPagerAdapter calls getItem only when the FragmentManager does not already hold
         * the fragment for a position, so each grid fragment is created once and then reused.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 yield null; getCount keeps the pager from asking for them.
            Fragment fragment = null;
            switch (position) {
            case 0:
                fragment = new DzfwGridFragment();
                break;
            case 1:
                fragment = new DzswGridFragment();
                break;
            case 2:
                fragment = new DzzwGridFragment();
                break;
            default:
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages 0, 1 and 2 take title_section2, 3 and 4, one above the index; any other
            // position returns null.
            String str = null;
            switch (position) {
            case 0:
                str = getString(R.string.title_section2);
                break;
            case 1:
                str = getString(R.string.title_section3);
                break;
            case 2:
                str = getString(R.string.title_section4);
                break;
            }
            return str;
        }

        @Override
        public int getIconResId(int index) {
            // ICONS has three entries, so index must be 0 to 2.
            return ICONS[index];
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // PART 1.2#:
    // Implements two functions for adapting the banner slider bar.
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public class GallerySectionsPagerAdapter extends PagerAdapter {

        public GallerySectionsPagerAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // Counts images, not imageViews; loadImages makes both the same size before setting
            // this adapter.
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is the prebuilt ImageView at that index, added to the pager and returned
            // as its own key.
            ImageView iv = imageViews.get(position);
            ((ViewPager) container).addView(iv);
            return iv;
        }

        /**
         * Removes the view that instantiateItem added; it stays in imageViews and is added again
         * when the page returns.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity works because instantiateItem returns the view itself as the key.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved; after recreation the banner is rebuilt from images rather than
            // restored.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    private Runnable loadImages = new Runnable() {
        @Override
        public void run() {
            // On an empty list nothing changes and the banner shown before stays.
            if (images.size() > 0) {
                // Refresh images if it is updated. Otherwise, keep
                // the default images.
                imageViews.clear();
                // Each URI gets a new ImageView whose load displayImage queues asynchronously; for
                // the two bundled slides this yields two views, two pages and two dots.
                for (int i = 0; i < images.size(); ++i) {
                    ImageView imageView = new ImageView(activity);
                    mImageLoader.displayImage(images.get(i),
                            imageView, options);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageViews.add(imageView);
                }
                // A new adapter is set rather than notifying the old one, so the pager picks up
                // the new count and views; the indicator is re-pointed so its dots match.
                final GallerySectionsPagerAdapter mSectionsPagerAdapter_Gallery = new GallerySectionsPagerAdapter();
                mViewPagerGallery.setAdapter(mSectionsPagerAdapter_Gallery);
                indicatorGallery.setViewPager(mViewPagerGallery);
            }
        }
    };

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // PART 1.3#:
    // Call server API to get the images for the banner slider.
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private void getBannerImages() {
        WFClient wfClient = SndsApplication.wfClient;
        // Invokes procedure getBannerImages on snds with no parameters; the reply arrives
        // asynchronously in the listener.
        WFProcedureInvocationData loginInvocationData = new WFProcedureInvocationData(
                "snds", "getBannerImages");
        wfClient.connectAndInvokeProcedure(loginInvocationData,
                new WFResponseListener() {
                    @Override
                    public void onSuccess(WFResponse response) {
                        if (WFApplication.DEBUG) {
                            Log.v(LOG_TAG,
                                    "Success response text of request getBannerImages : "
                                            + response.getResponseText());
                        }

                        // Read here, put into images on the main thread, where the banner reads it.
                        final List<String> latest = new ArrayList<String>();
                        try {
                            // Expected reply: an object with boolean isSuccessful and, when true,
                            // an array images of URI strings; if isSuccessful is missing
                            // getBoolean throws, the catch logs it and latest stays empty.
                            JSONObject resObject = ((WFProcedureInvocationResult) response).getResult();
                            boolean isSuccessful = resObject
                                    .getBoolean("isSuccessful");
                            if (isSuccessful) {
                                JSONArray jsonArray = resObject
                                        .getJSONArray("images");
                                if (jsonArray != null) {
                                    // An empty images array leaves latest empty, so the current
                                    // images are kept.
                                    if (jsonArray.length() > 0) {
                                        // Refresh images if it is updated.
                                        // Otherwise, keep
                                        // the
                                        // default images.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            latest.add(jsonArray.getString(i));
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG,
                                    "Parse JSONObject error : "
                                            + e.getMessage());
                        }
                        // Posted even after a parse error, so the banner is rebuilt from whatever
                        // images were read by then.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only a non-empty reply replaces images: three URIs give three
                                // pages, an empty reply keeps the current list, and loadImages
                                // rebuilds the banner either way.
                                if (latest.size() > 0) {
                                    images.clear();
                                    images.addAll(latest);
                                }
                                loadImages.run();
                            }
                        });
                    }

                    @Override
                    public void onFailure(WFFailResponse response) {
                        // Failures are logged only in debug builds; the banner keeps its images
                        // and the poll, if still running, asks again on its next tick.
                        String errorMsg = response.getErrorMsg();
                        response.getStatus();
                        if (WFApplication.DEBUG) {
                            Log.v(LOG_TAG, "Failed with error: " + errorMsg);
                        }
                    }
                });
    }

    private void startLoadImages() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 每30秒重新获取一次横幅图片，直到获取到多于一张图片为止
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The first tick comes after 1 second, then every 30 seconds. With the two bundled
                // slides in place the size is 2, so the first tick shuts down; only a reply that
                // set a single image makes a tick repost loadImages and call getBannerImages
                // again. shutdown lets this run finish but cancels later periodic runs.
                if (images.size() <= 1) {
                    handler.post(loadImages);
                    getBannerImages();
                } else {
                    scheduledExecutorService.shutdown();
                }
            }
        }, 1, 30, TimeUnit.SECONDS);
    }

    // function to initialise the ImageLoader
    private void initImageLoader() {
        // 设置缓存的路径
        File cacheDir = StorageUtils.getOwnCacheDirectory(
                getApplicationContext(), IMAGE_CACHE_PATH);// 获取到缓存的目录地址

        // Defaults for any displayImage call without its own options; the banner passes its own.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();
        // 1024 * 1024 * 12 is 12,582,912 bytes of LRU memory cache and 1024 * 1024 * 32 is
        // 33,554,432 bytes for disc; priority NORM_PRIORITY - 2 is 3, below normal, and LIFO
        // serves the latest request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(
                        new LruMemoryCache(1024 * 1024 * 12)).memoryCacheSize(
                        1024 * 1024 * 12)
                .discCacheSize(1024 * 1024 * 32)// 缓存到文件的最大大小
                .discCacheFileCount(100)// 文件数量
                .discCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
                .threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.LIFO).build();// 后进先出

        // Configures the process-wide singleton that mImageLoader later holds.
        ImageLoader.getInstance().init(config);
    }

    class Exit {
        /**
         * Set by doExitInPeriod and read by isExit on the main thread; the reset task clears it
         * from a background looper thread.
         */
        private boolean isExit = false;

        private Runnable task = new Runnable() {
            public void run() {
                isExit = false;
            }
        };

        /**
         * Arms exit and schedules the reset 2000 ms later; each call starts its own HandlerThread
         * whose looper runs the reset.
         */
        public void doExitInPeriod() {
            isExit = true;
            HandlerThread thread = new HandlerThread("doTask");
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            handler.postDelayed(task, 2000);
        }

        public boolean isExit() {
            return isExit;
        }

        /**
         * Arms or clears exit directly, without scheduling a reset.
         */
        public void setExit(boolean isExit) {
            this.isExit = isExit;
        }
    }


    /**
     * 注册本地 XMPP 对外服务
     */
    private void registerXMPPService() {
        // The class picks the service; the action string travels with the intent.
        xmppServiceIntent = new Intent(this, XMPPService.class);
        xmppServiceIntent.setAction("com.allelia.snds.xmpp.XMPPSERVICE");
        // The connection only logs; the binder passed to onServiceConnected is not kept.
        xmppServiceConnection = new ServiceConnection() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public void onServiceConnected(ComponentName className,
                                           IBinder localService) {
                LogUtil.i(LOG_TAG, "XMPP local service connected successfully...");
            }

            public void onServiceDisconnected(ComponentName arg0) {
                LogUtil.i(LOG_TAG, "called onServiceDisconnected()");
            }
        };
        // BIND_AUTO_CREATE creates XMPPService if it is not running and keeps it alive while
        // bound.
        bindService(xmppServiceIntent, xmppServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * 绑定到 XMPP 对外服务.
     */
    private void bindXMPPService() {
        // Same intent and connection as registerXMPPService, so the unbind in onPause targets this
        // connection.
        bindService(xmppServiceIntent, xmppServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * 解绑 XMPP 对外服务
     */
    private void unbindXMPPService() {
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound; it
            // is logged and ignored so onPause completes.
            unbindService(xmppServiceConnection);
        } catch (IllegalArgumentException e) {
            LogUtil.e(LOG_TAG, "Service wasn't bound!");
        }
    }

}
