/*
 * Reads fields, writes fields and calls methods by name through reflection, turning off access
 * checks so that private members can be reached. The getDeclared lookups find only members
 * declared directly on the given class, not inherited ones.
 */
package com.cydelor.resource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectionUtils {
    public static Object getField(Class cls, Object object, String fieldName) throws Exception {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    public static void setField(Class cls, Object object, String fieldName, Object value) throws Exception {
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(object, value);
    }

    public static Object invokeMethod(Class cls, Object object, String methodName, Object... args) throws Exception {
        Class[] argTypes = null;
        if (args != null) {
            argTypes = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                // Parameter types come from the runtime classes of the arguments. A method
                // declared with int or an interface parameter therefore won't match, and a null
                // argument throws here.
                argTypes[i] = args[i].getClass();
            }
        }
        Method method = cls.getDeclaredMethod(methodName, argTypes);
        method.setAccessible(true);
        return method.invoke(object, args);
    }
}
