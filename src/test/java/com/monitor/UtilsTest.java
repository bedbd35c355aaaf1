/*
 * Checks two helpers. UpdateUI must show a message's "message" string as a toast. PermissionUtil
 * must call back once with whether every grant result is granted.
 */
package com.monitor;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import com.monitor.handlers.UpdateUI;
import com.monitor.local.AppTest;
import com.monitor.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UtilsTest extends AppTest {

    @Test
    public void updateUIShowsTheMessageAsAToast() {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("message", "Saved");
        message.setData(data);

        // Handler.dispatchMessage calls handleMessage directly on this thread, so the toast exists
        // without idling the looper.
        new UpdateUI(app).dispatchMessage(message);

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionUtilCallsBackOnceWithWhetherAllAreGranted() {
        assertEquals(Arrays.asList(false), results(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED));
        assertEquals(Arrays.asList(true), results(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED));
        // Each list must hold exactly one call, and an empty set of grant results counts as not
        // all granted.
        assertEquals(Arrays.asList(false), results());
    }

    private static List<Boolean> results(int... grantResults) {
        final List<Boolean> calls = new ArrayList<>();
        // The object is not kept, so the callback must come during construction, since the list is
        // returned right after.
        new PermissionUtil(grantResults) {
            @Override
            public void permission(boolean isAllGranted) {
                calls.add(isAllGranted);
            }
        };
        return calls;
    }
}
