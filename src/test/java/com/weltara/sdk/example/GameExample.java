/*
 * Runs one scripted game session under Robolectric and prints it instead of asserting anything.
 * Each step prints a "game:" or "android:" line and the listener prints each callback. ShadowLog
 * copies Android log calls, including the debug lines and the MufSDK lines, to standard output.
 * The test fails only if a call throws, and it takes the manager from getInstance without
 * resetting it.
 */
package com.weltara.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.weltara.sdk.analytics.AnalyticsManager;
import com.weltara.sdk.analytics.base.AnalyticsType;
import com.weltara.sdk.analytics.base.IAnalyticsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part under Robolectric: the calls the game makes through MufSDK, and the
 * install-referrer broadcast that Android delivers. Start it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() {
        // Set first, so every later Log call shows up in the output.
        ShadowLog.stream = System.out;
        AnalyticsManager manager = AnalyticsManager.getInstance();
        manager.setDebug(true);
        manager.addListener(new IAnalyticsListener() {
            @Override
            public void onSessionTrackingSucceeded(AnalyticsType analyticsType, String parameters) {
                print("onSessionTrackingSucceeded", analyticsType, parameters);
            }

            @Override
            public void onSessionTrackingFailed(AnalyticsType analyticsType, String parameters) {
                print("onSessionTrackingFailed", analyticsType, parameters);
            }

            @Override
            public void onEventTrackingSucceeded(AnalyticsType analyticsType, String parameters) {
                print("onEventTrackingSucceeded", analyticsType, parameters);
            }

            @Override
            public void onEventTrackingFailed(AnalyticsType analyticsType, String parameters) {
                print("onEventTrackingFailed", analyticsType, parameters);
            }

            @Override
            public void onAttributionChanged(AnalyticsType analyticsType, String parameters) {
                print("onAttributionChanged", analyticsType, parameters);
            }
        });
        // Native callbacks are turned on before init, so the callbacks below also produce
        // nativeOnEventCallback log lines.
        manager.setNativeListen(true);

        System.out.println("game: init adjust");
        manager.init("adjust", "{\"appToken\":\"abc123def456\",\"environment\":\"sandbox\"}");
        System.out.println("game: setUserInfo");
        manager.setUserInfo("{\"userId\":\"player1\"}");
        System.out.println("game: adjust event lvl001");
        // lvl001 passes the six-character check, so the printed success carries userId player1
        // from setUserInfo and level "2".
        manager.trackEvent("adjust", "lvl001", "{\"level\":2}");
        System.out.println("game: native event level_up");
        manager.trackEvent("level_up", "{\"level\":2}");
        System.out.println("android: install referrer broadcast");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=ads&utm_campaign=spring"));
        // Delivers the queued broadcast, so its attribution callback prints before the pause step.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("game: pause");
        manager.onApplicationPause(true);
        System.out.println("game: resume");
        // This is the script's first resume, so it prints the only session success.
        manager.onApplicationPause(false);
        System.out.println("game: quit");
        // Quit only ends the session, so the listener prints nothing for this step.
        manager.onApplicationQuit();
    }

    /**
     * Prints lines such as: listener: onSessionTrackingSucceeded, adjust, {"message":"Session
     * tracked"}.
     */
    private static void print(String callbackName, AnalyticsType analyticsType, String parameters) {
        System.out.println("listener: " + callbackName + ", " + analyticsType.getName() + ", " + parameters);
    }
}
