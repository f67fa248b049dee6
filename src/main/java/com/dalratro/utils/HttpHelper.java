package com.dalratro.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;

public class HttpHelper {
    public static String postRequest(String url, RequestBody quoteRequest) {
        OkHttpClient.Builder b = new OkHttpClient.Builder();
        b.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        b.readTimeout(60000L, TimeUnit.MILLISECONDS);
        OkHttpClient client = b.build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(quoteRequest);
        Request request = builder.build();

        try {
            return client.newCall(request).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
