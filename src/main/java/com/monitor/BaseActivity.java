package com.monitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * Base of the app's screens: a progress indicator while a request runs, and toasts for messages.
 */
public class BaseActivity extends Activity {
    private ProgressDialog progress;

    public void showProgress() {
        if (progress == null) {
            progress = ProgressDialog.show(this, null, null, true, false);
        } else {
            progress.show();
        }
    }

    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    public void handleError(String error) {
        hideProgress();
        showToast(error);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
