/*
 * Stand-in for the Adjust Android SDK (4.x API), which can't be had here: its work is done by
 * Adjust's servers. Only what AdjustAnalytics calls.
 */
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers at once from what it is given, through the listeners on the config: app tokens are 12
 * letters or digits, event tokens 6, and a referrer's utm_ parameters make the attribution.
 */
public class Adjust {

    private static AdjustConfig sConfig = null;
    private static boolean sSessionRunning = false;
    private static final Map<String, String> sSessionCallbackParameters = new LinkedHashMap<String, String>();

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
        sSessionRunning = false;
    }

    /**
     * Starts a session when none is running.
     */
    public static void onResume() {
        if (sConfig == null || sSessionRunning) {
            return;
        }

        if (sConfig.appToken.matches("[A-Za-z0-9]{12}")) {
            sSessionRunning = true;
            AdjustSessionSuccess success = new AdjustSessionSuccess();
            success.message = "Session tracked";
            if (sConfig.sessionSucceededListener != null) {
                sConfig.sessionSucceededListener.onFinishedSessionTrackingSucceeded(success);
            }
        } else {
            AdjustSessionFailure failure = new AdjustSessionFailure();
            failure.message = "Invalid app token: " + sConfig.appToken;
            if (sConfig.sessionFailedListener != null) {
                sConfig.sessionFailedListener.onFinishedSessionTrackingFailed(failure);
            }
        }
    }

    public static void onPause() {
        sSessionRunning = false;
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sSessionCallbackParameters.put(key, value);
    }

    /**
     * A successful event answers with the session's and the event's callback parameters.
     */
    public static void trackEvent(AdjustEvent event) {
        if (sConfig == null) {
            return;
        }

        if (event.eventToken.matches("[A-Za-z0-9]{6}")) {
            Map<String, String> parameters = new LinkedHashMap<String, String>(sSessionCallbackParameters);
            parameters.putAll(event.callbackParameters);
            AdjustEventSuccess success = new AdjustEventSuccess();
            success.message = "Event tracked";
            success.eventToken = event.eventToken;
            success.jsonResponse = new JSONObject(parameters);
            if (sConfig.eventSucceededListener != null) {
                sConfig.eventSucceededListener.onFinishedEventTrackingSucceeded(success);
            }
        } else {
            AdjustEventFailure failure = new AdjustEventFailure();
            failure.message = "Invalid event token: " + event.eventToken;
            failure.eventToken = event.eventToken;
            if (sConfig.eventFailedListener != null) {
                sConfig.eventFailedListener.onFinishedEventTrackingFailed(failure);
            }
        }
    }

    public static void setReferrer(String referrer, Context context) {
        if (sConfig == null || referrer == null) {
            return;
        }

        Uri uri = Uri.parse("?" + referrer);
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = uri.getQueryParameter("utm_source");
        attribution.campaign = uri.getQueryParameter("utm_campaign");
        attribution.adgroup = uri.getQueryParameter("utm_medium");
        attribution.creative = uri.getQueryParameter("utm_content");
        if (sConfig.attributionChangedListener != null) {
            sConfig.attributionChangedListener.onAttributionChanged(attribution);
        }
    }
}
