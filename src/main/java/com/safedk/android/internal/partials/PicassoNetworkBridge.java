/*
 * Tracks OkHttp response bodies read by Picasso by passing request details between two wrappers
 * through NetworkBridge.requestInfoById, keyed by identity hash code. The body wrapper moves an
 * entry from the Response's hash code to its ResponseBody's hash code. The source wrapper later
 * uses that body key to wrap the BufferedSource. body() must therefore be wrapped before source()
 * is called, or no entry is found.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

@SuppressWarnings({"unused", "unchecked", "UnusedReturnValue"})
public class PicassoNetworkBridge {

    public static ResponseBody okhttp3Response_body(Response thisObj) {
        Logger.d("PicassoNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PicassoNetworkBridge;->okhttp3Response_body(Lokhttp3/Response;)Lokhttp3/ResponseBody;");
        ResponseBody body = thisObj.body();
        try {
            // map <- responseId, RequestInfo
            int responseId = System.identityHashCode(thisObj); // cheap
            // For example, an entry stored under response id 12345 is removed here. If the body's
            // identity hash is 67890, the entry is re-added under 67890, so a second body() call
            // on the same Response finds nothing.
            NetworkBridge.RequestInfo info = NetworkBridge.requestInfoById.remove(Integer.valueOf(responseId));

            Logger.d("SafeDKNetwork", "retrofitokhttp3Response_body response id " + responseId + ", info " + info);

            if (null != info) {
                int responseIdNew = System.identityHashCode(body); // cheap
                NetworkBridge.requestInfoById.put(responseIdNew, info);
                Logger.d("SafeDKNetwork", "retrofitokhttp3Response_body, removing response Id:" + responseId + ", adding  responseBodyId:" + responseIdNew + ", RequestInfo:" + info);
            }

        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "retrofitokhttp3Response_body error " + e.getMessage());
        }
        return body; //NOSONAR
    }

    public static BufferedSource retrofitExceptionCatchingRequestBody_source(ResponseBody thisObj) {
        Logger.d("PicassoNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PicassoNetworkBridge;->retrofitExceptionCatchingRequestBody_source(Lokhttp3/ResponseBody;)Lokio/BufferedSource;");
        BufferedSource bufferedSource = thisObj.source();
        try {
            int responseBodyId = System.identityHashCode(thisObj); // cheap

            Logger.d("SafeDKNetwork", "retrofit|retrofitExceptionCatchingRequestBody_source bodyId " + responseBodyId + " retroReq " + NetworkBridge.requestInfoById);
            // get rather than remove leaves the entry in place, so every source() call on this
            // body looks up the same RequestInfo.
            NetworkBridge.RequestInfo info = NetworkBridge.requestInfoById.get(responseBodyId);

            if (null != info) {
                String method = info.getMethod();
                String url = info.getUrl();
                // The source is replaced only when trackBufferedSource returns. If it throws, the
                // catch below logs the error and the original source is returned.
                bufferedSource = CreativeInfoManager.trackBufferedSource(method, url, bufferedSource, responseBodyId);

                Logger.d("SafeDKNetwork", "retrofit|retrofitExceptionCatchingRequestBody_source found" +
                        " responseBodyId:" + responseBodyId +
                        ", RequestInfo:" + info +
                        ", returning Source: " + bufferedSource);
            }
        } catch (Throwable e) {
            Logger.d("SafeDKNetwork", "retrofit|retrofitExceptionCatchingRequestBody_source error " + e.getMessage());
        }

        return bufferedSource;
    }

}
