/*
 * Handles one response in three steps: parseNetworkResponse turns the raw Response into a T, which
 * onResponse then receives, and any failure goes to onError instead.
 */
package app.core;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of one request made with HttpRequestBuilder. parseNetworkResponse runs on the network
 * thread; onResponse and onError run on the main thread.
 */
public abstract class StringCallback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onResponse(T response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
