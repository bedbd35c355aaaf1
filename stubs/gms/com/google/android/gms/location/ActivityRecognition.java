/*
 * Stand-in for Google Play services' activity recognition, which no registry here serves: the
 * members that the app calls, compiled with it.
 */
package com.google.android.gms.location;

import android.content.Context;

public class ActivityRecognition {

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
