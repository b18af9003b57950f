/*
 * Wraps the signed server calls for the square activity feature: joining or leaving an activity,
 * querying its status, loading hot users and a daily sign-in. Public methods hand an asynchronous
 * request to ApiFactory's service and report back through one of the four nested callback
 * interfaces. Success data goes to the type-specific method, while transport failures and
 * non-success response codes both go to onError. Most requests first read the current user from
 * UserManager and return silently when there is none, so the callback is never called in that
 * case. The hot-users request reads the user without that check.
 */
package com.cydelor.challenge.playland;

import android.content.Context;

import com.cydelor.challenge.api.ApiFactory;
import com.cydelor.challenge.base.ApiCallback;
import com.cydelor.challenge.config.ChallengeConfig;
import com.cydelor.challenge.config.UserManager;
import com.cydelor.challenge.gold.SignInModel;
import com.cydelor.challenge.server.model.RequestParams;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.user.HotUserModel;
import com.cydelor.challenge.user.UserBaseInfo;
import com.cydelor.challenge.vote.DatingStatusResponse;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

public class ActivityRepository {

    /**
     * Joining and quitting differ only in the activity type string they send, "102" versus "101".
     * The plain variants send mode 0 and the ...Mode variants send mode 1.
     */
    public void joinActivity(Context context, ActivityCallback callback) {
        requestActivityAction(context, "102", 0, callback);
    }

    public void quitActivity(Context context, ActivityCallback callback) {
        requestActivityAction(context, "101", 0, callback);
    }

    public void joinActivityMode(Context context, ActivityCallback callback) {
        requestActivityAction(context, "102", 1, callback);
    }

    public void quitActivityMode(Context context, ActivityCallback callback) {
        requestActivityAction(context, "101", 1, callback);
    }

    /**
     * Status queries reuse the type strings of the action methods: activity status sends "102",
     * the value joinActivity sends, and dating status sends "101", the value quitActivity sends.
     */
    public void queryActivityStatus(DatingStatusCallback callback) {
        requestStatus("102", callback);
    }

    public void queryDatingStatus(DatingStatusCallback callback) {
        requestStatus("101", callback);
    }

    /**
     * Looks up activity info for the current user and the given type, and passes the response data
     * unchanged to onDatingStatus.
     */
    private void requestStatus(String activityType, DatingStatusCallback callback) {
        UserBaseInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo == null) {
            return;
        }

        // Only the uid is part of the signed path here; the type travels only as a request
        // argument. The fixed locale keeps the path formatting independent of the device locale.
        String signPath = String.format(Locale.US, "/square/%s/activity/info",
                userInfo.uid);
        String signUrl = UserManager.signUrl(signPath);
        // The uid goes in as both the first and the second-to-last argument, next to the
        // signature, as in every request built in this class.
        ApiFactory.createApiService().getActivityInfo(userInfo.uid,
                activityType, userInfo.uid, signUrl)
                .enqueue(new ApiCallback<BaseResponseModel<DatingStatusResponse>>() {

                    @Override
                    protected void onSuccess(BaseResponseModel<DatingStatusResponse> result) {
                        if (null != callback) {
                            callback.onDatingStatus(result.data);
                        }
                    }

                    @Override
                    protected void onFail(int errCode, String message) {
                        if (null != callback) {
                            callback.onError(errCode, message);
                        }
                    }

                    // Responses that ApiCallback routes to onOtherCode carry the server's own code
                    // and message. These are forwarded to onError, so callers handle them the same
                    // way as transport failures.
                    @Override
                    protected void onOtherCode(BaseResponseModel<DatingStatusResponse> result) {
                        if (null != callback) {
                            callback.onError(result.code, result.message);
                        }
                    }
                });
    }

    /**
     * Builds the call in buildHotUsersCall and forwards the list from the response data to
     * onHotUsers.
     */
    public void fetchHotUsers(Context context, HotUsersCallback callback) {
        Call<BaseResponseModel<List<HotUserModel>>> hotProfilesCall = buildHotUsersCall(context);
        hotProfilesCall.enqueue(new ApiCallback<BaseResponseModel<List<HotUserModel>>>() {
            @Override
            protected void onSuccess(BaseResponseModel<List<HotUserModel>> result) {
                if (callback != null) {
                    callback.onHotUsers(result.data);
                }
            }

            @Override
            protected void onFail(int errCode, String message) {
                if (callback != null) {
                    callback.onError(errCode, message);
                }
            }

            @Override
            protected void onOtherCode(BaseResponseModel<List<HotUserModel>> result) {
                if (callback != null) {
                    callback.onError(result.code, result.message);
                }
            }
        });
    }

    /**
     * Sends a join or quit request carrying the wanted dating gender from ChallengeConfig, the
     * user's own gender, a VIP flag, the mode and the resource locale's language. On success the
     * response data string is passed to ActivityCallback.onSuccess.
     */
    private void requestActivityAction(Context context, String activityType, int mode, ActivityCallback callback) {
        UserBaseInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo == null) {
            return;
        }
        int gender = ChallengeConfig.getGenderDatingWant(context);
        // The language comes from the app's resource configuration, not Locale.getDefault as in
        // requestSignIn, so the two requests can send different languages.
        Locale locale = context.getResources().getConfiguration().locale;

        // Unlike the status path, the activity type is part of the signed path here; for example,
        // uid 42 and type "102" sign "/square/42/activity/102".
        String signPath = String.format(Locale.US, "/square/%s/activity/%s",
                userInfo.uid, activityType);
        String signUrl = UserManager.signUrl(signPath);

        ApiFactory.createApiService().requestActivity(userInfo.uid,
                activityType,
                gender,
                userInfo.gender,
                UserManager.getInstance().getCurrentUser().isVipUser() ? 1 : 0,
                mode,
                locale.getLanguage(),
                userInfo.uid, signUrl)
                .enqueue(new ApiCallback<BaseResponseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<String> result) {
                        if (null != callback) {
                            callback.onSuccess(result.data);
                        }
                    }

                    @Override
                    protected void onFail(int errCode, String message) {
                        if (null != callback) {
                            callback.onError(errCode, message);
                        }
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<String> result) {
                        if (null != callback) {
                            callback.onError(result.code, result.message);
                        }
                    }
                });
    }

    /**
     * Builds the hot-users call with the resource locale's country code and a fixed 4. It calls
     * getCurrentUser three times with no null check, so a logged-in user is a precondition.
     */
    private Call<BaseResponseModel<List<HotUserModel>>> buildHotUsersCall(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String signUrl = UserManager.signUrl(String.format(Locale.US, "/square/%s/images",
                UserManager.getInstance().getCurrentUser().uid));
        return ApiFactory.createApiService().getHotUsers(UserManager.getInstance().getCurrentUser().uid, locale.getCountry(),
                4, UserManager.getInstance().getCurrentUser().uid, signUrl);
    }

    /**
     * Posts a sign-in for the current user with a single "lang" parameter and passes the returned
     * SignInModel to onSignedIn.
     */
    public void requestSignIn(SignInCallback callback) {
        UserBaseInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo == null) {
            return;
        }

        String signPath = String.format(Locale.US, "/user/%s/signin", userInfo.uid);
        String signUrl = UserManager.signUrl(signPath);
        // The language comes from the JVM default locale, lowercased; for example, an English
        // default gives "en".
        RequestParams params = new RequestParams().put("lang",
                Locale.getDefault().getLanguage().toLowerCase());
        ApiFactory.createApiService().signIn(userInfo.uid,
                (Map) params.get(), userInfo.uid, signUrl)
                .enqueue(new ApiCallback<BaseResponseModel<SignInModel>>() {
                    @Override
                    protected void onSuccess(BaseResponseModel<SignInModel> result) {
                        if (null != callback) {
                            callback.onSignedIn(result.data);
                        }
                    }

                    @Override
                    protected void onFail(int errCode, String message) {
                        if (null != callback) {
                            callback.onError(errCode, message);
                        }
                    }

                    @Override
                    protected void onOtherCode(BaseResponseModel<SignInModel> result) {
                        if (null != callback) {
                            callback.onError(result.code, result.message);
                        }
                    }
                });
    }

    /**
     * Every callback interface pairs one success method with onError(errCode, message), which
     * receives both transport failure codes and server response codes.
     */
    public interface SignInCallback {
        void onSignedIn(SignInModel result);

        void onError(int errCode, String message);
    }

    public interface HotUsersCallback {
        void onHotUsers(List<HotUserModel> hotUserModels);

        void onError(int errCode, String message);
    }

    /**
     * onSuccess receives the response's data string unchanged.
     */
    public interface ActivityCallback {
        void onSuccess(String roomId);

        void onError(int errCode, String message);
    }

    public interface DatingStatusCallback {
        void onDatingStatus(DatingStatusResponse response);

        void onError(int errCode, String message);
    }
}
