package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.abc.def.ghi.ISelectPayWay;
import com.lorrelix.pay.sdk.library.R;
import com.lorrelix.pay.sdk.library.WebPayActivity;
import com.lorrelix.pay.sdk.library.ui.BadamAdActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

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
        // the game's launcher is the SDK's splash screen: it shows the stand-in's splash ad, then opens the game
        BadamAdActivity splash = Robolectric.buildActivity(BadamAdActivity.class).setup().get();
        ImageView ad = splash.findViewById(R.id.img_btn);
        waitUntil(() -> ad.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("[example] splash -> ad shown, then " + (next == null ? null : next.getComponent().getShortClassName()));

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

        // the other account entry points each open their page in the SDK's container
        sdk.enterBadamSdk(game);
        game.print("enterBadamSdk -> " + openedPage(game));
        sdk.toAccountSwitchActivity(game);
        game.print("toAccountSwitchActivity -> " + openedPage(game));
        sdk.toPhoneLoginActivity(game);
        game.print("toPhoneLoginActivity -> " + openedPage(game));
        sdk.toPhoneRegisterActivity(game, false);
        game.print("toPhoneRegisterActivity -> " + openedPage(game));
        sdk.toBindingPhoneActivity(game);
        game.print("toBindingPhoneActivity -> " + openedPage(game));

        // pay: the stand-in offers union pay through its web page; the player leaves the page without paying
        server.setPayWays(new int[]{ISelectPayWay.PayWay.UNION_PAY.getType(), 0, 3});
        game.buyGems();
        AtomicReference<ShadowActivity.IntentForResult> web = new AtomicReference<>();
        waitUntil(() -> {
            ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            if (started != null && WebPayActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                web.set(started);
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

    /** The page the SDK opened from the game, shown as the container does, then closed by the player. */
    private static String openedPage(Activity game) {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        ActivityController<FragmentContainerActivity> page = Robolectric.buildActivity(FragmentContainerActivity.class, started.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = page.get().getFragmentManager().findFragmentById(R.id.fragment).getClass().getSimpleName();
        page.pause().stop().destroy();
        return shown + " (request " + started.requestCode + ")";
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
