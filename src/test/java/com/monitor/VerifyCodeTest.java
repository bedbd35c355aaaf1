/*
 * Drives the VerifyCode screen against StubServer on the loopback port. Each test types a code and
 * clicks next. The server's reply arrives on RestClient's thread and is posted to the main looper,
 * so the tests use waitFor, which idles that looper, before asserting. AppTest stops the server
 * after each test.
 */
package com.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.monitor.local.AppTest;
import com.monitor.stubs.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VerifyCodeTest extends AppTest {

    private VerifyCode enter(String code) {
        VerifyCode screen = Robolectric.setupActivity(VerifyCode.class);
        ((EditText) screen.findViewById(R.id.code)).setText(code);
        screen.findViewById(R.id.next).performClick();
        return screen;
    }

    @Test
    public void aKnownCodeLogsInAndOpensWelcome() throws Exception {
        startServer(StubServer.DATA, "1234");
        // StubServer compares codes exactly, so this only passes if the screen trims the
        // surrounding spaces before sending.
        VerifyCode screen = enter(" 1234 ");
        // The screen finishes only once the posted success reply has run on the main looper.
        waitFor(screen::isFinishing);

        assertTrue(prefs.getLogin());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownCodeShowsTheError() throws Exception {
        startServer(StubServer.DATA, "1234");
        // 9999 is not among the server's codes, so it answers {"result": false}.
        VerifyCode screen = enter("9999");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(screen.getString(R.string.verification_code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(prefs.getLogin());
    }

    @Test
    public void aBlankCodeSendsNothing() {
        // A blank code must not start a request.
        enter("   ");

        // The progress indicator shows as the request is sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noServerShowsTheConnectionError() throws Exception {
        // No server is started here, so the connection fails and RestClient reports internetError.
        Context screen = enter("1234");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(screen.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());
        // The progress indicator was shown for the request, so a dialog exists, and it must be
        // dismissed again by the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
