/*
 * Uploads batches of collected events to a heartbeat endpoint and reports the outcome through an
 * Uploader.UploadCallback. The constructor builds a Retrofit service and stores it in a static
 * field that doUpload reads, so a reporter must be constructed before any upload. doUpload checks
 * the network and the uid, appends one extra event, wraps the list with client info in a
 * LogInfoModel, turns it into JSON, signs it and posts it asynchronously. The Retrofit callback
 * maps the server reply to onSuccess or to a numeric failure code.
 */
package com.cydelor.common.eventcollector.auto.heartbeat;

import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.eventcollector.auto.AutoEventCollector;
import com.cydelor.common.eventcollector.auto.model.EventInfo;
import com.cydelor.common.eventcollector.auto.model.LogInfoModel;
import com.cydelor.common.eventcollector.auto.model.LogRespone;
import com.cydelor.common.eventcollector.auto.report.EventReporter;
import com.cydelor.common.eventcollector.auto.upload.Uploader;
import com.cydelor.common.eventcollector.auto.upload.UploaderBase;
import com.cydelor.common.network.TokenSigner;
import com.cydelor.common.utils.AssertUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HeartbeatReporter extends UploaderBase {

    /**
     * Shared by every instance; each new HeartbeatReporter replaces it with a freshly built
     * service.
     */
    public static HeartbeatService heartbeatService = null;

    public HeartbeatReporter() {
        heartbeatService = createService();
    }

    private HeartbeatService createService() {
        String baseUrl;
        // Beta builds post to the beta host and all other builds to the production host; both use
        // the heartbeat/log path declared in HeartbeatService.
        if (AssertUtils.isBeta()) {
            baseUrl = "https://cpi-beta.analytics.example/";
        } else {
            baseUrl = "https://cpi.analytics.example/";
        }
        return TokenSigner.createRetrofit(baseUrl).create(HeartbeatService.class);
    }

    @Override
    protected void doUpload(List<EventInfo> list, final Uploader.UploadCallback callback) {
        // Without a network the upload fails at once with code 2, the same code used when the
        // request fails in flight.
        if (!NetworkUtils.isNetworkAvailable(AutoEventCollector.getInstance().context)) {
            if (callback != null) {
                callback.onFailure(2);
            }
            EventReporter.reportNetworkFail("/heartbeat/log", "net is disconnect");
            return;
        }
        if (StringUtils.isEmpty(AutoEventCollector.getInstance().getUid())) {
            AutoEventCollector.log("uid is empty , stop report !!!");
            return;
        }
        EventInfo eventInfo = new EventInfo("Penny");
        // The caller's list is changed in place, so it still holds the added event after this
        // call.
        list.add(eventInfo);

        LogInfoModel logInfo = new LogInfoModel();
        logInfo.clientInfo = AutoEventCollector.getInstance().getClientInfo();
        logInfo.eventInfos = list;

        // The same JSON string is both the input to the signature and the payload of the body.
        String token = JsonUtils.toJson(logInfo);
        if (StringUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onFailure(4);
            }
            EventCollector.logEvent(AutoEventCollector.getInstance().context,
                "upload_log_is_empty");
            return;
        }

        AutoEventCollector.log("upload message :  " + token);
        // signature sent in the "sign" header
        String sign = TokenSigner.sign("?token=" + token);

        // The JSON goes in as a string value under "log", so the body is an object whose single
        // field holds the whole log JSON as escaped text, for example {"log":"{...}"}.
        Map<String, Object> map = new HashMap<>();
        map.put("log", token);
        JSONObject jsonObject = new JSONObject(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
            jsonObject.toString());
        heartbeatService.postLog(body, sign).enqueue(new Callback<LogRespone>() {
            @Override
            public void onResponse(Call<LogRespone> call, Response<LogRespone> response) {
                AutoEventCollector.logResponse(response);

                // A missing response, a missing body, or a body code other than 200 fails with
                // code 1; for example c=500 ends here even when d is true.
                if (response == null || response.body() == null || response.body().c != 200) {
                    if (callback != null) {
                        callback.onFailure(1);
                    }
                    EventReporter.reportResponse("/heartbeat/log", response);
                    return;
                }
                LogRespone resp = response.body();
                // Once c is 200, the d flag decides: true gives onSuccess and false gives failure
                // code 3.
                if (resp != null && resp.d) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(3);
                    }
                }
            }

            @Override
            public void onFailure(Call<LogRespone> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(2);
                }
                EventReporter.reportNetworkFail("/heartbeat/log", t.getMessage());
            }
        });
    }
}
