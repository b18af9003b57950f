/*
 * Wraps one LoginManager built from an activity and a listener, and forwards the instance login,
 * bind, cancel and activity-result calls to it. When the manager has been released, the guarded
 * calls report error 4 with "not init" through the listener or do nothing. The static helpers pass
 * straight to LoginManager's static methods for saved-session work, so they need no facade
 * instance. After release a new facade must be built to log in again.
 */
package com.cydelor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.thirdLogin.ThirdLoginListener;

import java.util.HashMap;

public class LoginFacade {

    public LoginManager manager;
    public ThirdLoginListener callback;

    /**
     * The listener is kept here and also written to LoginManager's static callback, so the most
     * recently built facade decides which listener hears every login result.
     */
    public LoginFacade(Activity activity,ThirdLoginListener callback){
        manager = new LoginManager(activity);
        manager.setLoginCallback(callback);
        this.callback = callback;
        LogUtils.logDebug("AccountLogin","init login manager");
    }

    /**
     * The status argument becomes the manager's appFlag, which is sent with the later server login
     * request.
     */
    public void loginWithAgentOne(int status){
        if(manager != null){
            manager.loginWithAgentOne(status);
        }else{
            if(callback != null){
                callback.onError(4,"not init");
            }
        }
    }

    public void loginWithAgentTwo(int status){
        if(manager != null){
            manager.loginWithAgentTwo(status);
        }else{
            if(callback != null){
                callback.onError(4,"not init");
            }
        }
    }

    public void loginVisitor(int status){
        if(manager != null){
            manager.loginVisitor(status);
        }else{
            if(callback != null){
                callback.onError(4,"not init");
            }
        }
    }

    public void startBindingLogin(){
        if(manager != null){
            manager.startBindingLogin();
        }else{
            if(callback != null){
                callback.onError(4,"not init");
            }
        }
    }

    /**
     * Clears the manager's activity and the shared static callback before dropping both
     * references, so a server reply that arrives later finds no activity and no listener to
     * notify.
     */
    public void release(){
        if(manager == null){
            return;
        }
        manager.activity = null;
        LoginManager.loginCallback = null;
        manager = null;
        callback = null;
    }

    /**
     * Signs out of the provider picked by the last login type and logs out on the server, then
     * empties the saved session again, which also covers the case where nothing was saved.
     */
    public static void clearLogin(Activity context){
        LoginManager.clearLogin(context);
        LoginManager.clearSavedUser(context);
    }

    public static void loginWithSavedUser(Context context, ThirdLoginListener callback, int appFlag){
        LoginManager.loginWithSavedUser(context,callback,appFlag);
    }

    /**
     * 验证Token是否过期，如果过期重登
     */
    public static void validateLoginToken(final Context context, final ThirdLoginListener callback,final int appFlag){
        LoginManager.validateLoginToken(context,appFlag,callback);
    }

    public void setExtraParams(HashMap<String, Object> extraParams){
        // Unlike the guarded calls, this has no manager check, so it needs a facade that has not
        // been released.
        manager.setExtraParams(extraParams);
    }

    public void setLoginResult(LoginResultModel currentUser){
        if(manager != null) {
            manager.setLoginResult(currentUser);
        }
    }

    public void cancel(){
        if(manager != null) {
            manager.cancelLogin();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(manager != null) {
            manager.onActivityResult(requestCode,resultCode,data);
        }
    }

    public static LoginResultModel getSavedLoginResult(Context context){
        return LoginManager.getSavedLoginResult(context);
    }

    /**
     * 刷新Token
     */
    public void refreshLoginToken(final LoginResultModel currentUser, final int appFlag){
        // Also needs a live manager; the expiry check runs asynchronously and only logs in again
        // when the server answers code 301.
        manager.refreshLoginToken(currentUser,appFlag);
    }
}
