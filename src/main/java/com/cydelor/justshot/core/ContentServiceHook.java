package com.cydelor.justshot.core;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.cydelor.resource.ReflectionUtils;

import java.lang.reflect.Proxy;

public class ContentServiceHook {
  public static void hookContentService(Context context) {
    ContentResolver contentResolver = context.getContentResolver();
    try {
      // Both reflective calls look on the direct superclass of the resolver's runtime class, so
      // this only works when that class declares getContentService and sContentService.
      Class elsz = contentResolver.getClass().getSuperclass();
      Object ob = ReflectionUtils.invokeMethod(elsz, contentResolver, "getContentService");
      Log.e("AppManager", "ob==========" + ob);
      if (ob != null) {
        // The proxy implements every interface of the service object and hands calls to a handler
        // wrapping that object.
        Object mob = Proxy.newProxyInstance(ob.getClass().getClassLoader(), ob.getClass().getInterfaces(), new ContentServiceInvocationHandler(ob));
        if (mob != null) {
          Class baseClazz = contentResolver.getClass().getSuperclass();
          ReflectionUtils.setField(baseClazz, contentResolver, "sContentService", mob);
        }
      }
    } catch (Exception e) {
      // Any reflection failure is logged here and not rethrown.
      e.printStackTrace();
      Log.e("AppManager", "hook crash");
    }
  }
}
