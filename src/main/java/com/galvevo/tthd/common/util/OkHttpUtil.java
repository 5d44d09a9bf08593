/*
 * Sends every request through one shared OkHttpClient so that connections are reused. execute
 * blocks until the reply arrives, and Android refuses network use on the main thread, so it must
 * be called from a background thread; the caller owns the returned Response.
 */
package com.galvevo.tthd.common.util;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description: 共用一个 OkHttpClient 的同步请求
 */
public class OkHttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    public static Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }
}
