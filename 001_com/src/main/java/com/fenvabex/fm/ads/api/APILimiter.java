/*
 * Decides whether API ads are blocked right now, from the management settings in AdManager's ad
 * params. Missing params or missing settings block everything.
 */
package com.fenvabex.fm.ads.api;

import android.text.TextUtils;

import com.fenvabex.fm.ads.mg.AdManager;
import com.fenvabex.fm.ads.mg.AdParamInfo;
import com.fenvabex.fm.utils.AdUtils;

import java.util.Calendar;

public final class APILimiter {

    /**
     * 是否受到管控
     *
     * @return true表示受到管控，false表示不受管控
     */
    public static boolean isLimited() {
        AdParamInfo adParamInfo = AdManager.getAdParams();
        if (adParamInfo == null) {
            return true;
        }

        AdParamInfo.APIManageInfo apiManageInfo = adParamInfo.getApiManageInfo();
        if (apiManageInfo == null) {
            return true;
        }

        boolean isOnlyWeekDays = apiManageInfo.isWorkday(); // 是否仅限工作日
        String shieldedWeekdays = apiManageInfo.getShieldedWorkdays(); // 工作日屏蔽时段

        String shieldedDate = apiManageInfo.getShieldedDate(); // 屏蔽日期
        String shieldTimeSlot = apiManageInfo.getShieldedPeriod(); // 屏蔽时段

        // Weekday means Monday to Friday in the device's local time.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean isWeekday = today != Calendar.SATURDAY && today != Calendar.SUNDAY;
        // The weekday period blocks only when it is set, the workday-only flag is on and today is
        // a weekday.
        if (!TextUtils.isEmpty(shieldedWeekdays) && isOnlyWeekDays && isWeekday && AdUtils.matchPeriod(shieldedWeekdays)) {
            return true; // else the shielded dates below still apply
        }

        // On a shielded date, a configured period narrows the block to that period; with no
        // period, the whole day is blocked.
        if (!TextUtils.isEmpty(shieldedDate) && AdUtils.matchDay(shieldedDate)) {
            if (!TextUtils.isEmpty(shieldTimeSlot)) {
                return AdUtils.matchPeriod(shieldTimeSlot);
            } else {
                return true;
            }
        }

        return false;
    }
}
