package com.lorrelix.pay.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorrelix.pay.sdk.library.BadamSdk;
import com.lorrelix.pay.sdk.library.PayListener;
import com.lorrelix.pay.sdk.stub.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Starts the stand-in server once per sandbox (before any SDK class reads the server setting) and the SDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    public static final String APP_ID = "10001";
    public static final String SECRET = "test-secret";
    protected static StandInServer server;
    protected PayListener sdk;

    @Before
    public void startSdk() throws Exception {
        synchronized (SdkTestCase.class) {
            if (server == null) {
                server = new StandInServer(APP_ID, SECRET);
                server.start();
            }
        }
        sdk = BadamSdk.getInstance();
        sdk.init(RuntimeEnvironment.getApplication(), APP_ID, SECRET, 1);
    }

    protected static Activity newActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
