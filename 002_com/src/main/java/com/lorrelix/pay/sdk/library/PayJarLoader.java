package com.lorrelix.pay.sdk.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.abc.def.ghi.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.SdkConfig;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class PayJarLoader implements Callback {

    private final static String PATH_KEY = "path_key_202";
    private static SharedPreferences prefs;
    private Object delegate;
    private Object mDefaultDelegate;
    private static String jarPath;
    private static final String DEFAULT_JAR_PATH = "/sdcard/.pay_202.jar";

    PayListener createListener(final Context context) {
        prefs = context.getSharedPreferences("meta_data", Context.MODE_PRIVATE);
        final boolean hasNew = hasNewJar(context);
        Logger.error("has new?:" + hasNew);
        delegate = hasNew ? loadJarListener(context) : loadDefaultDelegate(context);

        if (delegate instanceof PayListener) {
            checkUpdate(context, (PayListener) delegate);
            return (PayListener) delegate;
        } else {
            // forward every PayListener call to the matching method of the loaded delegate
            PayListener proxied = (PayListener) Proxy.newProxyInstance(PayListener.class.getClassLoader(),
                    new Class[]{PayListener.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (method.getDeclaringClass() == Object.class) {
                                return method.invoke(this, args);
                            }
                            final Method founded = findMatchingMethod(method, args);
                            if (founded == null) {
                                throw new RuntimeException("can not find a method, which name is " + method.getName() + ", and parameters type is: " + Arrays.toString(method.getParameterTypes()));
                            }
                            return founded.invoke(delegate, args);
                        }
                    });
            checkUpdate(context, proxied);
            return proxied;
        }
    }

    private boolean hasNewJar(Context context) {
        try {
            final String pathKey = prefs.getString(PATH_KEY, DEFAULT_JAR_PATH);
            final File file = new File(pathKey);
            if (pathKey.equals(DEFAULT_JAR_PATH)) {
                return file.exists();
            }
            final String jarName = file.getName();
            final Object deletate = loadDefaultDelegate(context);
            if (deletate == null) {
                return false;
            }
            final Class<?> aClass = deletate.getClass();
            final Method getSdkVersionName = aClass.getMethod("getSdkVersionName");
            final String apiVersion = (String) getSdkVersionName.invoke(deletate);
            return jarName.contains(apiVersion) && file.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void checkUpdate(Context context, final PayListener listener) {
        final File jar = context.getDir("jar", Context.MODE_PRIVATE);
        if (!jar.exists()) {
            jar.mkdir();
        }
        final int mainVersionCode = listener.getMainVersionCode();
        final int updateVersionCode = listener.getUpdateVersionCode();
        final OkHttpClient httpClient = new OkHttpClient();
        final String baseUrl = SdkConfig.BASE_URL;
        final String url = baseUrl + "api/sdk/last_ver/?version=" + mainVersionCode;
        final Call call = httpClient.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.debug("fetch_update_version", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200 && response.body() != null) {
                    final String string = response.body().string();
                    final Gson gson = new Gson();
                    final ApiResponse<SdkVersion> data = gson.fromJson(string, new TypeToken<ApiResponse<SdkVersion>>() {
                    }.getType());

                    final SdkVersion info = data.data;
                    if (info != null && info.updateCode != updateVersionCode) {
                        if (info.updateCode == 0) {
                            final String jar = prefs.getString(PATH_KEY, null);
                            if (!TextUtils.isEmpty(jar)) {
                                final File file = new File(jar);
                                file.delete();
                            }
                            return;
                        }
                        final String name = "pay2sdk-v" + mainVersionCode + "-u" + info.updateCode + ".jar";
                        final String urlPath = TextUtils.isEmpty(info.downloadUrl) ? SdkConfig.BASE_URL + name : info.downloadUrl;
                        jarPath = jar.getPath() + File.separator + name;
                        final Request request = new Request.Builder().url(urlPath).build();
                        final Call van = httpClient.newCall(request);
                        van.enqueue(PayJarLoader.this);
                    }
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
        if (body != null && response.code() == 200) {
            new JarSaveTask().execute(body.byteStream());
        }
    }

    private static class JarSaveTask extends AsyncTask<InputStream, Void, String> {

        @Override
        protected String doInBackground(InputStream... params) {
            return saveStream(params);
        }

        protected String saveStream(InputStream[] params) {
            final InputStream is = params[0];
            final byte[] bytes = new byte[2048];
            int len;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(new File(jarPath));
                while ((len = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, len);
                }
                fos.flush();
            } catch (IOException e) {
                Logger.error(e);
                return null;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
            return jarPath;
        }

        @Override
        protected void onPostExecute(String s) {
            onJarSaved(s);
        }

        protected void onJarSaved(String path) {
            updateJarPath(path);
        }
    }

    private static void updateJarPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            final String oldJarPath = prefs.getString(PATH_KEY, null);
            if (!TextUtils.isEmpty(oldJarPath)) {
                if (!oldJarPath.equals(path)) {
                    final File file = new File(oldJarPath);
                    file.delete();
                }
            }
            prefs.edit().putString(PATH_KEY, path).apply();
        }
    }

    /**
     * 通过映射，获得真正更新的Jar里面真正实现的类
     */
    private Object loadJarListener(Context context) {
        try {
            final String jarPath = prefs.getString(PATH_KEY, DEFAULT_JAR_PATH);

            //创建一个DexClassLoader
            final DexClassLoader dexClassLoader = new DexClassLoader(jarPath,
                    context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(),
                    null,
                    context.getClassLoader()) {
                @Override
                protected Class<?> findClass(String className) throws ClassNotFoundException {
                    try {
                        return super.findClass(className);
                    } catch (Exception e) {
                        final String publicPkg = "com.lorrelix.pay.sdk.library";
                        if (className.startsWith(publicPkg)) {
                            final ClassLoader appClassloader = BadamSdk.class.getClassLoader();
                            final String packageName = BadamSdk.class.getPackage().getName();
                            final String dst = packageName + className.substring(publicPkg.length() - 1);
                            return appClassloader.loadClass(dst);
                        }
                    }
                    return null;
                }
            };
            final Class<?> clazz = dexClassLoader.loadClass("com.lorrelix.pay.sdk.update.PayListenerImpl");
            //获取级PayLisenterImpl实例
            return clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取默认的实现类
     */
    private Object loadDefaultDelegate(Context context) {
        try {
            final String packageName = "com.lorrelix.pay.sdk.publish.PayListenerImpl";
            if (mDefaultDelegate == null) {
                Logger.error(packageName);
            }
            mDefaultDelegate = Class.forName(packageName).newInstance();
            Logger.error("mDefaultDelegate=" + mDefaultDelegate);
            return mDefaultDelegate;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("e.getMessage()=" + e.getMessage());
            Utils.showToast(context, e.getMessage());
            return null;
        }
    }

    private Method findMatchingMethod(Method method, Object[] args) {
        if (delegate == null) return null;
        final Method[] methods = delegate.getClass().getDeclaredMethods();
        final String name = method.getName();
        final List<Method> all = new ArrayList<>();
        for (Method item : methods) {
            if (item.getName().equals(name)) {
                all.add(item);
            }
        }
        if (all.size() == 1) {
            return all.get(0);
        }
        for (Method item : all) {
            if (parametersMatch(item, args)) {
                return item;
            }
        }
        return null;
    }

    private boolean parametersMatch(Method method, Object[] args) {
        final Class<?>[] parameterTypes = method.getParameterTypes();
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; ++i) {
            if (!parameterTypes[i].isAssignableFrom(args[i].getClass())) {
                return false;
            }
        }
        return true;
    }
}
