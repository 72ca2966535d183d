/*
 * Default analytics delegate that reaches an external platform class only through reflection, so
 * the SDK runs whether or not that library is present. initAppInfo must run first to store the
 * application context; each uploadEvent then loads the class, obtains its instance through
 * getInstance and calls uploadEventWithoutTaskId, doing nothing when the class is absent.
 */
package com.tortatix.activity.dfga;

import android.content.Context;

import com.tortatix.activity.utils.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class ReflectiveDfgaInterface implements IDfgaInterface {

    private Context appContext;

    /**
     * Returns null instead of throwing when neither loader finds the class; Class.forName with
     * initialize true runs the class's static initializers.
     */
    private static Class<?> loadClassSafely(String name) {
        Class<?> clazz = null;
        try {
            try {
                clazz = Class.forName(name);
            } catch (ClassNotFoundException ex) {
                // Retry with the context or system class loader
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                if (classLoader == null) {
                    classLoader = ClassLoader.getSystemClassLoader();
                }
                if (classLoader != null) {
                    clazz = Class.forName(name, true, classLoader);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    @Override
    public void initAppInfo(Context context, String taskVersion) {
        Logger.d("initAppInfo taskVersion=" + taskVersion);
        appContext = context.getApplicationContext();
    }

    @Override
    public void uploadEvent(String eventKey, HashMap hint) {
        Logger.d("uploadEvent eventKey=" + eventKey);
        try {
            Class<?> platformClass = loadClassSafely("com.tortatix.dfga.sdk.DfgaPlatform");
            if (platformClass != null) {
                final Method getInstanceMethod = platformClass.getDeclaredMethod("getInstance");
                getInstanceMethod.setAccessible(true);
                Object instance = getInstanceMethod.invoke(platformClass);

                Method uploadEventWithoutTaskIdMethod = platformClass.getDeclaredMethod(
                        "uploadEventWithoutTaskId", Context.class, String.class, Map.class);
                // appContext is still null if initAppInfo was never called on this object.
                uploadEventWithoutTaskIdMethod.invoke(instance, this.appContext, eventKey, hint);
                Logger.d("uploadEventWithoutTaskId eventKey=" + eventKey + " hint=" + hint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
