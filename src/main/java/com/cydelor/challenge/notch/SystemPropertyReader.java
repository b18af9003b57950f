/*
 * Reads system properties through the hidden android.os.SystemProperties class using reflection.
 * The singleton constructor resolves the class and its static get(String) method once into a
 * static field. getProperty then invokes that method and turns every failure into an empty string.
 */
package com.cydelor.challenge.notch;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * 读取系统属性
 */
public class SystemPropertyReader {
    private static final String TAG = "e";
    private static SystemPropertyReader instance;
    private static Method getMethod;

    private SystemPropertyReader() {
        getMethod = findGetMethod(loadClass("android.os.SystemProperties"));
    }

    public static SystemPropertyReader getInstance() {
        if (instance == null) {
            synchronized (SystemPropertyReader.class) {
                if (instance == null) {
                    instance = new SystemPropertyReader();
                }
            }
        }
        return instance;
    }


    /**
     * Tries Class.forName first and then the system class loader, logging each miss. Returns null
     * if both fail, which leaves getMethod null.
     */
    private Class loadClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
            try {
                clazz = ClassLoader.getSystemClassLoader().loadClass(className);
            } catch (ClassNotFoundException e2) {
                Log.e(TAG, e2.getMessage());
            }
        }
        return clazz;
    }

    @SuppressWarnings("unchecked")
    private Method findGetMethod(final Class clazz) {
        Method m = null;
        if (clazz != null) {
            try {
                m = clazz.getMethod("get", new Class[]{String.class});
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return m;
    }

    /**
     * Returns an empty string for a null key, an unresolved method, a null result or any
     * exception, and trims the value otherwise. Callers such as RomUtils can therefore test the
     * result with TextUtils.isEmpty.
     */
    public final String getProperty(String key) {
        if (key == null) {
            return "";
        }
        String value = "";
        try {
            Object retObj = null;
            if (getMethod != null) {
                retObj = getMethod.invoke(null, new Object[]{key});
            }
            value = retObj != null ? (String) retObj : "";
            value = value.trim();
        } catch (Exception ignored) {
        }
        return value;
    }
}
