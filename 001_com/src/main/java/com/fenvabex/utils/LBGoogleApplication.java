/*
 * Application subclass whose onCreate only runs the parent's setup.
 */
package com.fenvabex.utils;

import com.fenvabex.fm.app.BasicApplication;

public class LBGoogleApplication extends BasicApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
