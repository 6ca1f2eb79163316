package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.fentenix.account.ui.LoginDialog;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.sdk.main.WebActivity;
import com.fentenix.ui.activity.ChargeActivity;
import com.fentenix.ui.activity.PayHubActivity;
import com.fentenix.ui.activity.PersonCenterActivity;
import com.fentenix.ui.activity.SelectAmountActivity;
import com.fentenix.ui.card.GamepayActivity;
import com.fentenix.ui.ui.ResourceUtil;
import com.lorrelix.pay.sdk.SdkTestCase;
import com.lorrelix.pay.sdk.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** FenteNix (sdk 4): BadamSdk.pay -> FenteNixSdkProcessor -> the FenteNix cashier -> its server (stand-in). */
public class FenteNixTest extends SdkTestCase {
    private final List<Object[]> results = new CopyOnWriteArrayList<>();
    private final PayResultListener listener = (orderId, result, errorCode, msg) -> results.add(new Object[]{orderId, result, errorCode, msg});
    private Activity host;
    private PayHubActivity cashier;
    private static long lastPay; // FenteNix.startPay drops a pay within 500 ms of the last one (a double click)

    @Before
    public void initFenteNix() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        byte[] pkcs8 = keys.getPrivate().getEncoded();
        Map<String, String> config = new HashMap<>();
        config.put("APP_ID", "fn-app-1");
        config.put("PRIVATE_KEY", Base64.getEncoder().encodeToString(Arrays.copyOfRange(pkcs8, 26, pkcs8.length))); // PKCS#1
        config.put("PUBLIC_KEY", "-----BEGIN PUBLIC KEY-----\n" + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----");
        server.configureSdk(4, config);
        server.setPayWays(new int[]{ISelectPayWay.PayWay.UNION_PAY.getType(), 0, 4});
        server.setCashierPayTypes("up", "wx", "ali");
        host = newActivity();
        AtomicReference<Boolean> inited = new AtomicReference<>();
        sdk.initActivity(host, 1, new InitListener() {
            @Override
            public void onInitResult(boolean success, int code, String message) {
                inited.set(success);
            }
        });
        waitFor(() -> inited.get() != null);
    }

    @After
    public void leaveOpenCashier() throws Exception {
        if (cashier != null && results.isEmpty()) { // the pay flow takes no new pay until this one ends
            cashier.onBackPressed();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            finalResult();
        }
    }

    /** Pays 6.00 through the pay flow; returns the cashier screen the processor opened. */
    private PayHubActivity openCashier() throws Exception {
        sdk.setSelectPayWayHandler((activity, amount, name, ways, discounts, select) -> select.startPay(ISelectPayWay.PayWay.UNION_PAY));
        Thread.sleep(Math.max(0, lastPay + 600 - System.currentTimeMillis()));
        sdk.pay(host, "7", 600, "100 gems", "fentenix goods", "hero", listener);
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> {
            started.set(shadowOf(host).getNextStartedActivity());
            return started.get() != null || !results.isEmpty();
        });
        lastPay = System.currentTimeMillis();
        sdk.setSelectPayWayHandler(null);
        assertNotNull(results.isEmpty() ? "no result" : Arrays.toString(results.get(0)), started.get());
        assertEquals(PayHubActivity.class.getName(), started.get().getComponent().getClassName());
        return cashier = Robolectric.buildActivity(PayHubActivity.class, started.get()).setup().get();
    }

    private static TextView text(Activity activity, String id) {
        return (TextView) activity.findViewById(ResourceUtil.getId(activity, id));
    }

    private Object[] finalResult() throws Exception {
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> {
            started.set(shadowOf(from).getNextStartedActivity());
            return started.get() != null;
        });
        assertEquals(type.getName(), started.get().getComponent().getClassName());
        return Robolectric.buildActivity(type, started.get()).setup().get();
    }

    /** A view of the cashier's account dialog, which all account pages share. */
    private static View dialog(String id) {
        View root = LoginDialog.getInstance().getView();
        return root.findViewById(ResourceUtil.getId(root.getContext(), id));
    }

    private static void type(String id, String text) {
        ((EditText) dialog(id)).setText(text);
    }

    private static boolean shown(String id) {
        return dialog(id).getVisibility() == View.VISIBLE && LoginDialog.getInstance().getDialog().isShowing();
    }

    /** Clicks a dialog button and returns the toast the answer shows. */
    private static String clickForToast(String id) throws Exception {
        ShadowToast.reset();
        dialog(id).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Registers a new phone from the cashier's login entry: SMS code, then a password. */
    private String register(PayHubActivity cashier, String password) throws Exception {
        String phone = "139" + (10000000 + new Random().nextInt(90000000));
        text(cashier, "activity_title_bar_right").performClick(); // 登录
        dialog("tv_login_ui_register_account").performClick();
        type("et_register_ui_input_phone_number", phone);
        dialog("tv_register_ui_verification_code").performClick();
        waitFor(() -> server.smsCode(phone) != 0);
        type("et_register_ui_input_verification_code", String.valueOf(server.smsCode(phone)));
        dialog("tv_register_ui_next_step").performClick();
        waitFor(() -> shown("rl_set_password_layout"));
        type("et_set_password_ui_input_password", password);
        type("et_set_password_ui_input_confirm_password", password);
        dialog("tv_set_password_ui_submit").performClick();
        String userCentre = cashier.getString(ResourceUtil.getStringId(cashier, "ipay_user_center"));
        waitFor(() -> userCentre.equals(text(cashier, "activity_title_bar_right").getText().toString()));
        return phone;
    }

    private static PersonCenterActivity personCentre(PayHubActivity cashier) throws Exception {
        text(cashier, "activity_title_bar_right").performClick(); // 用户中心
        return next(cashier, PersonCenterActivity.class);
    }

    /** Signs in through the person centre's switch-account entry; returns the toast. */
    private static String login(PersonCenterActivity centre, String phone, String password) throws Exception {
        centre.findViewById(ResourceUtil.getId(centre, "rl_person_center_switch_account")).performClick();
        type("et_login_ui_input_account", phone);
        type("et_login_ui_input_password", password);
        return clickForToast("tv_login_ui_click_btn");
    }

    private static ChargeActivity chargeList(PersonCenterActivity centre) throws Exception {
        centre.findViewById(ResourceUtil.getId(centre, "tv_person_center_recharge")).performClick();
        return next(centre, ChargeActivity.class);
    }

    private static void pickCharge(ChargeActivity charge, int position) {
        LinearLayout list = (LinearLayout) charge.findViewById(ResourceUtil.getId(charge, "ll_charge_listview"));
        ListView types = (ListView) ((LinearLayout) list.getChildAt(0)).getChildAt(0);
        shadowOf(types).performItemClick(position);
    }

    @Test
    public void aWebPayTheServerConfirmsIsCheckedAndReportedPaid() throws Exception {
        PayHubActivity cashier = openCashier();
        StandInServer.Call session = server.calls("/fentenix/begsession").get(server.calls("/fentenix/begsession").size() - 1);
        String cpOrder = session.data.get("CPOrder").getAsString();
        assertTrue(cpOrder, cpOrder.contains("%22cporderid%22%3A%22" + server.lastOrderId() + "%22") && cpOrder.endsWith("&signtype=RSA"));
        assertEquals("100 gems", text(cashier, "tv_wares_name_aipay").getText().toString());
        assertEquals("6.00", text(cashier, "tv_price_aipay").getText().toString());
        LinearLayout payList = (LinearLayout) cashier.findViewById(ResourceUtil.getId(cashier, "ll_pay_list"));
        assertEquals(1, payList.getChildCount());

        server.markOrderPaid(server.lastOrderId()); // the game's order is paid (the only way it becomes so)
        text(cashier, "tv_bottom_submit_btn").performClick(); // the first pay type: 银联支付, a web pay
        waitFor(() -> !server.calls("/fentenix/order").isEmpty());
        AtomicReference<Intent> web = new AtomicReference<>();
        waitFor(() -> {
            web.set(shadowOf(cashier).getNextStartedActivity());
            return web.get() != null;
        });
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web.get()).setup().get();
        FrameLayout frame = (FrameLayout) page.findViewById(ResourceUtil.getId(page, "fl_webView"));
        WebView webView = (WebView) frame.getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(server.baseUrl() + "fentenix/webpay?OT="));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, "http://127.0.0.1/fentenix/webpay/SUCCESS"); // where the pay page ends

        Object[] result = finalResult();
        assertEquals(server.lastOrderId(), result[0]);
        assertEquals(0, result[1]);
    }

    @Test
    public void cancellingTheCashierReportsCancel() throws Exception {
        PayHubActivity cashier = openCashier();
        cashier.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Object[] result = finalResult();
        assertEquals(-2, result[1]);
    }

    @Test
    public void aPlayerRegistersWithAnSmsCodeAndChangesPasswordInThePersonCentre() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PayHubActivity cashier = openCashier();
        String phone = register(cashier, "first-pw");
        // the login voucher is kept in app-private storage, not on the shared SD card
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".fentenix/.openid_v2").exists());
        assertEquals(phone, AccountCacheHelper.getInstance().getAccountList(cashier).getLoginName());
        PersonCenterActivity centre = personCentre(cashier);
        assertEquals(phone, text(centre, "tv_person_center_phone_num").getText().toString());
        assertEquals("0.0", text(centre, "tv_person_center_ipay_money").getText().toString());

        centre.findViewById(ResourceUtil.getId(centre, "rl_person_center_change_password")).performClick();
        type("et_modify_password_ui_input_password", "first-pw");
        dialog("tv_modify_password_ui_confirm").performClick();
        waitFor(() -> shown("rl_set_password_modify_layout"));
        type("et_set_password_modify_ui_input_password", "second-pw");
        type("et_set_password_modify_ui_input_password_repeat", "second-pw");
        assertEquals(centre.getString(ResourceUtil.getStringId(centre, "ipay_ui_modify_success")), clickForToast("tv_set_password_modify_ui_confirm"));

        assertEquals("wrong password", login(centre, phone, "first-pw"));
        assertEquals(centre.getString(ResourceUtil.getStringId(centre, "ipay_ui_login_success")), login(centre, phone, "second-pw"));
    }

    @Test
    public void smsCodesGateRegisteringAndResettingAPassword() throws Exception {
        String phone = register(openCashier(), "old-pw");
        leaveOpenCashier();
        results.clear();
        PayHubActivity cashier = openCashier(); // a later pay: not logged in
        text(cashier, "activity_title_bar_right").performClick(); // 登录
        dialog("tv_login_ui_register_account").performClick();
        type("et_register_ui_input_phone_number", phone);
        assertEquals("phone already registered", clickForToast("tv_register_ui_verification_code"));

        dialog("iv_register_ui_close").performClick();
        dialog("tv_login_ui_forgot_password").performClick();
        type("et_retrieve_password_ui_input_phone_number", phone);
        dialog("tv_retrieve_password_ui_verification_code").performClick();
        waitFor(() -> server.smsCode(phone) != 0);
        type("et_retrieve_password_ui_input_verification_code", String.valueOf((server.smsCode(phone) + 1) % 1000000));
        assertEquals("验证码错误", clickForToast("tv_retrieve_password_ui_next_step"));
        type("et_retrieve_password_ui_input_verification_code", String.valueOf(server.smsCode(phone)));
        dialog("tv_retrieve_password_ui_next_step").performClick();
        waitFor(() -> shown("rl_set_new_password_layout"));
        type("et_set_new_password_ui_input_password", "new-pw");
        type("et_set_new_password_ui_input_confirm_password", "new-pw");
        clickForToast("tv_set_new_password_ui_submit");
        assertEquals(0, server.smsCode(phone)); // the code is used up

        text(cashier, "activity_title_bar_right").performClick();
        type("et_login_ui_input_account", phone);
        type("et_login_ui_input_password", "new-pw");
        assertEquals(cashier.getString(ResourceUtil.getStringId(cashier, "ipay_ui_login_success")), clickForToast("tv_login_ui_click_btn"));
        assertEquals(phone, CashierPricing.getInstance().getLName());
    }

    @Test
    public void threeWrongPasswordsLockTheAccount() throws Exception {
        PayHubActivity cashier = openCashier();
        register(cashier, "right-pw");
        PersonCenterActivity centre = personCentre(cashier);
        View changePassword = centre.findViewById(ResourceUtil.getId(centre, "rl_person_center_change_password"));
        changePassword.performClick();
        type("et_modify_password_ui_input_password", "wrong-pw");
        assertEquals("wrong password, 2 tries left", clickForToast("tv_modify_password_ui_confirm"));
        assertEquals("wrong password, 1 tries left", clickForToast("tv_modify_password_ui_confirm"));
        assertEquals("account locked", clickForToast("tv_modify_password_ui_confirm"));
        waitFor(() -> changePassword.getVisibility() == View.GONE);
        assertEquals(View.INVISIBLE, centre.findViewById(ResourceUtil.getId(centre, "tv_person_center_recharge")).getVisibility());
    }

    @Test
    public void aTopUpPaidOnTheWebRaisesTheBalanceThatThenPaysTheOrder() throws Exception {
        server.setCashierPayTypes("up", "vc");
        PayHubActivity cashier = openCashier();
        String phone = register(cashier, "top-up-pw");
        ActivityController<PersonCenterActivity> centre = Robolectric.buildActivity(PersonCenterActivity.class).setup();
        ChargeActivity charge = chargeList(centre.get());
        pickCharge(charge, 0); // 银联支付
        SelectAmountActivity amounts = next(charge, SelectAmountActivity.class);
        amounts.findViewById(ResourceUtil.getId(amounts, "btn_submit_pay")).performClick(); // 50 (the server's pick)
        WebActivity page = next(amounts, WebActivity.class);
        WebView webView = (WebView) ((FrameLayout) page.findViewById(ResourceUtil.getId(page, "fl_webView"))).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        server.markOrderPaid(url.substring(url.indexOf("OT=") + 3)); // the top-up is paid
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/fentenix/webpay/SUCCESS");
        waitFor(() -> amounts.isFinishing());
        centre.pause().resume();
        assertEquals("50.0", text(centre.get(), "tv_person_center_ipay_money").getText().toString());

        LinearLayout payList = (LinearLayout) cashier.findViewById(ResourceUtil.getId(cashier, "ll_pay_list"));
        shadowOf((ListView) ((android.view.ViewGroup) payList.getChildAt(0)).getChildAt(0)).performItemClick(1); // 余额支付
        server.markOrderPaid(server.lastOrderId());
        text(cashier, "tv_bottom_submit_btn").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 将从您的账户余额中支付
        Object[] result = finalResult();
        assertEquals(server.lastOrderId(), result[0]);
        assertEquals(0, result[1]);
        assertEquals(500 - 60, server.cashierBalance(phone)); // 6.00 taken from 50.00, in 0.1 yuan
    }

    @Test
    public void aGameCardPaysTheOrderOnceItsNumberFitsTheCard() throws Exception {
        server.setCashierPayTypes("gc");
        PayHubActivity cashier = openCashier();
        text(cashier, "tv_bottom_submit_btn").performClick(); // 游戏卡
        GamepayActivity card = next(cashier, GamepayActivity.class);
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("12345");
        ((EditText) form.getChildAt(2)).setText("6543210987654321");
        int orders = server.calls("/fentenix/order").size();
        form.getChildAt(4).performClick();
        assertEquals(card.getString(ResourceUtil.getStringId(card, "ipay_amount_error_tips")), ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.calls("/fentenix/order").size());

        ((EditText) form.getChildAt(1)).setText("1234567890123456");
        server.markOrderPaid(server.lastOrderId());
        form.getChildAt(4).performClick();
        Object[] result = finalResult();
        assertEquals(server.lastOrderId(), result[0]);
        assertEquals(0, result[1]);
        assertTrue(server.calls("/fentenix/order").get(orders).data.get("PayEx").getAsString().contains("\"CardNo\":\"1234567890123456\""));
    }

    @Test
    public void aGameCardTopUpIsQueriedUntilTheCardIsConfirmed() throws Exception {
        PayHubActivity cashier = openCashier();
        register(cashier, "card-pw");
        ChargeActivity charge = chargeList(Robolectric.buildActivity(PersonCenterActivity.class).setup().get());
        pickCharge(charge, 1); // 游戏卡
        GamepayActivity card = next(charge, GamepayActivity.class);
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("1234567890123456");
        ((EditText) form.getChildAt(2)).setText("6543210987654321");
        ((EditText) form.getChildAt(3)).setText("10");
        int queried = server.calls("/fentenix/querycharge").size();
        form.getChildAt(4).performClick();
        waitFor(() -> server.calls("/fentenix/querycharge").size() > queried);
        StandInServer.Call order = server.calls("/fentenix/order").get(server.calls("/fentenix/order").size() - 1);
        assertEquals(1000, order.data.get("Rechr").getAsInt());
        assertTrue(order.data.get("PayEx").getAsString().contains("\"CardNo\":\"1234567890123456\""));
        String ot = server.calls("/fentenix/querycharge").get(queried).data.get("OT").getAsString();
        waitFor(() -> { // not confirmed yet: asked again 5 s later
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return server.calls("/fentenix/querycharge").size() > queried + 1;
        });
        assertEquals(0, CashierPricing.getInstance().getVC());
        server.markOrderPaid(ot);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return CashierPricing.getInstance().getVC() == 100;
        });
    }

    @Test
    public void alipayWithoutTheAlipayAppReportsItsResultAndKeepsTheCashierOpen() throws Exception {
        PayHubActivity cashier = openCashier();
        LinearLayout payList = (LinearLayout) cashier.findViewById(ResourceUtil.getId(cashier, "ll_pay_list"));
        ListView types = (ListView) ((android.view.ViewGroup) payList.getChildAt(0)).getChildAt(0);
        shadowOf(types).performItemClick(2); // 支付宝
        int reported = server.calls("/fentenix/payreport").size();
        ShadowToast.reset();
        text(cashier, "tv_bottom_submit_btn").performClick();
        waitFor(() -> server.calls("/fentenix/payreport").size() > reported);
        String report = server.calls("/fentenix/payreport").get(reported).data.toString();
        assertTrue(report, report.contains("resultStatus"));
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(results.isEmpty());
        assertTrue(!cashier.isFinishing());
    }

    @Test
    public void theCashiersEventsAreLoggedAndUploaded() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000); // the device has room for the log
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        openCashier();
        leaveOpenCashier(); // leaving the cashier uploads the log
        waitFor(() -> server.calls("/fentenix/useractive").stream().anyMatch(c -> c.data.get("events").getAsString().contains("call_startpay")));
    }
}
