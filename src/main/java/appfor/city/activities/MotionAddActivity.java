/*
 * Screen that submits a new motion. onCreate sets up the layout, partner colours and the loading
 * dialog, then wires the back and send buttons. send reads the three fields, checks them locally
 * and posts them through the shared API client. The reply then shows one of three things: the HTTP
 * error message, a success alert that finishes the activity, or an alert with the server's own
 * error text.
 */
package appfor.city.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.demo.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form for a new motion; it closes once the server has taken it.
 */
public class MotionAddActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_add);
        setColors();
        // Must run before send, which shows the loading dialog.
        setLoading();

        ((TextView) findViewById(R.id.back_title)).setText(getString(R.string.motion_add));
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.send).setOnClickListener(v -> send());
    }

    /**
     * Checks run in order (connection, title, description, phone), and only the first failing
     * one is reported.
     */
    public void send() {
        // The fields are read when send runs, so each press sends the current text.
        String title = ((EditText) findViewById(R.id.motion_title)).getText().toString();
        String description = ((EditText) findViewById(R.id.motion_description)).getText().toString();
        String phone = ((EditText) findViewById(R.id.motion_phone)).getText().toString();

        // AppStatus reports offline when there is no active connected network, and then no request
        // is made.
        if (!AppStatus.getInstance(this).isOnline()) {
            alert(getString(R.string.report_error_connect), getString(R.string.error));
        } else if (Helper.isStringEmpty(title)) {
            alert(getString(R.string.motion_title_error), getString(R.string.error));
        } else if (Helper.isStringEmpty(description)) {
            alert(getString(R.string.motion_description_error), getString(R.string.error));
        } else if (Helper.isStringEmpty(phone)) {
            alert(getString(R.string.motion_phone_error), getString(R.string.error));
        } else {
            // Shown only after every check passes; both callbacks below hide it.
            loading.show();
            methods.motionAdd(title, description, phone).enqueue(new Callback<ResponseObject>() {
                @Override
                public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                    loading.hide();
                    // A non-2xx reply goes to retroResponseError, which tries the error body's
                    // message before falling back to the general one.
                    if (!response.isSuccessful()) {
                        Helper.retroResponseError(MotionAddActivity.this, response);
                    } else if (response.body().result) {
                        // finish runs only when the user closes the alert, because the alert
                        // cannot be cancelled any other way.
                        alert(getString(R.string.motion_send_success), getString(R.string.report_send_success_title))
                                .setOnDismissListener(dialog -> finish());
                    } else {
                        alert(response.body().error, getString(R.string.error));
                    }
                }

                @Override
                public void onFailure(Call<ResponseObject> call, Throwable t) {
                    loading.hide();
                    // A transport failure gets a generic send error; the throwable's text is not
                    // shown.
                    alert(getString(R.string.report_send_error), getString(R.string.error));
                }
            });
        }
    }
}
