/*
 * Static helpers that show a toast and can replace the handler inside a Toast's internal TN object
 * through reflection. fixToastHandler reads the private mTN field and sets its mHandler field to a
 * ToastTokenHandler. That handler calls TN's private handleShow and handleHide reflectively and
 * prints any exception they raise instead of letting it propagate. The two showToast overloads
 * apply this only on API 24 and 25.
 */
package com.cydelor.challenge.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToastCompat {

    public static void showToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        final int sdk = Build.VERSION.SDK_INT;
        // N is inclusive and O exclusive, so only API levels 24 and 25 get the replacement
        // handler.
        if (sdk >= Build.VERSION_CODES.N && sdk < Build.VERSION_CODES.O) {
            fixToastHandler(toast);
        }
        toast.show();
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast toast = Toast.makeText(context, resId, duration);
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.N && sdk < Build.VERSION_CODES.O) {
            fixToastHandler(toast);
        }
        toast.show();
    }

    public static void fixToastHandler(Toast toast) {
        try {
            // getDeclaredField searches only the toast's exact runtime class. If a field is
            // absent, the exception is printed and the toast keeps its own handler.
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tnObj = tnField.get(toast);
            if (tnObj == null) {
                return;
            }
            Field handlerField = tnObj.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            // The new handler uses the looper of the thread that calls this method.
            ToastTokenHandler handler = new ToastTokenHandler(tnObj);
            handlerField.set(tnObj, handler);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static class ToastTokenHandler extends Handler {

        private Object target;

        private Method showMethod;

        private Method hideMethod;

        /**
         * A method that is not found stays null, along with any looked up after it, and the
         * matching messages then do nothing.
         */
        ToastTokenHandler(Object targetObj) {
            target = targetObj;
            try {
                showMethod = targetObj.getClass().getDeclaredMethod("handleShow", IBinder.class);
                showMethod.setAccessible(true);
                hideMethod = targetObj.getClass().getDeclaredMethod("handleHide");
                hideMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 0 is handled as show, with the window token in msg.obj, and codes 1 and 2 as
            // hide; other codes fall through.
            switch (msg.what) {
                case 0:
                    final IBinder token = (IBinder)msg.obj;
                    if (showMethod != null) {
                        try {
                            // Exceptions thrown inside handleShow arrive wrapped in
                            // InvocationTargetException. Each caught exception is printed and that
                            // show is skipped.
                            showMethod.invoke(target, token);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                case 2:
                    if (hideMethod != null) {
                        try {
                            hideMethod.invoke(target);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
