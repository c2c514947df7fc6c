/*
 * Process-wide singleton holding permission names added at startup. ApplicationDelegteImp adds to
 * it in the main process, and getGlobalPermissions returns the list field itself.
 */
package com.fenvabex.fm.app;

import java.util.ArrayList;
import java.util.List;

public class Permissions {

    private Permissions() {
        mGlobalPermissions = new ArrayList<>();
    }


    private static Permissions sInstance;

    /**
     * Double-checked creation under the class lock, so the first call builds the instance.
     */
    public static Permissions getInstance() {
        if(sInstance == null) {
            synchronized (Permissions.class) {
                if(sInstance == null) {
                    sInstance = new Permissions();
                }
            }
        }
        return sInstance;
    }

    private List<String> mGlobalPermissions;


    /**
     * Duplicates are not filtered, so adding a name twice stores it twice.
     */
    public void addGlobalPermission(String permission) {
        mGlobalPermissions.add(permission);
    }

    public List<String> getGlobalPermissions() {
        return mGlobalPermissions;
    }


}
