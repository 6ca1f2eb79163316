/*
 * Signs the user in without showing a form. On creation it picks one of three server calls from
 * the stored account. A stored user with the current app id has its token checked. A stored user
 * with another app id is exchanged by token for this app. With no stored user, a device-based
 * login runs. The token check and the token exchange fall back to the device-based login on a
 * non-200 status or a nonzero result. Every success reports the role, hands the result to the host
 * activity and closes it.
 */
package com.lorrelix.pay.sdk.publish.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.modle.UserRsp;
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.UserApi;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuickLoginFragment extends BaseFragment {

    private boolean isValid = false;
    private User user =null ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in the field so the token-check callback can later pass the same stored account to
        // autoLogin.
        user =AccountManager.getInstance().getUser();
        if (user != null){
            // Same app id: the saved openid and token are only verified with the server, not
            // reissued.
            if (user.appid.equals(PaySdkFacade.appId)){
               UserReq req = new UserReq(mContext);
               req.openid = user.openid;
               req.token = user.token;
               requestAutoLogin(req);
            }else{
                 // Another app's account: the request starts from the stored user and adds
                 // toAppId, so the server is asked for credentials valid for the current app.
                 UserReq req =new UserReq(user);
                 req.area = InnerConsts.AREA;
                 req.lang = InnerConsts.LANG;
                 req.uuid = DeviceInfoUtil.getDeviceId(mContext);
                 req.channel = InnerConsts.getChannel(mContext);
                 req.toAppId = PaySdkFacade.appId;
                 requestLogin(req);
            }
        }else {
            // No stored account, so login uses only what UserReq(mContext) fills in.
            UserReq req =new UserReq(mContext);
            requestQuickLogin(req);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The fragment has no form of its own, so the container is collapsed and only the progress
        // indicator is shown while a request runs.
        hideContainer();
        showProgress(true);
    }

    @Override
    protected String getContentView() {
        // A null layout name means no content view is inflated for this fragment.
        return null;
    }

    /**
     * Last step of every fallback chain. On a non-200 status it closes the activity; on a nonzero
     * result it shows the server message and stays open.
     */
    private void requestQuickLogin(UserReq req){
        int currentTimestamp = AccountManager.getInstance().currentTimestamp();

        UserApi.switchService().loginByUuid(currentTimestamp,req).enqueue(new Callback<ServerResponse<UserRsp>>() {
            @Override
            public void onResponse(Call<ServerResponse<UserRsp>> call, final Response<ServerResponse<UserRsp>> response) {
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    showProgress(false);
                    finishActivity();
                    return;
                }else{
                    final ServerResponse<UserRsp> responseData = response.body();
                    // A result of 0 is success; any other value carries a message meant for the
                    // user.
                    if (responseData.result == 0){
                        UserRsp data = responseData.data;
                            UserReq req = new UserReq(mContext);
                            req.openid = data.openid;
                            req.token = data.token;
                            PaySdkFacade.reportRole(req);
                        User user = new User();
                            user.appid = PaySdkFacade.appId;
                            user.openid = data.openid;
                            user.token = data.token;
                            user.account = data.account;
                            user.mobile = data.mobile;
                        // The user is saved under the current app id, so the next onCreate takes
                        // the token-check path instead of logging in again.
                        AccountManager.getInstance().saveUser2PrefList(user);
                        // The host receives the response data under the key
                        // "quick_login_sdk_result" with request code 171, the same key and code
                        // used by the other success paths.
                        AccountManager.getInstance().setIntentForResult(getActivity(),data,"quick_login_sdk_result",171);
                        showLongToast(Rm.string.login_success);
                        finishActivity();
                    }else{
                        showLongToast(responseData.message);
                    }
                    // Runs on both branches, so progress is hidden even after finishActivity on
                    // success.
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<UserRsp>> call, Throwable t) {
                // A network failure only hides the progress; the activity stays open with its
                // container collapsed.
                showProgress(false);
            }
        });
    }
    /**
     * Exchanges the other app's token for one valid in this app. Any failure reported by the
     * server leads to the device-based login instead.
     */
    private void requestLogin(UserReq req){
        UserApi.switchService().loginByToken(AccountManager.getInstance().currentTimestamp(),req).enqueue(new Callback<ServerResponse<UserRsp>>() {
            @Override
            public void onResponse(Call<ServerResponse<UserRsp>> call, final Response<ServerResponse<UserRsp>> response) {
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    // Progress stays visible here because requestQuickLogin hides it when its own
                    // response arrives.
                    requestQuickLogin(new UserReq(mContext));
                    return;
                }else{
                    final ServerResponse<UserRsp> responseData = response.body();
                    if (responseData.result == 0){
                        UserRsp data = responseData.data;
                            UserReq req =new UserReq();
                            req.openid = data.openid;
                            req.token = data.token;
                            PaySdkFacade.reportRole(req);
                        User user = new User();
                            user.appid = PaySdkFacade.appId;
                            user.openid = data.openid;
                            user.token = data.token;
                            user.account = data.account;
                            user.mobile = data.mobile;
                        AccountManager.getInstance().saveUser2PrefList(user);
                        // Same result key and request code as the device-based path, so the host
                        // handles both paths alike.
                        AccountManager.getInstance().setIntentForResult(getActivity(),data,"quick_login_sdk_result",171);
                        showLongToast(Rm.string.login_success);
                        showProgress(false);
                        finishActivity();
                    }else{
                        // A rejected token exchange is not shown to the user; it silently falls
                        // back to device login.
                        UserReq req = new UserReq(mContext);
                        requestQuickLogin(req);
                        showProgress(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<UserRsp>> call, Throwable t) {
                showProgress(false);
            }
        });
    }
    /**
     * The response type carries no data here; only result is read to decide if the stored token is
     * still valid.
     */
    private void requestAutoLogin(UserReq req){
        int currentTimestamp = AccountManager.getInstance().currentTimestamp();
        UserApi.switchService().checkToken(currentTimestamp,req).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, final Response<ServerResponse> response) {
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    requestQuickLogin(new UserReq(mContext));
                    return;
                }else{
                    final ServerResponse responseData = response.body();
                    if (responseData.result == 0){
                        // A valid token reuses the stored credentials as they are, without saving
                        // the user again.
                        autoLogin(user);
                    }else{
                          UserReq req =new UserReq(mContext);
                          requestQuickLogin(req);
                    }
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                showProgress(false);
            }
        });
    }

    /**
     * Builds a UserRsp from the stored account so the host gets the same result shape as on the
     * server paths. Unlike those paths, it shows no success toast.
     */
    private void autoLogin(User user){
        if (user != null ){
            Logger.debug(" QickLoginFragment  autoLogin    isValidity ="+isValid);
                UserReq req = new UserReq();
                req.openid = user.openid;
                req.token = user.token;
                PaySdkFacade.reportRole(req);
                UserRsp data =new UserRsp();
                data.openid = user.openid;
                data.token = user.token;
                data.account = user.account;
                data.mobile = user.mobile;
                AccountManager.getInstance().setIntentForResult(getActivity(), data,"quick_login_sdk_result", 171);
                finishActivity();
        }
    }

    /**
     * Sets the container's width and height to zero rather than removing it. With a null container
     * the layout is left unchanged.
     */
    private void hideContainer() {
        LinearLayout container = getContainerView();
        if (container != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = 0;
            params.height = 0;
            container.setLayoutParams(params);
        }
    }
}
