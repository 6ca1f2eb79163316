/*
 * Installs itself as the process-wide default uncaught-exception handler and, when a user is
 * signed in, turns a crash into a text report: device details plus a stack trace in JDK style.
 * install must run first, because it saves the previous handler in a static field.
 * uncaughtException later passes the crash on to that handler, or kills the process when there was
 * none. The report is hashed with md5 and sent through PaySdkFacade only when the stored flag
 * under that hash is not true.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.os.Build;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;
import com.lorrelix.pay.sdk.publish.util.CommonUtils;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Per-instance guard so that a second install does not capture this handler as the previous
     * one, which would make delegation call back into itself.
     */
    private boolean installed = false;
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashReporter instance = new CrashReporter();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * 安装异常拦截器
     */
    public void install() {
        if (!installed) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            installed = true;
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Without a signed-in user no report is built, and the crash goes straight to the previous
        // handler or ends the process.
        final User user = AccountManager.getInstance().getUser();
        if (user == null) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("----------- Device Info --------").append("\n");
        sb.append(buildDeviceInfo()).append("\n");
        sb.append("---------Error Message Segmenting Line --------").append("\n");
        try {
            // An empty padding and a null parent make the top throwable print every frame; only
            // nested causes and suppressed exceptions get frames trimmed.
            appendThrowable(sb, "", e, null);
            String msg = sb.toString();
            //把msg 转成id然后查询 id是否存在？ 没有那么报到服务端并加入到已经报错池里面
            String id = CommonUtils.md5(msg);
            // The default false means a trace whose hash has no stored flag gets logged and
            // reported; a stored true skips both.
            if (!(boolean) SharedPreferencesUtil.getData(id, false)) {
                Logger.error(msg);
                UserReq userReq = new UserReq(user, null);
                userReq.msg = msg;
                PaySdkFacade.reportRoleLogin(userReq);
            }
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            } else {
                // With no previous handler, the thread pauses 1.5 s and then kills its own
                // process.
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Exception e1) {
            Logger.error(e1);
            e1.printStackTrace();
        }
        e.printStackTrace();
    }

    /**
     * 获取设备信息收集
     *
     * @return 设备信息文本
     */
    private String buildDeviceInfo() {
        String info = "";
        // Separator placed between the primary and secondary ABI on the CPU line.
        String cpuAbi = ",";
        info = "SDK版本号:" + "211-0";

        info = info
                + "\n系统版本号:" + android.os.Build.VERSION.RELEASE
                + "_" + android.os.Build.VERSION.SDK_INT;
        info = info + "\n制造商:" + android.os.Build.MANUFACTURER;
        info = info + "\n型号:" + android.os.Build.MODEL;


        info = info + "\nCPU架构:" + android.os.Build.CPU_ABI
                + cpuAbi + android.os.Build.CPU_ABI2;

        info += "\nAPPID:" + PaySdkFacade.appId;
        //SDK编译生成时间
        info += "\nBuildTime:" + "2019-03-14 11:11:52";
        info += "\n";
        return info;
    }

    /**
     * Walks backwards from the end of both traces and stops at the first difference; for a = [f,
     * m, main] and b = [g, m, main] it returns 2.
     */
    private static int countCommonFrames(StackTraceElement[] a, StackTraceElement[] b) {
        int common = 0;
        for (int i = a.length - 1, j = b.length - 1; i >= 0 && j >= 0; i--, j--) {
            if (a[i].equals(b[j])) {
                common++;
            } else {
                break;
            }
        }

        return common;
    }

    private void appendThrowable(StringBuffer buffer, String padding, Throwable throwable, StackTraceElement[] parent) {
        if (null == throwable) return;
        buffer.append(throwable.toString()).append("\n");
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        if (null != stackTrace) {
            int common = 0;
            if (null != parent) {
                common = countCommonFrames(stackTrace, parent);
            }

            // Only the frames unique to this throwable are printed; with 5 frames and 2 shared,
            // frames 0 to 2 appear, then "... 2 more".
            for (int i = 0, l = stackTrace.length - common; i < l; i++) {
                buffer.append(padding).append("\tat ").append(stackTrace[i].toString()).append("\n");
            }
            if (common > 0) {
                buffer.append(padding).append("\t... ").append(Integer.toString(common)).append(" more").append("\n");
            }
        }

        // Suppressed exceptions are read only for Exception instances on API 19 and up, so those
        // attached to an Error are left out.
        if (throwable instanceof Exception && android.os.Build.VERSION.SDK_INT >= 19) {
            Exception myException = (Exception) throwable;
            Throwable[] suppresseds = myException.getSuppressed();
            if (suppresseds != null) {
                for (Throwable suppressed : suppresseds) {
                    buffer.append(padding).append("\tSuppressed: ");
                    appendThrowable(buffer, padding, suppressed, stackTrace);
                }
            }
        }

        // The cause recurses with this trace as its parent, so a chain prints as successive
        // "Caused by:" blocks, each with its shared tail collapsed.
        Throwable cause = throwable.getCause();
        if (cause != null) {
            buffer.append(padding).append("Caused by: ");
            appendThrowable(buffer, padding, cause, stackTrace);
        }
    }
}
