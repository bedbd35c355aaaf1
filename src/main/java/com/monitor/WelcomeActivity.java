/*
 * Gets the user's consent and then starts background monitoring. On first run the terms and
 * conditions are fetched from the server and shown in a dialog. Accepting stores the agreement,
 * registers the battery receiver, starts MonitorService and BackgroundDetectedActivitiesService
 * and fetches settings, while declining closes the screen. Once agreement is stored, later
 * launches go straight to getSettings, which copies server values into Prefs and starts the same
 * services and receiver. The static receiver field keeps the battery receiver from being
 * registered twice, and Huawei devices are separately offered a one-time link to the
 * protected-apps screen.
 */
package com.monitor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.monitor.local.Prefs;
import com.monitor.models.Text;
import com.monitor.network.RestClient;
import com.monitor.receivers.BatteryInfoReceiver;
import com.monitor.services.BackgroundDetectedActivitiesService;
import com.monitor.services.MonitorService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    // The battery receiver registered for this process, if any.
    static BatteryInfoReceiver batteryInfoReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        // Agreement is read from Prefs, so it survives restarts until Prefs.clear() is called;
        // without it no service is started from this branch.
        if(Prefs.getInstance(getApplicationContext()).getAgreed()) {
            //START THE SERVICES
            getSettings();
        } else {

            showProgress();
            Map<String, Object> requestData = new HashMap<>();
            requestData.put("Name", "TermsAndConditions");

            // The protected-apps check at the end of onCreate does not depend on this request's
            // outcome.
            new RestClient<Text>(getApplicationContext(), Text.class, requestData) {
                @Override
                public void internetError() {
                    handleError(getString(R.string.internet_connection));
                }

                @Override
                public void onSuccess(Object object) {
                    hideProgress();
                    Text terms = (Text) object;
                    // A null reply or empty terms text shows no dialog, so agreement is never
                    // stored and no service starts; the next launch asks the server again.
                    if (terms != null) {
                        if (!TextUtils.isEmpty(terms.getText())) {

                            AlertDialog.Builder builder;
                            // Lollipop and later get the Material light alert theme; older
                            // releases use the default dialog theme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(WelcomeActivity.this,
                                        android.R.style.Theme_Material_Light_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(WelcomeActivity.this);
                            }
                            builder.setTitle("Terms and Conditions")
                                    .setMessage(terms.getText())
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Stored before the services start, so any later
                                            // launch skips the terms request.
                                            Prefs.getInstance(getApplicationContext()).setAgreed(true);

                                            // This path and getSettings both register the receiver
                                            // and start the services. The null check in
                                            // registerBatteryReceiver stops a second registration,
                                            // and a service that is already running receives
                                            // another start intent rather than a second instance.
                                            registerBatteryReceiver();

                                            // From Oreo, background-start limits require
                                            // startForegroundService, and each service must then
                                            // call startForeground itself within the platform time
                                            // limit.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                //start this service in foreground
                                                startForegroundService(new Intent(getApplicationContext(), MonitorService.class));
                                                startForegroundService(new Intent(getApplicationContext(), BackgroundDetectedActivitiesService.class));
                                            } else {
                                                //start this service lower than Oreo
                                                startService(new Intent(getApplicationContext(), MonitorService.class));
                                                startService(new Intent(getApplicationContext(), BackgroundDetectedActivitiesService.class));
                                            }
                                            getSettings();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Declining leaves agreed false and closes the screen,
                                            // so the terms are shown again on the next launch.
                                            finish();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    handleError(error);
                }

                @Override
                public void onAuthentication(String authentication) {}
            };
        }

        // Runs on every onCreate whatever the agreement state, including when the user goes on to
        // decline the terms.
        showProtectedAppsDialog();
    }

    /**
     * Shows the protected-apps prompt only when the manufacturer is Huawei, compared
     * case-insensitively, and only while the stored flag is still false.
     */
    private void showProtectedAppsDialog() {
        //show protected apps dialog
        if("huawei".equalsIgnoreCase(Build.MANUFACTURER) &&
                !Prefs.getInstance(getApplicationContext()).getProtectedApps()) {
            // The dialog has only a positive button. Dismissing it with back or an outside tap
            // leaves the flag false, so it reappears on the next onCreate.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Huawei")
                    .setMessage("Some devices require the app to be enabled to work in background, this setting can be found as a 'Protected App' option in your mobile settings, please set the personal tracker to 'on' to keep it running smoothly.")
                    .setPositiveButton("Go enable it", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent();
                            try {

                                // Explicit component for the vendor's protect-apps screen. If that
                                // activity does not exist on the device, startActivity throws and
                                // the catch opens the general settings screen instead.
                                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                                        "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(WelcomeActivity.this,
                                        "Unable to set default setting, Please navigate to Protected Apps screen manually, and while list this app.",
                                        Toast.LENGTH_SHORT).show();
                                // if the protected apps screen can't be opened, fall back to the system settings

                                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(settingsIntent);
                            }
                            // Set after either branch, so the prompt is not shown again even if
                            // the user never changed the setting.
                            Prefs.getInstance(getApplicationContext()).setProtectedApps(true);
                        }
                    })
                    .create();

            alertDialog.show();
        }
    }

    /**
     * Registered once per process, on the application context, so the receiver outlives this
     * activity.
     */
    private void registerBatteryReceiver() {
        // The static field lives per process. A new process after the app is killed registers
        // again, while repeated calls within one process do nothing.
        if (batteryInfoReceiver == null) {
            batteryInfoReceiver = new BatteryInfoReceiver();
            getApplicationContext().registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    /**
     * Fetches server settings for this device, stores five of them in Prefs and then starts the
     * monitoring services and the battery receiver.
     */
    @SuppressLint("HardwareIds")
    private void getSettings() {

        showProgress();

        Map<String, Object> requestData = new HashMap<>();
        requestData.put("Name", "GetSettings");
        requestData.put("DeviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        new RestClient<String>(getApplicationContext(), String.class, requestData) {
            @Override
            public void internetError() {
                handleError(getString(R.string.internet_connection));
            }

            @Override
            public void onSuccess(Object object) {
                hideProgress();
                String response = (String) object;
                // A null or empty response skips parsing; the stored values or the Prefs defaults
                // stay in use, and the services still start below.
                if(!TextUtils.isEmpty(response)) {

                    try {
                        JSONObject obj = new JSONObject(response);
                        // Entries are read by fixed position, each holding one named key: index 0
                        // is the stop period, 3 the movement period, 8 the battery minimum, 2 the
                        // minimum records and 1 the send period.
                        JSONArray array = obj.getJSONArray("Settings");
                        // Each Prefs write is applied on its own, so a failure partway keeps the
                        // earlier writes. For example, with only five entries, index 8 throws
                        // after the stop and move periods are saved, and the battery minimum,
                        // minimum records and send period keep their previous values or the
                        // defaults 100, 10 and 1.
                        Prefs.getInstance(getApplicationContext()).saveLocallyStop(
                                array.getJSONObject(0).getInt("On_stop_location_min_period"));
                        Prefs.getInstance(getApplicationContext()).saveLocallyMove(
                                array.getJSONObject(3).getInt("On_movement_location_min_period"));
                        Prefs.getInstance(getApplicationContext()).setBatteryLog(
                                array.getJSONObject(8).getInt("Monitor_notification_battery_min_level"));
                        Prefs.getInstance(getApplicationContext()).setMinRecords(
                                array.getJSONObject(2).getInt("On_stop_location_send_server_min_records"));
                        Prefs.getInstance(getApplicationContext()).setServer(
                                array.getJSONObject(1).getInt("On_stop_location_send_server_period"));

                    } catch (JSONException e) {
                        // A malformed reply is only logged, and execution continues on to start
                        // the services.
                        e.printStackTrace();
                    }
                }

                // Reached on every successful reply, so each new creation of this activity starts
                // the services again with whatever settings are stored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //start this service in foreground
                    startForegroundService(new Intent(getApplicationContext(), MonitorService.class));
                    startForegroundService(new Intent(getApplicationContext(), BackgroundDetectedActivitiesService.class));
                } else {
                    //start this service lower than Oreo
                    startService(new Intent(getApplicationContext(), MonitorService.class));
                    startService(new Intent(getApplicationContext(), BackgroundDetectedActivitiesService.class));
                }

                // Registered after the services start; the same static guard as the consent path
                // applies.
                registerBatteryReceiver();
            }

            @Override
            public void onError(String error) {
                handleError(error);
            }

            @Override
            public void onAuthentication(String authentication) {}
        };
    }
}
