/*
 * Builds a Retrofit proxy for a service interface against SdkConfig.BASE_URL, with Gson parsing
 * the replies. Every call creates a new OkHttpClient and Retrofit instance.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.publish.SdkConfig;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class RetrofitFactory<T> {
    T createService(Class<T> serviceClass) {
        // 使用系统默认的证书与主机名校验
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        // A list holding only HTTP/1.1 keeps OkHttp from negotiating HTTP/2.
        builder.protocols(protocols);
        OkHttpClient okHttpClient = builder.build();
        Retrofit retrofit = null;

        try {
            retrofit = (new Retrofit.Builder()).baseUrl(SdkConfig.BASE_URL).client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create()).build();
            return retrofit.create(serviceClass);

        } catch (Exception e) {
            throw e;
        }
    }
}
