package com.dalratro.utils;

import g.b0;
import g.d0;
import g.e0;

import java.util.concurrent.TimeUnit;

public class HttpHelper {
    public static String postRequest(String url, e0 quoteRequest) {
        b0.a b = new b0.a();
        b.G(60000L, TimeUnit.MILLISECONDS);
        b.H(60000L, TimeUnit.MILLISECONDS);
        b0 client = b.a();
        d0.a builder = new d0.a();
        builder.h(url);
        builder.f(quoteRequest);
        d0 request = builder.a();

        try {
            return client.b(request).j().a().m();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
