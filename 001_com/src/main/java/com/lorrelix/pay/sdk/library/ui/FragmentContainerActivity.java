/*
 * Shows the fragment that UiManager currently names and handles switches between fragments for it.
 * create registers this activity as UiManager's transition listener, fetches the fragment for
 * CURRENT_TAG, copies the width, request code and arguments into it, and puts it in the fragment
 * slot. startFragment and popFragment, called through UiTransitionListener, replace that slot, and
 * popFragment also turns a fragment's result into an onActivityResult call. Resume, pause and
 * destroy are reported to UiManager, and the listener is cleared in onDestroy.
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
    /**
     * True only while create is committing its first replace transaction.
     */
    private boolean     isReplacing = false;

    @Override
    protected void create(Bundle savedInstanceState) {
        // Registered before the lookup so later transitions reach this activity.
        UiManager.registerTransitionListener(this);
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            BaseFragment fragment;
            // Throws FragmentNotFoundException when no fragment is registered under the tag; the
            // catch below only logs it.
            fragment = uiManager.getFragment(UiManager.CURRENT_TAG);
            if (fragment != null) {
                // Must be set before the fragment's views are built, because getWidthInDp falls
                // back to this field only outside a BaseUiActivity.
                fragment.WIDTH_IN_DP = WIDTH_IN_DP;
                fragment.setRequestCode(UiManager.CURRENT_REQUEST_CODE);
                fragment.setArguments(UiManager.CURRENT_ARG);
                fragment.registerResultListener(uiManager);
                // Removes a fragment already attached elsewhere before it is placed in this
                // container.
                if (fragment.isAdded()) {
                    transaction.remove(fragment);
                }
            } else {
                showLongToast("fragment is null");
            }
            // With the sentinel (no request code) the fragment is recorded under code 10 instead.
            if (UiManager.CURRENT_REQUEST_CODE != -10000001) {
                uiManager.addFragment(fragment, UiManager.CURRENT_REQUEST_CODE);
            } else {
                uiManager.addFragment(fragment, 10);
            }
            isReplacing = true;
            transaction.replace(R.id.fragment, fragment, UiManager.CURRENT_TAG);
            // Allows the commit even after the state has been saved, avoiding the
            // IllegalStateException a plain commit would throw.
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
    public void startFragment(BaseFragment fragment, String tag, int requestCode) {
        Logger.debug(tag);
        // isDestroyed exists only from API 17, hence the version check; on older devices the call
        // is not skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        FragmentManager manager = getFragmentManager();
        fragment.registerResultListener(uiManager);
        Logger.debug(tag);
        // CURRENT_TAG is updated after the commit is scheduled, so it names the fragment just
        // requested.
        manager.beginTransaction().replace(R.id.fragment, fragment, tag).commit();
        UiManager.CURRENT_TAG = tag;
    }

    @Override
    public void popFragment(BaseFragment fragment, int requestCode, Bundle userInfo) {
        startFragment(fragment, fragment.getTag(), fragment.getRequestCode());
        fragment.onFragmentResult(fragment.getRequestCode(), requestCode, userInfo);

        Intent intent = new Intent();
        if (userInfo != null) {
            intent.putExtras(userInfo);
        }
        //        对外接口方式通过 OnActivityResult返回数据
        onActivityResult(fragment.getRequestCode(), requestCode, intent);
    }

    @Override
    public void fullScreen() {
        super.fullScreen();
    }

    @Override
    public void showProgress(boolean visible) {
        super.showProgress(visible);
    }

    /**
     * 对外开放接口
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("FragmentContainerActivity  requestCode=" + requestCode + "   resultCode=" + resultCode + "  data = " + data);
        // Without an Intent there are no extras to read.
        if (data == null) {
            return;
        }
        UserBean userBean = null;
        // Each result code picks the extra key holding a UserBean; 181 reads only a boolean, and
        // unknown codes leave userBean null, which is then logged.
        switch (resultCode) {
            case 101:// 获取登录结果
                userBean = (UserBean) data.getSerializableExtra("sdk_enter_login_result");
                break;
            case 111:// 手机快速注册 SDK接口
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


        }
        Logger.debug("userBean= " + userBean);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // UiManager is told which activity is in front on every resume and pause.
        UiManager.activityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UiManager.activityPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so UiManager holds no reference to a destroyed activity.
        UiManager.registerTransitionListener(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
