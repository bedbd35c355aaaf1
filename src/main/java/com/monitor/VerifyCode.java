/*
 * Verification screen that reads the code typed into the code field and, when the next button is
 * tapped, sends it with the device's ANDROID_ID to the server as a validateVerificationCode
 * request through RestClient. A positive MainResult marks the user logged in through Prefs, opens
 * WelcomeActivity and finishes this screen so back navigation does not return to it. A negative
 * one shows an error toast and leaves the screen open for another attempt. Network and server
 * failures go to handleError from BaseActivity.
 */
package com.monitor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.monitor.local.Prefs;
import com.monitor.models.MainResult;
import com.monitor.network.RestClient;

import java.util.HashMap;
import java.util.Map;

public class VerifyCode extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_code);
        TextView next = findViewById(R.id.next);
        final EditText code = findViewById(R.id.code);

        next.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("HardwareIds")
            @Override
            public void onClick(final View view) {

                // Trimmed so a code with stray spaces still matches; a blank or whitespace-only
                // entry becomes empty and the tap is ignored with no message.
                final String strCode = code.getText().toString().trim();

                if(!TextUtils.isEmpty(strCode)) {

                    showProgress();

                    Map<String, Object> requestData = new HashMap<>();
                    requestData.put("Name", "validateVerificationCode");
                    requestData.put("verificationCode", strCode);
                    // The device id ties the verification to this handset; WelcomeActivity sends
                    // the same ANDROID_ID with its GetSettings request.
                    requestData.put("DeviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

                    // The client is created and not kept in a variable; the callbacks below carry
                    // the outcome back to this screen.
                    new RestClient<MainResult>(getApplicationContext(),
                            MainResult.class, requestData) {
                        @Override
                        public void internetError() {
                            handleError(getString(R.string.internet_connection));
                        }

                        @Override
                        public void onSuccess(Object object) {
                            hideProgress();
                            MainResult result = (MainResult) object;
                            // A null result only hides the progress indicator; the user sees no
                            // message and stays on this screen.
                            if (result != null) {
                                if(result.isResult()) {
                                    Prefs.getInstance(getApplicationContext()).setLogin(true);
                                    Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    showToast(getString(R.string.verification_code_error));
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
            }
        });
    }
}
