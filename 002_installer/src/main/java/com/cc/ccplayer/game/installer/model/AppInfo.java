/*
 * Plain data holder for one installed app: icon, label, size, install location, package name and
 * version fields, with no logic.
 */
package com.cc.ccplayer.game.installer.model;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用的信息, 由PackageQuery.getAppInfo填写
 */
public class AppInfo
{
    public Drawable icon;
    public CharSequence label;
    public long size;
    public String installLocation;
    public String packageName;
    public String versionName;
    public int versionCode;
}
