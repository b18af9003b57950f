/*
 * Maps route paths to activity classes and starts them. On the first find it asks the package
 * manager for the activities the app declares, loads each class without initializing it and
 * records the path from its Activity annotation. A Builder collects flags, data and extras into
 * one Intent, then exec looks the path up and starts the class with or without a request code. All
 * Builders share the one map held by the singleton.
 */
package com.melnetor.selfie.route;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens activities by route path. The paths come from the {@link Activity} annotation of the
 * activities that the manifest declares; they are read once, on the first route.
 */
public final class Router {
    private static final String TAG = "Router";
    private static final Router INSTANCE = new Router();

    /**
     * Null until the first find; then holds each path with the first declared class that names it.
     */
    private Map<String, Class<?>> routes;

    private Router() {
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    public Builder build(String path) {
        return new Builder(path);
    }

    /** The activity class registered for path, or null when no declared activity names it. */
    public synchronized Class<?> find(Context context, String path) {
        // The scan runs once, under the lock, so two first calls cannot both fill the map; if the
        // package lookup fails the map stays empty and is not scanned again, so every later find
        // returns null.
        if (routes == null) {
            routes = new HashMap<>();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (info.activities != null) {
                    for (ActivityInfo activity : info.activities) {
                        register(activity.name);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "package not found", e);
            }
        }
        return routes.get(path);
    }

    private void register(String className) {
        try {
            // Passing false reads the annotation without running the class's static initializers;
            // LinkageError is caught too, so a class that fails to link is skipped instead of
            // stopping the scan.
            Class<?> cls = Class.forName(className, false, Router.class.getClassLoader());
            Activity route = cls.getAnnotation(Activity.class);
            // When two activities name the same path, the one the package manager lists first
            // keeps it.
            if (route != null && !routes.containsKey(route.path())) {
                routes.put(route.path(), cls);
            }
        } catch (ClassNotFoundException | LinkageError e) {
            Log.w(TAG, "skip " + className + ": " + e);
        }
    }

    public final class Builder {
        private final String path;
        /**
         * The Builder owns one Intent, so flags and extras add up across calls and a second exec
         * reuses them.
         */
        private final Intent intent = new Intent();

        Builder(String path) {
            this.path = path;
        }

        public Builder addFlags(int flags) {
            intent.addFlags(flags);
            return this;
        }

        public Builder setData(Uri uri) {
            intent.setData(uri);
            return this;
        }

        public Builder putExtra(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, long value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, boolean value) {
            intent.putExtra(key, value);
            return this;
        }

        /** Starts the routed activity; false when the path has no activity. */
        public boolean exec(Context context) {
            // -1 means no result is wanted, which takes the plain startActivity branch below.
            return exec(context, -1);
        }

        public boolean exec(Context context, int requestCode) {
            Class<?> target = find(context, path);
            if (target == null) {
                Log.w(TAG, "no activity for route " + path);
                return false;
            }
            intent.setClass(context, target);
            try {
                // A result is requested only from an Activity context; with any other context the
                // request code is ignored.
                if (requestCode >= 0 && context instanceof android.app.Activity) {
                    ((android.app.Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    if (!(context instanceof android.app.Activity)) {
                        // Starting an activity from a context that is not an activity, such as the
                        // application, needs FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
                return true;
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "route " + path + " failed", e);
                return false;
            }
        }

        public boolean exec(androidx.fragment.app.Fragment fragment, int requestCode) {
            // requireContext throws while the fragment is detached, so call this only while it is
            // attached; the result is delivered to the fragment itself.
            Class<?> target = find(fragment.requireContext(), path);
            if (target == null) {
                Log.w(TAG, "no activity for route " + path);
                return false;
            }
            intent.setClass(fragment.requireContext(), target);
            fragment.startActivityForResult(intent, requestCode);
            return true;
        }
    }
}
