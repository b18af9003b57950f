package com.cydelor.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The app's server hosts, the resolving of resource paths against the resource host, and the
 * Retrofit services of the API server (enqueued calls answer on the main thread, as Retrofit's
 * Android platform has them do).
 */
public class UrlUtils {

    public static final String SERVER_HOST = "https://server.example";
    public static final String BASE_URL = SERVER_HOST + "/";
    public static final String HOST_AD = "https://adslot.example";
    public static String resHost = "https://res.example/";

    private static final UrlUtils INSTANCE = new UrlUtils();
    private volatile String baseUrl = BASE_URL;
    private volatile Retrofit retrofit;

    public static UrlUtils getInstance() {
        return INSTANCE;
    }

    /** Later services talk to this base URL (a trailing "/" is added when missing). */
    public synchronized void setBaseUrl(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        String fixed = url.endsWith("/") ? url : url + "/";
        if (!fixed.equals(baseUrl)) {
            baseUrl = fixed;
            retrofit = null;
        }
    }

    /** The API server's base URL, ending in "/". */
    public String getBaseUrl() {
        return baseUrl;
    }

    public <T> T createService(Class<T> service) {
        return retrofit().create(service);
    }

    public <T> T create(Class<T> service) {
        return createService(service);
    }

    private synchronized Retrofit retrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(UrlUtils::toNamedHost)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }

    /** A request that names its host ("urlName: fx", the template lists) goes to the resource host. */
    private static Response toNamedHost(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("urlName") == null) {
            return chain.proceed(request);
        }
        HttpUrl host = HttpUrl.get(resHost);
        HttpUrl url = request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build();
        return chain.proceed(request.newBuilder().removeHeader("urlName").url(url).build());
    }

    /**
     * A full URL for a resource: full URLs (http, https, file, content, asset) stay as they are; a
     * relative path is put under the resource host. Null and empty stay as they are.
     */
    public static String resolveUrl(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file:")
                || lower.startsWith("content:") || lower.startsWith("android.resource:")) {
            return url;
        }
        String path = url.startsWith("/") ? url.substring(1) : url;
        return resHost + path;
    }

    public static String getFullUrl(Context context, String path) {
        return resolveUrl(context, path);
    }

    /** The resource's full URL on the resource host (the CDN). */
    public static String addCDNSuffix(Context context, String url) {
        return resolveUrl(context, url);
    }

    /** The URL without its query and fragment, e.g. ".../a.zip?x=1#y" gives ".../a.zip". */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        int cut = u.length();
        int q = u.indexOf('?');
        int h = u.indexOf('#');
        if (q >= 0) {
            cut = Math.min(cut, q);
        }
        if (h >= 0) {
            cut = Math.min(cut, h);
        }
        return u.substring(0, cut);
    }
}
