/*
 * Static helpers for ad display. They look up resources by name, build a NinePatchDrawable from a
 * compiled nine-patch bitmap, find the view group ads attach to, and test whether the current time
 * or date falls in configured windows. The date formats are shared static instances used by both
 * matching methods.
 */
package com.fenvabex.fm.ads.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvabex.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AdUtils {
    private AdUtils() {

    }

    private static final String TAG_NORMAL_MAIN_VIEW = "view_frame";

    private static final String TAG_SPLASH_MAIN_VIEW = "splash_frame";


    /**
     * getIdentifier returns 0 when no resource of that name and type exists in this package.
     */
    public static int findResIDByName(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static NinePatchDrawable res2NinePatchDrawable(Context context, String name, String type) {
        return res2NinePatchDrawable(context, context.getResources().getIdentifier(name, type, context.getPackageName()));
    }


    /**
     * Only bitmaps compiled as nine-patch carry a chunk. For a plain image the chunk check fails,
     * a warning is logged and null is returned.
     */
    public static NinePatchDrawable res2NinePatchDrawable(Context context, int resId) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
        byte[] chunk = bmp.getNinePatchChunk();
        boolean result = NinePatch.isNinePatchChunk(chunk);
        if (result) {
            Rect rect = new Rect();
            readPaddingFromChunk(chunk, rect);
            return new NinePatchDrawable(context.getResources(), bmp, chunk, rect, null);
        } else {
            LogUtils.W("is not 9.png");
            return null;
        }

    }

    /**
     * 读取关于padding的信息
     *
     * @param chunk 九宫格图片按要求修饰过后得到的数组
     */
    private static void readPaddingFromChunk(byte[] chunk, Rect outpadding) {
        // The chunk is stored in the device's byte order. The padding is four 32-bit ints at byte
        // offsets 12, 16, 20 and 24, read as left, right, top and bottom.
        ByteBuffer padding = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder()); // 32-bit values
        outpadding.left = padding.getInt(12);
        outpadding.right = padding.getInt(16);
        outpadding.top = padding.getInt(20);
        outpadding.bottom = padding.getInt(24);
    }

    /**
     * Expects the first child of the content view to be a FrameLayout. It returns null when
     * content has no child, and the cast fails for any other view type.
     */
    public static FrameLayout getActivityRootViewGroup(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (FrameLayout) content.getChildAt(0);
    }

    /**
     * The lookup order is the view tagged for normal ads, then the one tagged for splash, then the
     * root FrameLayout itself. The result is null only when the root is null.
     */
    public static ViewGroup getActivityViewFrame(Activity activity) {
        FrameLayout frameLayout = getActivityRootViewGroup(activity);
        ViewGroup viewFrame = null;
        if (frameLayout != null) {
            viewFrame = frameLayout.findViewWithTag(TAG_NORMAL_MAIN_VIEW);
            if (viewFrame == null) {
                viewFrame = frameLayout.findViewWithTag(TAG_SPLASH_MAIN_VIEW);
            }
            if (viewFrame == null) {
                viewFrame = frameLayout;
            }
        }
        return viewFrame;
    }

    /**
     * SimpleDateFormat keeps mutable parse state, so these shared instances are sound only when
     * called from one thread at a time.
     */
    private static final DateFormat PERIOD_FORMAT = new SimpleDateFormat("HH:mm", Locale.ROOT);
    private static final DateFormat DAY_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT);


    /**
     * The expected input is "HH:mm-HH:mm" windows joined by "|", with each start inclusive and
     * each end exclusive. For "09:00-12:00|14:00-18:00", 12:00 gives false and 14:00 gives true. A
     * window whose end is earlier than its start, such as one crossing midnight, never matches.
     */
    public static boolean matchPeriod(String period) {
        if (period != null) {
            String[] times = period.split("\\|");
            for (String item : times) {
                try {
                    String[] ts = item.split("\\-");
                    if (ts.length == 2) {
                        // Formatting and re-parsing drops the date part, so now and both bounds
                        // fall on the same base day and compare by clock time only.
                        Date nowTime = PERIOD_FORMAT.parse(PERIOD_FORMAT.format(new Date()));
                        Date beginTime = PERIOD_FORMAT.parse(ts[0]);
                        Date endTime = PERIOD_FORMAT.parse(ts[1]);
                        if (!nowTime.before(beginTime) && nowTime.before(endTime)) {
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * The expected input is "yyyy/MM/dd-yyyy/MM/dd", with both ends inclusive. Any other shape, a
     * null value or a parse failure gives false.
     */
    public static boolean matchDay(String days) {
        if (days != null) {
            String[] ts = days.split("\\-");
            if (ts.length == 2) {
                try {
                    // The same format-then-parse step truncates now to midnight so it can equal a
                    // bound day exactly.
                    Date nowTime = DAY_FORMAT.parse(DAY_FORMAT.format(new Date()));
                    Date beginDay = DAY_FORMAT.parse(ts[0]);
                    Date endDay = DAY_FORMAT.parse(ts[1]);
                    boolean beginResult = nowTime.equals(beginDay) || nowTime.after(beginDay);
                    boolean endResult = nowTime.equals(endDay) || nowTime.before(endDay);
                    if (beginResult && endResult) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

}
