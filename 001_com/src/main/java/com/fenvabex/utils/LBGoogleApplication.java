package com.fenvabex.utils;

import wj.utils.BaseApplication;

public class LBGoogleApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
