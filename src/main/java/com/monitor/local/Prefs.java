/*
 * Process-wide wrapper around the default SharedPreferences holding login and consent flags,
 * server-supplied timing and battery thresholds, network toggles and the last location fields. The
 * first getInstance call fixes the SharedPreferences from the context it is given, and later
 * callers share that instance. Each setter writes one key with apply, which returns before the
 * write reaches disk. Each getter supplies its own default when the key has never been written.
 */
package com.monitor.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {
    protected static Prefs INSTANCE = null;
    private static SharedPreferences prefs;

    public static Prefs getInstance(Context context) {
        // Later calls ignore their context, since both static fields are already set.
        if (INSTANCE == null) {
            INSTANCE = new Prefs();
            prefs = PreferenceManager.getDefaultSharedPreferences(context); // initialize prefs
        }
        return INSTANCE;
    }

    public void clear() {
        // Removes every key, including login, agreed and protected, so every getter returns its
        // default again.
        prefs.edit().clear().apply();
    }

    public void setNotificationID(int notiId) {
        prefs.edit().putInt("id", notiId).apply();
    }

    public int getNotificationID() {
        return prefs.getInt("id", 0);
    }

    public void setLogin(boolean isLogged) {
        prefs.edit().putBoolean("login", isLogged).apply();
    }

    public boolean getLogin() {
        return prefs.getBoolean("login", false);
    }

    public void setBatteryLevel(int batteryLevel) {
        prefs.edit().putInt("batteryLevel", batteryLevel).apply();
    }

    public int getBatteryLevel() {
        // Reads 100 until a level has been stored.
        return prefs.getInt("batteryLevel", 100);
    }

    public void setBatteryLog(int minLevel) {
        prefs.edit().putInt("batteryLog", minLevel).apply();
    }

    public int getBatteryLog() {
        // Holds the minimum battery level from the server settings; it reads 100 until GetSettings
        // succeeds.
        return prefs.getInt("batteryLog", 100);
    }

    public void setMinRecords(int minRecords) {
        prefs.edit().putInt("minRecords", minRecords).apply();
    }

    public int getMinRecords() {
        // Defaults to 10 when the server has not supplied a minimum record count.
        return prefs.getInt("minRecords", 10);
    }

    public void setServer(int period) {
        prefs.edit().putInt("server", period).apply();
    }

    public int getServer() {
        // Send period from the server settings, defaulting to 1; no unit is set here.
        return prefs.getInt("server", 1);
    }

    public void setWifi(boolean wifi) {
        prefs.edit().putBoolean("wifi", wifi).apply();
    }

    public boolean getWifi() {
        // Both network toggles read true when they have never been set.
        return prefs.getBoolean("wifi", true);
    }

    public void setGPS(boolean gps) {
        prefs.edit().putBoolean("gps", gps).apply();
    }

    public boolean getGPS() {
        return prefs.getBoolean("gps", true);
    }

    public void setLat(String lat) {
        prefs.edit().putString("lat", lat).apply();
    }

    public String getLat() {
        // Location values are kept as strings; the empty default means nothing has been saved yet.
        return prefs.getString("lat", "");
    }

    public void setBearing(String bearing) {
        prefs.edit().putString("bearing", bearing).apply();
    }

    public String getBearing() {
        return prefs.getString("bearing", "");
    }

    public void setSpeed(String speed) {
        prefs.edit().putString("speed", speed).apply();
    }

    public String getSpeed() {
        return prefs.getString("speed", "");
    }

    public void setLng(String lng) {
        prefs.edit().putString("lng", lng).apply();
    }

    public String getLng() {
        return prefs.getString("lng", "");
    }

    public void setStatus(String status) {
        prefs.edit().putString("status", status).apply();
    }

    public String getStatus() {
        return prefs.getString("status", "");
    }

    public void setAgreed(boolean agreed) {
        prefs.edit().putBoolean("agreed", agreed).apply();
    }

    public void saveLocallyStop(int period) {
        prefs.edit().putInt("localStop", period).apply();
    }

    public int getLocallyStop() {
        // The stop and movement periods both default to 45 until GetSettings stores server values.
        return prefs.getInt("localStop", 45);
    }

    public void saveLocallyMove(int period) {
        prefs.edit().putInt("localMove", period).apply();
    }

    public int getLocallyMove() {
        return prefs.getInt("localMove", 45);
    }

    public boolean getAgreed() {
        return prefs.getBoolean("agreed", false);
    }

    /**
     * Records whether the Huawei protected-apps prompt has already been handled.
     */
    private static final String KEY_PROTECTED_APPS = "protected";
    public boolean getProtectedApps() {
        return prefs.getBoolean(KEY_PROTECTED_APPS, false);
    }
    public void setProtectedApps(boolean protectedApps) {
        prefs.edit().putBoolean(KEY_PROTECTED_APPS, protectedApps).apply();
    }
}
