/*
 * Replaces the content service object used by ContentResolver in this process with a dynamic proxy
 * whose calls go to a ServiceInvocationHandler wrapping the original. It reads the service through
 * the resolver superclass's getContentService by reflection, then writes the proxy into the field
 * sContentService. Any failure is logged and swallowed, and the resolver keeps its original
 * service.
 */
package com.cydelor.justshot.hook;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.cydelor.resource.ReflectionUtils;

import java.lang.reflect.Proxy;

public class ContentServiceHook {

    public static void install(Context context) {
        ContentResolver resolver = context.getContentResolver();
        try {
            Object ob = ReflectionUtils.invokeMethod(resolver.getClass().getSuperclass(), resolver, "getContentService", new Object[]{});
            Log.e("AppManager", "ob==========" + ob);
            if (ob != null) {
                Object proxy = Proxy.newProxyInstance(ob.getClass().getClassLoader(),
                        ob.getClass().getInterfaces(), new ServiceInvocationHandler(ob));
                if (proxy != null) {
                    ReflectionUtils.setField(resolver.getClass().getSuperclass(),resolver,"sContentService",proxy);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AppManager", "hook crash");
        }
    }
}
