package com.weltara.sdk.analytics.base;

/**
 * The backends AnalyticsManager can register. Constant names are lowercase because init lowercases
 * the type string before Enum.valueOf.
 */
public enum AnalyticsType {
    adjust("adjust", "AdjustAnalytics");

    private final String mName;
    private final String mClazzName;

    AnalyticsType(String name, String clazzName) {
        mName = name;
        mClazzName = clazzName;
    }

    /**
     * The registry key and the package segment of the backend class.
     */
    public String getName() {
        return mName;
    }

    /**
     * The simple name of the backend class in com.weltara.sdk.analytics.<name>.
     */
    public String getClazzName() {
        return mClazzName;
    }
}
