package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorrelix.pay.sdk.library.BadamSdk;
import com.lorrelix.pay.sdk.library.PayListener;
import com.lorrelix.pay.sdk.stub.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the example game under Robolectric against the stand-in server and prints what each SDK call returned:
 * mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class ExampleRun {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(GameApplication.APP_ID, GameApplication.SECRET);
        System.out.println("[example] stand-in server at " + server.start());
    }

    @Test
    public void run() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(game, "initActivity");
        PayListener sdk = BadamSdk.getInstance();
        game.print("versions -> main=" + sdk.getMainVersionCode() + " update=" + sdk.getUpdateVersionCode()
                + " name=" + sdk.getSdkVersionName());
        game.addRole("role-1", "hero", 3);
        waitFor(game, "addRole");
        server.stop();
    }

    private static void waitFor(GameActivity game, String call) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (game.log.indexOf(call + " ->") < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
