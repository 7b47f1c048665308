package com.oblarix.protecthor;

import android.app.Application;

public class ProtecthorApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ProtectionManager.init(this);
    }
}
