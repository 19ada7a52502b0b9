/*
 * Keeps the application Context in a static field once onCreate runs, so code without a Context
 * can still reach one.
 */
package com.quamevik.enterprise.app;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局 Context
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
