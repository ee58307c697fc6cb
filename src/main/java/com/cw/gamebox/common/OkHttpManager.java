/*
 * Holds one lazily created OkHttpClient for the whole process, with a 10-second connect timeout
 * and a 25-second read timeout.
 */
package com.cw.gamebox.common;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全应用共用的一个 OkHttpClient（新接口 HttpClient 和发帖页的文件直传都用它）。
 * 超时与老的 HttpHelper 一致：连接 10 秒，读 25 秒。
 */
public class OkHttpManager {

    private static OkHttpManager instance;

    private final OkHttpClient client;

    private OkHttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two clients. Every later call
     * returns the same instance.
     */
    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
