/*
 * Uploads one file with a blocking Retrofit call on a pool thread and reports the outcome through
 * UploadCallback. The current user's uid goes into the request and into the versioned upload path.
 * Every normal return and every RuntimeException counts the latch down once, which is what lets
 * CompletionWaiter finish.
 */
package com.cydelor.challenge.batchupload;

import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.common.network.FormDataBuilder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Response;

public class UploadTask implements Runnable {
    private Call<BaseResponseModel<String>> call;
    private UploadCallback callback;
    private String filePath;
    private CountDownLatch latch;

    UploadTask(CountDownLatch latch, String filePath, UploadCallback callback) {
        this.latch = latch;
        this.filePath = filePath;
        this.callback = callback;
    }

    public void run() {
        try {
        String uid = UserManager.getInstance().getCurrentUser().uid;
        // A missing file is skipped without any callback, so it never shows up as batch progress.
        if (!new File(this.filePath).exists()) {
            this.latch.countDown();
            return;
        }
        String path = String.format("/v-upload/%s/%s/file", "v1", uid);
        FormDataBuilder builder = FormDataBuilder.create();
        builder.addFile("file", this.filePath);
        this.call = ApiFactory.createApiService().uploadFile(uid, 0, null, builder.build().parts(), uid, UserManager.buildSelfieUrl(path));
        try {
            Response<BaseResponseModel<String>> ret = this.call.execute();
            // An HTTP error status or an empty body calls neither callback; only code 200 with
            // non-null data counts as success.
            if (ret.isSuccessful() && ret.body() != null) {
                BaseResponseModel res = (BaseResponseModel) ret.body();
                if (res.code != 200 || res.data == null) {
                    if (this.callback != null) {
                        this.callback.onFailure();
                    }
                } else if (this.callback != null) {
                    this.callback.onSuccess((String) res.data);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.onFailure();
            }
        }
        this.latch.countDown();
        } catch (RuntimeException e) {
            this.latch.countDown();
            throw e;
        }
    }
}
