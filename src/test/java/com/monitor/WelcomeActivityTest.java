/*
 * Checks WelcomeActivity's flow against StubServer: the terms dialog and its two answers, loading
 * or keeping the settings once agreed, and the one-time Huawei prompt. Dialogs and replies arrive
 * through the main looper, so the helpers idle it or poll it with waitFor. On agreement the two
 * monitoring services must start, MonitorService first, and one battery receiver must be
 * registered.
 */
package com.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.monitor.local.AppTest;
import com.monitor.receivers.BatteryInfoReceiver;
import com.monitor.services.BackgroundDetectedActivitiesService;
import com.monitor.services.MonitorService;
import com.monitor.stubs.StubServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

public class WelcomeActivityTest extends AppTest {

    /**
     * A receiver left in the static field by an earlier test would keep this test's new
     * application from getting one registered, as the second launch in one test below shows.
     */
    @Before
    public void forgetTheBatteryReceiver() {
        // The field lives as long as the process, but each test gets a new application.
        WelcomeActivity.batteryInfoReceiver = null;
    }

    /** The latest dialog other than the progress indicator, once shown. */
    private static AlertDialog dialog() throws InterruptedException {
        // ProgressDialog is an AlertDialog, so while a request runs the progress indicator is the
        // latest alert dialog; this waits for a different one.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // A button click reaches its listener through a message on the main looper, so the looper
        // is idled before checking the effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertServicesStarted() {
        // getNextStartedService removes intents in start order, which fixes MonitorService as the
        // first start and the activity service as the second.
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(BackgroundDetectedActivitiesService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void agreeingToTheTermsStartsMonitoring() throws Exception {
        startServer(StubServer.DATA);
        Robolectric.setupActivity(WelcomeActivity.class);
        AlertDialog terms = dialog();
        // The text goes through StubServer's JSON escaping and Gson parsing into Text, and must
        // come back identical to the file.
        assertEquals(Files.readString(StubServer.DATA.resolve("terms.txt")), shadowOf(terms).getMessage().toString());

        click(terms, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getAgreed());
        assertServicesStarted();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof BatteryInfoReceiver
                        && r.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)));
        // Settings are fetched after agreeing and arrive later. waitFor gives up silently after
        // five seconds, so the assertion follows it.
        waitFor(() -> prefs.getLocallyStop() == 120);
        assertEquals(120, prefs.getLocallyStop());
    }

    @Test
    public void decliningTheTermsLeaves() throws Exception {
        startServer(StubServer.DATA);
        WelcomeActivity screen = Robolectric.setupActivity(WelcomeActivity.class);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(screen.isFinishing());
        assertFalse(prefs.getAgreed());
        // null means no service was started at all.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void onceAgreedTheSettingsAreLoadedOrKept() throws Exception {
        prefs.setAgreed(true);
        startServer(StubServer.DATA);
        Robolectric.setupActivity(WelcomeActivity.class);
        // peek leaves the intents queued for assertServicesStarted.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(120, prefs.getLocallyStop());
        assertEquals(5, prefs.getServer());
        assertEquals(20, prefs.getMinRecords());
        assertEquals(30, prefs.getLocallyMove());
        assertEquals(15, prefs.getBatteryLog());
        assertServicesStarted();

        // A reply that doesn't parse keeps the stored values and still starts the services.
        stopServer();
        Path data = Files.createTempDirectory("server");
        // This body is not a JSON object, so Gson throws a JsonParseException and RestClient
        // reports onError.
        Files.writeString(data.resolve("settings.json"), "not json");
        startServer(data);
        // A value stored before the launch must survive the failed fetch.
        prefs.saveLocallyStop(90);
        Robolectric.setupActivity(WelcomeActivity.class);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(90, prefs.getLocallyStop());
        assertServicesStarted();
        // The static receiver field is still set from the first launch in this test, so the second
        // launch must not register another receiver.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof BatteryInfoReceiver).count());
    }

    @Test
    public void huaweiDevicesAskForProtectedAppsOnce() throws Exception {
        // With this manufacturer the prompt appears at once, so no server is needed for this test.
        ShadowBuild.setManufacturer("HUAWEI");
        prefs.setAgreed(true);
        Robolectric.setupActivity(WelcomeActivity.class);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Huawei", shadowOf(prompt).getTitle().toString());

        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getProtectedApps());
        // Once protected apps is recorded, a new launch shows no prompt, and the latest dialog is
        // the progress indicator for the settings request.
        Robolectric.setupActivity(WelcomeActivity.class);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
