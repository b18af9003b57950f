/*
 * Singleton that builds centered toasts with a custom layout and cancels each one on its own
 * timer. makeText or makeTextRes stores the toast as current and returns the helper, so showCompat
 * is chained after it. Once showCompat installs the helper on the toast's handler, a what 0
 * message there schedules a what 1 message on ToastHandler, which cancels the toast.
 */
package com.cydelor.justshot.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.resource.ReflectionUtils;

import java.lang.ref.WeakReference;

import sweetsnap.lite.snapchat.R;

public class ToastHelper implements Handler.Callback{
    /**
     * Created with the singleton, so it binds to the Looper of the thread that first calls
     * getInstance, which therefore needs one.
     */
    private Handler handler = new ToastHandler(this);
    private Toast toast;

    private static class InstanceHolder{
        private static ToastHelper instance = new ToastHelper();
    }

    public static ToastHelper getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Replaces any pending cancel for the current toast with a new what=1 message, delayed by the
     * toast's shown time: 3.5 s for LENGTH_LONG, else 2 s.
     */
    private void scheduleDismiss() {
        if(handler!=null){
            // The toast object doubles as the message token, so a still-pending cancel for the
            // same toast is dropped before the new one is queued.
            handler.removeCallbacksAndMessages(toast);
            Message m = Message.obtain(handler,1,toast);
            long delay = toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000;
            handler.sendMessageDelayed(m,delay);
        }
    }

    public void cancelToast(Toast toast){
        if(toast!=null){
            toast.cancel();
        }
    }

    public ToastHelper makeTextRes(Context context,int resId,int duration) throws Resources.NotFoundException{
        // Throws Resources.NotFoundException when resId names no text.
        return makeText(context,context.getResources().getText(resId),duration);
    }

    public ToastHelper makeText(Context context, CharSequence text, int duration){
        Toast toast = Toast.makeText(context,text, duration);
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.layout_toast_simple, null);
        TextView tv = v.findViewById(com.facebook.R.id.message);
        tv.setText(text);
        toast.setView(v);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER,0,0);
        // Replaces the current toast; an earlier toast keeps any cancel already scheduled for it.
        this.toast = toast;
        return this;
    }

    public void showCompat() {
        // Hook the toast's internal handler so its messages also reach handleMessage
        try {
            Object tn = ReflectionUtils.getField(Toast.class, toast, "mTN");
            ReflectionUtils.setField(Handler.class,
                    (Handler) ReflectionUtils.getField(tn.getClass(), tn, "mHandler"), "mCallback", this);
        } catch (Exception e) {
            // If the reflection fails, the exception is only printed and the toast is still shown,
            // without the extra cancel.
            e.printStackTrace();
        }
        if (toast != null) {
            toast.show();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // Returning false in both branches lets the toast's own handler process every message
            // as it would without the hook.
            scheduleDismiss();
            return false;
        } else {
            return false;
        }
    }
    public static class ToastHandler extends Handler {
        private WeakReference<ToastHelper> helperRef;

        public ToastHandler(ToastHelper helper){
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && helperRef != null && helperRef.get() != null) {
                ToastHelper helper = helperRef.get();
                // Cancels the toast carried in the message, which may not be the current one.
                helper.cancelToast((Toast)msg.obj);
            }
        }
    }
}
