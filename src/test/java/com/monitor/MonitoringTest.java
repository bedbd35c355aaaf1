/*
 * Checks the monitoring path under Robolectric. A fix fed to MonitorService lands in Prefs as
 * strings. A detected still activity sets the status, and the restart it sends makes
 * MonitorService request GPS at the stop period. A battery broadcast is stored in percent. Each
 * test gets fresh Prefs from AppTest and inspects the shadow LocationManager.
 */
package com.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.monitor.local.AppTest;
import com.monitor.receivers.BatteryInfoReceiver;
import com.monitor.services.BackgroundDetectedActivitiesService;
import com.monitor.services.MonitorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

public class MonitoringTest extends AppTest {
    /**
     * The tests feed fixes through this shadow and read back the listeners and requests registered
     * on it.
     */
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    @Test
    public void aLocationFixIsSaved() {
        ServiceController<MonitorService> service = Robolectric.buildService(MonitorService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        fix.setBearing(90);
        fix.setSpeed(3);
        locations.simulateLocation(fix);
        // Idling runs any delivery queued on the main looper before Prefs is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("52.5", prefs.getLat());
        assertEquals("13.4", prefs.getLng());
        // String.valueOf turns the float bearing and speed into 90.0 and 3.0, while the doubles
        // print as 52.5 and 13.4.
        assertEquals("90.0", prefs.getBearing());
        assertEquals("3.0", prefs.getSpeed());
        service.destroy();
        // Destroying the service must unregister its listener from the location manager.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void stillGivesTheStopPeriod() {
        prefs.saveLocallyStop(120);
        // DetectedActivity.STILL is 3, and index 3 of the service's status table is
        // MonitorService.STILL, "still".
        Intent detected = new Intent(app, BackgroundDetectedActivitiesService.class).putExtra(ActivityRecognitionResult.EXTRA,
                new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.STILL)));
        Robolectric.buildService(BackgroundDetectedActivitiesService.class, detected).create().startCommand(0, 1);
        assertEquals("still", prefs.getStatus());

        // The service's startService call for MonitorService is recorded on the app, and that
        // intent is replayed here.
        Intent restart = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MonitorService.class, restart).create().startCommand(0, 1);
        // The 120 seconds stored as the stop period become 120 * 1000 = 120000 ms on the first GPS
        // request.
        assertEquals(120 * 1000L, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }

    @Test
    public void theBatteryLevelIsSavedInPercentBesideTheNotificationId() {
        prefs.setNotificationID(7);
        // A level of 30 on a scale of 200 gives 30 * 100 / 200 = 15 percent.
        new BatteryInfoReceiver().onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));

        assertEquals(15, prefs.getBatteryLevel());
        // Writing the battery level must leave the separately stored notification id untouched.
        assertEquals(7, prefs.getNotificationID());
    }
}
