package com.weltara.sdk.analytics.base;

import java.util.HashMap;

/**
 * What AnalyticsManager calls on every registered backend. A backend also declares a static
 * getInstance and init(Context, HashMap) on itself, which the manager finds by reflection.
 */
public abstract class AnalyticsBase {

    protected boolean mDebug = false;
    protected IAnalyticsListener mListener = null;

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setListener(IAnalyticsListener listener) {
        mListener = listener;
    }

    public abstract void setUserInfo(HashMap<String, Object> parameters);

    /**
     * eventValue is null when the manager could not parse the event's JSON.
     */
    public abstract void trackEvent(String eventToken, HashMap<String, Object> eventValue);

    public abstract void resume();

    public abstract void pause();

    public abstract void destroy();
}
