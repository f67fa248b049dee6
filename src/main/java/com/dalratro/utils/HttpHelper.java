/*
 * Sends a blocking POST through a newly built OkHttp client with 60-second connect and read
 * timeouts, and returns the response body as a string.
 */
package com.dalratro.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;

public class HttpHelper {
    public static String postRequest(String url, RequestBody requestBody) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        OkHttpClient client = clientBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(requestBody);
        Request request = builder.build();

        try {
            // execute runs synchronously, so Android callers must stay off the main thread. Any
            // failure is printed and returned as an empty string, which callers cannot tell apart
            // from an empty body.
            return client.newCall(request).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
