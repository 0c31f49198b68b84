package com.weltara.sdk.analytics.base;

/**
 * Callbacks from a backend. Parameters are a JSON object string with the backend's answer.
 */
public interface IAnalyticsListener {

    void onSessionTrackingSucceeded(AnalyticsType analyticsType, String parameters);

    void onSessionTrackingFailed(AnalyticsType analyticsType, String parameters);

    void onEventTrackingSucceeded(AnalyticsType analyticsType, String parameters);

    void onEventTrackingFailed(AnalyticsType analyticsType, String parameters);

    void onAttributionChanged(AnalyticsType analyticsType, String parameters);
}
