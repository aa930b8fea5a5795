/*
 * Sends one GET over the shared client and hands the outcome to a StringCallback. The body is
 * parsed on OkHttp's thread, and the result or error is posted to the main looper. build() returns
 * the same builder, so url must be set before execute. Every callback receives id 0.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous GET requests: HttpRequestBuilder.get().url(u).build().execute(callback).
 */
public class HttpRequestBuilder {
    /**
     * Shared by all requests; it may be replaced, for example by one whose interceptor sends the
     * requests to a server on this machine.
     */
    public static OkHttpClient client = new OkHttpClient();

    private String url;

    public static HttpRequestBuilder get() {
        return new HttpRequestBuilder();
    }

    public HttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder build() {
        return this;
    }

    public <T> void execute(final StringCallback<T> callback) {
        // The handler is bound to the main looper, so the posts below reach the main thread from
        // OkHttp's worker thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // Parsing runs here on the worker thread, so slow body reads never block the
                    // main thread.
                    final T result = callback.parseNetworkResponse(response, 0);
                    mainHandler.post(() -> callback.onResponse(result, 0));
                } catch (final Exception e) {
                    mainHandler.post(() -> callback.onError(call, e, 0));
                } finally {
                    // The response is closed after parsing, whether parsing succeeded or failed,
                    // so parseNetworkResponse must finish reading the body before it returns.
                    response.close();
                }
            }
        });
    }
}
