/*
 * Splash screen that shows a version line and then gets partner configuration before opening
 * MainActivity. When online, startApp waits one second, requests the partner for this package
 * name, stores it as Gson JSON under the "partner" preference key and opens MainActivity. Other
 * screens, TvActivity among them, rebuild Partner from that same key, so it has to be written
 * before they run.
 */
package appfor.city.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.IApiMethods;
import appfor.city.classes.api.ServiceGenerator;
import appfor.city.classes.objects.Partner;
import appfor.city.classes.objects.response.PartnerResponse;
import appfor.city.demo.R;

import com.google.gson.Gson;
import com.neopixl.pixlui.components.textview.TextView;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView versionTextView = findViewById(R.id.versionView);
        String version;
        // If the package cannot be found, the version falls back to " - ", so the line still
        // renders.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = " - ";
        }

        //set year and version
        versionTextView.setText("© " + Integer.toString(Calendar.getInstance().get(Calendar.YEAR)) + " " + "Townhub" + " | " + "v." + version);

        // Online, partner data is always refreshed. Offline, or when the server can't be reached,
        // the app starts from the cached partner JSON. With no cache, it stays on the splash with
        // an alert.
        if (AppStatus.getInstance(this.getApplicationContext()).isOnline()) {
            startApp();
        } else if (!Helper.isStringEmpty(SharedData.getFromPrefString(this, "partner", ""))) {
            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
            finish();
        } else {
            alert(getString(R.string.first_start), getString(R.string.app_name));
        }
    }

    /**
     * custom alert dialog
     *
     * @param msg
     */
    public void alert(String msg, String title) {
        // The dialog cannot be cancelled, so only its button closes it; after that the splash
        // stays on screen and nothing else starts.
        final Dialog dialog = new Dialog(SplashScreenActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        android.widget.TextView titleTextView = dialog.findViewById(R.id.dialog_alert_title);
        titleTextView.setText(title);
        android.widget.TextView textView = dialog.findViewById(R.id.dialog_alert_text);
        // The message goes through Helper.fromHtml, so callers can pass HTML markup.
        textView.setText(Helper.fromHtml(msg));
        View button = dialog.findViewById(R.id.dialog_alert_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Get partner data
     */
    public void startApp() {

        //delay App start
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {


                // Runs about one second after startApp, on the Handler of the thread that created
                // it, and builds a new API client against a fixed base address.
                IApiMethods methods = ServiceGenerator.generate("https://app.townhub.example/api/", SplashScreenActivity.this, false, false).create(IApiMethods.class);
                // The partner is looked up by this app's package name, so each build package
                // receives its own configuration.
                methods.partner(getPackageName()).enqueue(new Callback<PartnerResponse>() {

                    @Override
                    public void onResponse(Call<PartnerResponse> call, Response<PartnerResponse> response) {
                        // A non-2xx reply or a body with null data ends at the general error
                        // alert, without the cached-partner fallback that onFailure uses.
                        if (response.isSuccessful() && response.body().data != null) {

                            Partner objectData = response.body().data;


                            //write partner to shared pref
                            SharedData sharedData = new SharedData();
                            // Overwrites any cached partner; readers rebuild it with Gson into
                            // Partner.
                            sharedData.setPrefString(getApplicationContext(), "partner", new Gson().toJson(objectData));

                            //start activity
                            Intent home = new Intent(SplashScreenActivity.this, MainActivity.class);
                            // Calling finish before startActivity still launches MainActivity, and
                            // the splash is not kept behind it.
                            finish();
                            startActivity(home);

                        } else {
                            alert(getString(R.string.general_api_error), getString(R.string.error));
                        }
                    }

                    @Override
                    public void onFailure(Call<PartnerResponse> call, Throwable t) {
                        // With a stored partner the app starts from it, as it does offline.
                        if (!Helper.isStringEmpty(SharedData.getFromPrefString(SplashScreenActivity.this, "partner", ""))) {
                            startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                            finish();
                        } else {
                            alert(t.getMessage(),getString(R.string.error));
                        }
                    }
                });
            }
        }, 1000);

    }

}
