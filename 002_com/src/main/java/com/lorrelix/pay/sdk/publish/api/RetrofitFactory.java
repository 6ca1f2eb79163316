package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.library.utils.Logger;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit factory for build the retrofit2 parameter
 * @param <T> any generic class do http request
 */
class RetrofitFactory<T> {

    /**
     * get retrofit built object
     * @param service any generic class to request http server
     * @return  built object
     */
    T create2(Class<T> service){
        // Each call builds its own OkHttpClient, so the services do not share a connection pool.
        final OkHttpClient okhttpClient = new OkHttpClient.Builder().build();

        try {
            // Retrofit requires the base URL to end with "/". Build errors are logged and then
            // rethrown unchanged.
            return (new Retrofit.Builder())
                    .baseUrl("https://open.pay-service.example/")
                    .client(okhttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(service);
        } catch (Exception e) {
            Logger.error(e);
            throw e;
        }
    }
}
