// A stand-in for Firebase Crashlytics (not served by the registry): it sends nothing and keeps the
// exceptions and user id it is given.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recorded = Collections.synchronizedList(new ArrayList<>());
    private volatile String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        recorded.add(throwable);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(recorded);
    }

    public String getUserId() {
        return userId;
    }
}
