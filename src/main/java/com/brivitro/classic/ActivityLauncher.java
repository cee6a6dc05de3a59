/*
 * Opens another screen for an activity, either from a ready Intent or from a class name resolved
 * against the app's package. Both activity paths call LifecycleHelper.prepare before handing a
 * StartActivityTask to LifecycleHelper.runTask, and that order is kept in each. A named class that
 * is not an Activity is instantiated instead, and each of its declared runIntent methods is
 * invoked with the calling activity.
 */
package com.brivitro.classic;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchIntent(Activity activity, Intent intent) {
        LifecycleHelper.prepare();
        LifecycleHelper.runTask(activity, new StartActivityTask(activity, intent));
    }

    public static void launchActivityByName(Activity activity, String className, String activityName) {
        // className is relative to the package. For example, package a.b and className ui.Main
        // give a.b.ui.Main.
        String fullClassName = activity.getPackageName() + "." + className;

        try {
            Class targetClass = Class.forName(fullClassName);
            int methodIndex;
            if(Activity.class.isAssignableFrom(targetClass)) {
                Intent intent = new Intent(activity, targetClass);
                // With CLEAR_TOP, an instance of the target already in the task is brought forward
                // and the activities above it are cleared, instead of another copy being stacked
                // on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LifecycleHelper.prepare();
                LifecycleHelper.runTask(activity, new StartActivityTask(activity, intent));
            } else {
                // Not an activity: instantiate it and call its runIntent methods.
                Object instance = targetClass.newInstance();
                // getDeclaredMethods returns no fixed order and leaves out inherited methods.
                // Several runIntent overloads may therefore run in any order.
                Method[] methods = targetClass.getDeclaredMethods();
                int methodCount = methods.length;

                for(methodIndex = 0; methodIndex < methodCount; ++methodIndex) {
                    Method method = methods[methodIndex];
                    if(method.getName().equals("runIntent")) {
                        try {
                            // Each runIntent must take one parameter that accepts the activity, or
                            // invoke throws IllegalArgumentException out of this method. A private
                            // one throws IllegalAccessException, which the outer handler logs as
                            // an instantiation failure and which ends the loop. Exceptions raised
                            // inside runIntent arrive wrapped in InvocationTargetException and are
                            // dropped, so the loop goes on.
                            method.invoke(instance, new Object[]{activity});
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e2) {
            String message = "Unknown class \'" + fullClassName + "\' for \'" + activityName + "\' activity.";
            Log.e("ActivityLauncher", message, e2);
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e("ActivityLauncher", "Cannot instantiate \'" + fullClassName + "\'.", e);
        }
    }
}
