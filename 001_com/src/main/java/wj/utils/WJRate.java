/*
 * Decides when to ask the user to rate the app and shows the three-button dialog. Launch counts,
 * the base day, and the rated and declined flags are stored as strings in shared preferences.
 * Every key gets a version suffix, chosen in init, so the state can restart for each new app
 * version. checkRatingOnStartup counts a launch and prompts only when online, not yet rated or
 * declined, at least one day has passed and at least three launches are counted.
 */
package wj.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import wj.utils.base.R;

public class WJRate {
    private Context context;

    private String title;
    private String msg;
    private String rateUrl;
    
	/**
	 * Appended to every stored key. It holds either the app version first recorded or the current
	 * version.
	 */
	private String keySuffix;

    private static final String KEY_RATE_VERSION = "rateVersion";
    private static final String KEY_RATED = "rated";
    private static final String KEY_RATE_DECLINED = "rateDeclined";
    private static final String KEY_RATE_BASE_USES_DAY = "rateBaseUsesDay";
    private static final String KEY_RATE_USES_COUNT = "rateUsesCount";
    private static final int RATE_UNTIL_DAYS = 1;
    private static final int RATE_UNTIL_COUNT = 3;

    /**
     * Static and shared by all instances, so showing a new prompt always dismisses an older one
     * first.
     */
    private static Dialog ratePromptDialog = null;

    public static WJRate sharedRate(Context context, String title, String msg, String rateUrl, boolean notRateOldVersion) {
        WJRate rate = new WJRate();
        rate.init(context, title, msg, rateUrl, notRateOldVersion);
        return rate;
    }

    public static void hidePromptDialog() {
        if (ratePromptDialog != null) {
            ratePromptDialog.dismiss();
            ratePromptDialog = null;
        }
    }

    private WJRate() { /* please use sharedRate() */}

    private void init(Context context, String title, String promptMsg, String rateUrl, boolean notRateOldVersion) {
        this.context = context;
        this.title = title;
        this.msg = promptMsg;
        this.rateUrl = rateUrl;

        String rateSuffix = WJUtils.getThisAppVersionName();
        String rateVersion = WJUtils.readSharedPreferences(KEY_RATE_VERSION);
        // The stored version is kept when it matches the current one or when notRateOldVersion is
        // false. Otherwise the current version is written, so after an update with
        // notRateOldVersion true, all counters start fresh under new keys.
        if (!"".equals(rateVersion) && (rateVersion.equals(rateSuffix) || !notRateOldVersion )) {
            rateSuffix = rateVersion;
        } else {
            WJUtils.writeSharedPreferences(KEY_RATE_VERSION, rateSuffix);
        }
        
        keySuffix = rateSuffix;
        WJLog.LOGD("rateSuffix:" + keySuffix);
    }

    public void checkRatingOnStartup() {
    	int uses = getUsesCount();
    	// The launch is counted before the network check, so offline launches still add to the
    	// count.
    	setUsesCount(++uses);
    	// Called before the early returns so the base day is stored on the first launch.
    	int days = getUsesDays();
    	
    	if (!WJUtils.isInternetConnected()){
            return;
        }
    	
    	if (isRated()) {WJLog.LOGD("rate is rated"); return;}
    	
    	if (isDeclined()) {WJLog.LOGD("rate is declined"); return;}
    	
    	if (days < RATE_UNTIL_DAYS) {WJLog.LOGD("rate wait days"); return;}
    	
    	if (uses < RATE_UNTIL_COUNT) {WJLog.LOGD("rate wait count"); return;}
    	
    	promptForRating();
    }
    
    public void promptForRating() {
        hidePromptDialog();

        WJLog.LOGD("rate show rate dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty title is replaced with null, so the dialog shows no title.
        ratePromptDialog = builder.setTitle("".equals(title)? null : title)
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.rate_dialog_rateitnow), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	setRated(true);
                        WJUtils.openURL(rateUrl);
                        WJLog.LOGD("rate openrateurl:" + rateUrl);
                    }
                })
                .setNeutralButton(context.getResources().getString(R.string.rate_dialog_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// Restarts the wait: the prompt returns after at least one more day and
                    	// three more launches.
                    	setBaseUsesDay(new Date());
                    	setUsesCount(0);
                    	setDeclined(false);
                    	setRated(false);
                    	WJLog.LOGD("rate remind me later");
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.rate_dialog_nothanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	setDeclined(true);
                    	WJLog.LOGD("rate set to declined");
                    }
                })
                .create();

        ratePromptDialog.show();
    }

    private boolean isRated() {
    	return (readValueInt(KEY_RATED, 0) == 1);
    }
    private void setRated(boolean b) {
    	writeValueInt(KEY_RATED, b ? 1 : 0);
    }
    private boolean isDeclined() {
    	return (readValueInt(KEY_RATE_DECLINED, 0) == 1);
    }
    private void setDeclined(boolean b) {
    	writeValueInt(KEY_RATE_DECLINED, b ? 1:0);
    }
    private int getUsesDays() {
    	Date now = new Date();
    	Date date = readValueDate(KEY_RATE_BASE_USES_DAY);
    	if (date == null) {
    		date = now;
    		setBaseUsesDay(now);
    	}
    	
    	// Elapsed time is truncated to whole days; for example, 36 hours gives 1.5, which becomes
    	// 1.
    	double millis = now.getTime() - date.getTime();
    	return (int)(millis / 1000 / 60 / 60 / 24);
    }
    private void setBaseUsesDay(Date date) {
    	writeValueDate(KEY_RATE_BASE_USES_DAY, date);
    }
    private int getUsesCount() {
    	return readValueInt(KEY_RATE_USES_COUNT, 0);
    }
    private void setUsesCount(int count) {
    	writeValueInt(KEY_RATE_USES_COUNT, count);
    }
    
    private String readValueStr(String key, String defaultValue) {
    	return WJUtils.readSharedPreferences(key + keySuffix, defaultValue);
    }
    private int readValueInt(String key, int defaultValue) {
    	// "0" is passed as the fallback, so a missing key reads as 0, and defaultValue is used
    	// only when the stored text fails to parse.
    	String str = readValueStr(key, "0");
    	try {
    		return Integer.parseInt(str);
    	} catch(NumberFormatException ex) {
    		return defaultValue;
    	}
    }
    private Date readValueDate(String key) {
    	String str = readValueStr(key, "");
    	if ("".equals(str)) return null;
    	
    	// Must match the pattern used by writeValueDate, or parsing returns null and the base day
    	// is reset.
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	try {
			return format.parse(str);
		} catch (ParseException e) {
			return null;
		}
    }
    
    private void writeValueStr(String key, String value) {
    	WJUtils.writeSharedPreferences(key + keySuffix, value);
    }
    private void writeValueInt(String key, int value) {
    	writeValueStr(key, String.valueOf(value));
    }
    private void writeValueDate(String key, Date date) {
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String str = format.format(date);
    	writeValueStr(key, str);
    }
}
