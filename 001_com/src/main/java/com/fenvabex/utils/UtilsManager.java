/*
 * Sets the same shared context and metadata as UtilsContentProvider, called from Application code.
 */
package com.fenvabex.utils;

import android.app.Application;

public final class UtilsManager {

    /**
     * 在Application.onCreate中调用
     */
    public static void init(Application application) {
        UtilsContentProvider.context = application;
        MetaDataUtils.init(application);
    }
}
