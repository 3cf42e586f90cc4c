/*
 * Builds an OkHttpClient with read, write and connect timeouts in seconds, each 10 by default.
 * Caller interceptors are added, plus an optional debug interceptor that logs each call's method,
 * URL, status code and duration. build can be called repeatedly, and each call returns a new
 * client from the current settings.
 */
package cn.com.cynoro.network.config;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttpClient 配置
 */
public final class OkHttpConfig {
    private OkHttpConfig() {
    }

    public static class Builder {
        private final Context context;
        /**
         * Stays null until set. A second setAddInterceptor call replaces the earlier array instead
         * of adding to it.
         */
        private Interceptor[] interceptors;
        private long readTimeout = 10;
        private long writeTimeout = 10;
        private long connectTimeout = 10;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAddInterceptor(Interceptor... interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        /** 单位：秒 */
        public Builder setReadTimeout(long seconds) {
            this.readTimeout = seconds;
            return this;
        }

        /** 单位：秒 */
        public Builder setWriteTimeout(long seconds) {
            this.writeTimeout = seconds;
            return this;
        }

        /** 单位：秒 */
        public Builder setConnectTimeout(long seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        /** true 时打印请求地址、响应码和耗时 */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public OkHttpClient build() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS);
            // Caller interceptors are added in array order, and null entries are skipped.
            if (interceptors != null) {
                for (Interceptor interceptor : interceptors) {
                    if (interceptor != null) builder.addInterceptor(interceptor);
                }
            }
            // Added after the caller's interceptors, so the timing covers only the chain after
            // this point. Output goes to the "CynoroNet" tag.
            if (debug) {
                builder.addInterceptor(chain -> {
                    Request request = chain.request();
                    // nanoTime is monotonic, so the elapsed time is not affected by clock changes.
                    // For example, 250,000,000 ns is logged as 250ms.
                    long start = System.nanoTime();
                    // If proceed throws, nothing is logged and the exception propagates to the
                    // caller.
                    Response response = chain.proceed(request);
                    Log.d("CynoroNet", request.method() + " " + request.url() + " -> " + response.code()
                            + " (" + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + "ms)");
                    return response;
                });
            }
            return builder.build();
        }
    }
}
