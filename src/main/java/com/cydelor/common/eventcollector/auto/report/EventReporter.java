/*
 * Turns each kind of app event into an EventInfo and hands it to the inherited static save, which
 * drops it when collection is disabled and otherwise writes it on a background thread. Every event
 * gets a type string, the caller's class name as eventName, and a string-to-string param map. The
 * static helpers each build a fresh EventReporter, which holds no state of its own, so they can be
 * called from anywhere. Each helper turns numbers and times into decimal strings, because param
 * only holds strings.
 */
package com.cydelor.common.eventcollector.auto.report;

import android.text.TextUtils;

import com.cydelor.common.eventcollector.auto.model.EventInfo;
import com.cydelor.common.eventcollector.auto.model.LogRespone;
import com.cydelor.common.eventcollector.auto.storage.EventLogger;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * 事件汇报的Api
 */
public class EventReporter extends EventLogger {


    /**
     * Records a "view_click" event. params must not be null, because isEmpty is called on it. An
     * empty map leaves param as the EventInfo constructor set it.
     */
    public void reportViewClick(String className, Map<String, String> params) {
        EventInfo eventInfo = new EventInfo("view_click");

        eventInfo.eventName = className;
        if (!params.isEmpty()) {
            eventInfo.param = params;
        }
        save(eventInfo);
    }



    public void report(EventInfo eventInfo) {
        save(eventInfo);
    }

    /**
     * Whatever the name, the event type is always "view_click" and eventName is the given name;
     * TaskCallback uses this to record "discarded_event_data" with its from/to range.
     */
    public static void reportEvent(String eventName, Map<String, String> params) {
        new EventReporter().reportViewClick(eventName, params);
    }

    /**
     * 汇报通知被显示
     */
    public static void reportNotificationShow(String classname , String userId ,String message,long  time  ){
        EventInfo eventInfo = new EventInfo("notification_show");
        eventInfo.eventName = classname;
        eventInfo.param = new HashMap<String, String>();

        // Null or empty values become "" so these keys never map to null; the notification click
        // helper below does the same for userId and messageId.
        userId = TextUtils.isEmpty(userId)?"":userId;
        eventInfo.param.put("userId", userId);

        message = TextUtils.isEmpty(message)?"":message;
        eventInfo.param.put("messageId", message);

        eventInfo.param.put("timeMills", String.valueOf(time));

        new EventReporter().report(eventInfo);
    }

    /**
     * 汇报网络失败事件
     */
    public static void reportNetworkFail(String classname , String errormsg ){
        EventInfo eventInfo = new EventInfo("network_fail");
        eventInfo.eventName = classname;
        eventInfo.param = new HashMap<String, String>();

        eventInfo.param.put("errorMsg", errormsg);

        new EventReporter().report(eventInfo);
    }



    /**
     * 汇报一个自定义事件。
     */

    public static void reportCustom(String eventType, String classname , Map<String, String > params){
        EventInfo eventInfo = new EventInfo(eventType);
        eventInfo.eventName = classname;
        eventInfo.param = new HashMap<String, String>();

        // With null params the fresh empty map stays; otherwise the caller's own map object
        // becomes param, so changes made to it before the background insert serializes the event
        // end up in the stored JSON.
        if (params != null) {
            eventInfo.param = params;
        }

        new EventReporter().report(eventInfo);
    }

    /**
     * 汇报服务异常事件
     */
    public static void reportServerError(String className, int errorCode , String errorMsg){
        EventInfo eventInfo = new EventInfo("server_error");
        eventInfo.eventName = className;
        eventInfo.param = new HashMap<String, String>();
        // The code is kept as text, for example 500 becomes "500"; errorMsg is stored as given and
        // may be null.
        eventInfo.param.put("errorCode", "" + errorCode);
        eventInfo.param.put("errorMsg", errorMsg);

        new EventReporter().report(eventInfo);
    }



    /**
     * 汇报一个接口返回的{@link Response} 产生的事件
     */
    public static void reportResponse(String className , Response<LogRespone> response ){
        // A body's c and m fields become the error code and message. With no response or no body,
        // a server_error with code 200 and "response is empty" is recorded instead.
        if (response != null && response.body() != null){
            reportServerError(className , response.body().c , response.body().m);
        }else {
            reportServerError(className , 200 , "response is empty");
        }
    }

    /**
     * 汇报通知被点击
     *
     */
    public static void reportNotificationClick(String classname , String userId, String message, long time  ){
        EventInfo eventInfo = new EventInfo("notification_click");
        eventInfo.eventName = classname;
        eventInfo.param = new HashMap<String, String>();


        userId = TextUtils.isEmpty(userId)?"":userId;
        eventInfo.param.put("userId", userId);

        message = TextUtils.isEmpty(message)?"":message;
        eventInfo.param.put("messageId", message);

        eventInfo.param.put("timeMills", String.valueOf(time));

        new EventReporter().report(eventInfo);
    }

}
