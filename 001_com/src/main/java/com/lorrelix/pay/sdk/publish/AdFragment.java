/*
 * Splash-ad fragment that decides whether to show a splash at all, shows a cached ad image with a
 * countdown, fetches the next ad from the server, and starts an APK download when the image is
 * tapped. Ad details (image URL, APK URL, duration, app id, package, name, MD5, size, version)
 * live in SharedPreferences under appId-suffixed keys, written by onSplashLoaded and read by
 * onCreateView, onViewCreated, onClick and loadApkModel. jumpToActivity leaves for the host's
 * entry activity on network failure, on countdown end without a tap, or from the skip label.
 * Download progress returns through onDownloadStatusChanged, which records events and may restart
 * the download manager.
 */
package com.lorrelix.pay.sdk.publish;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.download.DownloadInfo;
import com.lorrelix.pay.sdk.library.utils.HttpDownloader;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;
import com.lorrelix.pay.sdk.publish.api.AdApi;
import com.lorrelix.pay.sdk.publish.api.UnixTimeCallback;
import com.lorrelix.pay.sdk.publish.api.event.EventItem;
import com.lorrelix.pay.sdk.publish.api.event.EventKey;
import com.lorrelix.pay.sdk.publish.api.event.EventManager;
import com.lorrelix.pay.sdk.publish.api.event.EventName;
import com.lorrelix.pay.sdk.publish.api.event.EventType;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.SplashItem;
import com.lorrelix.pay.sdk.publish.api.model.SplashReq;
import com.lorrelix.pay.sdk.publish.api.model.SplashRsp;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdFragment extends BaseAdFragment implements View.OnClickListener, BitmapCallback, SplashCallback {

    /**
     * Read once when the class is initialised, so all keys below use the appId value of that
     * moment.
     */
    static String appId = PaySdkFacade.appId;

    private boolean clicking = false;
    private AdApi adApi;
    /**
     * Preference keys are suffixed with appId so each app id keeps its own splash data; adKey has
     * no suffix and is the first argument of every downloader.getBitmap call.
     */
    static final String imageKey = "img_" + appId, apkKey = "apk_" + appId, durationKey = "dur_" + appId,
            idKey = "id_" + appId, pkgNameKey = "pkgName_" + appId, nameKey = "name_" + appId,
            md5Key = "md5_" + appId, sizeKey = "size_" + appId, adKey = "ad", versionKey = "ver_" + appId,
            firstLaunchKey = "first_" + appId;

    private boolean hasCache = false;

    private HttpDownloader downloader;
    private ImageView splashImage;
    private TextView countdownView;

    private static final String apkDirName = "Apk";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtains the preferences helper with this activity before the static getData and putData
        // calls that follow.
        SharedPreferencesUtil.getInstance(getActivity());
        appContext = getActivity().getApplicationContext(); // 闪屏关闭后下载/安装的事件仍要记录
        // The first-launch flag defaults to true and is flipped to false at once, so only the very
        // first creation sees isFirst as true.
        boolean isFirst = (boolean) SharedPreferencesUtil.getData(firstLaunchKey, true);
        if (isFirst) {//若为第一次启动，则写“启动过”标记
            SharedPreferencesUtil.putData(firstLaunchKey, false);
        }
        downloader = new HttpDownloader();
        String imageAd = (String) SharedPreferencesUtil.getData(imageKey, "");
        // The cache counts only if a URL is stored and the bitmap for its derived file name can
        // actually be loaded.
        hasCache = !TextUtils.isEmpty(imageAd) && downloader.getBitmap(adKey, downloader.getFileName(imageAd)) != null;
        Logger.debug("isFirst:" + isFirst + ", hasCache:" + hasCache + ",cache:" + imageAd);
        // Without a cache the splash is shown only on the first launch; later launches go straight
        // to the entry activity and return no view.
        if (!isFirst && !hasCache) {
            jumpToActivity();
            return null;
        }
        if (res == null) {
            res = Res.getInstance(getActivity());
        }
        adApi = AdApi.switchService();
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        eventManager = new EventManager();
        int viewId = resolve(Rm.layout.badam_ad_splash);
        Logger.debug("hasCache:" + hasCache + ",viewId:" + viewId);
        // A zero layout id from resolve leaves the fragment without a view.
        if (viewId == 0) return null;
        return inflater.inflate(viewId, container, false);
    }

    private boolean jumping = false;

    /**
     * Starts PaySdkFacade.entryClass and finishes the host activity, doing nothing when the
     * fragment is detached or no entry class is set. The jumping flag only rejects a call made
     * while another is still inside this method, because both branches clear it before returning.
     */
    private void jumpToActivity() {
        Logger.debug("inToActivity:" + jumping);
        if (jumping) return;
        jumping = true;
        Activity activity = getActivity();
        if (activity != null && PaySdkFacade.entryClass != null) {
            Logger.debug("to activity:" + PaySdkFacade.entryClass.getSimpleName());
            Intent intent = new Intent(activity, PaySdkFacade.entryClass);
            startActivity(intent);
            activity.finish();
            jumping = false;
        } else {
            jumping = false;
        }
    }

    private boolean portrait = true;

    /**
     * Hands the single item to SplashImageLoader together with this fragment, which implements
     * BitmapCallback and SplashCallback, and the current portrait flag.
     */
    private void loadSplash(SplashItem splash) {
        SplashItem[] sp = {splash};
        Logger.error("img:(" + splash.ver + "," + splash.hor + "), apk:" + splash.apk);
        new SplashImageLoader(this, downloader, portrait).execute(sp);
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp) {
        Logger.debug("bmp:" + bmp + ", image:" + splashImage + ", hasCache:" + hasCache);
        if (bmp != null && splashImage != null) {
            splashImage.setImageBitmap(bmp);
        } else {
            if (!hasCache) {
                String fileName = (String) SharedPreferencesUtil.getData(imageKey, "");
                Logger.debug("fileName:" + fileName);
                if (TextUtils.isEmpty(fileName)) {
                    return;
                }
                fileName = downloader.getFileName(fileName);
                Bitmap bit = downloader.getBitmap(adKey, fileName);
                Logger.debug("bit:" + bit + ",image:" + splashImage);
                if (bit != null && splashImage != null) {
                    splashImage.setImageBitmap(bit);
                    hasCache = true;
                }
            }
        }
    }

    /**
     * Countdown length in milliseconds; the 5000 default is overwritten in onViewCreated from the
     * stored duration passed through resolve.
     */
    private static int splashDurationMs = 5000;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("view:" + view);
        if (view == null) return;
        countdownView = (TextView) findView(Rm.id.textView);
        AlphaAnimation alpha = new AlphaAnimation(1f, 0.5f);
        // The stored duration defaults to 0 before going through resolve; the result sets both the
        // fade length and the countdown.
        splashDurationMs = resolve((int) SharedPreferencesUtil.getData(durationKey, 0));
        alpha.setDuration(splashDurationMs);
        if (countdownView != null)
            countdownView.startAnimation(alpha);
        // The interpolator doubles as a per-frame tick: with 5000 ms and input 0.3, (5000 - 1500)
        // / 1000 gives 3 seconds left. It returns input unchanged, so the fade itself stays
        // linear.
        alpha.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                updateCountdown((splashDurationMs - (int) (input * splashDurationMs)) / 1000);
                return input;
            }
        });
        // When the fade finishes, onAnimationEnd decides whether to leave the splash.
        alpha.setAnimationListener(this);
        splashImage = (ImageView) findView(Rm.id.img_btn);
        if (splashImage == null) return;
        setClickListener(splashImage, this);
        Logger.debug("hasCache:" + hasCache + ", image:" + splashImage);
        // With a cache the old image is shown at once; if it can no longer be loaded, the method
        // returns before any network request or event upload.
        if (hasCache) {
            String imageAd = (String) SharedPreferencesUtil.getData(imageKey, "");
            Bitmap bitmap = new HttpDownloader().getBitmap(adKey, downloader.getFileName(imageAd));
            if (bitmap == null) return;
            splashImage.setImageBitmap(bitmap);
        }
        // The splash request needs a Unix time first; a failure of either the timestamp or the
        // splash request moves on to the entry activity.
        adApi.getTimestamp(new UnixTimeCallback() {
            @Override
            public void unixTime(boolean sucess, int time) {
                if (sucess) {
                    SplashReq req = new SplashReq(getActivity(), appId);
                    adApi.getSplashAd(time, req).enqueue(new Callback<ServerResponse<SplashRsp>>() {
                        @Override
                        public void onResponse(Call<ServerResponse<SplashRsp>> call, Response<ServerResponse<SplashRsp>> response) {
                            Logger.debug("rsp:" + response.isSuccessful() + "," + response.code() + "," + response.message());
                            if (!response.isSuccessful()) {
                                jumpToActivity();
                                return;
                            } else {
                                SplashRsp splash = response.body().data;
                                // An empty list clears the stored image URL, so a later non-first
                                // launch finds no cache and skips the splash, while the current
                                // splash keeps running.
                                if (splash == null || splash.list == null || splash.list.size() == 0) {
                                    Logger.debug("rsp is empty");
                                    SharedPreferencesUtil.putData(imageKey, "");
                                    return;
                                }
                                // Only the first item in the list is used.
                                SplashItem item = splash.list.get(0);
                                Logger.debug(item.toString());
                                loadSplash(item);
                            }
                        }

                        @Override
                        public void onFailure(Call<ServerResponse<SplashRsp>> call, Throwable t) {
                            Logger.debug("get splash failure:" + t.getMessage());
                            jumpToActivity();
                        }
                    });
                } else {
                    Logger.debug("get unix time failure:" + sucess);
                    jumpToActivity();
                }
            }
        });
        // Uploads queued events with the false flag; onDestroy makes the same call with true.
        eventManager.upload(adApi, getActivity(), false, 0);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        if (getActivity() == null) {
            Logger.error("context is null");
            return;
        }
        Logger.debug("isClicking:" + clicking + ", splashClicked:" + splashClicked);

        if (clicking) return;
        if (!splashClicked)
            jumpToActivity();
    }

    private int countdownSeconds = 0;

    /**
     * Redraws the label only when the whole-second value changes, passing a null click listener
     * meanwhile. The first tick at 0 shows the formatted 0; a later tick that is still 0 switches
     * the text to skip and makes the label call jumpToActivity.
     */
    private void updateCountdown(int leftTimeSec) {
        if (countdownView == null) return;
        if (countdownSeconds != leftTimeSec) {
            String content = String.format(getResString(Rm.string.second), leftTimeSec);
            countdownView.setText(content);
            countdownSeconds = leftTimeSec;
            setClickListener((View) countdownView, (View.OnClickListener) null);
        } else if (leftTimeSec == 0) {//倒数结束
            countdownView.setText(getResString(Rm.string.skip));
            setClickListener(countdownView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("skip btn clicked");
                    jumpToActivity();
                }
            });
        }
    }

    private ApkDownloadManager downloadManager;
    private ApkDownloadListener downloadListener;
    private boolean splashClicked = false;

    /**
     * Starts the APK download on image tap. A stored APK URL is required, and the clicking and
     * splashClicked flags reject further taps until a download status clears splashClicked.
     */
    @Override
    public void onClick(View v) {
        String localPath = (String) SharedPreferencesUtil.getData(apkKey, "");
        if (TextUtils.isEmpty(localPath)) return;
        if (clicking || splashClicked) {
            Logger.error("下载中...");
            return;
        }
        clicking = true;
        splashClicked = true;
        EventItem item = new EventItem(EventType.download_start);
        item.addItem(EventKey.app_id, appId);
        if (downloadManager == null) {
            downloadManager = new ApkDownloadManager(v.getContext());
        }
        ApkModel apkModel = loadApkModel();
        // The stored URL only gates the tap; the download target is the Apk directory path plus
        // package and version, for example pkg.name_12.apk for version 12.
        localPath = downloader.getLocalPath(apkDirName);
        localPath += apkModel.getPackageName() + "_" + apkModel.getVersionCode() + ".apk";
        Logger.debug(localPath);
        // The listener is created once, so it keeps the path from the first tap.
        if (downloadListener == null) {
            downloadListener = new ApkDownloadListener(this, localPath);
        }
        downloadManager.start(v.getContext(), res, apkModel, localPath, downloadListener);
        clicking = false;
    }

    @Override
    public void onDownloadStatusChanged(int action, AppModel model, DownloadInfo info, String apkPath, int status) {
        int newAction = ApkDownloadManager.mapStatus(status);
        switch (status) {
            case 8: {
                if (action == 1 && info != null) {
                    if (info.getProgress() == 0) {//创建，开始下载
                        EventItem item = new EventItem(EventType.download_start);
                        item.addItem(EventKey.app_id, model.getAppId() + "");
                        item.addItem(EventKey.pkg_name, model.getPackageName());
                        item.addItem(EventKey.app_name, model.getAppName());
                        trackEvent(item, EventName.download_btn);
                        // Formatting and toasting are wrapped so a failure here is only logged and
                        // the event already tracked stands.
                        try {
                            String appName = TextUtils.isEmpty(model.getAppName()) ? model.getPackageName() : model.getAppName();
                            String notifyContent = String.format(getResString(Rm.string.download_notify_content), appName);
                            ToastUtil.showLongToast(getActivity(), notifyContent);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }
                break;
            }
            case 64: {
                EventItem item = new EventItem(EventType.download_end);
                item.addItem(EventKey.app_id, model.getAppId() + "");
                item.addItem(EventKey.pkg_name, model.getPackageName());
                item.addItem(EventKey.app_name, model.getAppName());
                splashClicked = false;
                trackEvent(item, EventName.download_btn);
                break;
            }
            case 128: {
                EventItem item = new EventItem(EventType.install_open);
                item.addItem(EventKey.app_id, model.getAppId() + "");
                item.addItem(EventKey.pkg_name, model.getPackageName());
                item.addItem(EventKey.app_name, model.getAppName());
                splashClicked = false;
                trackEvent(item, EventName.download_btn);
                break;
            }
        }
        Logger.error("Action:" + action + ", newAction:" + newAction + ", status:" + status);
        switch (action) {
            case 1: {
                if (info != null) {
                    if (info.getProgress() == 100)//通知用户下载完成
                        showDownloadNotification(model, info.getProgress(), model.getAppId());
                }
                // Action 1 restarts the download when mapStatus turns the status into 4; action 4
                // does so when it maps to 64.
                if (newAction == 4) {
                    downloadManager.start(getActivity(), res, model, apkPath, downloadListener);
                }
                break;
            }
            case 4: {
                if (newAction == 64) {
                    downloadManager.start(getActivity(), res, model, apkPath, downloadListener);
                }
                break;
            }
            case 8: {
                splashClicked = false;
                break;
            }
            case 64: {
                break;
            }
            // Any action other than 1, 4, 8 and 64 starts the download again with the same model
            // and path.
            default: {
                downloadManager.start(getActivity(), res, model, apkPath, downloadListener);
                break;
            }
        }
    }

    private Notification.Builder notificationBuilder;
    private NotificationManager notificationManager;

    @TargetApi(16)
    private void showDownloadNotification(AppModel model, int percent, int manageId) {
        if (getActivity() == null) return;
        String appName = TextUtils.isEmpty(model.getAppName()) ? model.getPackageName() : model.getAppName();
        if (notificationBuilder == null) {
            String notifyContent = String.format(getString(res.getString(Rm.string.download_notify_content)), appName);
            String title = getResString(Rm.string.download_notify_title);
            TaskStackBuilder builder = TaskStackBuilder.create(getActivity());
            builder.addParentStack(getActivity());
            Class activityClass = PaySdkFacade.entryClass;
            Intent intent = new Intent(getActivity(), activityClass);
            builder.addNextIntent(intent);
            PendingIntent resultIntent = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new Notification.Builder(getActivity())
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentText(notifyContent)
                    .setSmallIcon(res.getDrawable(Rm.drawable.ic_launcher))
                    .setContentIntent(resultIntent)
                    .setProgress(0, percent, false)
                    .setContentTitle(title);
            notificationManager =
                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationManager != null) {
            notificationBuilder.setProgress(100, percent, false);
            notificationManager.notify(manageId, notificationBuilder.build());
        }
    }

    @Override
    public void onSplashLoaded(SplashItem item, String imageUrl) {
        putPref(imageKey, imageUrl);
        putPref(apkKey, item.apk);
        putPref(durationKey, item.duration);
        putPref(idKey, item.appid);
        putPref(pkgNameKey, item.pkgName);
        putPref(nameKey, item.name);
        putPref(md5Key, item.md5);
        putPref(sizeKey, item.size);
        putPref(versionKey, item.version);
    }

    /**
     * Builds the download model from the stored splash fields; missing ints and longs read as 0
     * and missing strings as empty.
     */
    private ApkModel loadApkModel() {
        ApkModel apk = new ApkModel();
        apk.appid = getIntPref(idKey);
        apk.appName = getStringPref(nameKey);
        apk.downloadUrl = getStringPref(apkKey);
        apk.pkgName = getStringPref(pkgNameKey);
        apk.md5 = getStringPref(md5Key);
        apk.size = getLongPref(sizeKey);
        apk.versionCode = getIntPref(versionKey);
        return apk;
    }

    private String getStringPref(String key) {
        return (String) SharedPreferencesUtil.getData(key, "");
    }

    /**
     * The 0 default is boxed as an Integer, so the stored value is cast back to int; a null result
     * also gives 0.
     */
    private int getIntPref(String key) {
        Object id = SharedPreferencesUtil.getData(key, 0);
        if (id == null) return 0;
        return (int) id;
    }

    private long getLongPref(String key) {
        Object id = SharedPreferencesUtil.getData(key, 0l);
        if (id == null) return 0;
        return (long) id;
    }

    private void putPref(String key, Object value) {
        if (value == null) return;
        SharedPreferencesUtil.putData(key, value);
    }

    private EventManager eventManager;
    private Context appContext;

    /**
     * Skipped when eventManager is null, since onCreateView creates it only on the path that shows
     * the splash.
     */
    private void trackEvent(EventItem item, EventName event) {
        Logger.error(event.name() + ", " + item.toString());
        if (eventManager != null)
            eventManager.addEvent(adApi, item, event, appContext);
    }

    @Override
    public void onDestroy() {
        if (eventManager != null)
            eventManager.upload(adApi, getActivity(), true, 0);
        super.onDestroy();
    }
}
