/*
 * Installs itself as the process-wide default uncaught-exception handler and, when a stored user
 * exists, submits a text crash report before handing the exception on. install saves the previous
 * default handler in a static field and replaces it. uncaughtException builds the report from
 * buildDeviceInfo and appendThrowable, which writes the throwable in stack-trace layout with
 * causes and suppressed entries, using countCommonFrames to trim frames shared with the enclosing
 * trace. The saved handler then runs; with no saved handler the process waits 1.5 seconds and is
 * killed.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.os.Build;
import android.os.Process;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly at class load and never set to null here, so the null branch in getInstance
     * is only a guard.
     */
    private static CrashReporter instance = new CrashReporter();
    /**
     * Handler that was the default before install; every path of uncaughtException that completes
     * normally delegates to it when it is set.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private boolean installed = false;

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void install() {
        // The flag stops a second install from saving this reporter as its own previous handler,
        // which would make it delegate to itself.
        if (!installed) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            installed = true;
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Reports only when a stored user exists; otherwise the exception goes straight to the
        // previous handler, or the process is killed at once when there is none.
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
        StringBuffer buffer = new StringBuffer();
        buffer.append("----------- Device Info --------\n");
        buffer.append(buildDeviceInfo());
        buffer.append("\n---------Error Message Segmenting Line --------\n");
        // Only the device info part is logged; the stack trace is appended afterwards and goes
        // only into the submitted report.
        Logger.error(buffer.toString());
        try {
            appendThrowable(buffer, "", e, null);
            userReq.msg = buffer.toString();
            PaySdk.submitUserLog(userReq);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            } else {
                try {
                    // The pause gives submitUserLog a short window before the process is killed.
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
                Process.killProcess(Process.myPid());


            }
        } catch (Exception e1) {
            // If building or submitting the report throws, the previous handler is not called and
            // the process is not killed here; the failure and the original exception are only
            // printed.
            Logger.error(e1);
            e1.printStackTrace();
        }
        e.printStackTrace();
    }


    /**
     * Multi-line block of SDK version text, OS release with API level, manufacturer, model, both
     * CPU ABIs and the app id from PaySdk.
     */
    private String buildDeviceInfo() {
        String sb = "";
        sb += "SDK版本号:202-0" + "\n";
        sb += "系统版本号:" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
        sb += "\n制造商:" + Build.MANUFACTURER;
        sb += "\n型号:" + Build.MODEL;
        sb += "\nCPU架构:" + Build.CPU_ABI + "," + Build.CPU_ABI2 + "\n";
        sb += "\nAPPID:" + (PaySdk.appId) + "\n";
        return sb;
    }

    // Methods for getting throwable information

    private static int countCommonFrames(StackTraceElement[] stack,
                                         StackTraceElement[] wrapperStack) {
        // Counts equal frames from the bottom of both traces upward, stopping at the first
        // mismatch or when either trace runs out; e.g. a cause whose last 3 frames equal the
        // wrapper's last 3 gets 3, printed as '... 3 more'.
        int answer = 0;

        int stackSize = stack.length;
        int wrapperSize = wrapperStack.length;

        int stackIndex = stackSize;
        int wrapperIndex = wrapperSize;
        while (--stackIndex >= 0 && --wrapperIndex >= 0) {
            StackTraceElement wrapperFrame = wrapperStack[wrapperIndex];
            StackTraceElement stackFrame = stack[stackIndex];
            if (wrapperFrame.equals(stackFrame)) {
                answer++;
            } else {
                break;
            }
        }

        return answer;
    }

    private void appendThrowable(StringBuffer buffer, String prefix, Throwable throwable, StackTraceElement[] wrapperStack) {

        if (throwable == null) {
            return;
        }

        buffer.append(throwable.toString());
        buffer.append("\n");

        StackTraceElement[] stack = throwable.getStackTrace();
        if (stack != null) {
            int framesInCommon = 0;
            if (wrapperStack != null) {
                framesInCommon = countCommonFrames(stack, wrapperStack);
            }

            // Prints only the frames unique to this throwable; the shared bottom frames are
            // summarised by the count below.
            for (int i = 0; i < stack.length - framesInCommon; i++) {
                buffer.append(prefix);
                buffer.append("\tat ");
                buffer.append(stack[i].toString());
                buffer.append("\n");
            }

            if (framesInCommon > 0) {
                buffer.append(prefix);
                buffer.append("\t... ");
                buffer.append(Integer.toString(framesInCommon));
                buffer.append(" more\n");
            }
        }

        if (throwable instanceof Exception) {
            Exception e = (Exception) throwable;
            // getSuppressed exists only from API 19, hence the version check; only Exception
            // instances are checked for suppressed entries.
            if (Build.VERSION.SDK_INT >= 19) {
                Throwable[] suppressed = e.getSuppressed();
                if (suppressed != null) {
                    for (Throwable item : suppressed) {
                        buffer.append(prefix);
                        buffer.append("\tSuppressed: ");
                        appendThrowable(buffer, prefix, item.getCause(), stack);
                    }
                }
            }
        }

        // Causes recurse with this throwable's stack as the wrapper, so each nested 'Caused by'
        // omits frames already shown above it.
        Throwable cause = throwable.getCause();
        if (cause != null) {
            buffer.append(prefix);
            buffer.append("Caused by: ");
            appendThrowable(buffer, prefix, cause, stack);
        }
    }
}
