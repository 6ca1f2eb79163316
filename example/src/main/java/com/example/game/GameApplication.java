package com.example.game;

import android.app.Application;

import com.lorrelix.pay.sdk.library.BadamSdk;

/** The host game's Application: initialises the SDK as a game does. */
public class GameApplication extends Application {
    public static final String APP_ID = "10001";
    public static final String SECRET = "example-secret";

    @Override
    public void onCreate() {
        super.onCreate();
        BadamSdk.getInstance().init(this, APP_ID, SECRET, 1);
        BadamSdk.getInstance().splashTo(GameActivity.class);
    }
}
