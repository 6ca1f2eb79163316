/*
 * Hosts the SDK's fragment pages in one container view and serves as UiManager's transition
 * listener while it lives. On create it registers itself and takes the fragment named by
 * UiManager's static CURRENT_TAG. It gives that fragment the current arguments and request code,
 * pushes it onto UiManager's history and shows it with a replace transaction. Later page changes
 * arrive through startFragment. popFragment re-shows a fragment from history and passes the
 * pending result both to it and to onActivityResult, which logs a UserBean chosen by result code.
 */
package com.lorrelix.pay.sdk.library.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.R;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.utils.Logger;

public class FragmentContainerActivity extends BaseUiActivity implements UiTransitionListener {
    protected UiManager uiManager = new UiManager();
private boolean isReplacing = false;

    @Override
    protected void create(Bundle savedInstanceState) {

        // Registering first means that later UiManager.startFragment calls are routed to this
        // activity instead of launching another container.
        UiManager.registerTransitionListener(this);

        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // getFragment throws FragmentNotFoundException when the tag has neither a cached
            // instance nor a registered class name; the catch below only logs it and leaves the
            // container empty.
            BaseFragment baseFragment = UiManager.getFragment(UiManager.CURRENT_TAG);
            if (baseFragment != null) {
                baseFragment.WIDTH_IN_DP = WIDTH_IN_DP;
                baseFragment.setRequestCode(UiManager.CURRENT_REQUEST_CODE);
                baseFragment.setArguments(UiManager.CURRENT_ARG);
                // This activity's own UiManager instance receives the fragment's finish and
                // setResult calls.
                baseFragment.registerResultListener(uiManager);

                // Fragment instances are cached statically and reused across activities, so one
                // may still be added from an earlier transaction; it is removed in the same
                // transaction before the replace.
                if (baseFragment.isAdded())
                    transaction.remove(baseFragment);
            }else {
                showLongToast("fragment is null");
            }
            // UiManager.startFragment sets the code to 100 before launching this activity;
            // otherwise 10 is used, so the root page never carries INVALID_REQUEST_CODE and
            // UiManager.finish hands it to popFragment instead of dropping it silently.
            if (UiManager.CURRENT_REQUEST_CODE != UiManager.INVALID_REQUEST_CODE) {
                UiManager.addFragment(baseFragment, UiManager.CURRENT_REQUEST_CODE);
            } else {
                UiManager.addFragment(baseFragment, 10);
            }
            isReplacing = true;
            transaction.replace(R.id.fragment, baseFragment, UiManager.CURRENT_TAG);
            // Allowing state loss lets the commit go through even after the activity's state has
            // been saved.
            transaction.commitAllowingStateLoss();
            isReplacing = false;
        } catch (FragmentNotFoundException e) {
            Logger.error(e);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_container;
    }

    @Override
    protected void handLocal() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
    @Override
    public void startFragment(BaseFragment fragment, String tag, int requestCode) {
        Logger.debug(tag);

        // isDestroyed exists only from API 17, so on older versions this check is skipped.
        if (Build.VERSION.SDK_INT >= 17) {
            if (isDestroyed()) {
                return;
            }
        }
        // An empty or null tag returns before the result listener is set or any transaction is
        // made.
        if (TextUtils.isEmpty(tag)) return;
        FragmentManager manager = getFragmentManager();

        fragment.registerResultListener(uiManager);

        Logger.debug(tag);

        // A plain commit, unlike the one in create, throws IllegalStateException if the activity's
        // state has already been saved.
        manager.beginTransaction().replace(R.id.fragment, fragment, tag).commit();
        // Records the shown page so that a recreated container reopens it.
        UiManager.CURRENT_TAG = tag;
    }
    @Override
    public void popFragment(BaseFragment fragment, int resultCode, Bundle data) {
        // Re-shows the page popped from history under its own tag and request code, then delivers
        // the result to that page directly.
        startFragment(fragment, fragment.getTag(), fragment.getRequestCode());
        fragment.onFragmentResult(fragment.getRequestCode(), resultCode, data);

        Intent intent = new Intent();
        if (data != null) intent.putExtras(data);

        // The same result also reaches this activity's handler, wrapped in a non-null Intent; with
        // null data the Intent simply has no extras.
        onActivityResult(fragment.getRequestCode(), resultCode, intent);
    }
    @Override
    public void fullScreen() {
        super.fullScreen();
    }
    @Override
    public void showProgress(boolean show) {
        super.showProgress(show);
    }
    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("FragmentContainerActivity  requestCode="+requestCode+"   resultCode="+resultCode+"  data = "+data);
        if (data == null) {
            return;
        }
        UserBean userBean = null;
        // Each result code maps to one extra key that holds a UserBean; for example, resultCode
        // 121 reads "phone_login_result". Any other code leaves userBean null, and the value is
        // only logged.
        switch (resultCode) {
            case 101:
                userBean = (UserBean) data.getSerializableExtra("sdk_enter_login_result");
                break;
            case 111:
                userBean = (UserBean) data.getSerializableExtra("phone_register_result");
                break;
            case 121:
                userBean = (UserBean) data.getSerializableExtra("phone_login_result");
                break;
            case 131:
                userBean = (UserBean) data.getSerializableExtra("account_register_result");
                break;
            case 141:
                userBean = (UserBean) data.getSerializableExtra("account_login_result");
                break;
            case 161:
                userBean = (UserBean) data.getSerializableExtra("account_list_login_result");
                break;
            case 171:
                userBean = (UserBean) data.getSerializableExtra("quick_login_sdk_result");
                break;
            case 181:
                data.getBooleanExtra("logout_sdk_result", false);
                break;
            default:
                break;
        }
        Logger.debug("userBean= "+userBean);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each UiManageLifeCycle listener hears intoView(true) on resume and intoView(false) on
        // pause.
        UiManager.activityResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        UiManager.activityPause(this);
    }
    @Override
    protected void onDestroy() {
        // The listener is cleared before super, so UiManager stops routing to this activity; the
        // next UiManager.startFragment launches a new container.
        UiManager.registerTransitionListener(null);
        super.onDestroy();
    }
}
