/*
 * Exposes the user account, stats, navigation and mobile-binding endpoints of UserService as
 * signed calls. It does so through a lazily built singleton that copies credentials and config
 * from PayApi's instance. Each method turns a UserReq into JSON, signs it with the timestamp
 * through buildSignedRequest, and returns an unsent call for the caller to enqueue or execute.
 * Most methods first build new UserReq(userReq) and sign that. loginByToken, addOpen, addRole and
 * getNavList sign the caller's object directly.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.modle.UserRsp;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.model.BannerList;

import retrofit2.Call;

public class UserApi extends BaseApi<UserService> {

    /**
     * volatile makes an assigned instance visible to other threads, though creation itself takes
     * no lock.
     */
    private static volatile UserApi instance;

    /**
     * Creates the instance on first use from PayApi's current instance.
     */
    public static UserApi getInstance() {
        if (instance == null) {
            createInstance();
            if (instance == null) {
                Logger.error("SDK not initialized");
            }
        }
        return instance;
    }

    /**
     * Same as getInstance; gives UserApi the entry point name that AdApi uses.
     */
    public static UserApi switchService() {
        return getInstance();
    }

    private static void createInstance() {
        PayApi baseApi = PayApi.switchService();
        instance = new UserApi(baseApi);
    }


    /**
     * Shares appId, appKey, version code and package name with baseApi, while UserService and
     * PayApiService are built anew.
     */
    private UserApi(BaseApi baseApi) {
        super(baseApi, UserService.class);
    }

    /**
     * Signs the new UserReq made from userReq rather than userReq itself, so the JSON reflects
     * that new object's fields.
     */
    public Call<ServerResponse> findPassword(int time, UserReq userReq) {
        UserReq baseUserReq = new UserReq(userReq);
        SignedRequest builder = buildSignedRequest(time, baseUserReq);
        return api.findPassword(appId, builder.sign, time, builder.json);
    }

    public Call<ServerResponse> getCode(int time, UserReq userReq) {
        UserReq baseUserReq = new UserReq(userReq);
        SignedRequest builder = buildSignedRequest(time, baseUserReq);
        return api.getCode(appId, builder.sign, time, builder.json);
    }

    public Call<ServerResponse<User>> getMyInfo(int time, UserReq userReq) {
        UserReq baseUserReq = new UserReq(userReq);
        SignedRequest builder = buildSignedRequest(time, baseUserReq);
        return api.getMyInfo(appId, builder.sign, time, builder.json);
    }

    /**
     * Same pattern as above, but the response data is typed as UserRsp.
     */
    public Call<ServerResponse<UserRsp>> login(int time, UserReq userReq) {
        UserReq baseUserReq = new UserReq(userReq);
        SignedRequest builder = buildSignedRequest(time, baseUserReq);
        return api.login(appId, builder.sign, time, builder.json);
    }

    public Call<ServerResponse<UserRsp>> loginByCode(int time, UserReq userReq) {
        UserReq baseUserReq = new UserReq(userReq);
        SignedRequest builder = buildSignedRequest(time, baseUserReq);
        return api.loginByCode(appId, builder.sign, time, builder.json);
    }

    public Call<ServerResponse<UserRsp>> loginByUuid(int time, UserReq userReq) {
        UserReq baseUserReq = new UserReq(userReq);
        SignedRequest builder = buildSignedRequest(time, baseUserReq);
        return api.loginByUuid(appId, builder.sign, time, builder.json);
    }

    /**
     * Signs userReq as given, skipping the new UserReq step, so the JSON comes from the caller's
     * own object.
     */
    public Call<ServerResponse<UserRsp>> loginByToken(int time, UserReq userReq) {
        SignedRequest builder = buildSignedRequest(time, userReq);
        return api.loginByToken(appId, builder.sign, time, builder.json);
    }


    public Call<ServerResponse<UserRsp>> register(int time, UserReq userReq) {
        UserReq baseUserReq = new UserReq(userReq);
        SignedRequest builder = buildSignedRequest(time, baseUserReq);
        return api.register(appId, builder.sign, time, builder.json);
    }

    public Call<ServerResponse> setPassword(int time, UserReq userReq) {
        UserReq baseUserReq = new UserReq(userReq);
        SignedRequest builder = buildSignedRequest(time, baseUserReq);
        return api.setPassword(appId, builder.sign, time, builder.json);
    }

    public Call<ServerResponse> checkToken(int time, UserReq userReq) {
        UserReq baseUserReq = new UserReq(userReq);
        SignedRequest builder = buildSignedRequest(time, baseUserReq);
        return api.checkToken(appId, builder.sign, time, builder.json);
    }

    public Call<ServerResponse> addActive(int time, UserReq userReq) {
        UserReq baseUserReq = new UserReq(userReq);
        SignedRequest builder = buildSignedRequest(time, baseUserReq);
        return api.addActive(appId, builder.sign, time, builder.json);
    }

    public Call<ServerResponse> addCrash(int time, UserReq userReq) {
        UserReq baseUserReq = new UserReq(userReq);
        SignedRequest builder = buildSignedRequest(time, baseUserReq);
        return api.addCrash(appId, builder.sign, time, builder.json);
    }

    /**
     * Like loginByToken, signs the caller's object directly.
     */
    public Call<ServerResponse> addOpen(int time, UserReq userReq) {
        SignedRequest builder = buildSignedRequest(time, userReq);
        return api.addOpen(appId, builder.sign, time, builder.json);
    }

    public Call<ServerResponse> addRole(int time, UserReq userReq) {
        SignedRequest builder = buildSignedRequest(time, userReq);
        return api.addRole(appId, builder.sign, time, builder.json);
    }

    /**
     * Also signs userReq directly; the response data is a BannerList.
     */
    public Call<ServerResponse<BannerList>> getNavList(int time, UserReq userReq) {
        SignedRequest builder = buildSignedRequest(time, userReq);
        return api.getNavList(appId, builder.sign, time, builder.json);
    }

    /**
     * Uses the new UserReq step again before signing.
     */
    public Call<ServerResponse> bindMobile(int time, UserReq userReq) {
        UserReq baseUserReq = new UserReq(userReq);
        SignedRequest builder = buildSignedRequest(time, baseUserReq);
        return api.bindMobile(appId, builder.sign, time, builder.json);
    }
}
