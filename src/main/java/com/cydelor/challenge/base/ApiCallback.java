/*
 * Retrofit callback base that turns each network result into one of onSuccess, onOtherCode or
 * onFail, and then calls onAfter. onResponse first syncs NetworkTime from the HTTP Date header. It
 * then treats a missing body as 10001, a body that is not a BaseResponseModel as 10002, and model
 * code 200 as success. Any other code goes to onOtherCode, after a toast for the server or
 * parameter code groups. Transport failures reach onFail with 10000. Non-success results are also
 * reported through ChallengeLauncher.trackEventWithIndex with the request path whenever a request
 * is available.
 */
package com.cydelor.challenge.base;

import com.cydelor.challenge.ChallengeLauncher;
import com.cydelor.challenge.R;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.util.ToastUtils;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.common.network.NetworkTime;
import com.cydelor.common.utils.LogUtils;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 接口调用的统一回调接口
 */
public abstract class ApiCallback<T extends BaseResponseModel> implements Callback<T> {


    //非法用户
    protected boolean isAccountException(int code) {
        // Delegates to the static accountException so that code with and without a callback
        // instance share one list; subclasses may override this instance hook.
        return accountException(code);
    }


    //服务器异常
    protected boolean isServerException(int code) {
        // A match on 500 or on any of the listed service codes makes onResponse show the try-again
        // toast before calling onOtherCode.
        if (code == 500 ||
                code == 701001001 ||
                code == 701001002 ||
                code == 701002001 ||
                code == 701002002 ||
                code == 701003001 ||
                code == 701003002) {
            return true;
        }
        return false;
    }

    //参数异常
    protected boolean isParameterException(int code) {
        // This is compared against the body's code field only; a match selects the something-wrong
        // toast in onResponse.
        if (code == 302) {
            return true;
        }
        return false;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Starts empty so that a null throwable or null message still logs and reports a string
        // rather than null.
        String errorString = "";
        if (t != null && t.getMessage() != null) {
            errorString = t.getMessage();
        }
        LogUtils.logDebug("netWork","=====================================");
        LogUtils.logDebug("netWork",errorString);
        LogUtils.logDebug("netWork","=====================================");
        onFail(10000, errorString);
        // There is no response to read the path from, so the tracked path comes from the failed
        // call's own request.
        ChallengeLauncher.trackEventWithIndex(call.request().url().encodedPath(), 10000, errorString);
        onAfter();
    }

    @Override
    public void onResponse(Call call, Response response) {
        LogUtils.logResponse(response);

        // Runs before the body checks, so NetworkTime is synced from any response that has a Date
        // header, including error bodies.
        if (response != null && response.headers() != null) {
            Date date = response.headers().getDate("Date");
            if (date != null) {
                long newTime = date.getTime();
                NetworkTime.syncTime(newTime);
            }
        }

        // When the response itself is null there is no request path, so tracking is skipped, but
        // onFail and onAfter still run.
        if (response == null || response.body() == null){
            onFail(10001, "response is empty");
            if (response != null) {
                ChallengeLauncher.trackEventWithIndex(response.raw().request().url().encodedPath(), 10001, "response is empty");
            }
            onAfter();
            return;
        }
        BaseResponseModel baseResponseModel;
        try {
            baseResponseModel = (BaseResponseModel) response.body();
        } catch (ClassCastException e) {
            onFail(10002, "response structure is wrong");
            ChallengeLauncher.trackEventWithIndex(response.raw().request().url().encodedPath(), 10002, "response structure is wrong");
            onAfter();
            return;
        }

        // Only 200 counts as success. For example, a body with code 302 takes the else branch,
        // shows the something-wrong toast if UserManager holds a context, reaches onOtherCode, and
        // is tracked with 302 and the body's message.
        if (baseResponseModel.code == 200) {
            onSuccess((T) baseResponseModel);
        } else {
            if (isServerException(baseResponseModel.code)) {
                // A toast needs a context; without one from UserManager the toast is skipped, but
                // onOtherCode still runs.
                if (UserManager.getInstance().getContext() != null) {
                    ToastUtils.showShortToast(UserManager.getInstance().getContext(), R.string.sc_toast_try_again_leave_feedback);
                }
            } else if (isParameterException(baseResponseModel.code)) {
                if (UserManager.getInstance().getContext() != null) {
                    ToastUtils.showShortToast(UserManager.getInstance().getContext(), R.string.sc_toast_something_wrong_feedback);
                }
            }
            onOtherCode((T) baseResponseModel);
            ChallengeLauncher.trackEventWithIndex(response.raw().request().url().encodedPath(), baseResponseModel.code, baseResponseModel.message);
        }
        onAfter();
    }


    protected abstract void onSuccess(T response);

    //成功了，但是status不等于200
    protected abstract void onOtherCode(T response);

    /**
     * errorCode is one of the local codes 10000 (transport failure), 10001 (empty response) or
     * 10002 (wrong structure).
     */
    protected abstract void onFail(int errorCode, String errorMsg);

    //回调最后的处理
    protected void onAfter() {
    }

    //非法用户
    public static boolean accountException(int code) {
        // Static so that code outside a callback can test the same codes; any of the three listed
        // values counts.
        if (code == 301 || code == 1005 || code == 702001001) {
            return true;
        }
        return false;
    }
}
