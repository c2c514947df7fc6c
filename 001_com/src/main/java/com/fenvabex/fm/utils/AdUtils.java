/*
 * Static helpers for ad display: looking up resources by name, building a nine-patch drawable from
 * a resource bitmap, finding the container view an ad goes into, and checking whether now falls in
 * configured hour ranges or day ranges. Both time checks share static formatters and return false
 * on null or malformed input instead of throwing.
 */
package com.fenvabex.fm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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
    private static final String TAG_NORMAL_MAIN_VIEW = "view_frame";
    private static final String TAG_SPLASH_MAIN_VIEW = "splash_frame";

    private static final DateFormat PERIOD_FORMAT = new SimpleDateFormat("HH:mm", Locale.ROOT);
    private static final DateFormat DAY_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT);
    private AdUtils(){

    }


    public static int findResIDByName(Context context,String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app's
        // package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static NinePatchDrawable res2NinePatchDrawable(Context context,String name, String type) {
        Resources resources = context.getResources();
        int resID = resources.getIdentifier(name, type, context.getPackageName());
        return res2NinePatchDrawable(context,resID);
    }

    public static NinePatchDrawable res2NinePatchDrawable(Context context,int resID) {
        //创建ninepatch
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
        //必须的步骤
        byte[] chunk = bitmap.getNinePatchChunk();
        // getNinePatchChunk gives null for a plain bitmap, so this check fails and the method
        // returns null instead of a drawable.
        boolean result = NinePatch.isNinePatchChunk(chunk);
        if (result) {
            Rect rect = new Rect();
            readPaddingFromChunk(chunk,rect);
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, rect, null);
        } else {
            LogUtils.W("is not 9.png");
        }
        return null;
    }

    private static void readPaddingFromChunk(byte[] chunk,Rect outPadding ) {
        // Copies the ints at byte offsets 12, 16, 20 and 24 of the chunk into left, right, top and
        // bottom.
        ByteBuffer padding = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder()); // 32-bit values
        outPadding.left = padding.getInt(12);
        outPadding.right = padding.getInt(16);
        outPadding.top = padding.getInt(20);
        outPadding.bottom = padding.getInt(24);
    }

    public static FrameLayout getActivityRootViewGroup(Activity activity) {
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        // Takes the first child of the content frame cast to FrameLayout; a different root type
        // throws ClassCastException, and a frame with no child gives null.
        return (FrameLayout) viewGroup.getChildAt(0);
    }

    public static ViewGroup getActivityViewFrame(Activity activity) {
        FrameLayout activityRootViewGroup = getActivityRootViewGroup(activity);
        ViewGroup viewGroup = null;
        if (activityRootViewGroup != null) {
            // findViewWithTag also matches the root itself; the normal frame wins over the splash
            // frame, and the root is returned when neither tag is found, so null comes back only
            // when there is no root.
            viewGroup = activityRootViewGroup.findViewWithTag(TAG_NORMAL_MAIN_VIEW);
            if (viewGroup == null) {
                viewGroup = activityRootViewGroup.findViewWithTag(TAG_SPLASH_MAIN_VIEW);
            }
            if (viewGroup != null) {
                return  viewGroup;
            }
            return activityRootViewGroup;
        }
        return viewGroup;
    }
    

    public static boolean matchPeriod(String period) {
        if(period != null) {
            String[] periods = period.split("\\|");
            for (String s : periods) {
                try {
                    String[] split = s.split("\\-");
                    if (split.length == 2) {
                        // Formatting and reparsing now keeps only hours and minutes, so it is
                        // compared with start and end on the same base day.
                        Date current = PERIOD_FORMAT.parse(PERIOD_FORMAT.format(new Date()));
                        Date start = PERIOD_FORMAT.parse(split[0]);
                        Date end = PERIOD_FORMAT.parse(split[1]);
                        // Start is inclusive and end exclusive: for 09:00-12:00|14:00-18:00 at
                        // 12:00 the first range fails on end and the second on start, so the
                        // result is false; only ranges whose start is earlier than end can match.
                        if (!current.before(start) && current.before(end))
                            return true;
                    }
                } catch (Exception e) {
                    // A malformed segment is skipped and the remaining segments are still checked.
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    /**
     * 验证当前时间是否是匹配的 “年/月/日-年/月/日” 的时间段内。
     * 例如：2020/1/1-2020/12/31
     */
    public static boolean matchDay(String day) {
        if (day != null) {
            String[] split = day.split("\\-");
            // Input without exactly one hyphen, such as a single date, yields false.
            if (split.length == 2) {
                try {
                    // Reformatting drops the time of day, so a range whose start and end are both
                    // today matches.
                    Date current = DAY_FORMAT.parse(DAY_FORMAT.format(new Date()));
                    Date start = DAY_FORMAT.parse(split[0]);
                    Date end = DAY_FORMAT.parse(split[1]);
                    boolean startEffect = current.equals(start) || current.after(start);
                    boolean endEffect = current.equals(end) || current.before(end);
                    if (startEffect && endEffect) {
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
