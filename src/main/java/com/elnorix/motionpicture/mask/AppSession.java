package com.elnorix.motionpicture.mask;

import android.content.Context;

/** Holds the application context for the classes that have none handed in. */
public class AppSession {
    private static AppSession instance;
    private final Context context;

    private AppSession(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new AppSession(context.getApplicationContext());
    }

    public static AppSession getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
