/*
 * Builds a Retrofit implementation of a service interface over a new OkHttp client limited to
 * HTTP/1.1, parsing bodies with Gson and delivering callbacks on the main thread.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.os.Handler;
import android.os.Looper;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("unchecked")
class ServiceFactory<T> {

    /**
     * Each call creates its own OkHttpClient, so services never share a connection pool. Retrofit
     * rejects an invalid base URL, such as one with a path that does not end in a slash, and such
     * exceptions are logged and rethrown to the caller.
     */
    T createService(final Class<T> service, String apiUrl) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        List<Protocol> protocols = new ArrayList<>();
        // Offering only HTTP/1.1 means HTTP/2 is never negotiated with the server.
        protocols.add(Protocol.HTTP_1_1);
        builder.protocols(protocols);
        okhttp3.OkHttpClient httpClient = builder.build();
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(apiUrl)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post) // 回调在主线程 (与 Retrofit 在 Android 上的默认相同)
                    .build();

            return retrofit.create(service);
        } catch (Exception e) {
            Logger.error(e);
            throw e;
        }
    }
}
