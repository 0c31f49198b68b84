/*
 * Handles a broadcast by logging the intent's "referrer" extra, then passes the same context and
 * intent to AnalyticsManager, which calls onReceive on each provider class that has one.
 */
package com.weltara.sdk.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            String referrer = "";
            if (bundle != null) {
                referrer = bundle.getString("referrer");
            }
            Log.d("InstallReferrerReceiver", "Referrer is: " + referrer);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Kept separate from the logging block so a failure while reading extras still lets the
        // broadcast reach the providers.
        try {
            AnalyticsManager.getInstance().onReceive(context, intent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
