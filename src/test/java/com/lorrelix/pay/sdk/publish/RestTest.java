package com.lorrelix.pay.sdk.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.abc.def.ghi.Res;
import com.google.gson.JsonObject;
import com.lorrelix.pay.sdk.SdkTestCase;
import com.lorrelix.pay.sdk.library.WebPayActivity;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.inner.PayWayDialog;
import com.lorrelix.pay.sdk.publish.jsbridge.SdkJsBridge;
import com.lorrelix.pay.sdk.stub.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;

/** The web page's pay through PaySdk and PaymentProcessor, from the pay-way dialog to the end of the order wait. */
public class RestTest extends SdkTestCase {

    /** The web pay page reports paid through its JS bridge, and the host hands its result to the SDK. */
    private void pageReportsPaid(ShadowActivity.IntentForResult started) throws Exception {
        WebPayActivity page = Robolectric.buildActivity(WebPayActivity.class, started.intent).setup().get();
        FrameLayout container = page.findViewById(Res.getInstance(page).getId("webView_container"));
        Object bridge = shadowOf((WebView) container.getChildAt(0)).getJavascriptInterface("js_bind_object_key");
        Method payResult = bridge.getClass().getDeclaredMethod("payResult", int.class, String.class);
        payResult.setAccessible(true);
        payResult.invoke(bridge, 0, "paid");
        sdk.onActivityResult(started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** Web page "pay" -> 11-argument PaySdk.pay -> PaymentProcessor -> PayWayDialog -> order -> web pay -> wait. */
    @Test
    public void jsBridgePayRunsTheOrderFlowUntilThePaidOrderEndsIt() throws Exception {
        server.setPayWays(new int[]{2, 90, 3}); // short-term pay (needs no app) at 90% through the web pay sdk 3
        final int ordersBefore = server.calls("/api/order/create/").size();
        Activity activity = newActivity();

        new SdkJsBridge(activity, null).pay();
        assertTrue(PaySdk.paying);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayWayDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView ways = dialog.findViewById(Res.getInstance(activity).getId("choices_container"));
        shadowOf(ways).populateItems();
        assertEquals(1, ways.getCount());
        ways.performItemClick(ways.getChildAt(0), 0, 0);

        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        List<StandInServer.Call> orders = server.calls("/api/order/create/");
        assertEquals(ordersBefore + 1, orders.size());
        JsonObject order = orders.get(orders.size() - 1).data;
        assertEquals("SAMPLEAPP", order.get("sub_appid").getAsString());
        assertEquals("test", order.get("app_order").getAsString());
        assertEquals(9, order.get("amount").getAsInt()); // 10 at 90%, sent discounted without real_amount
        assertEquals(2, order.get("pay_type").getAsInt());
        assertEquals(9, server.order(server.lastOrderId()).get("amount").getAsInt());

        // only the test's own call marks the order paid on the stand-in
        server.markOrderPaid(server.lastOrderId());
        pageReportsPaid(started);

        waitFor(() -> !PaySdk.paying);
        assertEquals(ordersBefore + 1, server.calls("/api/order/create/").size()); // no retry on another channel
        List<StandInServer.Call> waits = server.calls("/api/order/wait/");
        assertEquals(server.lastOrderId(), waits.get(waits.size() - 1).data.get("order_id").getAsString());
        assertFalse(dialog.isShowing());
    }

    /** The page says paid, but the stand-in's order stays unpaid: the wait for it comes to an end. */
    @Test
    public void theWaitForAnOrderLeftUnpaidEnds() throws Exception {
        server.setPayWays(new int[]{2, 90, 3});
        Activity activity = newActivity();
        new SdkJsBridge(activity, null).pay();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayWayDialog && ShadowDialog.getLatestDialog().isShowing());
        GridView ways = ShadowDialog.getLatestDialog().findViewById(Res.getInstance(activity).getId("choices_container"));
        shadowOf(ways).populateItems();
        ways.performItemClick(ways.getChildAt(0), 0, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        pageReportsPaid(started);

        waitFor(() -> !PaySdk.paying);
        List<StandInServer.Call> waits = server.calls("/api/order/wait/");
        assertEquals(server.lastOrderId(), waits.get(waits.size() - 1).data.get("order_id").getAsString());
    }
}
