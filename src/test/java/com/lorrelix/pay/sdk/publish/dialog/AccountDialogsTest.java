package com.lorrelix.pay.sdk.publish.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.abc.def.ghi.Res;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.image.NameEditDialog;
import com.lorrelix.pay.sdk.publish.image.PickPictureDialog;
import com.lorrelix.pay.sdk.stub.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

public class AccountDialogsTest extends DialogTestCase {
    private static int phones = 0;

    private static String newPhone() {
        return String.format("1370000%04d", ++phones);
    }

    private static String text(String name) {
        return RuntimeEnvironment.getApplication().getString(Res.getInstance(RuntimeEnvironment.getApplication()).getString(name));
    }

    private static void toastIs(final String name) throws Exception {
        waitFor(() -> text(name).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static StandInServer.Call lastCall(String path) {
        List<StandInServer.Call> calls = server.calls(path);
        return calls.get(calls.size() - 1);
    }

    private Object[] register(String phone, String password) throws Exception {
        PhoneRegisterDialog dialog = open(new PhoneRegisterDialog());
        type(dialog, "edt_verification_code", getCode(dialog, phone));
        type(dialog, "edt_pwd", password);
        int count = results.size();
        click(dialog, "btn_login_game");
        return waitForResult(count + 1);
    }

    private void accountLogin(String account, String password) {
        AccountLoginDialog dialog = open(new AccountLoginDialog());
        type(dialog, "edt_account", account);
        type(dialog, "edt_pwd", password);
        click(dialog, "btn_login_game");
    }

    @Test
    public void phoneRegisterAccountLoginAndFindBackPassword() throws Exception {
        String phone = newPhone();
        Object[] registered = register(phone, "secret1");
        assertEquals(0, registered[1]);
        String openid = ((UserBean) registered[0]).openid;
        assertEquals(openid, AccountManager.getInstance().getUser().openid);
        StandInServer.Call call = lastCall("/api/account/register_account/");
        assertEquals(APP_ID, call.data.get("appid").getAsString());
        assertEquals(86, call.data.get("country_code").getAsInt());
        assertEquals("secret1", call.data.get("password").getAsString());

        accountLogin(phone, "wrong-password");
        toastIs("wpd_error");

        FindBackPwdDialog find = open(new FindBackPwdDialog());
        type(find, "edt_verification_code", getCode(find, phone));
        type(find, "edt_new_pwd", "secret2");
        click(find, "btn_ok");
        toastIs("find_pwd_success");

        int count = results.size();
        accountLogin(phone, "secret2");
        assertEquals(openid, ((UserBean) waitForResult(count + 1)[0]).openid);
    }

    @Test
    public void inputChecksShowTheirMessages() throws Exception {
        int logins = server.calls("/api/account/mobile_login/").size();
        PhoneLoginDialog login = open(new PhoneLoginDialog());
        click(login, "btn_login_game");
        toastIs("input_phone_hint");
        type(login, "edt_phone_number", "12345");
        type(login, "edt_verification_code", "1234");
        click(login, "btn_login_game");
        toastIs("incorrect_phone_alter");
        assertEquals(logins, server.calls("/api/account/mobile_login/").size());

        PhoneRegisterDialog register = open(new PhoneRegisterDialog());
        type(register, "edt_phone_number", newPhone());
        type(register, "edt_verification_code", "1234");
        type(register, "edt_pwd", "123");
        click(register, "btn_login_game");
        toastIs("incorrect_pwd_alter");

        AccountLoginDialog account = open(new AccountLoginDialog());
        click(account, "btn_login_game");
        toastIs("input_account_hint");
    }

    @Test
    public void wrongSmsCodeReachesTheListener() throws Exception {
        PhoneLoginDialog login = open(new PhoneLoginDialog());
        String code = getCode(login, newPhone());
        type(login, "edt_verification_code", code.equals("1000") ? "1001" : "1000");
        click(login, "btn_login_game");
        assertEquals(511, waitForResult(1)[1]);
        toastIs("sms_code_error");
    }

    @Test
    public void enterPlaysAsGuestAndTheAccountListLogsInTheChosenUser() throws Exception {
        SdkEnterDialog enter = open(new SdkEnterDialog());
        click(enter, "tv_play");
        UserBean guest = (UserBean) waitForResult(1)[0];
        assertTrue(!lastCall("/api/account/fast_login/").data.get("uuid").getAsString().isEmpty());
        assertEquals(guest.openid, AccountManager.getInstance().getUser().openid);

        AccountListLoginDialog list = open(new AccountListLoginDialog());
        click(list, "btn_login_game");
        toastIs("please_choose_account_to_login");
        ListView accounts = list.findViewById("lv_account");
        assertEquals(1, accounts.getAdapter().getCount());
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        click(list, "btn_login_game");
        assertEquals(guest.openid, ((UserBean) waitForResult(2)[0]).openid);
        assertEquals(guest.token, lastCall("/api/account/check_token/").data.get("token").getAsString());
    }

    @Test
    public void quickLoginDropsABadTokenAndLogsInByUuid() throws Exception {
        User stale = new User();
        stale.appid = APP_ID;
        stale.openid = "v3-gone";
        stale.token = "bad";
        AccountManager.getInstance().saveUser(stale);
        open(new QickLoginDialog());
        UserBean user = (UserBean) waitForResult(1)[0];
        assertNotEquals("v3-gone", user.openid);
        assertEquals(1, AccountManager.getInstance().getUserList().size());

        open(new QickLoginDialog());
        assertEquals(user.openid, ((UserBean) waitForResult(2)[0]).openid);
        assertEquals(user.token, lastCall("/api/account/check_token/").data.get("token").getAsString());
    }

    @Test
    public void bindPhoneThenModifyPassword() throws Exception {
        open(new QickLoginDialog());
        waitForResult(1);
        BindingPhoneDialog bind = open(new BindingPhoneDialog());
        String phone = newPhone();
        type(bind, "edt_verification_code", getCode(bind, phone));
        type(bind, "edt_pwd", "secret1");
        click(bind, "btn_ok");
        toastIs("bound_successful");
        waitFor(() -> AccountManager.getInstance().getUser().isBind);
        click(open(new BindingPhoneDialog()), "btn_ok");
        toastIs("phone_is_bound");

        ModifyPwdDialog modify = open(new ModifyPwdDialog());
        type(modify, "edt_pwd", "not-secret");
        type(modify, "edt_new_pwd", "secret2");
        click(modify, "btn_ok");
        assertEquals(506, waitForResult(2)[1]);
        modify = open(new ModifyPwdDialog());
        type(modify, "edt_pwd", "secret1");
        type(modify, "edt_new_pwd", "secret2");
        click(modify, "btn_ok");
        toastIs("modify_pwd_success");
        accountLogin(phone, "secret2");
        waitForResult(3);
    }

    @Test
    public void nameEditSavesTheNicknameAndThePickedIcon() throws Exception {
        User user = loginByPhone(newPhone());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Uri pictureUri = Uri.fromFile(picture);
        ResolveInfo cropApp = new ResolveInfo();
        cropApp.activityInfo = new ActivityInfo();
        cropApp.activityInfo.packageName = "com.example.crop";
        cropApp.activityInfo.name = "CropActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setDataAndType(pictureUri, "image/*"), cropApp);

        NameEditDialog edit = open(new NameEditDialog());
        ViewGroup form = (ViewGroup) ((ViewGroup) edit.getView()).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("Alim");
        form.getChildAt(0).performClick();
        idle();
        shadowOf(activity).clearNextStartedActivities();
        click(shown(PickPictureDialog.class), "album_pick");
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(pictureUri));
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath())); // the crop app's output
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        edit = shown(NameEditDialog.class);
        form = (ViewGroup) ((ViewGroup) edit.getView()).getChildAt(0);
        assertEquals("Alim", ((EditText) form.getChildAt(1)).getText().toString());
        form.getChildAt(2).performClick();

        waitFor(() -> "Alim".equals(AccountManager.getInstance().getUser().nickName));
        assertEquals("/icon/" + user.openid + ".jpg", AccountManager.getInstance().getUser().avatar);
        assertEquals(user.token, lastCall("/api/account/upload_icon/").data.get("token").getAsString());
        assertNull(shown(NameEditDialog.class));
    }
}
