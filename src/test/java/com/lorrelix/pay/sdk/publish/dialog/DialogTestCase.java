package com.lorrelix.pay.sdk.publish.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.widget.EditText;

import com.abc.def.ghi.BadamUserListener;
import com.lorrelix.pay.sdk.SdkTestCase;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.LoginHelper;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The 003 dialogs on a game activity, opened through LoginHelper with a listener that records each result. */
public abstract class DialogTestCase extends SdkTestCase {
    protected Activity activity;
    protected final List<Object[]> results = new CopyOnWriteArrayList<>();
    protected final BadamUserListener listener = new BadamUserListener() {
        @Override
        public void onUserResult(UserBean user, int code, String msg) {
            results.add(new Object[]{user, code, msg});
        }
    };

    @Before
    public void loggedOut() {
        activity = newActivity();
        SharedPreferencesUtil.putListData("pref_user_list_key", new ArrayList<User>());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends BaseFragmentDialog> T open(T dialog) {
        LoginHelper.showDialog(activity, dialog, listener, null);
        idle();
        return dialog;
    }

    /** The dialog of that type now shown on the activity, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends BaseFragmentDialog> T shown(Class<T> type) {
        idle();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(type.getSimpleName());
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() ? (T) fragment : null;
    }

    protected static void type(BaseFragmentDialog dialog, String id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static void click(BaseFragmentDialog dialog, String id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Taps "get code" and returns the code the stand-in sent to the phone. */
    protected String getCode(BaseFragmentDialog dialog, final String phone) throws Exception {
        type(dialog, "edt_phone_number", phone);
        final int before = server.smsCode(phone);
        click(dialog, "btn_get_code");
        waitFor(() -> server.smsCode(phone) != 0 && server.smsCode(phone) != before);
        return String.valueOf(server.smsCode(phone));
    }

    protected Object[] waitForResult(final int count) throws Exception {
        waitFor(() -> results.size() >= count);
        return results.get(count - 1);
    }

    /** Logs in through the phone login dialog (phone + SMS code) and returns the saved user. */
    protected User loginByPhone(String phone) throws Exception {
        PhoneLoginDialog dialog = open(new PhoneLoginDialog());
        type(dialog, "edt_verification_code", getCode(dialog, phone));
        int count = results.size();
        click(dialog, "btn_login_game");
        waitForResult(count + 1);
        return AccountManager.getInstance().getUser();
    }
}
