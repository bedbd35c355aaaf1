/* Stand-in for Play services' activity recognition result, carried as an intent extra. */
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

/**
 * Serializable, holding only the top activity; Play services' result is Parcelable and also keeps
 * times.
 */
public class ActivityRecognitionResult implements Serializable {
    public static final String EXTRA = "com.google.android.gms.location.ActivityRecognitionResult";
    private final DetectedActivity mostProbableActivity;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        this.mostProbableActivity = mostProbableActivity;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA);
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }
}
