package com.symelin;

import android.app.Application;

public class MyApplication extends Application {
    // Set when the app starts; MainActivity hands it to the install-referrer client.
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
