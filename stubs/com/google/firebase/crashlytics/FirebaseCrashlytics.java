// Stand-in for Firebase Crashlytics: there is no crash service on this host.
package com.google.firebase.crashlytics;

/** Stand-in: the one instance, reporting nowhere. */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }
}
