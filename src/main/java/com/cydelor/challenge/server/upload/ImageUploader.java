/*
 * Uploads a list of image files, one multipart request per file, and reports each URL the server
 * returns under that file's index in the list. upload sets pending to the list size, and every
 * path, whether skipped, failed or uploaded, lowers it once through finishOne; the call that
 * brings it to zero fires onAllFinished. The callback field is read each time a result arrives, so
 * cancel or setCallback also affects requests already sent.
 */
package com.cydelor.challenge.server.upload;

import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.common.utils.StringUtils;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Uploads images one call each to the file server; reports each URL, then the end of the batch. */
public class ImageUploader {

    public interface UploadCallback {
        /**
         * position is the path's index in the list given to upload; answers may come back in any
         * order, so the index is what ties a URL to its file.
         */
        void onUploadSuccess(int position, String url);

        void onAllFinished();
    }

    private UploadCallback callback;
    private int pending;

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        callback = null;
    }

    public void upload(List<String> paths) {
        // An empty list finishes at once here, since no finishOne call would ever bring pending to
        // zero.
        pending = paths.size();
        if (pending == 0 && callback != null) {
            callback.onAllFinished();
        }
        String uid = UserManager.getInstance().getCurrentUser() == null ? null : UserManager.getInstance().getCurrentUser().uid;
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            // No signed-in user or a missing file counts as finished without a request, so a batch
            // whose paths all fail this way ends inside this loop.
            if (uid == null || !file.exists()) {
                finishOne();
                continue;
            }
            final int position = i;
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                    .build();
            // With uid "42" this gives "/v-upload/v1/42/file".
            String urlPath = String.format("/v-upload/%s/%s/file", "v1", uid);
            ApiFactory.createApiService()
                    .uploadFile(uid, 0, file.getName(), body.parts(), uid, UserManager.buildSelfieUrl(urlPath))
                    .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                        @Override
                        protected void onSuccess(BaseResponseModel<String> response) {
                            // An empty URL is dropped but still counts toward the end of the
                            // batch.
                            if (!StringUtils.isEmpty(response.data) && callback != null) {
                                callback.onUploadSuccess(position, response.data);
                            }
                            finishOne();
                        }

                        @Override
                        protected void onFail(int errorCode, String errorMessage) {
                            finishOne();
                        }

                        @Override
                        protected void onOtherCode(BaseResponseModel<String> response) {
                            // Any other server code also counts as done, with no URL reported.
                            finishOne();
                        }
                    });
        }
    }

    private void finishOne() {
        pending--;
        if (pending == 0 && callback != null) {
            callback.onAllFinished();
        }
    }
}
