/*
 * Stand-in for the Adjust Android SDK (4.x API), which can't be had here: its work is done by
 * Adjust's servers. Only what AdjustAnalytics calls.
 */
package com.adjust.sdk;

import org.json.JSONObject;

public class AdjustEventSuccess {

    public String message;
    public String eventToken;
    public JSONObject jsonResponse;
}
