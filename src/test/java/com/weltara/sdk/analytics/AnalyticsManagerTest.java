/*
 * Drives AnalyticsManager through its public calls and checks what comes back: backend callbacks
 * recorded by RecordingListener, and Android log lines read through Robolectric's ShadowLog. setUp
 * gives each test a new manager with one recording listener. Adjust answers inside the call that
 * triggers it, so each assertion can follow that call directly.
 */
package com.weltara.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The jobs of AnalyticsManager as the game runs them, through the adjust backend and the Adjust
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    /**
     * The token has 12 letters and digits, which Adjust.onResume requires for a session success.
     * InstallReferrerReceiverTest reuses this string.
     */
    static final String ADJUST = "{\"appToken\":\"abc123def456\",\"environment\":\"sandbox\"}";

    private AnalyticsManager mManager;
    private RecordingListener mListener;

    @Before
    public void setUp() throws Exception {
        mManager = RecordingListener.newManager();
        mListener = new RecordingListener();
        mManager.addListener(mListener);
    }

    @Test
    public void initRegistersBackendInAnyLetterCase() {
        mManager.init("adjust", ADJUST);

        assertTrue(mManager.isAvailable("ADJUST"));
        // A single session success after init and one resume shows that init itself starts no
        // session.
        mManager.onApplicationPause(false);
        assertEquals(Arrays.asList("onSessionTrackingSucceeded {\"message\":\"Session tracked\"}"), mListener.mCallbacks);
    }

    @Test
    public void failedInitLeavesNothingRegisteredAndCanBeRetried() {
        // Four failures: the empty config and the config without a token make AdjustAnalytics.init
        // throw, the third string is not valid JSON, and appsflyer has no AnalyticsType constant.
        mManager.init("adjust", "{}");
        mManager.init("adjust", "{\"environment\":\"sandbox\"}");
        mManager.init("adjust", "{appToken:");
        mManager.init("appsflyer", ADJUST);
        assertFalse(mManager.isAvailable("adjust"));

        mManager.init("Adjust", ADJUST);
        assertTrue(mManager.isAvailable("adjust"));
    }

    @Test
    public void userInfoReachesBackend() {
        mManager.init("adjust", ADJUST);
        mManager.setUserInfo("{\"userId\":\"u42\"}");
        // An empty JSON string still sends the event. The userId comes back inside jsonResponse
        // because Adjust merges the session callback parameters into each successful event.
        mManager.trackEvent("adjust", "lvl001", "");

        assertEquals(1, mListener.mCallbacks.size());
        assertTrue(mListener.mCallbacks.get(0), mListener.mCallbacks.get(0).contains("\"userId\":\"u42\""));
    }

    @Test
    public void backendEventCarriesJsonAsMap() {
        mManager.init("adjust", ADJUST);
        mManager.trackEvent("adjust", "lvl001", "{\"level\":2,\"items\":[1,2],\"meta\":{\"a\":1}}");
        // Four calls give three callbacks. appsflyer is not a registered backend and sends
        // nothing. "{level" cannot be parsed, so its event goes out without parameters. "bad"
        // fails the six-character event-token check.
        mManager.trackEvent("ADJUST", "lvl001", "{level");
        mManager.trackEvent("appsflyer", "lvl001", "{}");
        mManager.trackEvent("adjust", "bad", "{}");

        assertEquals(3, mListener.mCallbacks.size());
        assertTrue(mListener.mCallbacks.get(0).startsWith("onEventTrackingSucceeded {\"message\":\"Event tracked\",\"eventToken\":\"lvl001\""));
        // Values arrive as strings made by String.valueOf: the number 2 gives "2", the array gives
        // "[1, 2]" and the nested object gives "{a=1}".
        for (String value : new String[] {"\"level\":\"2\"", "\"items\":\"[1, 2]\"", "\"meta\":\"{a=1}\""}) {
            assertTrue(mListener.mCallbacks.get(0), mListener.mCallbacks.get(0).contains(value));
        }
        assertFalse(mListener.mCallbacks.get(1).contains("level"));
        assertEquals("onEventTrackingFailed {\"message\":\"Invalid event token: bad\",\"eventToken\":\"bad\"}", mListener.mCallbacks.get(2));
    }

    @Test
    public void lifecycleReachesBackend() {
        mManager.init("adjust", ADJUST);
        mManager.onApplicationPause(false);
        // This second resume adds nothing because the session is still running; a pause has to
        // come first.
        mManager.resume();
        assertEquals(1, mListener.mCallbacks.size());

        mManager.onApplicationPause(true);
        mManager.resume();
        assertEquals(2, mListener.mCallbacks.size());

        // Quit ends the session through destroy, so the following resume starts a third one.
        mManager.onApplicationQuit();
        mManager.onApplicationPause(false);
        assertEquals(3, mListener.mCallbacks.size());
    }

    @Test
    public void callbacksReachEachListenerOnceUntilRemoved() {
        RecordingListener other = new RecordingListener();
        mManager.addListener(other);
        mManager.addListener(other);
        // init accepts "short" because it only checks that the token is non-empty, and the session
        // then fails on resume. A failed session never counts as running, so after removal, pause
        // and resume give mListener a second failure while other stays at one.
        mManager.init("adjust", "{\"appToken\":\"short\"}");
        mManager.resume();

        assertEquals(Arrays.asList("onSessionTrackingFailed {\"message\":\"Invalid app token: short\"}"), other.mCallbacks);
        assertEquals(other.mCallbacks, mListener.mCallbacks);

        mManager.removeListener(other);
        mManager.pause();
        mManager.resume();
        assertEquals(1, other.mCallbacks.size());
        assertEquals(2, mListener.mCallbacks.size());
    }

    @Test
    public void nativeEventReachesMufSdk() {
        mManager.trackEvent("level_up");
        mManager.trackEvent("level_up", "{\"level\":2}");
        // An empty event name gives no log line, and a call with no parameter string logs
        // parameters: {}.
        mManager.trackEvent("");

        assertEquals("nativeTrackEvent, eventName: level_up, parameters: {}\n"
                + "nativeTrackEvent, eventName: level_up, parameters: {\"level\":2}\n", logs("MufSDK"));
    }

    @Test
    public void callbacksReachNativeOnlyWhileListening() {
        mManager.init("adjust", ADJUST);
        mManager.resume();
        assertEquals("", logs("MufSDK"));

        mManager.setNativeListen(true);
        // The pause comes first because the session started by the earlier resume would otherwise
        // make resume answer nothing.
        mManager.pause();
        mManager.resume();
        assertEquals("nativeOnEventCallback, analyticsType: adjust, callbackName: onSessionTrackingSucceeded, "
                + "parameters: {\"message\":\"Session tracked\"}\n", logs("MufSDK"));
    }

    @Test
    public void debugLogsWhatManagerAndBackendRefuse() {
        mManager.init("adjust", "{\"environment\":\"sandbox\"}");
        assertFalse(logs("AdjustAnalytics").contains("init"));
        assertFalse(logs("AnalyticsManager").contains("init"));

        mManager.setDebug(true);
        mManager.init("adjust", "{\"environment\":\"sandbox\"}");
        assertTrue(logs("AdjustAnalytics").contains("init, appToken is null or empty"));
        assertTrue(logs("AnalyticsManager").contains("init, can not init: adjust"));
    }

    /**
     * Joins the message of every log item for the tag, each followed by a newline, and gives ""
     * when there are none.
     */
    private static String logs(String tag) {
        StringBuilder builder = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            builder.append(item.msg).append('\n');
        }
        return builder.toString();
    }
}
