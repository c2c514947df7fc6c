/*
 * Lazily creates one shared instance that parses a JSON response keyed by its appId, saves a
 * non-empty group number from its "results" object into preferences, and reads it back;
 * getQqGroupNo returns the last saved value, or an empty string until one is saved.
 */
package com.cc.ccplayer.game.installer.config;

import android.text.TextUtils;

import com.cc.sdk.net.BaseCrackSdk;
import com.cc.sdk.util.Logger;

import org.json.JSONObject;

public class InstallerConfig extends BaseCrackSdk
{
    private static volatile InstallerConfig instance;

    private InstallerConfig(){
        appId = "v3.config.installToolLoad";
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static InstallerConfig getInstance() {
        if(instance == null){
            synchronized (InstallerConfig.class){
                if(instance == null){
                    instance = new InstallerConfig();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onResponse(String result) {
        try{
            Logger.debug("pzl", "ProtocolInstallerConfig str:" + result);
            JSONObject resp = new JSONObject(result);

            // getJSONObject throws when the appId key is absent, which leads to the error path,
            // while a missing "results" is skipped without a failure callback.
            JSONObject respResult = resp.getJSONObject(appId).optJSONObject("results");
            if(respResult != null){

                String qqGroupNo = respResult.optString("qqGroupNo");
                // An empty or absent value keeps any previously saved number.
                if(!TextUtils.isEmpty(qqGroupNo)){
                    Logger.debug("pzl", "ProtocolInstallerConfig qqGroupNo:" + qqGroupNo);
                    preferences.edit().putString("cc_qqGroupNo", qqGroupNo).commit();
                    return;
                }

            }

        }catch (Exception e){
            onError();
            if(callback != null){
                callback.onFailure();
            }
        }
    }

    public String getQqGroupNo(){
        return preferences.getString("cc_qqGroupNo", "");
    }
}
