package com.lorrelix.pay.sdk.publish.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.ISelectPayWay.PayWay;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.abc.def.ghi.Res;
import com.google.gson.JsonObject;
import com.lorrelix.pay.sdk.SdkTestCase;
import com.lorrelix.pay.sdk.library.WebPayActivity;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.softkeyboard.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class PayFlowTest extends SdkTestCase {
    // pay way types (ISelectPayWay.PayWay) and the sdks the stand-in offers for them
    private static final int[] ALI = {1, 0, 3};
    private static final int[] UNION_80 = {4, 80, 3};
    private static final int[] SHORT_TERM = {2, 0, 19};

    static class PayResults implements PayResultListener {
        final List<Object[]> results = new CopyOnWriteArrayList<>();

        @Override
        public void onPayResult(String orderId, int result, int errorCode, String msg) {
            results.add(new Object[]{orderId, result, errorCode, msg});
        }
    }

    private Activity host;

    @Before
    public void initActivity() throws Exception {
        server.setPayWays(ALI, UNION_80, SHORT_TERM);
        sdk.setSelectPayWayHandler(null);
        host = newActivity();
        final AtomicReference<Boolean> inited = new AtomicReference<>();
        sdk.initActivity(host, 1, new InitListener() {
            @Override
            public void onInitResult(boolean success, int code, String message) {
                inited.set(success);
            }
        });
        waitFor(() -> inited.get() != null);
        assertTrue(inited.get());
    }

    private Dialog openDialog(PayResults listener, boolean cash) throws Exception {
        if (cash) {
            sdk.payCash(host, "goods-7", 600, "gems", "60 gems", "hero", listener);
        } else {
            sdk.pay(host, "goods-7", 600, "gems", "60 gems", "hero", listener);
        }
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayChoiceDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(Res.getInstance(dialog.getContext()).getId(id));
    }

    private static View wayCell(Dialog dialog, int position) {
        GridView grid = (GridView) view(dialog, "choices_container");
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String text(View cell, String id) {
        return ((TextView) cell.findViewById(Res.getInstance(cell.getContext()).getId(id))).getText().toString();
    }

    private static void pick(Dialog dialog, int position) {
        GridView grid = (GridView) view(dialog, "choices_container");
        grid.performItemClick(wayCell(dialog, position), position, position);
    }

    private static Object[] lastResult(PayResults listener, int count) throws Exception {
        waitFor(() -> listener.results.size() >= count);
        return listener.results.get(count - 1);
    }

    private static JsonObject lastCall(String path) {
        return server.calls(path).get(server.calls(path).size() - 1).data;
    }

    /** The web pay page the processor opened, answering through its JS bridge as the page's buttons do; the host
     *  hands the page's activity result to BadamSdk.onActivityResult as a game does. Returns the loaded URL. */
    private String answerWebPage(int errorCode) throws Exception {
        final AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        waitFor(() -> {
            started.set(shadowOf(host).getNextStartedActivityForResult());
            return started.get() != null;
        });
        Intent intent = started.get().intent;
        assertEquals(WebPayActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebPayActivity.class, intent).setup().get();
        ViewGroup container = page.findViewById(Res.getInstance(page).getId("webView_container"));
        WebView web = (WebView) container.getChildAt(0);
        Object bridge = shadowOf(web).getJavascriptInterface(intent.getStringExtra(WebPayActivity.EXTRA_JS_BIND));
        Method payResult = bridge.getClass().getMethod("payResult", int.class, String.class);
        payResult.setAccessible(true);
        payResult.invoke(bridge, errorCode, "page result");
        assertTrue(page.isFinishing());
        sdk.onActivityResult(started.get().requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void theDialogShowsTheWaysAndOrdersReachTheListenerUnpaidPaidAndCancelled() throws Exception {
        PayResults listener = new PayResults();
        Dialog dialog = openDialog(listener, false);
        // Alipay is not installed here: its way is left out
        assertEquals(2, ((GridView) view(dialog, "choices_container")).getAdapter().getCount());
        assertTrue(((TextView) view(dialog, "price")).getText().toString().contains("6.00"));
        assertEquals("银联支付", text(wayCell(dialog, 0), "pay_way_name"));
        assertEquals("8.0折", text(wayCell(dialog, 0), "discount"));
        assertEquals("小额支付", text(wayCell(dialog, 1), "pay_way_name"));
        assertEquals(View.GONE, wayCell(dialog, 1).findViewById(Res.getInstance(host).getId("discount")).getVisibility());

        pick(dialog, 0);
        answerWebPage(0);
        String unpaid = server.lastOrderId();
        Object[] result = lastResult(listener, 1);
        assertEquals(unpaid, result[0]);
        assertEquals(-1, result[1]);
        assertEquals(1013, result[2]); // still unpaid when the wait ends
        JsonObject create = lastCall("/api/order/create/");
        assertEquals(4, create.get("pay_type").getAsInt());
        assertEquals(600, create.get("amount").getAsInt());
        assertEquals(480, create.get("real_amount").getAsInt());
        assertEquals("goods-7", create.get("app_order").getAsString());
        assertEquals(false, create.get("force_cash").getAsBoolean());

        pick(openDialog(listener, false), 0);
        waitFor(() -> !unpaid.equals(server.lastOrderId()));
        server.markOrderPaid(server.lastOrderId());
        answerWebPage(0);
        Object[] paid = lastResult(listener, 2);
        assertEquals(server.lastOrderId(), paid[0]);
        assertEquals(0, paid[1]);
        assertEquals(0, paid[2]);

        String before = server.lastOrderId();
        pick(openDialog(listener, false), 0);
        waitFor(() -> !before.equals(server.lastOrderId()));
        server.markOrderCancelled(server.lastOrderId());
        answerWebPage(0);
        Object[] cancelled = lastResult(listener, 3);
        assertEquals(server.lastOrderId(), cancelled[0]);
        assertEquals(-2, cancelled[1]);
    }

    @Test
    public void closingTheDialogCancels() throws Exception {
        PayResults listener = new PayResults();
        int creates = server.calls("/api/order/create/").size();
        view(openDialog(listener, false), "close_btn").performClick();
        Object[] result = lastResult(listener, 1);
        assertNull(result[0]);
        assertEquals(-2, result[1]);
        assertEquals(1007, result[2]);
        assertEquals(creates, server.calls("/api/order/create/").size());
    }

    @Test
    public void aPayDiscountedToNothingIsAnsweredWithoutAnOrder() throws Exception {
        PayResults listener = new PayResults();
        int creates = server.calls("/api/order/create/").size();
        sdk.pay(host, "goods-1", 1, "gem", "1 gem", "hero", listener);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayChoiceDialog && ShadowDialog.getLatestDialog().isShowing());
        pick(ShadowDialog.getLatestDialog(), 0); // 1 fen at 80% is 0
        Object[] result = lastResult(listener, 1);
        assertEquals(-1, result[1]);
        assertEquals(9999, result[2]);
        assertEquals(creates, server.calls("/api/order/create/").size());
    }

    @Test
    public void payCashSendsForceCashAndThePagesCancelReachesTheListener() throws Exception {
        PayResults listener = new PayResults();
        pick(openDialog(listener, true), 1);
        answerWebPage(-2);
        Object[] result = lastResult(listener, 1);
        assertEquals(server.lastOrderId(), result[0]);
        assertEquals(-2, result[1]);
        JsonObject create = lastCall("/api/order/create/");
        assertEquals(true, create.get("force_cash").getAsBoolean());
        assertEquals(2, create.get("pay_type").getAsInt());
        assertEquals(19, server.order(server.lastOrderId()).get("sdk").getAsInt());
    }

    @Test
    public void theHostsSelectorIsUsedInsteadOfTheDialog() throws Exception {
        final AtomicReference<Object[]> shown = new AtomicReference<>();
        sdk.setSelectPayWayHandler(new ISelectPayWay() {
            @Override
            public void showSelectUi(Activity activity, int amount, String goodsName, List<PayWay> payWays,
                                     Map<PayWay, String> discounts, OnSelectResult selectResult) {
                shown.set(new Object[]{amount, goodsName, payWays, discounts});
                selectResult.startPay(PayWay.UNION_PAY);
            }
        });
        PayResults listener = new PayResults();
        sdk.pay(host, "goods-8", 1000, "sword", "a sword", "hero", listener);
        waitFor(() -> shown.get() != null);
        assertEquals(1000, shown.get()[0]);
        assertEquals("sword", shown.get()[1]);
        assertEquals(java.util.Arrays.asList(PayWay.UNION_PAY, PayWay.SHORT_TERM_PAY), shown.get()[2]);
        assertEquals(Collections.singletonMap(PayWay.UNION_PAY, "8.0折"), shown.get()[3]);

        waitFor(() -> server.order(String.valueOf(server.lastOrderId())) != null
                && "goods-8".equals(lastCall("/api/order/create/").get("app_order").getAsString()));
        server.markOrderPaid(server.lastOrderId());
        answerWebPage(0);
        assertEquals(0, lastResult(listener, 1)[1]);
        assertEquals(800, server.order(server.lastOrderId()).get("amount").getAsInt());
        sdk.setSelectPayWayHandler(null);
    }

    @Test
    public void webPayOpensTheOrdersPageAndAFailedPageTriesTheNextSdk() throws Exception {
        server.setPayWays(new int[]{4, 0, 3, 19});
        PayResults listener = new PayResults();
        pick(openDialog(listener, false), 0);
        String first = answerWebPage(1); // the page reports a failure
        assertEquals(server.baseUrl() + "pay/order/?order_id=" + server.lastOrderId(), first);
        waitFor(() -> server.calls("/api/order/create/").size() > 0
                && lastCall("/api/order/create/").getAsJsonArray("sdks").toString().equals("[19]"));
        String second = server.lastOrderId();
        server.markOrderPaid(second);
        assertTrue(answerWebPage(0).endsWith(second));
        Object[] result = lastResult(listener, 1);
        assertEquals(second, result[0]);
        assertEquals(0, result[1]);
    }

    @Test
    public void weChatPayFailsWithoutWeChatAndItsResultActivityForwardsToTheFlow() throws Exception {
        server.configureSdk(27, Collections.<String, String>emptyMap());
        initActivity(); // again, so that the config of sdk 27 is read
        server.setPayWays(new int[]{4, 0, 27});
        PayResults listener = new PayResults();
        pick(openDialog(listener, false), 0);
        Object[] failed = lastResult(listener, 1);
        String order = server.lastOrderId();
        assertEquals(27, server.order(order).get("sdk").getAsInt());
        assertEquals(order, failed[0]);
        assertEquals(-1, failed[1]);
        assertEquals(1006, failed[2]); // no sdk left after WeChat's failure
        assertEquals(server.order(order).getAsJsonObject("sdk_info").get("appid").getAsString(),
                SharedPreferencesUtil.getData("WX_APP_ID", ""));

        // WeChat answers later through the app's WXPayEntryActivity
        server.markOrderPaid(order);
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = "wx-prepay-" + order;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras);
        String content = "weixin://sendresp";
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", 0x27000D00);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        assertTrue(entry.isFinishing());
        Object[] paid = lastResult(listener, 2);
        assertEquals(order, paid[0]);
        assertEquals(0, paid[1]);
    }

    @Test
    public void aFailedPaySendsTheTraceLog() throws Exception {
        server.setPayWays(ALI); // nothing this device can show
        int traces = server.calls("/api/sys/tracelog/").size();
        PayResults listener = new PayResults();
        sdk.pay(host, "goods-9", 100, "coin", "a coin", "hero", listener);
        Object[] result = lastResult(listener, 1);
        assertEquals(-1, result[1]);
        assertEquals(1018, result[2]);
        waitFor(() -> server.calls("/api/sys/tracelog/").size() > traces);
        JsonObject log = lastCall("/api/sys/tracelog/");
        JsonObject trace = com.google.gson.JsonParser.parseString(log.get("two_logs").getAsString())
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("before", trace.get("mStage").getAsString());
        assertEquals(1018, trace.get("mErrorCode").getAsInt());
        assertEquals(APP_ID, log.get("appid").getAsString());
    }
}
