package com.crashlytics.android;

/**
 * Stand-in for Crashlytics, the crash-reporting kit handed to Fabric, which is not served.
 */
public class Crashlytics {
}
