/*
 * Stand-in for the Adjust Android SDK (4.x API), which can't be had here: its work is done by
 * Adjust's servers. Only what AdjustAnalytics calls.
 */
package com.adjust.sdk;

public class AdjustSessionSuccess {

    public String message;
}
