/*
 * Stand-in for Play services' activity recognition client. It detects nothing: a result reaches
 * the given PendingIntent's target as an intent extra (ActivityRecognitionResult.EXTRA).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

public class ActivityRecognitionClient {

    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {}

    public void removeActivityUpdates(PendingIntent callbackIntent) {}
}
