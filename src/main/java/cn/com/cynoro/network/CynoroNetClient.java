/*
 * A process-wide singleton that holds the Application and a Config from which Retrofit service
 * interfaces are built. Set it up once with init(app), then chain the config() setters. After
 * that, createApi builds a Retrofit from the base URL, client and factories, or reuses a cached
 * one. Retrofit instances are cached per key and normalized base URL. Setters that change the
 * client or the factories clear the cache, so later APIs pick up the new settings. uploadImg sends
 * a file as multipart through the same createApi path.
 */
package cn.com.cynoro.network;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * 网络请求入口：init(app).config() 配置一次，之后 createApi(Class) 创建接口
 */
public final class CynoroNetClient {
    /**
     * Created eagerly when the class loads; all static methods go through this one instance.
     */
    private static final CynoroNetClient INSTANCE = new CynoroNetClient();

    private final Config config = new Config();
    private Application application;

    private CynoroNetClient() {
    }

    public static CynoroNetClient getInstance() {
        return INSTANCE;
    }

    /**
     * The stored Application is what getContext returns, and ToastUtils reads it from there.
     */
    public CynoroNetClient init(Application application) {
        this.application = application;
        return this;
    }

    /** init 传入的 Application，未 init 时为 null */
    public Context getContext() {
        return application;
    }

    public Config config() {
        return config;
    }

    /**
     * 用默认 baseUrl 创建接口
     */
    public static <T> T createApi(Class<T> cls) {
        // Uses the key "", so it shares a cache entry with config().createApi("", sameUrl, ...).
        // setBaseUrl must be called first, because Retrofit rejects a null base URL.
        return INSTANCE.config.createApi("", INSTANCE.config.baseUrl, cls);
    }

    /**
     * 上传文件（multipart POST，字段名 file）
     */
    public static Observable<ResponseBody> uploadImg(String url, String filePath) {
        File file = new File(filePath);
        // The MIME type is guessed from the file extension, so "a.png" gives "image/png". When the
        // type is unknown, the fallback is application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody body = RequestBody.create(file, MediaType.parse(type != null ? type : "application/octet-stream"));
        // The form field is named "file", and the part carries the file's own name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        // @Url replaces the base URL for this call, so url may be absolute. Retrofit can only
        // return an Observable if an RxJava3 call adapter was set through setCallAdapterFactory.
        return createApi(UploadApi.class).upload(url, part);
    }

    interface UploadApi {
        @Multipart
        @POST
        Observable<ResponseBody> upload(@Url String url, @Part MultipartBody.Part file);
    }

    /**
     * 全局配置：baseUrl、OkHttpClient、CallAdapter 与 Converter
     */
    public static final class Config {
        private final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        // key + baseUrl -> Retrofit
        private final Map<String, Retrofit> retrofits = new HashMap<>();
        private String baseUrl;
        private OkHttpClient okClient;

        private Config() {
        }

        /**
         * Replaces rather than appends, so only one call adapter is active. Clearing the cache
         * forces later createApi calls to build Retrofits with it.
         */
        public synchronized Config setCallAdapterFactory(CallAdapter.Factory factory) {
            callAdapterFactories.clear();
            callAdapterFactories.add(factory);
            retrofits.clear();
            return this;
        }

        /**
         * Order matters: Retrofit asks converters in the order they were added, and the first one
         * that accepts a type handles it.
         */
        public synchronized Config setConverterFactory(Converter.Factory... factories) {
            converterFactories.clear();
            for (Converter.Factory factory : factories) converterFactories.add(factory);
            retrofits.clear();
            return this;
        }

        /**
         * Does not clear the cache, because the base URL is already part of the cache key.
         */
        public synchronized Config setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * With a null client, each newly built Retrofit gets its own fresh OkHttpClient.
         */
        public synchronized Config setOkClient(OkHttpClient okClient) {
            this.okClient = okClient;
            retrofits.clear();
            return this;
        }

        /**
         * 用指定 baseUrl 创建接口（同一 OkHttpClient 与 factory），key 与 baseUrl 一起作缓存键
         */
        public synchronized <T> T createApi(String key, String baseUrl, Class<T> cls) {
            String url = baseUrl == null || baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
            String cacheKey = key + "|" + url;
            Retrofit retrofit = retrofits.get(cacheKey);
            if (retrofit == null) {
                Retrofit.Builder builder = new Retrofit.Builder()
                        .baseUrl(url)
                        .client(okClient != null ? okClient : new OkHttpClient());
                for (CallAdapter.Factory factory : callAdapterFactories) builder.addCallAdapterFactory(factory);
                for (Converter.Factory factory : converterFactories) builder.addConverterFactory(factory);
                retrofit = builder.build();
                retrofits.put(cacheKey, retrofit);
            }
            // Only the Retrofit is cached; create returns a new service proxy on every call.
            return retrofit.create(cls);
        }
    }
}
