/*
 * Runs third-party and visitor login, then exchanges the provider's user info for a server session
 * kept in the "sp_name_user" preferences. A login starts in one of the agents or the visitor
 * helper, and the provider result comes back through onThirdPartSuccess, which saves it and then
 * binds or logs in depending on bindMode. The listener, the latest instance and the login type are
 * static and shared by every instance, so the newest constructor and setLoginCallback win. Static
 * helpers read the saved session to check token expiry, log in again from saved data, or log out.
 * Error codes 1, 2, 3 and 5 mark agent init, missing saved data, a bad server reply and a network
 * failure.
 */
package com.cydelor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LocationUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.server.LoginApi;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.server.UserBaseModel;
import com.cydelor.login.thirdLogin.ThirdLoginListener;
import com.cydelor.login.thirdLogin.ThirdPartyLoginAgentOne;
import com.cydelor.login.thirdLogin.ThirdPartyLoginAgentTwo;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;
import com.cydelor.login.thirdLogin.VisitorLoginHelper;

import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录对外接口
 */

public class LoginManager {

    /**
     * Public so the facade can null it on release; the server login callback then drops its reply,
     * and saveThirdPartInfo skips saving.
     */
    public Activity activity;

    //第三方登录服务
    private ThirdPartyLoginAgentOne agentOne;
    /**
     * Both agents are created and initialised in the constructor; onActivityResult routes results
     * to them by request code.
     */
    private ThirdPartyLoginAgentTwo agentTwo;

    /**
     * Static and shared by all instances; set by setLoginCallback and cleared by the facade's
     * release.
     */
    public static ThirdLoginListener loginCallback;

    // 创建的app标识
    public int appFlag = -1;

    /**
     * Overwritten by each constructor, so getInstance returns the most recently built manager.
     */
    public static LoginManager instance;

    //登录类型
    public static int loginType;

    /**
     * Merged last into the login parameters, so any key here overrides the value buildLoginParams
     * set for it.
     */
    private HashMap<String, Object> extraParams;

    /**
     * Filled asynchronously by initFirebaseToken: null until the task finishes, and "" if it
     * failed; buildLoginParams reads it to choose tokenVersion.
     */
    String firebaseToken = null;

    /**
     * The signed-in server session; bindThirdPartAccount binds to it, and while set
     * buildLoginParams adds its uid to every login request.
     */
    private LoginResultModel currentUser;

    /**
     * Picks the path onThirdPartSuccess takes: true binds the provider account to currentUser,
     * false logs in. Set true only by startBindingLogin and reset by the two agent logins;
     * loginVisitor leaves it unchanged.
     */
    boolean bindMode = false;

    /**
     * Constructing also replaces the static instance and starts the push token fetch, so the token
     * may not be ready for a login started straight away.
     */
    public LoginManager(Activity activity){
        this.activity = activity;
        agentOne = new ThirdPartyLoginAgentOne();
        agentOne.init(activity);
        agentTwo = new ThirdPartyLoginAgentTwo();
        agentTwo.init(activity);

        instance = this;

        initFirebaseToken();
    }

    /**
     * Logs an error when no manager has been built, but still returns the null instance.
     */
    public static LoginManager getInstance(){
        if(instance == null){
            LogUtils.logError("login","init login first");
        }
        return instance;
    }

    /**
     * Registers a completion listener and returns at once; the token is stored later when the task
     * completes. The catch covers a null pointer thrown while starting the request, not the
     * listener, which runs afterwards.
     */
    private void initFirebaseToken(){
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            // Either way the old token is replaced by "", so buildLoginParams
                            // later treats it as empty and tries the older getToken call.
                            if (!task.isSuccessful()) {
                                if(StringUtils.isEmpty(firebaseToken)){
                                    LogUtils.logDebug("AccountLogin","get token fail , use old api get null");
                                }else{
                                    LogUtils.logDebug("AccountLogin","get token fail , use old api token");
                                }

                                //用旧的api获取token为nul，用新的api也无法获取到token，不作处理
                                firebaseToken = "";
                                return;
                            }

                            firebaseToken = task.getResult().getToken();

                            if(StringUtils.isEmpty(firebaseToken)){
                                LogUtils.logDebug("AccountLogin","get token success , but token is null");
                            }else{
                                LogUtils.logDebug("AccountLogin","get token success");
                            }
                        }
                    });
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }


    /**
     * 保存第三方（前台服务）登录返回的信息
     */
    private void saveThirdPartInfo(UserInfoFromThirdPart info){
        // With no activity the info is not written and any provider info saved by an earlier login
        // stays in place.
        if(activity == null){
            return;
        }

        SharedPreferences.Editor editor =
                activity.getSharedPreferences("sp_name_user",Context.MODE_PRIVATE).edit();
        editor.putString("sp_key_user_info_from_third",JsonUtils.toJson(info));
        editor.apply();
    }

    /**
     * appFlag, bindMode and the static loginType are set before the agent starts, because
     * onThirdPartSuccess, clearLogin and the server request read them once the provider reports
     * back.
     */
    protected void loginWithAgentOne(int appFlag){
        if (agentOne != null) {
            this.appFlag = appFlag;
            bindMode = false;
            loginType = 1;
            agentOne.login();
        } else {
            notifyError(1,"init fail");
        }
    }

    /**
     * Same as loginWithAgentOne, but records loginType 2.
     */
    protected void loginWithAgentTwo(int appFlag){
        if (agentTwo != null) {
            this.appFlag = appFlag;
            bindMode = false;
            loginType = 2;
            agentTwo.login();
        } else {
            notifyError(1,"init fail");
        }
    }

    /**
     * Records loginType 3 without an agent check, and bindMode keeps its last value.
     */
    public void loginVisitor(int appFlag){
        this.appFlag = appFlag;
        loginType = 3;
        new VisitorLoginHelper().login();
    }

    /**
     * 第三方登录成功并保存信息到SharedPrefrence后，登录到自己的服务器
     */
    private void loginToServer(UserInfoFromThirdPart info){
        // Null info, for example when refreshLoginToken finds no saved provider info, sends no
        // request and notifies no one.
        if(info == null){
            return;
        }

        HashMap<String,Object> params = buildLoginParams(info);

        // The provider user id is passed as its own argument next to the parameter map.
        LoginApi.getService().login(params,info.userId)
                .enqueue(new Callback<UserBaseModel<LoginResultModel>>() {
            @Override
            public void onResponse(Call<UserBaseModel<LoginResultModel>> call, Response<UserBaseModel<LoginResultModel>> response) {
                // After release the reply is dropped with no callback.
                if(activity == null){
                    return;
                }

                LogUtils.logResponse(response);
                if (response == null || response.body() == null){
                    if(loginCallback != null){
                        loginCallback.onError(3,"response is empty");
                    }
                    return;
                }

                LogUtils.logDebug("AccountLogin","login server result : " + response.body().code);

                // Code 200 with data saves the session and then reports success with the current
                // bindMode; with null data or no listener nothing is saved or reported.
                if(response.body().code == 200){
                    if (response.body().data != null && loginCallback != null) {
                        // Persists the response data.
                        saveLoginResult(activity,response.body().data);
                        loginCallback.onLoginSuccess(response.body().data,bindMode);
                        LogUtils.logDebug("AccountLogin","call login callback : " + response.body().data.uid);
                    }
                }else{
                    // Any other code reports error 3 with the server's message.
                    if(loginCallback != null){
                        loginCallback.onError(3,response.body().message);
                    }

                    LogUtils.logDebug("AccountLogin","call login callback : " + JsonUtils.toJson(response.body()));
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<LoginResultModel>> call, Throwable t) {
                // Transport or parsing failures report error 5; this branch does not check the
                // activity.
                if(loginCallback != null){
                    loginCallback.onError(5,t.getMessage());
                }
            }
        });

        // Logged right after enqueue, before any reply arrives.
        LogUtils.logDebug("AccountLogin","login server start");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 64206 goes to agent one and 64207 to agent two; any other code is ignored.
        if ((requestCode == 64206)) {
            if(agentOne != null) {
                agentOne.onActivityResult(requestCode,resultCode,data);
            }
        }
        else if(requestCode == 64207){
            if(agentTwo != null){
                agentTwo.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    /**
     * 前台服务登录成功回调
     */
    public void onThirdPartSuccess(UserInfoFromThirdPart info){
        // Handles provider user info once a provider login succeeds.
        LogUtils.logDebug("AccountLogin","login thirdPart success");

        // The info is saved first so loginWithSavedUser and refreshLoginToken can reuse it, and
        // the listener sees it before the server call is enqueued.
        saveThirdPartInfo(info);

        if (loginCallback != null) {
            loginCallback.onUserInfo(info);
        }

        if(bindMode){
            bindThirdPartAccount(info);
        }else{
            loginToServer(info);
        }

    }

    /**
     * Chooses the provider by the static loginType: 1 signs out of agent one, and any other value,
     * including 0 before any login and 3 for visitors, signs out of agent two. The server logout
     * follows.
     */
    public static void clearLogin(Activity context){
        if(loginType == 1){
            ThirdPartyLoginAgentOne.logout();
        }else{
            ThirdPartyLoginAgentTwo.logout(context);
        }
        logoutServer(context);
    }



    /**
     * Sends a report of country, saved uid (null if none), loginType, the error, package name and
     * network type without waiting for the reply; any exception, such as a null activity, is
     * caught and printed. For example, a device on mobile data sends internet 2.
     */
    public void reportLoginError(int error,String msg){
        try {
            String country = activity.getResources().getConfiguration().locale.getCountry();
            LoginResultModel loginResultModel = getSavedLoginResult(activity);
            String uid = null;
            if (loginResultModel != null) {
                uid = loginResultModel.uid;
            }
            int connectType = 0;// 用户的网络类型 0-未连接  1-wifi 2-流量
            if (NetworkUtils.isConnected(activity)) {
                if (NetworkUtils.isWifiConnected(activity)) {
                    connectType = 1;
                } else {
                    connectType = 2;
                }
            }

            String app = activity.getPackageName();

            HashMap<String,Object> params = new HashMap<>();
            params.put("countryCode",country); //国家码
            params.put("uid",uid);    //用户id（有则传后台服务生成的用户id）
            params.put("fromType",loginType); //登录方式
            params.put("errorCode",error);    //错误码
            params.put("errorMsg",msg);    //错误信息
            params.put("appName",app);   //应用包名
            params.put("internet",connectType);    //用户的网络类型 0-未连接  1-wifi 2-流量
            LoginApi.getService().reportLoginError(params).enqueue(new Callback<UserBaseModel<Boolean>>() {
                @Override
                public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                    LogUtils.logResponse(response);
                }

                @Override
                public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable t) {
                    LogUtils.logDebug("network",t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setExtraParams(HashMap<String, Object> extraParams){
        // Stored by reference and merged into every later login request built by buildLoginParams.
        this.extraParams = extraParams;
    }

    public void setLoginCallback(ThirdLoginListener callback) {
        // Writes the static field, so the listener is replaced for every instance.
        loginCallback = callback;
    }



    public void notifyError(int errorCode,String msg){
        // Does nothing when no listener is set.
        if(loginCallback != null){
            loginCallback.onError(errorCode,msg);
        }
    }

    //绑定三方账号时，需要token
    public void setLoginResult(LoginResultModel currentUser) {
        // Must be set before a binding result arrives, because bindThirdPartAccount returns
        // silently without it.
        this.currentUser = currentUser;
    }

    public void startBindingLogin(){
        // Sets bindMode so the next agent one result binds instead of logging in; appFlag is left
        // as it was, and unlike loginWithAgentOne there is no agent check.
        bindMode = true;
        loginType = 1;
        agentOne.login();
    }



    //生成服务器登录接口参数
    private HashMap<String, Object> buildLoginParams(UserInfoFromThirdPart info){
        // Null info gives null parameters; loginToServer returns before calling this with null.
        if(info == null){
            return null;
        }

        // A missing middle name is left out. For example, "Ann", null, "Lee" gives "Ann Lee".
        String name = info.firstName + " " + (info.middleName == null ? "" : info.middleName + " ") + info.lastName;

        // Coordinates stay null when there is no activity or no location, and are then sent as
        // null values.
        String longitude = null;
        String latitude = null;
        if(activity != null){
            LocationUtils.MyLocationModel myLocationModel = LocationUtils.getLocation(activity,null);
            if(myLocationModel != null){
                longitude = String.valueOf(myLocationModel.getLongitude());
                latitude = String.valueOf(myLocationModel.getLatitude());
            }
        }

        // tokenVersion is 1 only when the asynchronous token is already present; otherwise the
        // older synchronous call is tried and tokenVersion stays 0 even if that call returns a
        // token.
        int tokenVersion = 0;
        if(StringUtils.isEmpty(firebaseToken)){
            LogUtils.logError("AccountLogin","token is empty");
            try {
                firebaseToken = FirebaseInstanceId.getInstance().getToken();
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }
        }else{
            tokenVersion = 1;
        }

        // Without an activity the language is sent as null.
        String lang = null;
        if(activity != null){
            lang = activity.getResources().getConfiguration().locale.getLanguage();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("type",info.type);
        params.put("uuid",info.userId);
        params.put("userName",info.username);
        params.put("realName",name);
        params.put("email",info.email);
        params.put("phone",info.phone);
        params.put("gender",info.gender);
        params.put("headImg",info.photoUrl);
        params.put("longitude",longitude);
        params.put("latitude",latitude);
        params.put("birthTime",info.birthday);
        params.put("location",info.location);
        // The version value is fixed at 2 for every request built here.
        params.put("version",2);
        params.put("hometown",info.hometown);     //家乡
        params.put("likes",info.likes);        //兴趣（JSON字符串）
        params.put("lang",lang);           //手机语言
        params.put("token", firebaseToken);   //FireBase推送设备令牌//过期token传旧接口的结果
        params.put("tokenVersion", tokenVersion);   //FireBase推送设备令牌tokenVersion 0，那么token作废不需要给后台firebase token
        params.put("accessToken", info.thirdPartToken); //登录token
        params.put("appFlag", appFlag); //创建的app标识
        params.put("ifTest", false);//是否为测试服登录（true：是）

        // Visitor logins (type 3) send the provider token a second time under visitorSign.
        if(info.type == 3){//游客登录验证标记（不可以伪造游客参数登录）
            params.put("visitorSign", info.thirdPartToken);
        }

        // Adds uid whenever currentUser is set, which covers binding and the re-login started by
        // refreshLoginToken.
        if(currentUser != null){//绑定的时候，赋上接口返回的uid（后台服务产生的id）
            params.put("uid", currentUser.uid);
        }

        if(extraParams != null){
            // Applied last, so an extra parameter with the same key replaces the built value.
            params.putAll(extraParams);
        }

        return params;
    }

    protected static LoginResultModel getSavedLoginResult(Context context){
        // A missing key and a record cleared by clearSavedUser both read as empty and give null.
        String savedUser = context.getSharedPreferences("sp_name_user",Context.MODE_PRIVATE).getString("sp_key_user_info","");
        if (StringUtils.isEmpty(savedUser)) {//无保存用户记录
            LogUtils.logDebug("AccountLogin","user info in SharedPreferences is null");
            return null;
        }

        return JsonUtils.fromJson(savedUser,LoginResultModel.class);
    }

    public static UserInfoFromThirdPart getSavedThirdPartInfo(Context context){
        // A null context gives null here, while getSavedLoginResult would throw.
        if(context == null){
            return null;
        }

        String info = context.getSharedPreferences("sp_name_user",Context.MODE_PRIVATE).getString("sp_key_user_info_from_third","");
        if (StringUtils.isEmpty(info)) {//无保存用户记录
            LogUtils.logDebug("AccountLogin","user info in SharedPreferences is null");
            return null;
        }

        return JsonUtils.fromJson(info,UserInfoFromThirdPart.class);
    }

    private static void saveLoginResult(Context context, LoginResultModel info){
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read straight after sees the new session.
        SharedPreferences.Editor editor = context.getSharedPreferences("sp_name_user",Context.MODE_PRIVATE).edit();
        editor.putString("sp_key_user_info",JsonUtils.toJson(info));
        editor.apply();
    }

    private static void logoutServer(Activity context){
        // With no saved session nothing is sent; otherwise the local record is cleared before the
        // request, so the user is signed out locally even if the server call fails.
        final LoginResultModel savedUser = getSavedLoginResult(context);
        if (savedUser == null) {
            return;
        }

        clearSavedUser(context);

        // The path is built from "v1" and the uid and signed with the saved token; for uid "42"
        // the signed path is "/v1/user/42/logout".
        String target = LoginApi.sign(String.format(Locale.ENGLISH, "/%s/user/%s/logout", "v1", savedUser.uid), savedUser.token);
        LoginApi.getService().logout(savedUser.uid, savedUser.uid, target)
                .enqueue(new Callback<UserBaseModel>() {
            @Override
            public void onResponse(Call<UserBaseModel> call, Response<UserBaseModel> response) {
                LogUtils.logResponse(response);
                // Logout results are only logged; no listener is told.
                if(response == null || response.body() == null){
                    LogUtils.logDebug("AccountLogin","logout error");
                    return;
                }

                if(response.body().code == 200){
                    LogUtils.logDebug("AccountLogin","logout server success");
                }else{
                    if(StringUtils.isEmpty(response.body().message)){
                        LogUtils.logDebug("AccountLogin","logout server fail : message is null");
                    }

                    LogUtils.logDebug("AccountLogin","logout server fail : " + response.body().message);
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel> call, Throwable t) {
                LogUtils.logDebug("AccountLogin","logout server fail : " + t.getMessage());
            }
        });

        LogUtils.logDebug("AccountLogin","logout server start");
    }

    public static void clearSavedUser(Context context){
        // Stores "" rather than removing the key, and leaves the saved provider info, so
        // loginWithSavedUser then fails with "no user".
        SharedPreferences.Editor editor = context.getSharedPreferences("sp_name_user",Context.MODE_PRIVATE).edit();
        editor.putString("sp_key_user_info","");
        editor.apply();
    }

    /**
     * Shares the "sp_name_user" file with the session keys, so a caller must not reuse
     * "sp_key_user_info" or "sp_key_user_info_from_third" unless it means to replace them.
     */
    public static void saveStringPref(Context context,String key,String value){
        SharedPreferences.Editor editor = context.getSharedPreferences("sp_name_user",Context.MODE_PRIVATE).edit();
        editor.putString(key,value);
        editor.apply();
    }

    public static String getSavedString(Context context,String key,String def){
        return context.getSharedPreferences("sp_name_user",Context.MODE_PRIVATE).getString(key,def);
    }

    public void cancelLogin(){
        // Only tells the listener; no agent or pending request is stopped.
        if (loginCallback != null) {
            loginCallback.cancel();
        }
        LogUtils.logDebug("AccountLogin","login cancel !!");
    }

    public void bindThirdPartAccount(UserInfoFromThirdPart info){
        // Needs the activity, the provider info and the current session; if any is null it returns
        // without a callback.
        if(activity == null || info == null || currentUser == null){
            return;
        }

        // Signs a path holding the session uid and the provider user id; uid "42" and provider id
        // "abc" give "/v1/user/42/bind/abc".
        String target = LoginApi.sign(String.format(Locale.ENGLISH, "/%s/user/%s/bind/%s", "v1", currentUser.uid, info.userId), currentUser.token);
        LoginApi.getService().bindAccount(currentUser.uid, info.userId, loginType, currentUser.uid, target)
                .enqueue(new Callback<UserBaseModel<Boolean>>() {
            @Override
            public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                LogUtils.logResponse(response);
                if (response == null || response.body() == null){
                    if(loginCallback != null) {
                        loginCallback.onError(3,"response is empty");
                    }
                    return;
                }
                // Any code other than 200 reports error 3 with the server's message.
                if(response.body().code != 200){
                    if(loginCallback != null) {
                        loginCallback.onError(3,response.body().message);
                    }

                    LogUtils.logDebug("AccountLogin","binding account callback :  fail");
                    return;
                }

                // On success the session's type is set to the login type, saved, and reported with
                // the current bindMode.
                if(currentUser != null && loginCallback != null){
                    currentUser.type = loginType;
                    saveLoginResult(activity,currentUser);
                    loginCallback.onLoginSuccess(currentUser,bindMode);
                    LogUtils.logDebug("AccountLogin","binding account callback : " + currentUser.uid);
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable t) {
                // Transport failures report error 5.
                if(loginCallback != null) {
                    loginCallback.onError(5,t.getMessage());
                }
            }
        });
    }


    /**
     * @param appFlag 标识app
     */
    public void refreshLoginToken(final LoginResultModel currentUser, int appFlag){
        // Without an activity or a session nothing is checked; appFlag is set so a possible
        // re-login sends it.
        if (activity == null || currentUser == null) {
            return;
        }

        this.appFlag = appFlag;

        String target = LoginApi.sign(String.format(Locale.ENGLISH, "/%s/user/%s/token/expire", "v1", currentUser.uid), currentUser.token);
        LoginApi.getService().checkTokenExpire(currentUser.uid, currentUser.uid, target)
                .enqueue(new Callback<UserBaseModel<Boolean>>() {
            @Override
            public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                LogUtils.logResponse(response);

                if(response == null || response.body() == null){
                    return;
                }

                // Only code 301 starts a re-login: the given session becomes currentUser so the
                // request carries its uid, and the saved provider info is sent again. Other codes,
                // empty replies and failures end silently.
                if(response.body().code != 301){
                    return;
                }
                setLoginResult(currentUser);
                loginToServer(getSavedThirdPartInfo(activity));
            }

            @Override
            public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable t) {
            }
        });
    }

    public static void validateLoginToken(final Context context, int appFlag, final ThirdLoginListener callback) {
        // With no saved session this goes straight to loginWithSavedUser, which then reports "no
        // user" because it needs the saved session too.
        final LoginResultModel savedUser = getSavedLoginResult(context);
        if (savedUser == null) {
            loginWithSavedUser(context,callback,appFlag);
            return;
        }
        String target = LoginApi.sign(String.format(Locale.ENGLISH, "/%s/user/%s/token/expire", "v1", savedUser.uid), savedUser.token);
        LoginApi.getService().checkTokenExpire(savedUser.uid, savedUser.uid, target)
                .enqueue(new Callback<UserBaseModel<Boolean>>() {
            @Override
            public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                LogUtils.logResponse(response);

                // An empty reply ends here with no callback.
                if(response == null || response.body() == null){
                    return;
                }

                // Any code other than 200 logs in again from saved data; code 200 reports the
                // saved session as a success without a new request.
                if(response.body().code != 200){
                    loginWithSavedUser(context,callback,appFlag);
                    return;
                }

                if(callback != null){
                    callback.onLoginSuccess(savedUser,false);
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable t) {
                // Transport failures report error 5 and do not retry from saved data.
                if(callback != null){
                    callback.onError(5,t.getMessage());
                }
            }
        });
    }

    //开放一个接口登录已保存的用户
    protected static void loginWithSavedUser(final Context context, final ThirdLoginListener callback,int appFlag){
        // Both the saved session and the saved provider info are needed; a missing context or
        // either record reports error 2.
        if (context == null) {
            if(callback != null){
                callback.onError(2,"context null");
            }
            return;
        }

        final LoginResultModel savedUser = getSavedLoginResult(context);
        final UserInfoFromThirdPart savedThirdPartInfo = getSavedThirdPartInfo(context);

        if(savedThirdPartInfo == null || savedUser == null){
            if(callback != null){
                callback.onError(2,"no user");
            }
            return;
        }

        String longitude = null;
        String latitude = null;
        // Coordinates stay null when no location is available.
        LocationUtils.MyLocationModel myLocationModel = LocationUtils.getLocation(context,null);
        if(myLocationModel != null){
            longitude = String.valueOf(myLocationModel.getLongitude());
            latitude = String.valueOf(myLocationModel.getLatitude());
        }

        String lang = context.getResources().getConfiguration().locale.getLanguage();

        // Uses the same keys as buildLoginParams except realName, token and extra parameters;
        // tokenVersion is fixed at 1, and uid always comes from the saved session.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type",savedThirdPartInfo.type);
        map.put("uuid",savedThirdPartInfo.userId);
        map.put("userName",savedThirdPartInfo.username);
        map.put("email",savedThirdPartInfo.email);
        map.put("phone",savedThirdPartInfo.phone);
        map.put("gender",savedThirdPartInfo.gender);
        map.put("headImg",savedThirdPartInfo.photoUrl);
        map.put("longitude",longitude);
        map.put("latitude",latitude);
        map.put("birthTime",savedThirdPartInfo.birthday);
        map.put("location",savedThirdPartInfo.location);
        map.put("version",2);
        map.put("hometown",savedThirdPartInfo.hometown);     //家乡
        map.put("likes",savedThirdPartInfo.likes);        //兴趣（JSON字符串）
        map.put("lang",lang);           //手机语言
        map.put("tokenVersion", 1);  //这里只考虑新的api有token，否则不在这里自动登录
        map.put("accessToken", savedThirdPartInfo.thirdPartToken); //登录token
        map.put("appFlag",appFlag);
        map.put("ifTest",false);//是否为测试服登录（true：是）

        // Visitor logins (type 3) send the provider token a second time under visitorSign.
        if(savedThirdPartInfo.type == 3){//游客登录验证标记（不可以伪造游客参数登录）
            map.put("visitorSign", savedThirdPartInfo.thirdPartToken);
        }

        map.put("uid", savedUser.uid);

        LoginApi.getService().login(map, savedThirdPartInfo.userId)
                .enqueue(new Callback<UserBaseModel<LoginResultModel>>() {
            @Override
            public void onResponse(Call<UserBaseModel<LoginResultModel>> call, Response<UserBaseModel<LoginResultModel>> response) {
                if(context == null){
                    return;
                }

                LogUtils.logResponse(response);
                if (response == null || response.body() == null){
                    if(callback != null){
                        callback.onError(3,"response is empty");
                    }
                    return;
                }

                LogUtils.logDebug("AccountLogin","login server result : " + response.body().code);

                // The result is saved to preferences and passed to the callback.
                if(response.body().code == 200){
                    // bindMode is always false here, and nothing is saved when the data or the
                    // callback is missing.
                    if (response.body().data != null && callback != null) {
                        saveLoginResult(context,response.body().data);
                        callback.onLoginSuccess(response.body().data,false);
                        LogUtils.logDebug("AccountLogin","call login callback : " + response.body().data.uid);
                    }
                }else{
                    if(callback != null){
                        callback.onError(3,response.body().message);
                    }

                    LogUtils.logDebug("AccountLogin","call login callback : " + JsonUtils.toJson(response.body()));
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<LoginResultModel>> call, Throwable t) {
                // Transport failures report error 5.
                if(callback != null){
                    callback.onError(5,t.getMessage());
                }
            }
        });

        // Logged right after enqueue, before any reply arrives.
        LogUtils.logDebug("AccountLogin","login server start");
    }
}
