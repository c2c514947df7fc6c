/*
 * Fetches this app's review status over HTTP and keeps the result in static fields, which callers
 * can poll or receive through a single listener. getControlParam sends the package name, channel
 * metadata and version name as query parameters. The callback then marks the request finished,
 * sets reviewStatus and alreadyShied from the reply, and notifies the listener.
 */
package wj.utils;

import android.content.Context;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.MetaDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewFeatureControl {
    private static final String URL = "http://review-status.example/review_app/app/review/status/v1";

    private static boolean alreadyShied = false;
    private static boolean requestFinish = false;
    /**
     * Stays "-1" until a reply with a readable act arrives; after that it is "1" for act 0 and "0"
     * otherwise.
     */
    private static String reviewStatus = "-1";

    /**
     * Only one listener is held, and setting another replaces it; a listener set after the reply
     * has arrived gets no call.
     */
    private static RequestListener sListener;

    public static String getReviewStatus() {
        return reviewStatus;
    }

    public static boolean isRequestFinish() {
        return requestFinish;
    }

    public static boolean isAlreadyShied() {
        return alreadyShied;
    }

    public static void setRequestListener (RequestListener listener) {
        sListener = listener;
    }

    static void getControlParam (Context context) {
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addUrlParams("appId", context.getPackageName())
                .addUrlParams("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL"))
                .addUrlParams("appVersion", AppInfoUtils.getVersionName())
                .build();

        HttpUtils.getInstance().get("", URL, request, new StringCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // A failed request counts as finished with alreadyShied true, and reviewStatus
                // keeps its current value.
                requestFinish = true;
                alreadyShied = true;
                if (sListener != null) {
                    sListener.onFinish(alreadyShied);
                }
            }

            @Override
            public void onSuccess(String body) {
                requestFinish = true;
                // Preset to true: if the body lacks a numeric act, the JSONException skips the
                // assignments below, so this value stands and reviewStatus is unchanged.
                alreadyShied = true;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int act = jsonObject.getInt("act");
                    // For example, {"act":0} gives reviewStatus "1" and alreadyShied true, while
                    // {"act":2} gives "0" and false.
                    if (act == 0) {
                        reviewStatus = "1";
                        alreadyShied = true;
                    } else {
                        reviewStatus = "0";
                        alreadyShied = false;
                    }
                } catch (JSONException ignored) {

                }

                if (sListener != null) {
                    sListener.onFinish(alreadyShied);
                }
            }
        });
    }

    public interface RequestListener{
        void onFinish(boolean isAlreadyShied);
    }
}
