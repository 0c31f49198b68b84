/*
 * Sends two install-referrer broadcasts through the Robolectric application and expects a single
 * attribution callback. The first broadcast has no referrer extra, which AdjustAnalytics.onReceive
 * drops. The second lacks utm_medium and utm_content, so adgroup and creative stay null and are
 * left out of the JSON.
 */
package com.weltara.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The install-referrer broadcast, delivered by Android to the receiver the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    @Test
    public void referrerBroadcastReachesBackends() throws Exception {
        AnalyticsManager manager = RecordingListener.newManager();
        RecordingListener listener = new RecordingListener();
        manager.addListener(listener);
        manager.init("adjust", AnalyticsManagerTest.ADJUST);

        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=ads&utm_campaign=spring"));
        // The broadcasts are queued on the main looper, and idling it delivers both before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onAttributionChanged {\"network\":\"ads\",\"campaign\":\"spring\"}"), listener.mCallbacks);
    }
}
