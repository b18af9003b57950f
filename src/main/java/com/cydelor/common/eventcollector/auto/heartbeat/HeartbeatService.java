/*
 * Retrofit declaration of the heartbeat upload, a JSON POST to heartbeat/log relative to the base
 * URL chosen in HeartbeatReporter, with the signature passed in the "sign" header.
 */
package com.cydelor.common.eventcollector.auto.heartbeat;

import com.cydelor.common.eventcollector.auto.model.LogRespone;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface HeartbeatService {
    @Headers({"Content-Type: application/json"})
    @POST("heartbeat/log")
    Call<LogRespone> postLog(@Body RequestBody body, @Header("sign") String sign);
}
