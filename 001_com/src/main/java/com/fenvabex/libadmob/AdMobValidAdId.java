/*
 * The shared instance checks ids against the whole pattern; null fails, and matches() also rejects
 * any extra text such as a trailing space.
 */
package com.fenvabex.libadmob;

import java.util.regex.Pattern;

/**
 * AdMob 广告单元ID校验: ca-app-pub-<16位数字>/<10位数字>
 */
public class AdMobValidAdId {
	public static final AdMobValidAdId adMobValidAdId = new AdMobValidAdId();
	private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");

	public boolean isValidAdUnitId(String adid) {
		return adid != null && AD_UNIT_ID.matcher(adid).matches();
	}
}
