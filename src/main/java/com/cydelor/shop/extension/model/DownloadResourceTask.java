/*
 * Common base for tasks that fetch one ShopResourcePackageV2 and report to a
 * ResourceDownloadCallback. The background step uses only the first package passed. If
 * ResourcePathUtil says that package is missing, the subclass's downloadResource fetches it;
 * otherwise handleExisting decides the result. The lifecycle callbacks then turn that boolean into
 * onSuccess or onFailed, forward progress values, and turn cancellation into
 * onFailed("Cancelled").
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.util.Log;

import com.cydelor.advanceditor.editbase.base.ResourceDownloadCallback;
import com.cydelor.advanceditor.editbase.util.CommonUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public abstract class DownloadResourceTask extends BaseDownloadTask<ShopResourcePackageV2, ResourceDownloadCallback> {
    /**
     * Only onCancelled changes this field, so a failed download reports onFailed with an empty
     * message.
     */
    private String errorMessage = "";

    public DownloadResourceTask(Context f_context, ResourceDownloadCallback f_callback) {
        super(f_context, f_callback);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (CommonUtil.DEBUG) {
            Log.e("DownloadResourceT", "onPreExecute");
        }
    }

    @Override
    protected boolean ensureCancelDownload() {
        // With no callback there is nothing that could report cancellation, so the task reads as
        // not cancelled.
        return this.callback == null ? false : ((ResourceDownloadCallback) this.callback).isCancelled();
    }

    @Override
    protected Boolean doInBackground(ShopResourcePackageV2... params) {
        if (CommonUtil.DEBUG) {
            Log.e("DownloadResourceT", "doInBackground");
        }
        // Only params[0] is used; running with no packages throws ArrayIndexOutOfBoundsException.
        ShopResourcePackageV2 f_shopResourcePackageV2 = params[0];
        if (!ResourcePathUtil.isResourceExist(this.context, f_shopResourcePackageV2)) {
            return Boolean.valueOf(downloadResource(f_shopResourcePackageV2));
        }
        return Boolean.valueOf(handleExisting());
    }

    @Override
    protected void onCancelled(Boolean result) {
        if (CommonUtil.DEBUG) {
            Log.e("DownloadResourceT", "onCancelled");
        }
        super.onCancelled(result);
        this.errorMessage = "Cancelled";
        if (this.callback != null) {
            ((ResourceDownloadCallback) this.callback).onFailed("Cancelled");
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (CommonUtil.DEBUG) {
            Log.e("DownloadResourceT", "onPostExecute");
        }
        // If the callback reports itself cancelled, neither success nor failure is sent.
        if (ensureCancelDownload()) {
            if (CommonUtil.DEBUG) {
                Log.e("DownloadResourceT", "onPostExecute ensureCancelDownload cancel");
            }
        } else if (this.callback != null) {
            if (result.booleanValue()) {
                ((ResourceDownloadCallback) this.callback).onSuccess();
            } else {
                ((ResourceDownloadCallback) this.callback).onFailed(this.errorMessage);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (CommonUtil.DEBUG) {
            Log.e("DownloadResourceT", "onProgressUpdate: " + values[0]);
        }
        // Only the first value of each update is forwarded.
        if (this.callback != null) {
            ((ResourceDownloadCallback) this.callback).onProgress(values[0].intValue());
        }
    }
}
