package com.monitor.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.monitor.R;
import com.monitor.local.Prefs;

/**
 * Foreground service that records the device's GPS fixes into Prefs, at the period that Prefs
 * holds for the current status: the stop period while the status says still, else the move period.
 */
public class MonitorService extends Service implements LocationListener {
    static final String STILL = "still";
    private static final String CHANNEL = "monitor";
    private static final int NOTIFICATION_ID = 1;

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification(this);
        Prefs prefs = Prefs.getInstance(getApplicationContext());
        int seconds = STILL.equals(prefs.getStatus()) ? prefs.getLocallyStop() : prefs.getLocallyMove();
        // Asking again with the same listener replaces the earlier request, so each start takes
        // the current status and settings.
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, seconds * 1000L, 0, this);
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Prefs prefs = Prefs.getInstance(getApplicationContext());
        prefs.setLat(String.valueOf(location.getLatitude()));
        prefs.setLng(String.valueOf(location.getLongitude()));
        prefs.setBearing(String.valueOf(location.getBearing()));
        prefs.setSpeed(String.valueOf(location.getSpeed()));
    }

    @Override
    public void onDestroy() {
        locationManager().removeUpdates(this);
        super.onDestroy();
    }

    private LocationManager locationManager() {
        return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    /** Puts a service in the foreground with the app's ongoing notification. */
    static void showNotification(Service service) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, CHANNEL);
        } else {
            builder = new Notification.Builder(service);
        }
        service.startForeground(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.monitoring))
                .setOngoing(true)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Abstract before API 30.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
    @Override
    public void onProviderEnabled(String provider) {}
    @Override
    public void onProviderDisabled(String provider) {}
}
