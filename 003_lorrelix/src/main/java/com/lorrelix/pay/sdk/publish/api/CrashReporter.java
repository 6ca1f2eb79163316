/*
 * Installs itself as the default uncaught-exception handler. When a user is logged in, it uploads
 * a text crash report and then lets the previous handler, or a process kill, end the app. The
 * report combines device details with a Java-style stack trace from appendThrowable, which trims
 * frames shared with the enclosing trace. Duplicate reports are filtered by an MD5 of their text
 * stored in SharedPreferences. That key is written only after the server accepts the upload, which
 * first fetches the server time and then posts the report. install must run before a crash for any
 * of this to take effect.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.os.Build;
import android.os.Process;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.util.CommonUtil;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * install saves this so crashes are still forwarded to whatever handler existed before; it is
     * static and shared by the single instance.
     */
    private static Thread.UncaughtExceptionHandler previousHandler;

    private static CrashReporter instance = new CrashReporter();
    private boolean installed = false;

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        if(instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * The installed flag stops a second call from capturing this object as its own previous
     * handler, which would make forwarding call itself.
     */
    public void install() {
        if (installed) return;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        installed = true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        final User user = AccountManager.getInstance().getUser();
        // Without a logged-in user nothing is reported, and the crash goes straight to the
        // previous handler or ends the process.
        if(user == null) {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            } else {
                Process.killProcess(Process.myPid());
            }
            return;
        }
        StringBuffer dumpInfo = new StringBuffer();
        dumpInfo.append("----------- Device Info --------\n");
        dumpInfo.append(buildDeviceInfo());
        dumpInfo.append("\n---------Error Message Segmenting Line --------\n");
        try {
            appendThrowable(dumpInfo, "", throwable, null);
            String errMsg = dumpInfo.toString();

            // Identical crash text hashes to the same key, so a crash already uploaded
            // successfully is skipped. A failed upload leaves the key unset, so the next identical
            // crash is sent again.
            String errMd5 = CommonUtil.md5(errMsg);
            boolean exist = (boolean) SharedPreferencesUtil.getData(errMd5, false);
            if(!exist) {
                Logger.error(errMsg);
                UserReq userReq = new UserReq(user, null);
                userReq.msg =  errMsg;
                uploadCrash(userReq);
            }

            // The upload runs asynchronously and this step does not wait for it; only the own-exit
            // path below pauses 1500 ms before killing the process.
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            } else {
                // 自己退出
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
                Process.killProcess(Process.myPid());

            }
        } catch (Exception e) {
            Logger.error(e);
            e.printStackTrace();
        }

        throwable.printStackTrace();
    }

    /**
     * 构建设备信息，包括sdk，系统版本
     */
    private String buildDeviceInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SDK版本号:311-0");
        stringBuilder.append("\n系统版本号:");
        stringBuilder.append(Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT);
        stringBuilder.append("\n" + "制造商:" + Build.MANUFACTURER);
        stringBuilder.append("\n" + "型号:" + Build.MODEL);
        stringBuilder.append("\n" + "CPU架构:" + Build.CPU_ABI + "," + Build.CPU_ABI2);
        stringBuilder.append("\n" + "APPID:" + PaySdk.getAppId());
        stringBuilder.append("\n" + "BuildTime:" + "2019-04-03 11:38:45");
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }

    // Counts the trailing frames shared with the enclosing trace
    private static int countCommonFrames(StackTraceElement[] stack,
                                         StackTraceElement[] parentStack) {
        int n = 0;
        int a = parentStack.length;
        int b = stack.length;
        // Walks both arrays from the end and stops at the first mismatch or when either array runs
        // out. For example, a 5-frame cause whose last 3 frames equal the last 3 of a 7-frame
        // parent gives 3.
        while (--a >= 0 && --b >= 0
                && parentStack[a].equals(stack[b]))
            ++n;
        return n;
    }

    /**
     * Appends the throwable's toString and its frames, then its cause recursively. It passes its
     * own stack as parentStack, so each nested trace prints only its distinct frames; a null
     * throwable appends nothing.
     */
    private void appendThrowable(StringBuffer dumpInfo,
                                 String prefix,
                                 Throwable throwable,
                                 StackTraceElement[] parentStack) {
        if (throwable == null) {
            return;
        }
        dumpInfo.append(throwable.toString()).append("\n");
        StackTraceElement[] stack = throwable.getStackTrace();

        if (stack != null) {
            int n = 0;
            if (parentStack != null) {
                n = countCommonFrames(stack, parentStack);
            }

            // With 5 frames and n = 3, this prints frames 0 and 1 and then "... 3 more".
            for (int i = 0; i < stack.length - n; ++i) {
                dumpInfo.append(prefix).append("\tat ").append(stack[i].toString()).append("\n");
            }
            if (n > 0) {
                dumpInfo.append(prefix).append("\t... ").append(Integer.toString(n)).append(" more\n");
            }
        }

        if (throwable instanceof Exception) {
            Exception exception = (Exception) throwable;
            // getSuppressed exists only from API 19, so older devices omit suppressed entries;
            // only Exception instances are inspected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Throwable[] suppressed = exception.getSuppressed();
                if (suppressed != null) {
                    for (Throwable t : suppressed) {
                        dumpInfo.append(prefix).append("\tSuppressed: ");
                        appendThrowable(dumpInfo, prefix, t.getCause(), stack);
                    }
                }
            }
        }

        Throwable cause = throwable.getCause();
        if (cause != null) {
            dumpInfo.append(prefix).append("Caused by: ");
            appendThrowable(dumpInfo, prefix, cause, stack);
        }
    }

    /**
     * The server time is fetched first because reportCrash takes it as an argument. If that fetch
     * fails, TimeCallback's default onFailure does nothing and the report is dropped.
     */
    private void uploadCrash(final UserReq userReq) {
        // 获取服务器端时间
        ApiClient.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTime) {
                ApiClient.swapServices().reportCrash(serverTime, userReq).enqueue(new ApiCallback<NoneRspMsg>(null,"addCrash") {
                    @Override
                    public void success(NoneRspMsg noneRspMsg) {
                        super.success(noneRspMsg);
                        // The hash is recomputed from userReq.msg, which holds the same text
                        // hashed in uncaughtException, so it marks exactly that crash as sent.
                        SharedPreferencesUtil.putData(CommonUtil.md5(userReq.msg), true);
                    }
                });
            }
        });
    }
}
