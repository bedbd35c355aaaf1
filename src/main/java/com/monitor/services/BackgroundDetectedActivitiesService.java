package com.monitor.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.monitor.local.Prefs;

/**
 * Foreground service that asks activity recognition for updates, delivered back to this service,
 * and saves the most probable activity as the status in Prefs.
 */
public class BackgroundDetectedActivitiesService extends Service {
    private static final long INTERVAL = 30 * 1000L;
    /** Status names, by DetectedActivity type. */
    private static final String[] STATUS = {"in_vehicle", "on_bicycle", "on_foot",
            MonitorService.STILL, "unknown", "tilting", "unknown", "walking", "running"};
    private PendingIntent updates;

    @Override
    public void onCreate() {
        super.onCreate();
        updates = PendingIntent.getService(this, 0, new Intent(this, getClass()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        ActivityRecognition.getClient(this).requestActivityUpdates(INTERVAL, updates);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MonitorService.showNotification(this);
        if (ActivityRecognitionResult.hasResult(intent)) {
            DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
            Prefs.getInstance(getApplicationContext()).setStatus(STATUS[activity.getType()]);
            // MonitorService takes its location period from the new status.
            startService(new Intent(this, MonitorService.class));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ActivityRecognition.getClient(this).removeActivityUpdates(updates);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
