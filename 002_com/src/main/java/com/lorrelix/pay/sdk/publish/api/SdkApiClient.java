/*
 * Gives callers one lazily created client that forwards every account, token, statistics and
 * navigation request to a UserApi delegate obtained from UserApi.switchService(). Each public
 * method takes an int timestamp and a UserReq and returns the delegate's retrofit Call unchanged,
 * so nothing is sent until the caller enqueues or executes that Call. The delegate is fetched
 * once, when the shared instance is first created, and is held for the life of that instance.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.modle.UserRsp;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.model.BannerList;

import retrofit2.Call;

// v2 账户接口，委托给 UserApi（同样的路径与签名）
public class SdkApiClient {

    /**
     * Shared instance, null until the first switchService or getApi call; volatile so a reference
     * written by one thread is seen by others.
     */
    private static volatile SdkApiClient instance;

    private final UserApi api;

    /**
     * Returns the existing instance when it is set; only a null instance triggers creation, so
     * later calls reuse the same client and the same delegate.
     */
    public static SdkApiClient switchService() {
        if (instance == null) {
            createInstance();
            if (instance == null) {
                Logger.error("SDK not initialized");
            }
        }
        return instance;
    }

    /**
     * Alias of switchService.
     */
    public static SdkApiClient getApi() {
        return switchService();
    }

    private static void createInstance() {
        UserApi userApi = UserApi.switchService();
        instance = new SdkApiClient(userApi);
    }

    private SdkApiClient(UserApi api) {
        this.api = api;
    }

    public Call<ServerResponse> findPassword(int timestamp, UserReq req) {
        return api.findPassword(timestamp, req);
    }

    /**
     * Forwards to the delegate's getCode, so the name here differs from the delegate method it
     * reaches.
     */
    public Call<ServerResponse> requestCode(int timestamp, UserReq req) {
        return api.getCode(timestamp, req);
    }

    public Call<ServerResponse<User>> getMyInfo(int timestamp, UserReq req) {
        return api.getMyInfo(timestamp, req);
    }

    public Call<ServerResponse<UserRsp>> login(int timestamp, UserReq req) {
        return api.login(timestamp, req);
    }

    /**
     * Alias of login: both reach the delegate's login with the same arguments.
     */
    public Call<ServerResponse<UserRsp>> accountLogin(int timestamp, UserReq req) {
        return login(timestamp, req);
    }

    public Call<ServerResponse<UserRsp>> loginByCode(int timestamp, UserReq req) {
        return api.loginByCode(timestamp, req);
    }

    public Call<ServerResponse<UserRsp>> loginByUuid(int timestamp, UserReq req) {
        return api.loginByUuid(timestamp, req);
    }

    public Call<ServerResponse<UserRsp>> loginByToken(int timestamp, UserReq req) {
        return api.loginByToken(timestamp, req);
    }

    public Call<ServerResponse<UserRsp>> register(int timestamp, UserReq req) {
        return api.register(timestamp, req);
    }

    public Call<ServerResponse> setPassword(int timestamp, UserReq req) {
        return api.setPassword(timestamp, req);
    }

    public Call<ServerResponse> checkTokenRemote(int timestamp, UserReq req) {
        return api.checkToken(timestamp, req);
    }

    /**
     * Alias of checkTokenRemote, which reaches the delegate's checkToken.
     */
    public Call<ServerResponse> verifyToken(int timestamp, UserReq req) {
        return checkTokenRemote(timestamp, req);
    }

    /**
     * The statistics methods carry a Stat suffix here but call the add methods on the delegate
     * without it.
     */
    public Call<ServerResponse> addActiveStat(int timestamp, UserReq req) {
        return api.addActive(timestamp, req);
    }

    public Call<ServerResponse> addCrashStat(int timestamp, UserReq req) {
        return api.addCrash(timestamp, req);
    }

    public Call<ServerResponse> addOpenStat(int timestamp, UserReq req) {
        return api.addOpen(timestamp, req);
    }

    public Call<ServerResponse> addRoleStat(int timestamp, UserReq req) {
        return api.addRole(timestamp, req);
    }

    /**
     * The payload of the navigation list is typed as BannerList on this side.
     */
    public Call<ServerResponse<BannerList>> getNavList(int timestamp, UserReq req) {
        return api.getNavList(timestamp, req);
    }

    public Call<ServerResponse> bindMobile(int timestamp, UserReq req) {
        return api.bindMobile(timestamp, req);
    }
}
