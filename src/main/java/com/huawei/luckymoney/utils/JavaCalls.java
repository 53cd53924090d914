/*
 * Invokes a method chosen by name and argument count alone. It walks from the target's own class
 * up through its superclasses and tries each candidate in turn. Failures are logged through
 * LogHelper and the search moves on, so the caller only ever sees null for them. A successful call
 * to a void method also returns null.
 */
package com.huawei.luckymoney.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods by reflection, including those hidden from apps.
 */
public class JavaCalls {
    private static final String TAG = "JavaCalls";

    private JavaCalls() {
    }

    /**
     * Calls the first method of the target's class or its superclasses that has the name and
     * takes the arguments. Returns null when the target is null or no call succeeds.
     */
    public static Object callMethod(Object target, String methodName, Object... args) {
        if (target == null) {
            return null;
        }
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                // Parameter types are not compared, so an overload with the same count but other
                // types is tried too; its IllegalArgumentException is logged and the next
                // candidate follows.
                if (!method.getName().equals(methodName) || method.getParameterCount() != args.length) {
                    continue;
                }
                try {
                    // Lifts the language access check so that private and protected methods can be
                    // invoked as well.
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
                        | SecurityException e) {
                    LogHelper.error(TAG, "callMethod " + methodName + " failed", e);
                }
            }
        }
        return null;
    }
}
