package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.modle.UserRsp;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.model.NavList;

import retrofit2.Call;

public class SdkApiClient extends BaseApiService<UserApi> {

    private static volatile SdkApiClient instance;

    public static SdkApiClient switchService() {
        if (instance == null) {
            createInstance();
            if (instance == null) {
                Logger.error("SDK not initialized");
            }
        }
        return instance;
    }

    private static void createInstance() {
        PayApi payApi = PayApi.switchService();
        instance = new SdkApiClient(payApi);
    }

    private SdkApiClient(BaseApiService sender) {
        super(sender, UserApi.class);
    }

    // Most calls sign a copy of the request; the rest sign the caller's object itself

    public Call<ServerResponse> findPassword(int timestamp, UserReq req) {
        req = new UserReq(req);
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.findPassword(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse> requestCode(int timestamp, UserReq req) {
        req = new UserReq(req);
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.requestCode(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse<User>> getMyInfo(int timestamp, UserReq req) {
        req = new UserReq(req);
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.getMyInfo(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse<UserRsp>> login(int timestamp, UserReq req) {
        req = new UserReq(req);
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.login(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse<UserRsp>> loginByCode(int timestamp, UserReq req) {
        req = new UserReq(req);
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.loginByCode(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse<UserRsp>> loginByUuid(int timestamp, UserReq req) {
        req = new UserReq(req);
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.loginByUuid(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse<UserRsp>> loginByToken(int timestamp, UserReq req) {
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.loginByToken(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse<UserRsp>> register(int timestamp, UserReq req) {
        req = new UserReq(req);
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.register(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse> setPassword(int timestamp, UserReq req) {
        req = new UserReq(req);
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.setPassword(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse> checkTokenRemote(int timestamp, UserReq req) {
        req = new UserReq(req);
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.checkTokenRemote(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse> addActiveStat(int timestamp, UserReq req) {
        req = new UserReq(req);
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.addActiveStat(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse> addCrashStat(int timestamp, UserReq req) {
        req = new UserReq(req);
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.addCrashStat(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse> addOpenStat(int timestamp, UserReq req) {
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.addOpenStat(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse> addRoleStat(int timestamp, UserReq req) {
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.addRoleStat(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse<NavList>> getNavList(int timestamp, UserReq req) {
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.getNavList(appId, signedRequest.sign, timestamp, signedRequest.json);
    }

    public Call<ServerResponse> bindMobile(int timestamp, UserReq req) {
        req = new UserReq(req);
        SignedRequest signedRequest = signRequest(timestamp, req);
        return api.bindMobile(appId, signedRequest.sign, timestamp, signedRequest.json);
    }
}
