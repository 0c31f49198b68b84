/*
 * Connects the backend calls of AnalyticsBase to the static Adjust API. init checks the app token
 * and builds an AdjustConfig. Its five listeners turn each Adjust answer into a JSON object string
 * with toJson and pass it to mListener, and only then is Adjust.onCreate called. setUserInfo and
 * trackEvent turn map values into string callback parameters, resume, pause and destroy map onto
 * Adjust.onResume and Adjust.onPause, and onReceive forwards an install referrer. The listeners
 * read mListener when Adjust answers, not when init runs, so a listener set after init still gets
 * callbacks.
 */
package com.weltara.sdk.analytics.adjust;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.weltara.sdk.analytics.base.AnalyticsBase;
import com.weltara.sdk.analytics.base.AnalyticsType;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The Adjust backend. init takes appToken and environment ("production", otherwise sandbox). Each
 * answer of the Adjust SDK reaches the listener with its fields as a JSON object string.
 */
public class AdjustAnalytics extends AnalyticsBase {

    private static final String TAG = "AdjustAnalytics";
    private static AdjustAnalytics mInstance = null;

    /**
     * Creates the instance on the first call, and later calls return the same object, so mDebug
     * and mListener set through it are shared by every caller.
     */
    public static AdjustAnalytics getInstance() {
        if (mInstance == null) {
            mInstance = new AdjustAnalytics();
        }
        return mInstance;
    }

    /**
     * Throws without an app token, so the manager leaves adjust unregistered and it can be
     * retried.
     */
    public void init(Context context, HashMap<String, Object> parameters) {
        // Any value type is accepted and read through toString, so a numeric token 123 is used as
        // "123". A missing key gives null and fails the check below.
        Object appToken = parameters.get("appToken");
        if (appToken == null || appToken.toString().isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "init, appToken is null or empty");
            }
            // Thrown before any config is built, so this call never reaches Adjust.onCreate.
            throw new IllegalArgumentException("appToken is null or empty");
        }

        // Only a value equal to the string "production" selects production. A missing key,
        // "Production" or a non-String value all fall back to sandbox.
        String environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        if (AdjustConfig.ENVIRONMENT_PRODUCTION.equals(parameters.get("environment"))) {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }

        AdjustConfig config = new AdjustConfig(context, appToken.toString(), environment);
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess success) {
                if (mListener != null) {
                    mListener.onSessionTrackingSucceeded(AnalyticsType.adjust, toJson("message", success.message));
                }
            }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure failure) {
                if (mListener != null) {
                    mListener.onSessionTrackingFailed(AnalyticsType.adjust, toJson("message", failure.message));
                }
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess success) {
                if (mListener != null) {
                    // jsonResponse is put as a JSONObject, so it nests in the passed-on JSON as an
                    // object, not as a quoted string.
                    mListener.onEventTrackingSucceeded(AnalyticsType.adjust, toJson("message", success.message,
                            "eventToken", success.eventToken, "jsonResponse", success.jsonResponse));
                }
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure failure) {
                if (mListener != null) {
                    mListener.onEventTrackingFailed(AnalyticsType.adjust, toJson("message", failure.message,
                            "eventToken", failure.eventToken));
                }
            }
        });
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                if (mListener != null) {
                    // A null attribution field is left out of the JSON, so an attribution with
                    // only network "ads" and campaign "spring" set gives
                    // {"network":"ads","campaign":"spring"}.
                    mListener.onAttributionChanged(AnalyticsType.adjust, toJson("network", attribution.network,
                            "campaign", attribution.campaign, "adgroup", attribution.adgroup,
                            "creative", attribution.creative));
                }
            }
        });
        // The listeners are set before the config is handed over, so the answers for the first
        // session already reach them.
        Adjust.onCreate(config);
    }

    /**
     * Each entry becomes a session callback parameter, so later sessions and events carry it.
     */
    @Override
    public void setUserInfo(HashMap<String, Object> parameters) {
        // Returns without touching parameters added by earlier calls.
        if (parameters == null || parameters.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "setUserInfo, parameters is null or empty");
            }
            return;
        }

        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            // String.valueOf turns values into strings: the number 2 gives "2", a null value gives
            // "null", and a map gives its toString, such as "{a=1}".
            Adjust.addSessionCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    @Override
    public void trackEvent(String eventToken, HashMap<String, Object> eventValue) {
        AdjustEvent event = new AdjustEvent(eventToken);
        // A null map still tracks the event, just with no callback parameters.
        if (eventValue != null) {
            for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
                event.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Adjust.trackEvent(event);
    }

    @Override
    public void resume() {
        Adjust.onResume();
    }

    @Override
    public void pause() {
        Adjust.onPause();
    }

    /**
     * The Adjust SDK has no shutdown, so this ends the session as pause does.
     */
    @Override
    public void destroy() {
        Adjust.onPause();
    }

    /**
     * Hands the install referrer to the Adjust SDK.
     */
    public void onReceive(Context context, Intent intent) {
        // getStringExtra gives null when the extra is absent, and the check below treats that like
        // an empty referrer.
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null || referrer.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "onReceive, referrer is null or empty");
            }
            return;
        }

        Adjust.setReferrer(referrer, context);
    }

    /**
     * Reads the arguments as key, value pairs, with a String key at each even position. A null
     * value leaves its key out, because JSONObject.put removes the key for null. Any exception,
     * such as from an odd argument count or a non-String key, ends the loop, and the pairs added
     * so far are still returned. For example, toJson("message", "Session tracked") gives
     * {"message":"Session tracked"}.
     */
    private String toJson(Object... keysAndValues) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                jsonObject.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Throwable throwable) {
            if (mDebug) {
                Log.e(TAG, "toJson, Throwable: " + throwable.toString());
            }
        }
        return jsonObject.toString();
    }
}
