/*
 * Conversion helpers: dp and px using the display density of the shared
 * UtilsContentProvider.context, Drawable and Bitmap, millisecond timestamps and date strings, and
 * comma-separated numeric codes into Android permission names. Date methods default to Locale.ROOT
 * unless a locale is passed, and each call builds a fresh SimpleDateFormat. Parse failures print
 * the stack trace and return null, which date2Long turns into 0.
 */
package com.fenvabex.utils;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ConvertUtils {

    /**
     * dp==>px
     *
     * @param dp 数值
     */
    public static int dip2px(float dp) {
        float density = UtilsContentProvider.context.getResources().getDisplayMetrics().density;
        // Adding 0.5f before the int cast rounds positive results to nearest. For example, 10dp at
        // density 1.5 gives 15 + 0.5 = 15.5, which truncates to 15. Negative results are truncated
        // toward zero after the shift, so -1dp at 1.5 gives -1 rather than -2.
        return (int) (dp * density + 0.5f);
    }

    /**
     * px==>dp
     *
     * @param px 数值
     */
    public static int px2dip(float px) {
        float density = UtilsContentProvider.context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse, e.g. 100px at density 3.0 gives 33.33 + 0.5, which truncates
        // to 33.
        return (int) (px / density + 0.5f);
    }
    // bitmap <-> Drawable

    /**
     * Drawable to bitmap
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // The BitmapDrawable's own bitmap is returned directly, so the caller shares it with the
        // drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) { // drawable may have no intrinsic size, e.g. a ShapeDrawable
            // Translucent drawables get ARGB_8888 to keep alpha. Opaque ones use RGB_565, which
            // takes two bytes per pixel instead of four.
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565
            );
        } else {
            // With no intrinsic size the drawable is drawn into a single 1x1 pixel.
            bitmap = Bitmap.createBitmap(1, 1,
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw so the drawable fills the whole canvas. This also changes
        // the bounds of the caller's drawable.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * bitmap to drawable
     */
    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        // Null in gives null out.
        return bitmap == null ? null : new BitmapDrawable(UtilsContentProvider.context.getResources(), bitmap);
    }

    // ms <-> format time

    /**
     * 毫秒转时间字符串
     */
    public static String millis2Str(long ms, String format) {
        return date2Str(new Date(ms), format);
    }

    public static String date2Str(Date date, String format) {
        // Locale.ROOT keeps month names, day names and digits independent of the device locale.
        return date2Str(date, format, Locale.ROOT);
    }

    public static String date2Str(Date date, String format, Locale locale) {
        return new SimpleDateFormat(format, locale).format(date);
    }

    /**
     * 时间字符串转毫秒
     */
    public static long date2Long(String timeStr, String format) {
        Date date = str2Date(timeStr, format);
        // A string that fails to parse gives 0, the same value as the epoch instant itself.
        return date != null ? date.getTime() : 0;
    }

    public static Date str2Date(String timeStr, String format) {
        try {
            // parse reads from the start of the string and may ignore trailing text. It throws
            // ParseException only when no date can be read there.
            return new SimpleDateFormat(format, Locale.ROOT).parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Date str2Date(String timeStr, String format, Locale locale) {
        try {
            return new SimpleDateFormat(format, locale).parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps codes 1 to 7 to permission names in input order, e.g. "1,3,9" gives [CAMERA,
     * READ_EXTERNAL_STORAGE, null]. Null or empty input throws IllegalArgumentException. A piece
     * that is not a plain integer, including one with a space such as "1, 2", throws
     * NumberFormatException from parseInt.
     */
    public static String[] str2Permission(String permission) throws NumberFormatException, IllegalArgumentException {
        if (TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException("permission param is null.");
        }

        // split drops trailing empty strings, so "1,2," gives two entries, but the empty middle
        // piece of "1,,2" throws in parseInt.
        String[] permissions = permission.split(",");
        String[] levelPermission = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            int number = Integer.parseInt(permissions[i]);
            switch (number) {
                case 1: {
                    levelPermission[i] = Manifest.permission.CAMERA;
                    break;
                }
                case 2: {
                    levelPermission[i] = Manifest.permission.RECORD_AUDIO;
                    break;
                }
                case 3: {
                    levelPermission[i] = Manifest.permission.READ_EXTERNAL_STORAGE;
                    break;
                }
                case 4: {
                    levelPermission[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    break;
                }
                case 5: {
                    levelPermission[i] = Manifest.permission.READ_PHONE_STATE;
                    break;
                }
                case 6: {
                    levelPermission[i] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    break;
                }
                case 7: {
                    levelPermission[i] = Manifest.permission.ACCESS_FINE_LOCATION;
                    break;
                }
                default: {
                    // 0, other
                    levelPermission[i] = null;
                    break;
                }
            }
        }
        return levelPermission;
    }

}
