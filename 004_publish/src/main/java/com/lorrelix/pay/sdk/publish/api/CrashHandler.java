/*
 * Replaces the process-wide default uncaught-exception handler with a singleton that turns a crash
 * into a text report and sends it through PaySdkFacade.reportRoleLogin, but only when a stored
 * user exists. install must run first: it records the previous default handler, which
 * uncaughtException chains to, or the process is killed when there was none. The report holds
 * device and SDK details, then a stack dump built recursively by appendThrowable. That dump prints
 * suppressed and cause exceptions and collapses frames shared with the enclosing trace into a "...
 * n more" line.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.os.Build;
import android.os.Process;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.SdkConfig;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();
    /**
     * Static and written only by install, so it holds whatever handler was the default before this
     * one; null means there was none.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private boolean installed = false;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Repeat calls do nothing, which keeps defaultHandler from being overwritten with this handler
     * and then chaining to itself.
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
        // Without a stored user no report is built, and the crash goes straight to the previous
        // handler or ends the process.
        User user = AccountManager.getInstance().getUserFromPrefList();
        if (user == null) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            } else {
                Process.killProcess(Process.myPid());
            }
            return;
        }
        UserReq userReq = new UserReq(user, null);
        StringBuffer sb = new StringBuffer();

        sb.append("----------- Device Info --------\n");
        sb.append(buildDeviceInfo());
        sb.append("\n---------Error Message Segmenting Line --------\n");
        // Only the device section is logged here, because the stack dump is appended afterwards.
        Logger.error(sb.toString());
        try {
            appendThrowable(sb, "", e, null);
            userReq.msg = sb.toString();
            // The finished report travels in the msg field of a UserReq built from the stored
            // user.
            PaySdkFacade.reportRoleLogin(userReq);

            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            } else {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
                Process.killProcess(Process.myPid());
            }
        } catch (Exception exception) {
            Logger.error(exception);
            exception.printStackTrace();
        }

        e.printStackTrace();
    }

    /**
     * 拼装BuildTime在末尾
     */
    private String buildDeviceInfo() {
        String sb = "SDK版本号:" + SdkConfig.SDK_VERSION + "-" + SdkConfig.SDK_PATCH +
                "\n系统版本号:" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT +
                "\n制造商:" + Build.MANUFACTURER +
                "\n型号:" + Build.MODEL +
                "\nCPU架构:" + Build.CPU_ABI + "," + Build.CPU_ABI2 +
                "\nAPPID:" + PaySdkFacade.appId +
                "\nBuildTime:" + SdkConfig.BUILD_TIME + "\n";
        return sb;
    }

    /**
     * Counts the identical frames at the bottom of both traces.
     */
    private static int countCommonFrames(StackTraceElement[] parentTrace, StackTraceElement[] childTrace) {
        int count = 0;

        // Steps back from the last index of each array and stops at the first unequal pair or when
        // the shorter array runs out. For example, lengths 5 and 3 with the last two frames equal
        // give 2.
        for (int i = parentTrace.length, j = childTrace.length; --i >= 0 && --j >= 0 && childTrace[j].equals(parentTrace[i]); ++count) {
            ;
        }

        return count;
    }

    private void appendThrowable(StringBuffer sb, String prefix, Throwable throwable, StackTraceElement[] parentTrace) {
        if (throwable == null) {
            return;
        }
        sb.append(throwable.toString());
        sb.append("\n");
        StackTraceElement[] trace = throwable.getStackTrace();
        if (trace != null) {
            int count = 0;
            if (parentTrace != null) {
                count = countCommonFrames(trace, parentTrace);
            }
            // Frames shared with the enclosing trace are left out. With 5 frames and 2 shared,
            // three "at" lines print, then "... 2 more".
            for (int i = 0; i < trace.length - count; i++) {
                sb.append(prefix);
                sb.append("\tat ");
                sb.append(trace[i].toString());
                sb.append("\n");
            }
            if (count > 0) {
                sb.append(prefix);
                sb.append("\t... ");
                sb.append(Integer.toString(count));
                sb.append(" more\n");
            }
        }
        // getSuppressed is only called on API 19 and above, where the platform provides it.
        if (throwable instanceof Exception && android.os.Build.VERSION.SDK_INT >= 19) {
            Exception e = (Exception) throwable;
            Throwable[] ts = e.getSuppressed();
            if (ts != null) {
                for (Throwable t : ts) {
                    sb.append(prefix);
                    sb.append("\tSuppressed: ");
                    // Each nested throwable is compared against this throwable's trace, and the
                    // prefix is passed along unchanged.
                    appendThrowable(sb, prefix, t, trace);
                }
            }
        }
        Throwable ourCause = throwable.getCause();
        if (ourCause != null) {
            sb.append(prefix);
            sb.append("Caused by: ");
            appendThrowable(sb, prefix, ourCause, trace);
        }
    }
}
