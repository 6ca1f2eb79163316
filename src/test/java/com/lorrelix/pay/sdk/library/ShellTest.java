package com.lorrelix.pay.sdk.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.abc.def.ghi.Res;
import com.lorrelix.pay.sdk.SdkTestCase;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.ui.FragmentContainerActivity;
import com.lorrelix.pay.sdk.publish.account.AccountRegisterFragment;
import com.lorrelix.pay.sdk.publish.account.EnterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

public class ShellTest extends SdkTestCase {

    @Test
    public void aRegisteredPageOpensInTheContainerAndItsResultComesBack() {
        Activity host = newActivity();
        sdk.enterBadamSdk(host);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        ActivityController<FragmentContainerActivity> controller = Robolectric.buildActivity(FragmentContainerActivity.class, started.intent).setup();
        FragmentContainerActivity container = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.getFragmentManager().findFragmentByTag("sdk_entry") instanceof EnterFragment);

        Res res = Res.getInstance(container);
        container.findViewById(res.getId("btn_register")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.getFragmentManager().findFragmentByTag("account_register") instanceof AccountRegisterFragment);

        container.findViewById(res.getId("ll_back")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.getFragmentManager().findFragmentByTag("sdk_entry").isVisible());
        controller.pause().stop().destroy();
    }

    @Test
    public void webPayReturnsThePageResultWithResultOk() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPayActivity.class)
                .putExtra(WebPayActivity.EXTRA_PAY_URL, server.baseUrl() + "pay.html")
                .putExtra(WebPayActivity.EXTRA_JS_BIND, "payBridge");
        WebPayActivity activity = Robolectric.buildActivity(WebPayActivity.class, intent).setup().get();
        FrameLayout container = activity.findViewById(Res.getInstance(activity).getId("webView_container"));
        WebView webView = (WebView) container.getChildAt(0);
        assertEquals(server.baseUrl() + "pay.html", shadowOf(webView).getLastLoadedUrl());
        // an https pay page loads no plain-http script
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());

        Object bridge = shadowOf(webView).getJavascriptInterface("payBridge");
        Method payResult = bridge.getClass().getDeclaredMethod("payResult", int.class, String.class);
        payResult.setAccessible(true);
        payResult.invoke(bridge, 0, "paid");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("error_code", -9));
        assertEquals("paid", shadowOf(activity).getResultIntent().getStringExtra("result_msg"));
    }

    @Test
    public void resFindsResourcesByNameWithTheLanguageAndRtlVariants() {
        Context context = RuntimeEnvironment.getApplication();
        Res res = Res.getInstance(context);
        int lang = InnerConsts.LANG;
        try {
            InnerConsts.setLang(1);
            int plain = res.getString("login_game");
            int ok = res.getString("ok");
            int layout = res.getLayout("account_login_layout");
            assertNotEquals(0, plain);
            assertNotEquals(0, ok);
            assertNotEquals(0, res.getId("edt_account"));
            assertEquals(0, res.getString("no_such_string"));

            InnerConsts.setLang(3);
            assertEquals(context.getResources().getIdentifier("login_game_uy", "string", context.getPackageName()), res.getString("login_game"));
            assertEquals(ok, res.getString("ok"));
            int rtl = res.getLayout("account_login_layout");
            assertNotEquals(layout, rtl);
            assertEquals("account_login_layout_rtl", context.getResources().getResourceEntryName(rtl));
        } finally {
            InnerConsts.setLang(lang);
        }
    }
}
