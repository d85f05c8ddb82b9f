/*
 * Keeps the user's five notification switches, each 1 for on, in step across local preferences,
 * Firebase topics and the server. setFromSharedPref loads the saved JSON into this object; when
 * nothing is saved it applies the constructor defaults through setFirebaseTopic and then reads
 * them back. setFirebaseTopic applies the current switches in three steps: topic subscriptions, a
 * JSON copy under the "notification" key, and an asynchronous request whose reply is not acted on.
 */
package appfor.city.classes.objects;

import android.content.Context;

import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.IApiMethods;
import appfor.city.classes.api.ServiceGenerator;
import appfor.city.classes.objects.response.NotificationResponse;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Notification {

    /**
     * Each switch is compared with 1: that value subscribes its topic and any other value
     * unsubscribes it.
     */
    public int notification_device_calendar;
    public int notification_device_calendar_daily;
    public int notification_device_news;
    public int notification_device_news_daily;
    public int notification_device_general;

    public Notification() {
        // Every switch starts on, so with nothing saved yet setFromSharedPref subscribes the
        // device to every topic.
        notification_device_calendar = 1;
        notification_device_calendar_daily = 1;
        notification_device_news = 1;
        notification_device_news_daily = 1;
        notification_device_general = 1;
    }

    public void setFromSharedPref(Context context) {
        if(!Helper.isStringEmpty(SharedData.getFromPrefString(context, "notification", ""))) {
            Gson gson = new Gson();
            // Gson builds a new instance, so its values are copied field by field into this one; a
            // field absent from the saved JSON keeps the constructor's value of 1.
            Notification notification = gson.fromJson(SharedData.getFromPrefString(context, "notification", ""), Notification.class);
            notification_device_calendar = notification.notification_device_calendar;
            notification_device_calendar_daily = notification.notification_device_calendar_daily;
            notification_device_news = notification.notification_device_news;
            notification_device_news_daily = notification.notification_device_news_daily;
            notification_device_general = notification.notification_device_general;
        } else {
            // Nothing stored yet: store the defaults, then read them back
            setFirebaseTopic(context);
            setFromSharedPref(context);
        }
    }

    public void setFirebaseTopic(Context context){

        // The "all" topic is subscribed on every call, independent of the switches.
        FirebaseMessaging.getInstance().subscribeToTopic("all");

        if(notification_device_calendar == 1)FirebaseMessaging.getInstance().subscribeToTopic("calendar");
        else FirebaseMessaging.getInstance().unsubscribeFromTopic("calendar");

        if(notification_device_calendar_daily == 1)FirebaseMessaging.getInstance().subscribeToTopic("calendar_daily");
        else FirebaseMessaging.getInstance().unsubscribeFromTopic("calendar_daily");

        if(notification_device_news == 1)FirebaseMessaging.getInstance().subscribeToTopic("news");
        else FirebaseMessaging.getInstance().unsubscribeFromTopic("news");

        if(notification_device_news_daily == 1)FirebaseMessaging.getInstance().subscribeToTopic("news_daily");
        else FirebaseMessaging.getInstance().unsubscribeFromTopic("news_daily");

        if(notification_device_general == 1)FirebaseMessaging.getInstance().subscribeToTopic("general");
        else FirebaseMessaging.getInstance().unsubscribeFromTopic("general");

        Notification notification = new Notification();
        notification.notification_device_calendar = notification_device_calendar;
        notification.notification_device_calendar_daily = notification_device_calendar_daily;
        notification.notification_device_news = notification_device_news;
        notification.notification_device_news_daily = notification_device_news_daily;
        notification.notification_device_general = notification_device_general;

        SharedData sharedData = new SharedData();
        Gson gson = new Gson();
        // Saved before the request is sent, so the local choice persists even when the server call
        // fails.
        sharedData.setPrefString(context, "notification", gson.toJson(notification));

        // Sends the same five switches to the server; both callbacks are empty, so neither the
        // reply nor a failure changes anything and nothing is retried.
        ServiceGenerator.generate("https://app.townapp.example/api/", context, false, true).create(IApiMethods.class).notificationSet(notification).enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
            }

            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {

            }
        });
    }
}
