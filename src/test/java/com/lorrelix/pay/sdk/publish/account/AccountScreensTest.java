package com.lorrelix.pay.sdk.publish.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrelix.pay.sdk.SdkTestCase;
import com.lorrelix.pay.sdk.library.R;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.ui.FragmentContainerActivity;
import com.lorrelix.pay.sdk.library.ui.UiManager;
import com.lorrelix.pay.sdk.library.utils.EncryptUtil;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.DeviceInfo;
import com.lorrelix.pay.sdk.publish.api.UserApi;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.jsbridge.SdkJsBridge;
import com.lorrelix.pay.sdk.publish.util.AppUtil;
import com.lorrelix.pay.sdk.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The account screens, each opened by its SDK call and driven through the real views against the stand-in. */
public class AccountScreensTest extends SdkTestCase {
    private static final List<ActivityController<?>> pages = new ArrayList<>();

    /** The page the SDK started from the host, built from the Intent it started with. */
    static Activity page(Activity host, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        ActivityController<?> page = Robolectric.buildActivity(FragmentContainerActivity.class, started.intent).setup();
        pages.add(page);
        return page.get();
    }

    /** Ends the pages as Android does once they are closed (the SDK keeps one instance of each screen). */
    @After
    public void destroyPages() {
        for (ActivityController<?> page : pages) {
            page.pause().stop().destroy();
        }
        pages.clear();
    }

    static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static int sent(String userPath) {
        return server.calls("/api/user/" + userPath + "/").size();
    }

    static String newPhone() {
        return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /** Asks the stand-in for a code for the phone on the page, waits for it and types it. */
    static void typeSmsCode(Activity page, String phone) throws Exception {
        type(page, R.id.edt_phone_number, phone);
        click(page, R.id.btn_get_code);
        waitFor(() -> server.smsCode(phone) != 0);
        type(page, R.id.edt_verification_code, String.valueOf(server.smsCode(phone)));
    }

    /** Waits for the page to finish and returns the UserBean it hands back to the host under that code and key. */
    static UserBean result(Activity page, int resultCode, String key) throws Exception {
        waitFor(page::isFinishing);
        assertEquals(resultCode, shadowOf(page).getResultCode());
        UserBean bean = (UserBean) shadowOf(page).getResultIntent().getSerializableExtra(key);
        assertNotNull(bean);
        for (ActivityController<?> done : new ArrayList<>(pages)) {
            if (done.get().isFinishing()) {
                done.pause().stop().destroy();
                pages.remove(done);
            }
        }
        return bean;
    }

    /** An account the stand-in keeps, registered through the SDK's own client. */
    static StandInServer.Account registered(String account, String password) throws Exception {
        UserReq req = new UserReq(RuntimeEnvironment.getApplication());
        req.account = account;
        req.password = EncryptUtil.MD5(password);
        UserApi.switchService().register(AccountManager.getInstance().currentTimestamp(), req).execute();
        return server.account(account);
    }

    @Test
    public void enterPlaysAsGuestThenChecksTheSavedToken() throws Exception {
        Activity host = newActivity();
        sdk.enterBadamSdk(host);
        Activity entry = page(host, 100);
        click(entry, R.id.tv_play);
        UserBean guest = result(entry, 101, "sdk_enter_login_result");
        String uuid = AppUtil.getUuid(host);
        assertEquals(server.account(uuid).openid, guest.openid);

        int checks = sent("check_token");
        sdk.enterBadamSdk(host);
        UserBean again = result(page(host, 100), 101, "sdk_enter_login_result");
        assertEquals(guest.openid, again.openid);
        assertEquals(guest.token, again.token);
        assertEquals(checks + 1, sent("check_token"));
    }

    @Test
    public void accountLoginChecksItsFieldsAndShowsTheServersMessage() throws Exception {
        String name = "player" + System.nanoTime();
        StandInServer.Account account = registered(name, "right-pass");
        Activity host = newActivity();
        sdk.toAccountSwitchActivity(host);
        Activity login = page(host, 160);
        int logins = sent("login");
        click(login, R.id.btn_login_game);
        assertEquals(login.getString(R.string.input_account_hint), toast());
        type(login, R.id.edt_account, name);
        click(login, R.id.btn_login_game);
        assertEquals(login.getString(R.string.input_pwd_hint), toast());
        assertEquals(logins, sent("login"));

        type(login, R.id.edt_pwd, "wrong-pass");
        click(login, R.id.btn_login_game);
        waitFor(() -> "wrong password".equals(toast()));
        type(login, R.id.edt_pwd, "right-pass");
        server.stop();
        try {
            click(login, R.id.btn_login_game);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the spinner goes when the network fails
        } finally {
            server.start();
        }
        click(login, R.id.btn_login_game);
        UserBean user = result(login, 141, "account_login_result");
        assertEquals(account.openid, user.openid);
    }

    @Test
    public void registerFromTheEntryKeepsThePasswordRule() throws Exception {
        Activity host = newActivity();
        sdk.enterBadamSdk(host);
        Activity page = page(host, 100);
        click(page, R.id.btn_register);
        String name = "newbie" + System.nanoTime();
        type(page, R.id.edt_account, name);
        type(page, R.id.edt_pwd, "12345");
        int registers = sent("register");
        click(page, R.id.btn_login_game);
        assertEquals(page.getString(R.string.incorrect_pwd_alter), toast());
        assertEquals(registers, sent("register"));

        type(page, R.id.edt_pwd, "secret1");
        click(page, R.id.btn_login_game);
        UserBean user = result(page, 131, "account_register_result");
        assertEquals(server.account(name).openid, user.openid);
        assertEquals(EncryptUtil.MD5("secret1"), server.account(name).password);
    }

    @Test
    public void registerWithAPhoneNeedsTheSmsCode() throws Exception {
        Activity host = newActivity();
        sdk.enterBadamSdk(host);
        Activity page = page(host, 100);
        click(page, R.id.btn_register);
        String phone = newPhone();
        type(page, R.id.edt_account, phone);
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_code).getVisibility());
        type(page, R.id.edt_account, "");
        click(page, R.id.btn_get_code);
        assertEquals(page.getString(R.string.input_phone_hint), toast());

        type(page, R.id.edt_account, phone);
        type(page, R.id.edt_pwd, "secret2");
        click(page, R.id.btn_get_code);
        waitFor(() -> server.smsCode(phone) != 0);
        type(page, R.id.edt_verification_code, "1");
        click(page, R.id.btn_login_game);
        waitFor(() -> "wrong sms code".equals(toast()));
        type(page, R.id.edt_verification_code, String.valueOf(server.smsCode(phone)));
        click(page, R.id.btn_login_game);
        UserBean user = result(page, 111, "phone_register_result");
        assertEquals(server.account(phone).openid, user.openid);
        assertEquals(EncryptUtil.MD5("secret2"), server.account(phone).password);
    }

    @Test
    public void phoneLoginChecksThePhoneAndCountsDownBeforeResend() throws Exception {
        Activity host = newActivity();
        sdk.toPhoneLoginActivity(host);
        Activity page = page(host, 120);
        int codes = sent("get_code");
        type(page, R.id.edt_phone_number, "12345");
        click(page, R.id.btn_get_code);
        assertEquals(page.getString(R.string.incorrect_phone_alter), toast());
        assertEquals(codes, sent("get_code"));

        String phone = newPhone();
        typeSmsCode(page, phone);
        Button resend = page.findViewById(R.id.btn_get_code);
        waitFor(() -> resend.getText().toString().endsWith(page.getString(R.string.resend)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(page.getString(R.string.get_verification_code), resend.getText().toString());

        click(page, R.id.btn_login_game);
        UserBean user = result(page, 121, "phone_login_result");
        assertEquals(server.account(phone).openid, user.openid);
    }

    @Test
    public void appPhoneRegisterLogsInByCodeAndThenReturnsTheBoundUser() throws Exception {
        Activity host = newActivity();
        sdk.toPhoneRegisterActivity(host, false);
        Activity page = page(host, 110);
        String phone = newPhone();
        typeSmsCode(page, phone);
        click(page, R.id.btn_login_game);
        UserBean user = result(page, 111, "phone_register_result");
        assertEquals(server.account(phone).openid, user.openid);

        int logins = sent("login_by_code");
        sdk.toPhoneRegisterActivity(host, true);
        assertEquals(user.openid, result(page(host, 110), 111, "phone_register_result").openid);
        assertEquals(logins, sent("login_by_code"));
    }

    @Test
    public void phoneRegisterOpensFromTheAccountLoginLink() throws Exception {
        Activity host = newActivity();
        sdk.toAccountSwitchActivity(host);
        Activity page = page(host, 160);
        click(page, R.id.tv_register);
        String phone = newPhone();
        typeSmsCode(page, phone);
        click(page, R.id.btn_login_game);
        UserBean user = result(page, 111, "phone_register_result");
        assertEquals(server.account(phone).openid, user.openid);
    }

    @Test
    public void quickLoginUsesTheUuidThenTheSavedToken() throws Exception {
        ReflectionHelpers.setStaticField(AppUtil.class, "cachedUuid", ""); // a fresh install: no device id yet
        ReflectionHelpers.setStaticField(DeviceInfo.class, "deviceUuid", null);
        ReflectionHelpers.setStaticField(Class.forName("com.lorrelix.pay.sdk.publish.util.UuidStorage"), "cachedUuid", null);
        SharedPreferencesUtil.putData("badam_compat_uuid", "");
        assertEquals("empty", new UserReq().uuid); // a request without a context comes first (reportRole...)
        Activity host = newActivity();
        int uuidLogins = sent("login_by_uuid");
        sdk.quickLoginBadamSdk(host);
        UserBean guest = result(page(host, 170), 171, "quick_login_sdk_result");
        assertEquals(server.account(AppUtil.getUuid(host)).openid, guest.openid);
        assertEquals(uuidLogins + 1, sent("login_by_uuid"));
        List<StandInServer.Call> uuidCalls = server.calls("/api/user/login_by_uuid/");
        assertEquals(DeviceInfo.getDeviceUuid(host), uuidCalls.get(uuidCalls.size() - 1).data.get("uuid").getAsString()); // this device's own id

        int checks = sent("check_token");
        sdk.quickLoginBadamSdk(host);
        UserBean again = result(page(host, 170), 171, "quick_login_sdk_result");
        assertEquals(guest.token, again.token);
        assertEquals(checks + 1, sent("check_token"));
        assertEquals(uuidLogins + 1, sent("login_by_uuid"));

        // the web page's login checks the same token on /api/account/* and keeps the same account
        List<UserBean> pageLogins = new ArrayList<>();
        int fastLogins = server.calls("/api/account/fast_login/").size();
        new SdkJsBridge(host, (user, code, msg) -> pageLogins.add(user)).login();
        waitFor(() -> !pageLogins.isEmpty());
        assertEquals(guest.openid, pageLogins.get(0).openid);
        assertEquals(fastLogins, server.calls("/api/account/fast_login/").size());
    }

    @Test
    public void accountSwitchListsTheSavedAccounts() throws Exception {
        Activity host = newActivity();
        sdk.quickLoginBadamSdk(host);
        UserBean guest = result(page(host, 170), 171, "quick_login_sdk_result");

        sdk.toAccountSwitchActivity(host);
        Activity page = page(host, 160);
        ListView list = page.findViewById(R.id.lv_account);
        assertEquals(1, list.getAdapter().getCount());
        click(page, R.id.btn_login_game);
        assertEquals(page.getString(R.string.please_choose_account_to_login), toast());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(page, R.id.btn_login_game);
        assertEquals(guest.openid, result(page, 161, "account_list_login_result").openid);

        sdk.toAccountSwitchActivity(host);
        page = page(host, 160);
        click(page, R.id.ll_other_login);
        assertTrue(page.getFragmentManager().findFragmentByTag("account_login").isVisible());
    }

    @Test
    public void bindPhoneBindsTheSavedUser() throws Exception {
        Activity host = newActivity();
        sdk.quickLoginBadamSdk(host);
        UserBean guest = result(page(host, 170), 171, "quick_login_sdk_result");

        sdk.toBindingPhoneActivity(host);
        Activity page = page(host, 190);
        String phone = newPhone();
        typeSmsCode(page, phone);
        click(page, R.id.btn_ok);
        waitFor(page::isFinishing);
        assertEquals(page.getString(R.string.bound_successful), toast());
        assertEquals(guest.openid, server.account(phone).openid);
    }

    @Test
    public void findBackPasswordFromTheLoginLinkSetsTheNewOne() throws Exception {
        String phone = newPhone();
        registered(phone, "old-pass");
        Activity host = newActivity();
        sdk.toAccountSwitchActivity(host);
        Activity page = page(host, 160);
        click(page, R.id.tv_find_pwd);
        typeSmsCode(page, phone);
        type(page, R.id.edt_new_pwd, "new-pass");
        click(page, R.id.btn_ok);
        waitFor(page::isFinishing);
        assertEquals(page.getString(R.string.find_pwd_success), toast());
        assertEquals(EncryptUtil.MD5("new-pass"), server.account(phone).password);
    }

    @Test
    public void modifyPasswordFromTheWebPageLinkSetsTheNewOne() throws Exception {
        Activity host = newActivity();
        sdk.quickLoginBadamSdk(host);
        UserBean guest = result(page(host, 170), 171, "quick_login_sdk_result");
        String uuid = AppUtil.getUuid(host);

        Bundle link = new Bundle();
        link.putString("protocol", "zp://mod/" + uuid); // what the personal-center page opens
        new UiManager().startFragment(host, "modify_pwd", link);
        ActivityController<?> controller = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        pages.add(controller);
        Activity page = controller.get();
        assertEquals(uuid, ((TextView) page.findViewById(R.id.tv_account)).getText().toString());
        int sets = sent("set_password");
        type(page, R.id.edt_new_pwd, "abc");
        click(page, R.id.btn_ok);
        assertEquals(page.getString(R.string.incorrect_pwd_alter), toast());
        assertEquals(sets, sent("set_password"));
        type(page, R.id.edt_new_pwd, "guest-pass");
        click(page, R.id.btn_ok);
        waitFor(page::isFinishing);
        assertEquals(page.getString(R.string.modify_pwd_success), toast());
        assertEquals(EncryptUtil.MD5("guest-pass"), server.account(uuid).password);
        assertEquals(guest.openid, server.account(uuid).openid);
    }

    @Test
    public void theUserOfAPhoneLoginSurvivesAnSdkRestart() throws Exception {
        Activity host = newActivity();
        sdk.toPhoneLoginActivity(host);
        Activity page = page(host, 120);
        String phone = newPhone();
        typeSmsCode(page, phone);
        click(page, R.id.btn_login_game);
        UserBean user = result(page, 121, "phone_login_result");
        assertEquals(user.openid, sdk.getUserBean().openid);
        assertEquals(user.token, sdk.getUserBean().token);

        restartSdk();
        assertEquals(user.openid, sdk.getUserBean().openid);
        assertEquals(phone, AccountManager.getInstance().getUser().mobile);
    }

    /** Drops the SDK's in-memory store (as a new process would have none) and inits the SDK again. */
    private void restartSdk() throws Exception {
        for (String field : new String[]{"instance", "saxUtils", "filePath"}) {
            java.lang.reflect.Field f = com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        assertEquals(null, AccountManager.getInstance().getUser());
        sdk.init(RuntimeEnvironment.getApplication(), APP_ID, SECRET, 1);
    }
}
