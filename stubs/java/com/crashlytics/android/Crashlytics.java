// Stand-in for the Crashlytics crash-reporting kit (not rebuilt here): reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
