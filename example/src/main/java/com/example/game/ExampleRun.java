package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.abc.def.ghi.ISelectPayWay;
import com.lorrelix.pay.sdk.library.WebPayActivity;
import com.lorrelix.pay.sdk.library.ui.FragmentContainerActivity;

import com.lorrelix.pay.sdk.library.BadamSdk;
import com.lorrelix.pay.sdk.library.PayListener;
import com.lorrelix.pay.sdk.stub.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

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

        // quick login: the SDK's page logs in by device id and hands the user back to the game
        game.quickLogin();
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(FragmentContainerActivity.class, login.intent).setup().get();
        waitUntil(page::isFinishing);
        shadowOf(game).receiveResult(login.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        game.print("getUserBean -> openid=" + sdk.getUserBean().openid);

        // pay: the stand-in offers union pay through its web page; the player leaves the page without paying
        server.setPayWays(new int[]{ISelectPayWay.PayWay.UNION_PAY.getType(), 0, 3});
        game.buyGems();
        AtomicReference<ShadowActivity.IntentForResult> web = new AtomicReference<>();
        waitUntil(() -> {
            if (web.get() == null) {
                web.set(shadowOf(game).getNextStartedActivityForResult());
            }
            return web.get() != null;
        });
        WebPayActivity pay = Robolectric.buildActivity(WebPayActivity.class, web.get().intent).setup().get();
        game.print("web pay page -> " + web.get().intent.getStringExtra(WebPayActivity.EXTRA_PAY_URL));
        pay.onBackPressed();
        shadowOf(game).receiveResult(web.get().intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        waitFor(game, "pay");

        sdk.showWindow(game);
        game.print("showWindow -> done");
        sdk.hideWindow(game);
        game.print("hideWindow -> done");
        server.stop();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void waitFor(GameActivity game, String call) throws Exception {
        waitUntil(() -> game.log.indexOf(call + " ->") >= 0);
    }
}
