/*
 * Keeps one shared registry of analytics providers and routes app calls to them. Providers are
 * found by reflection from AnalyticsType, configured with the debug flag and a shared forwarding
 * listener, then started through their init method and stored by type name. Later calls (user
 * info, events, pause, resume, destroy) fan out from that map, while the single-argument and
 * two-argument trackEvent and provider callbacks go to native code loaded at construction.
 * Callbacks from providers reach both the app's registered listeners and, when enabled with
 * setNativeListen, the native side. Most failures are caught and only logged when debug is on.
 */
package com.weltara.sdk.analytics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weltara.sdk.analytics.base.AnalyticsBase;
import com.weltara.sdk.analytics.base.AnalyticsType;
import com.weltara.sdk.analytics.base.IAnalyticsListener;
import com.weltara.sdk.tools.ContextUtil;
import com.weltara.sdk.tools.JsonUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";
    /**
     * Lazily created single instance returned by getInstance.
     */
    private static AnalyticsManager mInstance = null;
    /**
     * Gates most error and debug logging; also passed to each provider during init, so it should
     * be set before init to reach them.
     */
    private boolean mDebug = false;
    /**
     * Application context fetched on the first provider init and reused for every later one.
     */
    private Context mContext = null;

    /**
     * One forwarding listener created by initListener and handed to every provider that has
     * setListener.
     */
    private IAnalyticsListener mAnalyticsListener = null;
    /**
     * Initialized providers keyed by AnalyticsType.getName(); an entry exists only after that
     * provider's init call returned without throwing.
     */
    private Map<String, AnalyticsBase> mAnalytics = null;

    /**
     * Listeners registered by the app, created on the first addListener call.
     */
    private List<IAnalyticsListener> mAnalyticsListeners = null;
    /**
     * When false, nativeOnEvent drops provider callbacks instead of passing them to native code.
     */
    private boolean mIsNativeListen = false;

    private AnalyticsManager() {
        try {
            // A load failure is only logged, so the manager still works for Java providers; the
            // native calls later throw UnsatisfiedLinkError, which their callers catch.
            System.loadLibrary("MufSDK");
        } catch (Throwable throwable) {
            Log.e(TAG, "loadLibrary, MufSDK, Throwable: " + throwable.toString());
        }

        if (mAnalytics == null) {
            mAnalytics = new HashMap<String, AnalyticsBase>();
        }
    }

    public static AnalyticsManager getInstance() {
        if (mInstance == null) {
            mInstance = new AnalyticsManager();
        }
        return mInstance;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void addListener(IAnalyticsListener listener) {
        if (listener == null) {
            return;
        }

        if (mAnalyticsListeners == null) {
            mAnalyticsListeners = new ArrayList<IAnalyticsListener>();
        } else {
            // Rejects a listener already present by equals, so each one is notified once per
            // callback.
            if (mAnalyticsListeners.contains(listener)) {
                return;
            }
        }

        try {
            mAnalyticsListeners.add(listener);
        } catch (Throwable throwable) {
            if (mDebug) {
                Log.e(TAG, "addListener, Throwable: " + throwable.toString());
            }
        }
    }

    public void removeListener(IAnalyticsListener listener) {
        if (listener == null) {
            return;
        }

        if (mAnalyticsListeners == null) {
            return;
        }

        try {
            mAnalyticsListeners.remove(listener);
        } catch (Throwable throwable) {
            if (mDebug) {
                Log.e(TAG, "removeListener, Throwable: " + throwable.toString());
            }
        }
    }

    public void setNativeListen(boolean isListen) {
        if (mDebug) {
            Log.d(TAG, "setNativeListen, isListen: " + isListen);
        }
        mIsNativeListen = isListen;
    }

    /**
     * Parses the JSON into a parameter map and looks the type up by its lowercased text, so a
     * string such as "FOO" matches only an enum constant named "foo"; an unknown name makes
     * valueOf throw, which is caught and logged when debug is on.
     */
    public void init(String analyticsType, String parametersJsonStr) {
        if (analyticsType == null || analyticsType.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "init, analyticsType is null or empty");
            }
            return;
        }

        if (parametersJsonStr == null || parametersJsonStr.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "init, parametersJsonStr is null or empty");
            }
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(parametersJsonStr);
            HashMap<String, Object> parameters = JsonUtil.jsonToHashMap(jsonObject);
            AnalyticsType type = Enum.valueOf(AnalyticsType.class, analyticsType.toLowerCase());
            init(type, parameters);
        } catch (Throwable throwable) {
            if (mDebug) {
                Log.e(TAG, "init, Throwable: " + throwable.toString());
            }
        }
    }

    public void init(AnalyticsType analyticsType, HashMap<String, Object> parameters) {
        if (analyticsType == null) {
            if (mDebug) {
                Log.e(TAG, "init, analyticsType is null");
            }
            return;
        }

        if (parameters == null || parameters.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "init, parameters is null or empty");
            }
            return;
        }

        if (mContext == null) {
            mContext = ContextUtil.getApplicationContext();
        }

        String type = analyticsType.getName();
        // A type is started at most once; destroy does not remove entries, so repeating init after
        // destroy still returns here.
        if (mAnalytics.containsKey(type)) {
            if (mDebug) {
                Log.w(TAG, "init, type: " + type + " is inited");
            }
            return;
        }

        String clazzName = analyticsType.getClazzName();
        try {
            // Each implementation is loaded by reflection from com.weltara.sdk.analytics.<name>.<clazzName>
            Class<?> clazz = Class.forName("com.weltara.sdk.analytics." + type + "." + clazzName);
            Object analytics = null;

            // Runs once; prefers the class's static getInstance result. getDeclaredMethod throws
            // if the class has no getInstance, which skips to the outer catch, so newInstance only
            // runs when getInstance exists and returns null.
            do {
                Method method = clazz.getDeclaredMethod("getInstance");
                if (method != null) {
                    // The argument is ignored for a static method; invoke treats it as having no
                    // receiver.
                    analytics = method.invoke(clazz);
                }
                if (analytics != null) {
                    break;
                }

                analytics = clazz.newInstance();
            } while (false);

            {
                // Optional hook: if the class has no public setDebug, getMethod throws and only
                // this block is skipped.
                try {
                    Method method = clazz.getMethod("setDebug", boolean.class);
                    if (method != null) {
                        method.invoke(analytics, mDebug);
                    }
                } catch (Throwable throwable) {
                    if (mDebug) {
                        Log.e(TAG, "init, setDebug, Throwable: " + throwable.toString());
                    }
                }
            }

            {
                // Also optional; the shared listener is built only when a provider can accept it,
                // and both hooks run before init so the provider has them while initializing.
                try {
                    Method method = clazz.getMethod("setListener", IAnalyticsListener.class);
                    if (method != null) {
                        initListener();
                        method.invoke(analytics, mAnalyticsListener);
                    }
                } catch (Throwable throwable) {
                    if (mDebug) {
                        Log.e(TAG, "init, setListener, Throwable: " + throwable.toString());
                    }
                }
            }

            // init must be declared on the class itself with exactly (Context, HashMap); if it is
            // missing or throws, nothing is stored and the type can be initialized again later.
            Method method = clazz.getDeclaredMethod("init", Context.class, HashMap.class);
            method.invoke(analytics, mContext, parameters);
            // The cast needs the loaded class to extend AnalyticsBase; if it does not, the
            // exception is caught after init has already run and the instance is not stored.
            mAnalytics.put(type, (AnalyticsBase) analytics);
        } catch (Throwable throwable) {
            if (mDebug) {
                Log.e(TAG, "init, can not init: " + type + ", from: " + clazzName + ", Throwable: " + throwable.toString());
            }
        }
    }

    public void setUserInfo(String parameters) {
        if (parameters == null || parameters.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "setUserinfo, parameters is null or empty");
            }
            return;
        }

        // Parses the JSON once and gives the same map to every stored provider.
        if (mAnalytics == null) return;

        try {
            JSONObject jsonObject = new JSONObject(parameters);
            HashMap<String, Object> userInfo = JsonUtil.jsonToHashMap(jsonObject);

            for (AnalyticsBase analytics : mAnalytics.values()) {
                if (analytics == null) {
                    continue;
                }

                // A failing provider is skipped silently so the rest still receive the user info.
                try {
                    analytics.setUserInfo(userInfo);
                } catch (Throwable throwable) {
                }
            }
        } catch (Throwable throwable) {
            if (mDebug) {
                Log.e(TAG, "setUserinfo, Throwable: " + throwable.toString());
            }
        }
    }

    /**
     * Lowercases its argument before the map lookup, so it only finds types stored under lowercase
     * names.
     */
    public boolean isAvailable(String analyticsType) {
        if (analyticsType == null || analyticsType.isEmpty()) {
            return false;
        }

        analyticsType = analyticsType.toLowerCase();
        return mAnalytics.containsKey(analyticsType);
    }

    public void trackEvent(String eventName) {
        if (eventName == null || eventName.isEmpty()) {
            // Logged whether or not debug is on, unlike most other errors here.
            Log.e(TAG, "trackEvent 1, eventName is null or empty");
            return;
        }
        trackEvent(eventName, null);
    }

    /**
     * Sends the event to native code rather than to the stored providers; empty or null parameters
     * become "{}".
     */
    public void trackEvent(String eventName, String parameters) {
        if (eventName == null || eventName.isEmpty()) {
            Log.e(TAG, "trackEvent 2, eventName is null or empty");
            return;
        }

        if (parameters == null || parameters.isEmpty()) {
            parameters = "{}";
        }

        try {
            nativeTrackEvent(eventName, parameters);
        } catch (Throwable throwable) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, nativeTrackEvent, Throwable: " + throwable.toString());
            }
        }
    }

    /**
     * Routes one event to one provider. If the parameter JSON fails to parse, eventValue stays
     * null and the event is still forwarded with null values.
     */
    public void trackEvent(String analyticsType, String eventToken, String parameters) {
        if (analyticsType == null || analyticsType.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, analyticsType is null or empty");
            }
            return;
        }

        if (eventToken == null || eventToken.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, eventToken is null or empty");
            }
            return;
        }

        if (parameters == null || parameters.isEmpty()) {
            parameters = "{}";
        }

        HashMap<String, Object> eventValue = null;
        try {
            JSONObject jsonObject = new JSONObject(parameters);
            eventValue = JsonUtil.jsonToHashMap(jsonObject);
        } catch (Throwable throwable) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, Throwable: " + throwable.toString());
            }
        }

        try {
            trackEvent(analyticsType, eventToken, eventValue);
        } catch (Throwable throwable) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, Throwable: " + throwable.toString());
            }
        }
    }

    private void trackEvent(String analyticsType, String eventToken, HashMap<String, Object> eventValue) {
        if (analyticsType == null || analyticsType.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, analyticsType is null or empty");
            }
            return;
        }

        if (eventToken == null || eventToken.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, eventToken is null or empty");
            }
            return;
        }

        try {
            // Lowercased to match the map keys; a type that was never initialized is ignored
            // without a log.
            analyticsType = analyticsType.toLowerCase();
            AnalyticsBase analytics = mAnalytics.get(analyticsType);
            if (analytics != null) {
                analytics.trackEvent(eventToken, eventValue);
            }
        } catch (Throwable throwable) {
            if (mDebug) {
                Log.e(TAG, "trackEvent, Throwable: " + throwable.toString());
            }
        }
    }

    /**
     * Walks every AnalyticsType, not just initialized ones, getting each instance the same way
     * init does. Per-type exceptions are caught inside the loop, so a class that is missing or
     * lacks onReceive does not stop the others.
     */
    public void onReceive(Context context, Intent intent) {
        for (AnalyticsType type : AnalyticsType.values()) {
            String analyticsType = type.getName();
            String clazzName = type.getClazzName();
            try {
                Class clazz = Class.forName(
                        "com.weltara.sdk.analytics." + analyticsType + "." + clazzName);
                Object analytics = null;

                do {
                    Method method = clazz.getDeclaredMethod("getInstance");
                    if (method != null) {
                        analytics = method.invoke(clazz);
                    }
                    if (analytics != null) {
                        break;
                    }

                    analytics = clazz.newInstance();
                } while (false);

                {
                    try {
                        Method method = clazz.getMethod("onReceive", Context.class, Intent.class);
                        if (method != null) {
                            method.invoke(analytics, context, intent);
                        }
                    } catch (Throwable throwable) {
                        if (mDebug) {
                            Log.e(TAG, "onReceive, Throwable: " + throwable.toString());
                        }
                    }
                }
            } catch (Throwable throwable) {
                if (mDebug) {
                    Log.e(TAG, "onReceive, Throwable: " + throwable.toString());
                }
            }
        }
    }

    /**
     * true pauses every stored provider, false resumes them.
     */
    public void onApplicationPause(boolean pauseStatus) {
        if (pauseStatus) {
            pause();
        } else {
            resume();
        }
    }

    public void onApplicationQuit() {
        destroy();
    }

    /**
     * No per-provider catch here or in pause and destroy: an exception from one provider stops the
     * loop and reaches the caller, so later providers are not called.
     */
    public void resume() {
        if (mAnalytics == null) {
            return;
        } else {
            for (AnalyticsBase analytics : mAnalytics.values()) {
                if (analytics == null) {
                    continue;
                }

                analytics.resume();
            }
        }
    }

    public void pause() {
        if (mAnalytics == null) {
            return;
        } else {
            for (AnalyticsBase analytics : mAnalytics.values()) {
                if (analytics == null) {
                    continue;
                }

                analytics.pause();
            }
        }
    }

    /**
     * Calls destroy on each provider but keeps the map entries, so isAvailable still returns true
     * and trackEvent still reaches them afterwards.
     */
    public void destroy() {
        if (mAnalytics == null) {
            return;
        }

        for (AnalyticsBase analytics : mAnalytics.values()) {
            if (analytics == null) {
                continue;
            }

            analytics.destroy();
        }
    }

    /**
     * Builds the forwarding listener once. Each of its callbacks turns empty parameters into "{}",
     * notifies each app listener by index under its own try so one failure does not block the
     * rest, then passes the callback name and parameters to nativeOnEvent.
     */
    private void initListener() {
        if (mAnalyticsListener == null) {
            mAnalyticsListener = new IAnalyticsListener() {

                @Override
                public void onSessionTrackingSucceeded(AnalyticsType analyticsType, String parameters) {
                    if (parameters == null || parameters.isEmpty()) {
                        parameters = "{}";
                    }

                    if (mAnalyticsListeners != null) {
                        // The size is re-read on each pass, so the loop follows listeners added or
                        // removed while it runs instead of failing with a concurrent modification
                        // error.
                        for (int i = 0; i < mAnalyticsListeners.size(); ++i) {
                            try {
                                IAnalyticsListener analyticsListener = mAnalyticsListeners.get(i);
                                analyticsListener.onSessionTrackingSucceeded(analyticsType, parameters);
                            } catch (Throwable throwable) {
                                if (mDebug) {
                                    Log.e(TAG, "onSessionTrackingSucceeded, Throwable: " + throwable.toString());
                                }
                            }
                        }
                    }

                    // Runs after the Java listeners, even if some of them threw.
                    nativeOnEvent(
                            analyticsType.getName(),
                            "onSessionTrackingSucceeded",
                            parameters);
                }

                @Override
                public void onSessionTrackingFailed(AnalyticsType analyticsType, String parameters) {
                    if (parameters == null || parameters.isEmpty()) {
                        parameters = "{}";
                    }

                    if (mAnalyticsListeners != null) {
                        for (int i = 0; i < mAnalyticsListeners.size(); ++i) {
                            try {
                                IAnalyticsListener analyticsListener = mAnalyticsListeners.get(i);
                                analyticsListener.onSessionTrackingFailed(analyticsType, parameters);
                            } catch (Throwable throwable) {
                                if (mDebug) {
                                    Log.e(TAG, "onSessionTrackingFailed, Throwable: " + throwable.toString());
                                }
                            }
                        }
                    }

                    nativeOnEvent(
                            analyticsType.getName(),
                            "onSessionTrackingFailed",
                            parameters);
                }

                @Override
                public void onEventTrackingSucceeded(AnalyticsType analyticsType, String parameters) {
                    if (parameters == null || parameters.isEmpty()) {
                        parameters = "{}";
                    }

                    if (mAnalyticsListeners != null) {
                        for (int i = 0; i < mAnalyticsListeners.size(); ++i) {
                            try {
                                IAnalyticsListener analyticsListener = mAnalyticsListeners.get(i);
                                analyticsListener.onEventTrackingSucceeded(analyticsType, parameters);
                            } catch (Throwable throwable) {
                                if (mDebug) {
                                    Log.e(TAG, "onEventTrackingSucceeded, Throwable: " + throwable.toString());
                                }
                            }
                        }
                    }

                    nativeOnEvent(
                            analyticsType.getName(),
                            "onEventTrackingSucceeded",
                            parameters);
                }

                @Override
                public void onEventTrackingFailed(AnalyticsType analyticsType, String parameters) {
                    if (parameters == null || parameters.isEmpty()) {
                        parameters = "{}";
                    }

                    if (mAnalyticsListeners != null) {
                        for (int i = 0; i < mAnalyticsListeners.size(); ++i) {
                            try {
                                IAnalyticsListener analyticsListener = mAnalyticsListeners.get(i);
                                analyticsListener.onEventTrackingFailed(analyticsType, parameters);
                            } catch (Throwable throwable) {
                                if (mDebug) {
                                    Log.e(TAG, "onEventTrackingFailed, Throwable: " + throwable.toString());
                                }
                            }
                        }
                    }

                    nativeOnEvent(
                            analyticsType.getName(),
                            "onEventTrackingFailed",
                            parameters);
                }

                @Override
                public void onAttributionChanged(AnalyticsType analyticsType, String parameters) {
                    if (parameters == null || parameters.isEmpty()) {
                        parameters = "{}";
                    }

                    if (mAnalyticsListeners != null) {
                        for (int i = 0; i < mAnalyticsListeners.size(); ++i) {
                            try {
                                IAnalyticsListener analyticsListener = mAnalyticsListeners.get(i);
                                analyticsListener.onAttributionChanged(analyticsType, parameters);
                            } catch (Throwable throwable) {
                                if (mDebug) {
                                    Log.e(TAG, "onAttributionChanged, Throwable: " + throwable.toString());
                                }
                            }
                        }
                    }

                    nativeOnEvent(
                            analyticsType.getName(),
                            "onAttributionChanged",
                            parameters);
                }
            };
        }
    }

    /**
     * Logs every callback when debug is on, before the native-listen check, so dropped callbacks
     * are visible too.
     */
    private void nativeOnEvent(String analyticsType, String callbackName, String parameters) {
        if (mDebug) {
            Log.d(TAG, "nativeOnEvent, mIsNativeListen :" + mIsNativeListen
                    + ", analyticsType: " + analyticsType
                    + ", callbackName: " + callbackName
                    + ", parameters: " + parameters);
        }

        if (!mIsNativeListen) {
            return;
        }

        if (analyticsType == null || analyticsType.isEmpty()) {
            return;
        }

        if (callbackName == null || callbackName.isEmpty()) {
            return;
        }

        if (parameters == null || parameters.isEmpty()) {
            parameters = "{}";
        }

        try {
            nativeOnEventCallback(analyticsType, callbackName, parameters);
        } catch (Throwable throwable) {
            if (mDebug) {
                Log.e(TAG, "nativeOnEvent, Throwable: " + throwable.toString());
            }
        }
    }

    /**
     * Resolved from native code; if the library failed to load, calling it throws
     * UnsatisfiedLinkError, which nativeOnEvent catches.
     */
    private native static void nativeOnEventCallback(
            String analyticsType,
            String callbackName,
            String parameters
    );

    /**
     * Same as above; trackEvent catches the failure.
     */
    private native static void nativeTrackEvent(
            String eventName,
            String parameters
    );
}
