/*
 * Sends a report about one user to the server and shows a success toast; the response to the
 * request is not used.
 */
package com.cydelor.challenge.config;

import android.content.Context;

import com.cydelor.challenge.R;
import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.server.model.RequestParams;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.util.ChatUtils;
import com.cydelor.challenge.util.ToastUtils;

import java.util.Locale;

public class ReportHelper {
    public static void reportUser(Context context, String uid, int reportType, String reportContent, int refName) {
        // When this check returns true, the method stops, so no report is sent and no toast is
        // shown from here.
        if (ChatUtils.checkNetworkAndToast(context)) {
            return;
        }
        UserBaseInfo loginUserInfo = UserManager.getInstance().getCurrentUser();
        // currentUid is null when no user is logged in. It goes both into the signed path and into
        // the request arguments.
        String currentUid = loginUserInfo != null ? loginUserInfo.uid : null;
        String path = UserManager.signUrl(String.format(Locale.ENGLISH, "/user/%s/report/%s", currentUid, uid));

        // type, source and detail are taken directly from reportType, refName and reportContent.
        RequestParams params = new RequestParams()
                .put("type", reportType)
                .put("source", refName)
                .put("detail", reportContent);

        ApiFactory.createApiService().reportUser(currentUid, uid, params.get(), currentUid, path)
                .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<String> model) {
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<String> model) {
                    }

                    @Override
                    protected void onFail(int code, String msg) {
                    }
                });
        // Shown as soon as the request is queued. All three handlers above are empty, so the same
        // success toast appears whatever the server answers.
        ToastUtils.showShortToast(context,
                context.getResources().getString(R.string.toast_report_success_msg));
    }
}
