package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.brivirix.wa5.sdk.ThirdActivity;
import com.lorrelix.pay.sdk.SdkTestCase;
import com.lorrelix.pay.sdk.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** ZPay (sdk 6): BadamSdk.pay -> ZPaySdkProcessor -> brivirix helpers -> the ZPay server (stand-in) -> the pay app. */
public class ZPayTest extends SdkTestCase {
    private static final Map<String, String> CONFIG = new HashMap<>();

    static {
        CONFIG.put("CHANNEL_ID", "zp-partner-7");
        CONFIG.put("APP_KEY", "zp-key-7");
        CONFIG.put("APP_ID", "zp-app-7");
        CONFIG.put("QD", "qd7");
    }

    private final List<Object[]> results = new CopyOnWriteArrayList<>();
    private final PayResultListener listener = (orderId, result, errorCode, msg) -> results.add(new Object[]{orderId, result, errorCode, msg});
    private Activity host;

    @Before
    public void initZPay() throws Exception {
        server.configureSdk(6, CONFIG);
        String game = RuntimeEnvironment.getApplication().getPackageName(); // a game has a version name
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(game).versionName = "1.0";
        host = newActivity();
        AtomicReference<Boolean> inited = new AtomicReference<>();
        sdk.initActivity(host, 1, new InitListener() {
            @Override
            public void onInitResult(boolean success, int code, String message) {
                inited.set(success);
            }
        });
        waitFor(() -> inited.get() != null);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no activity here answers weixin:// alipays:// mqqapi://
        ShadowLog.clear();
    }

    /** Pays with one way whose only sdk is ZPay (its app listed on the device so the way is offered); returns ThirdActivity. */
    private ActivityController<ThirdActivity> pay(ISelectPayWay.PayWay way, String appPackage, String goodsName) throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = appPackage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        server.setPayWays(new int[]{way.getType(), 0, 6});
        sdk.setSelectPayWayHandler((activity, amount, name, ways, discounts, select) -> select.startPay(way));
        sdk.pay(host, "goods-z", 600, goodsName, "zpay goods", "hero", listener);
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> {
            started.set(shadowOf(host).getNextStartedActivity());
            return started.get() != null || !results.isEmpty();
        });
        sdk.setSelectPayWayHandler(null);
        return started.get() == null ? null : Robolectric.buildActivity(ThirdActivity.class, started.get()).setup();
    }

    private static Map<String, String> lastForm(String path) throws Exception {
        waitFor(() -> !server.calls(path).isEmpty());
        List<StandInServer.Call> calls = server.calls(path);
        return calls.get(calls.size() - 1).form;
    }

    /** What ZPaySdkProcessor reported to the pay flow (its error log line). */
    private static void waitForZPayCode(int code) throws Exception {
        waitFor(() -> ShadowLog.getLogsForTag("PAY2SDK").stream().anyMatch(l -> l.msg.contains("dx fail. code " + code + " ")));
    }

    private Object[] finalResult() throws Exception {
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void weChatPayAsksTheZPayServerAndEndsInNoWeChat() throws Exception {
        ActivityController<ThirdActivity> page = pay(ISelectPayWay.PayWay.WE_CHAT_PAY, "com.tencent.mm", "gems");
        Map<String, String> order = lastForm("/zpay/order");
        String orderId = server.lastOrderId();
        assertEquals("zp-partner-7", order.get("partner_id"));
        assertEquals("zp-app-7", order.get("app_id"));
        assertEquals("1", order.get("pay_way"));
        assertEquals("1,5", order.get("wap_types"));
        assertEquals(String.valueOf(server.order(orderId).get("amount").getAsInt()), order.get("money"));
        assertEquals(orderId, order.get("out_trade_no"));
        assertEquals("qd7", order.get("qn"));
        assertEquals("gems", order.get("subject"));
        waitForZPayCode(1011); // weixin://wap/pay has no app to open it
        waitFor(() -> page.get().isFinishing());
        Object[] result = finalResult();
        assertEquals(-1, result[1]);
        assertEquals(1006, result[2]); // ZPay was the only sdk
    }

    @Test
    public void qqPayEndsInNoQq() throws Exception {
        ActivityController<ThirdActivity> page = pay(ISelectPayWay.PayWay.QQ_PAY, "com.tencent.mobileqq", "gems");
        assertEquals("3", lastForm("/zpay/order").get("pay_way"));
        assertEquals("6", lastForm("/zpay/order").get("wap_types"));
        waitForZPayCode(1041);
        waitFor(() -> page.get().isFinishing());
        assertEquals(-1, finalResult()[1]);
    }

    @Test
    public void alipayOpensTheHiddenPageAndReportsNoAlipayAfterItsCheck() throws Exception {
        ActivityController<ThirdActivity> page = pay(ISelectPayWay.PayWay.ALI_PAY, "com.eg.android.AlipayGphone", "gems");
        assertEquals("2", lastForm("/zpay/order").get("pay_way"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.eg.android.AlipayGphone");
        waitFor(() -> { // the helper checks for Alipay 5 s after opening the page
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ShadowLog.getLogsForTag("PAY2SDK").stream().anyMatch(l -> l.msg.contains("dx fail. code 1021 "));
        });
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void afterTheHandOffTheOrderQueryOnReturnReportsTheUnpaidOrderAsCancelled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // WeChat takes the weixin:// hand-off
        ActivityController<ThirdActivity> page = pay(ISelectPayWay.PayWay.WE_CHAT_PAY, "com.tencent.mm", "gems");
        waitFor(() -> shadowOf(page.get()).peekNextStartedActivity() != null);
        assertTrue(shadowOf(page.get()).getNextStartedActivity().getDataString().startsWith("weixin://wap/pay?"));
        page.pause().stop().restart().start().resume(); // the user comes back from WeChat
        waitFor(() -> server.calls("/zpay/query").stream().anyMatch(c -> server.lastOrderId().equals(c.form.get("out_trade_no"))));
        Object[] result = finalResult();
        assertEquals(server.lastOrderId(), result[0]);
        assertEquals(-2, result[1]);
        assertTrue(String.valueOf(result[3]).contains("1012"));
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void anOrderPaidInTheAppIsReportedPaidOnReturn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // WeChat takes the weixin:// hand-off
        ActivityController<ThirdActivity> page = pay(ISelectPayWay.PayWay.WE_CHAT_PAY, "com.tencent.mm", "gems");
        waitFor(() -> shadowOf(page.get()).peekNextStartedActivity() != null);
        server.markOrderPaid(server.lastOrderId()); // the player paid in WeChat
        page.pause().stop().restart().start().resume();
        Object[] result = finalResult();
        assertEquals(server.lastOrderId(), result[0]);
        assertEquals(0, result[1]);
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void backOnThePayPageBeforeAnyResultReportsACancel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // WeChat takes the weixin:// hand-off
        ActivityController<ThirdActivity> page = pay(ISelectPayWay.PayWay.WE_CHAT_PAY, "com.tencent.mm", "gems");
        waitFor(() -> shadowOf(page.get()).peekNextStartedActivity() != null);
        page.get().onBackPressed();
        page.pause().stop().destroy();
        waitForZPayCode(1001);
        assertEquals(-2, finalResult()[1]);
        assertTrue(server.calls("/zpay/query").stream().noneMatch(c -> server.lastOrderId().equals(c.form.get("out_trade_no"))));
    }

    @Test
    public void aMissingParameterStopsThePayWithTheHelpersError() throws Exception {
        assertEquals(null, pay(ISelectPayWay.PayWay.WE_CHAT_PAY, "com.tencent.mm", ""));
        Object[] result = finalResult();
        assertEquals(-1, result[1]);
        assertEquals(9999, result[2]);
        assertTrue(String.valueOf(result[3]).contains("map中有参数为空"));
        assertTrue(server.calls("/zpay/order").stream().noneMatch(c -> server.lastOrderId().equals(c.form.get("out_trade_no"))));
    }
}
