/*
 * Handler that turns every message into a short toast showing the string stored under the key
 * message in its data bundle.
 */
package com.monitor.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class UpdateUI extends Handler {
    private Context context;

    public UpdateUI(Context context) {
        this.context = context;
    }

    @Override
    public void dispatchMessage(Message msg) {
        String text = msg.getData().getString("message");
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
