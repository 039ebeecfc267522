// Stand-in for the Crashlytics kit handed to Fabric.
package com.crashlytics.android;

public class Crashlytics {
}
