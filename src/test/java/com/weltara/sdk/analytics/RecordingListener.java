/*
 * Records every callback in arrival order as the callback name, a space and the JSON string; the
 * AnalyticsType argument is not kept. newManager clears AnalyticsManager's private static
 * mInstance by reflection, so getInstance builds a new manager instead of returning one that an
 * earlier test configured.
 */
package com.weltara.sdk.analytics;

import com.weltara.sdk.analytics.base.AnalyticsType;
import com.weltara.sdk.analytics.base.IAnalyticsListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: records each callback as "callbackName parameters".
 */
class RecordingListener implements IAnalyticsListener {

    /**
     * Tests read and compare this list directly.
     */
    final List<String> mCallbacks = new ArrayList<String>();

    /**
     * The manager is a process-wide singleton; each test starts with a new one.
     */
    static AnalyticsManager newManager() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails every
        // test that calls this.
        Field field = AnalyticsManager.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
        return AnalyticsManager.getInstance();
    }

    @Override
    public void onSessionTrackingSucceeded(AnalyticsType analyticsType, String parameters) {
        mCallbacks.add("onSessionTrackingSucceeded " + parameters);
    }

    @Override
    public void onSessionTrackingFailed(AnalyticsType analyticsType, String parameters) {
        mCallbacks.add("onSessionTrackingFailed " + parameters);
    }

    @Override
    public void onEventTrackingSucceeded(AnalyticsType analyticsType, String parameters) {
        mCallbacks.add("onEventTrackingSucceeded " + parameters);
    }

    @Override
    public void onEventTrackingFailed(AnalyticsType analyticsType, String parameters) {
        mCallbacks.add("onEventTrackingFailed " + parameters);
    }

    @Override
    public void onAttributionChanged(AnalyticsType analyticsType, String parameters) {
        mCallbacks.add("onAttributionChanged " + parameters);
    }
}
