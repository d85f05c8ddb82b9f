/*
 * Base activity that the app's screens extend. onCreate restores the partner cached as JSON in
 * preferences, builds the API client with partner and device headers, and makes sure Picasso has a
 * singleton. Subclasses then set their layout and call setColors, setLoading and the dialog
 * helpers. setLoading must run before anything shows the loading dialog, such as reloadPartner
 * with showLoading true or MotionAddActivity.send. reloadPartner refreshes the same partner field
 * and writes it back under the preference key that onCreate reads, so screens created later start
 * with the new copy.
 */
package appfor.city.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.IApiMethods;
import appfor.city.classes.api.ServiceGenerator;
import appfor.city.classes.objects.Notification;
import appfor.city.classes.objects.Partner;
import appfor.city.classes.objects.response.PartnerResponse;
import appfor.city.demo.R;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What every screen after the splash shares: the stored partner, the API, the loading dialog and
 * the alert.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Starts as an empty Partner so setColors and other readers always have an object; onCreate
     * replaces it only when the stored JSON is non-blank.
     */
    public Partner partner = new Partner();
    /**
     * Null until onCreate builds it, so subclasses must call super.onCreate before sending any
     * request.
     */
    public IApiMethods methods;
    /**
     * Null until setLoading runs; every show and hide on it, here and in subclasses, depends on
     * that order.
     */
    public ProgressDialog loading;
    /**
     * An instance is kept because the setters are instance methods; the getters are static and are
     * called on the class.
     */
    public SharedData sharedData = new SharedData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty default means nothing is cached; isStringEmpty also treats whitespace-only
        // JSON as absent and keeps the blank Partner.
        String json = SharedData.getFromPrefString(this, "partner", "");
        if (!Helper.isStringEmpty(json)) partner = new Gson().fromJson(json, Partner.class);
        // The two true flags make ServiceGenerator add the stored partner id and the device id as
        // headers on every request of this client.
        methods = ServiceGenerator.generate("https://app.townapp.example/api/", this, true, true).create(IApiMethods.class);
        // Called for its side effect: when Picasso.get throws, it installs a singleton before any
        // adapter loads images.
        Helper.picasso(this);
    }

    /**
     * custom alert dialog, closed by its button only
     */
    public Dialog alert(String msg, String title) {
        final Dialog dialog = new Dialog(this);
        // No window title, because the layout carries its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        android.widget.TextView titleTextView = dialog.findViewById(R.id.dialog_alert_title);
        titleTextView.setText(title);
        android.widget.TextView textView = dialog.findViewById(R.id.dialog_alert_text);
        // The message goes through fromHtml, so markup in server messages is rendered and a null
        // message shows as empty text.
        textView.setText(Helper.fromHtml(msg));
        dialog.findViewById(R.id.dialog_alert_button).setOnClickListener(v -> dialog.dismiss());
        // Back and outside touches do not close it, so a dismiss listener set on the returned
        // dialog, as MotionAddActivity sets one, fires only after the button.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public void setColors() {
        // The content view must be set first, because Helper.setColors finds the header views by
        // id and skips any it does not find.
        Helper.setColors(partner, this);
    }

    public void setLoading() {
        loading = new ProgressDialog(this);
        loading.setIndeterminate(true);
        // It cannot be cancelled by back, so every path that shows it must also hide it, including
        // request failures.
        loading.setCancelable(false);
        loading.setMessage(getString(R.string.loading_data_text));
    }

    /**
     * The header's notification button opens a switch for each topic, preset from the stored
     * flags; confirming stores, subscribes and sends them.
     */
    public void setNotificationButtons() {
        View button = findViewById(R.id.notification_button);
        // A layout with no notification button gets no listener and no dialog.
        if (button == null) return;
        setTouchListener(button);
        button.setOnClickListener(v -> {
            Notification notification = new Notification();
            // A fresh Notification is read from the stored flags on each click, so the switches
            // show the last confirmed choice and earlier cancelled edits are gone.
            notification.setFromSharedPref(this);
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_notification);
            CompoundButton calendar = dialog.findViewById(R.id.notification_calendar);
            CompoundButton calendarDaily = dialog.findViewById(R.id.notification_calendar_daily);
            CompoundButton news = dialog.findViewById(R.id.notification_news);
            CompoundButton newsDaily = dialog.findViewById(R.id.notification_news_daily);
            CompoundButton general = dialog.findViewById(R.id.notification_general);
            // Flags are stored as ints and only 1 counts as on; any other value leaves the switch
            // off.
            calendar.setChecked(notification.notification_device_calendar == 1);
            calendarDaily.setChecked(notification.notification_device_calendar_daily == 1);
            news.setChecked(notification.notification_device_news == 1);
            newsDaily.setChecked(notification.notification_device_news_daily == 1);
            general.setChecked(notification.notification_device_general == 1);
            dialog.findViewById(R.id.add).setOnClickListener(v1 -> {
                // Each switch maps back to 1 or 0; this runs only on the add button, so cancel
                // discards every change.
                notification.notification_device_calendar = calendar.isChecked() ? 1 : 0;
                notification.notification_device_calendar_daily = calendarDaily.isChecked() ? 1 : 0;
                notification.notification_device_news = news.isChecked() ? 1 : 0;
                notification.notification_device_news_daily = newsDaily.isChecked() ? 1 : 0;
                notification.notification_device_general = general.isChecked() ? 1 : 0;
                // Runs only after all five flags hold the new choice, so it always works on the
                // complete set.
                notification.setFirebaseTopic(this);
                dialog.dismiss();
            });
            dialog.findViewById(R.id.cancel).setOnClickListener(v1 -> dialog.dismiss());
            dialog.show();
        });
    }

    /**
     * Dims the view while it is pressed; the touch goes on to its click listener.
     */
    public void setTouchListener(View view) {
        view.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) v.setAlpha(0.6f);
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) v.setAlpha(1f);
            return false;
        });
    }

    /**
     * Asks for the partner again, as the splash does, and stores it.
     */
    public void reloadPartner(boolean showLoading) {
        // When showLoading is true, setLoading must have run first or loading is null.
        if (showLoading) loading.show();
        // A separate client with both header flags false, so this request carries neither the
        // partner header nor the device header; the package name selects the partner.
        ServiceGenerator.generate("https://app.townhub.example/api/", this, false, false).create(IApiMethods.class)
                .partner(getPackageName()).enqueue(new Callback<PartnerResponse>() {
            @Override
            public void onResponse(Call<PartnerResponse> call, Response<PartnerResponse> response) {
                // The partner is replaced only on a successful reply that has data; otherwise both
                // the field and the cache keep their current values.
                if (response.isSuccessful() && response.body().data != null) {
                    partner = response.body().data;
                    // Written under the same key that onCreate reads, so screens created
                    // afterwards start with this partner.
                    sharedData.setPrefString(getApplicationContext(), "partner", new Gson().toJson(partner));
                }
                // Hidden on every outcome to match the show above, because the dialog cannot be
                // cancelled.
                if (showLoading) loading.hide();
            }

            @Override
            public void onFailure(Call<PartnerResponse> call, Throwable t) {
                if (showLoading) loading.hide();
            }
        });
    }
}
