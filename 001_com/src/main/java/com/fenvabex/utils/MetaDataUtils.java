package com.fenvabex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Util to get meta data info of application
 */
public final class MetaDataUtils {

    public  static final String KEY_UMENG_CHANNEL = "UMENG_CHANNEL";
    public static final String KEY_FENVABEX_CHANNEL = "FENVABEX_CHANNEL";

    private static ApplicationInfo applicationInfo;

    /**
     * Init method that must be called at application's
     * @link Application
     */
    static void init(final Context context) {
      try {
          applicationInfo = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      } catch (final PackageManager.NameNotFoundException e) {
      } catch (NullPointerException e) {
      }
    }


 /* from meta_data value , Get a object value
 */
    public static Object getValue(String key) {
        return applicationInfo.metaData.get(key);
  }

  /**
   * from meta_data value , Get a string value
   */
  public static String getStringValue(String key) {
      return applicationInfo.metaData.getString(key);
  }

  /**
   * from meta_data value , Get a int value
   */
  public static int getIntValue(String key) {
      return applicationInfo.metaData.getInt(key);
  }

  /**
   * from meta_data value , Get a Boolean value
   */
  public static boolean getBooleanValue(String key) {
      return applicationInfo.metaData.getBoolean(key);
  }

  /**
   * from meta_data value , Get a Long value
   */
  public static long getLongValue(String key) {
      return applicationInfo.metaData.getLong(key);
  }

  public static String getValueCaseToString(String key) {
      return String.valueOf(getValue(key));
  }




}
