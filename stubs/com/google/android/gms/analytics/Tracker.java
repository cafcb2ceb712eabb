/*
 * Stand-in for Google Play services' analytics tracker, which is not served here: it sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
