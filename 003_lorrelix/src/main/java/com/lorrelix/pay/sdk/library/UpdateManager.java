package com.lorrelix.pay.sdk.library;

import com.lorrelix.pay.sdk.publish.SdkConfig;
import android.content.Context;
import android.text.TextUtils;

import com.abc.def.ghi.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.pay.sdk.library.utils.HttpDownloader;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 热更新管理
 * <p>
 * 版本更新检查：
 * - 首次：在 loadListener 时即检查
 * - 后续：在 checkUpdate 中定时检查
 */

class UpdateManager implements DownloadCallback, Callback {

    private static final String PATCH_KEY = "user_local_patch_311";
    /**
     * 当前版本跟远程版本不同，不一定马上热更新。根据此参数控制更新概率
     */
    private static final int DEFAULT_FACTOR = 10;

    private int currentVersion = 0;
    private int pendingVersion = 0;
    // 最后安装的版本号
    private int installedVersion = 0;
    private long lastCheckTime = 0;
    private int checkFactor = DEFAULT_FACTOR;
    // 是否使用本地版本覆盖服务器版本
    private boolean localPatch = false;
    private boolean loadFailed = false;

    private static final boolean TEST_MODE = false;

    private Object defaultListener;
    private final String jarPath;

    UpdateManager() {
        jarPath = new HttpDownloader().getLocalPath("Jar") + "pay_" + 311 + ".jar";
    }

    /**
     * 初始化 SDK
     */
    PayListener loadListener(Context context) {
        SharedPreferencesUtil.getInstance(context.getApplicationContext());
        final boolean isJarCurrent = isJarCurrent(context);
        loadFailed = false;

        try {
            final Object listener = isJarCurrent ? loadDexListener(context) : loadDefaultListener(context);
            if (!(listener instanceof PayListener)) {
                throw new NullPointerException("init pay listener failed");
            }
            final PayListener payListener = (PayListener) listener;
            checkUpdate(payListener, true);
            setVersion(payListener.getUpdateVersionCode());
            Logger.debug(
                    "main version:" + payListener.getSdkVersionName() +
                            ", update version：" + payListener.getUpdateVersionCode() +
                            ", has new:" + isJarCurrent);
            return payListener;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loadFailed = true;
        deleteJar();
        final PayListener listener = (PayListener) loadDefaultListener(context);
        // 设置当前在线版本号
        if (listener != null) {
            setVersion(listener.getUpdateVersionCode());
        }
        return listener;
    }

    private void deleteJar() {
        final File file = new File(jarPath);
        if (file.exists()) {
            final boolean success = file.delete();
            Logger.debug("delete jar:" + jarPath + " success?" + success);
        }
    }

    private boolean isLocalPatchEnabled() {
        return !localPatch && (Boolean) SharedPreferencesUtil.getData(PATCH_KEY, false);
    }

    boolean hasPendingUpdate() {
        return isLocalPatchEnabled() && new File(jarPath).exists() || (installedVersion != currentVersion);
    }

    private void setVersion(int ver) {
        currentVersion = ver;
        installedVersion = ver;
    }

    private boolean isJarCurrent(Context context) {
        try {
            final File file = new File(jarPath);

            if (!file.exists()) {
                return false;
            }

            final String jarName = file.getName();
            final Object listener = loadDefaultListener(context);
            if (listener == null) {
                return false;
            }

            final Method getVersionName = listener.getClass().getMethod("getSdkVersionName");
            final String sdkVersionName = (String) getVersionName.invoke(listener);

            return jarName.contains(sdkVersionName) && file.exists();

        } catch (Exception ex) {
            Logger.error(ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 距上次检查超过10分钟时，只有 1/N 的概率去检查更新
     */
    void checkUpdate(PayListener listener, boolean now) {
        long now1 = System.currentTimeMillis();
        if (!now && !isLocalPatchEnabled() && lastCheckTime != 0 && (now1 - lastCheckTime) > 10 * 60 * 1000 && (int) (Math.random() * checkFactor) != 0) {
            lastCheckTime = now1;
            return;
        }

        lastCheckTime = now1;

        final int mainVersionCode = listener.getMainVersionCode();
        final int updateVersionCode = listener.getUpdateVersionCode();
        final String url = SdkConfig.BASE_URL + "api/sdk/last_ver/?version=" + mainVersionCode + "&update=" + updateVersionCode;

        Logger.debug(url);

        final OkHttpClient client = buildHttpClient();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.debug("fetch_update_version", e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.code() != 200 || response.body() == null) {
                            return;
                        }

                        final String content = response.body().string();
                        final Gson gson = new Gson();
                        try {
                            final ApiResponse<PatchInfo> apiResponse = gson.fromJson(content, new TypeToken<ApiResponse<PatchInfo>>() {
                            }.getType());
                            //noinspection ConstantConditions
                            if (null == apiResponse) {
                                return;
                            }
                            final PatchInfo patchInfo = apiResponse.data;
                            // 如果远程服务非0值获取因子
                            if (patchInfo != null && patchInfo.factor >= 1) {
                                localPatch = patchInfo.local;
                                if (patchInfo.factor >= 1) {
                                    checkFactor = patchInfo.factor;
                                }
                            }

                            if (patchInfo == null || patchInfo.version == updateVersionCode) {
                                return;
                            }

                            // 远程配置不需要更新
                            if (patchInfo.version == 0) {
                                // 本地配置走本地更新策略
                                if (!isLocalPatchEnabled()) {
                                    deleteJar();
                                    installedVersion = 0;
                                }
                                return;
                            }

                            pendingVersion = patchInfo.version;
                            String jarName = "pay2sdk-v" + mainVersionCode + "-u" + patchInfo.version + ".jar";
                            String jarUrl = TextUtils.isEmpty(patchInfo.link) ? SdkConfig.BASE_URL + jarName : patchInfo.link;
                            Logger.debug(jarUrl);

                            if (loadFailed) {
                                return;
                            }
                            final Request request = new Request.Builder()
                                    .url(jarUrl)
                                    .build();

                            client.newCall(request).enqueue(UpdateManager.this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.debug("download", e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final ResponseBody body = response.body();
        if (body == null || response.code() != 200 || loadFailed) {
            return;
        }

        new DownloadTask(jarPath, pendingVersion, this)
                .execute(body.byteStream());
    }

    @Override
    public void onResult(String jarPath, int updateVersion) {
        // 如果下载到最新的远程版本，则直接设置当前版本
        if (!TextUtils.isEmpty(jarPath)) {
            installedVersion = updateVersion;
        }
    }

    @Override
    public boolean shouldSkipDownload() {
        return loadFailed;
    }

    private Object loadDexListener(final Context context) {
        try {
            final File file = new File(jarPath);
            if (!file.exists()) {
                return null;
            }
            DexClassLoader cl = new DexClassLoader(
                    jarPath,
                    context.getDir("dex", 0).getAbsolutePath(),
                    null,
                    context.getClassLoader()
            ) {
                @Override
                protected Class<?> findClass(String name) throws ClassNotFoundException {
                    try {
                        return super.findClass(name);
                    } catch (Exception ex) {
                        if (name.startsWith("com.lorrelix.pay.sdk.library")) {
                            ClassLoader classLoader = BadamSdk.class.getClassLoader();
                            String pkgName = BadamSdk.class.getPackage().getName();
                            return classLoader.loadClass(pkgName + name.substring("com.lorrelix.pay.sdk.library".length() - 1));
                        }
                    }
                    return null;
                }
            };

            Class libProviderClazz = cl.loadClass("com.lorrelix.pay.sdk.update.PayListenerImpl");
            return libProviderClazz.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private Object loadDefaultListener(Context context) {
        try {
            if (defaultListener == null) {
                final String payListenerImpl = "com.lorrelix.pay.sdk.publish.PayListenerImpl";
                Logger.debug(payListenerImpl);
                final Class<?> aClass = Class.forName(payListenerImpl);
                defaultListener = aClass.newInstance();
                Logger.debug("mDefaultDelegate=" + defaultListener);
            }

            return defaultListener;

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error("e.getMessage()=" + ex.getMessage());
            Utils.showToast(context, ex.getMessage());
            return null;
        }
    }

    private OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        protocols.add(Protocol.HTTP_2);
        builder.protocols(protocols);

        return builder.build();
    }
}
