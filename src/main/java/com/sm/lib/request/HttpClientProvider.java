package com.sm.lib.request;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one OkHttpClient of the app. When the system property "sm.server" holds a base url
 * (e.g. http://127.0.0.1:8080), every request goes to that server with its path kept;
 * unset, the urls stand as the code gives them.
 */
public class HttpClientProvider {
    public static final String SERVER_PROPERTY = "sm.server";

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            return chain.proceed(redirect(chain.request()));
                        }
                    })
                    .build();
        }
        return client;
    }

    private static Request redirect(Request request) {
        HttpUrl server = server();
        if (server == null) {
            return request;
        }
        return request.newBuilder().url(request.url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build();
    }

    private static HttpUrl server() {
        String base = System.getProperty(SERVER_PROPERTY);
        return base == null || base.isEmpty() ? null : HttpUrl.parse(base);
    }
}
