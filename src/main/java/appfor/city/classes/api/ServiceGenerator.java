package appfor.city.classes.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Partner;

import com.google.gson.Gson;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the town's API. The flags add the stored partner's id and the
 * device's id as headers, so the server can tell towns and devices apart.
 */
public class ServiceGenerator {

    /** Preference that, when set (for example "http://127.0.0.1:8080/"), takes every request to that address. */
    public static final String API_URL_PREF = "api_url";

    public static Retrofit generate(String baseUrl, Context context, boolean partnerHeader, boolean deviceHeader) {
        // HttpUrl.get throws on a malformed url, here and for the override.
        HttpUrl base = HttpUrl.get(baseUrl);
        String override = SharedData.getFromPrefString(context, API_URL_PREF, "");
        if (!Helper.isStringEmpty(override)) {
            HttpUrl to = HttpUrl.get(override);
            base = base.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
        }

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            if (partnerHeader) {
                // Read on every request, so a partner stored after the client was built is still
                // used.
                String json = SharedData.getFromPrefString(context, "partner", "");
                if (!Helper.isStringEmpty(json)) {
                    request.header("X-Partner-Id", Integer.toString(new Gson().fromJson(json, Partner.class).partner_id));
                }
            }
            if (deviceHeader) {
                String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // No header when the device has no id.
                if (device != null) request.header("X-Device-Id", device);
            }
            return chain.proceed(request.build());
        }).build();

        // Replies are handed to the main thread, as Retrofit does on a device.
        Handler main = new Handler(Looper.getMainLooper());
        // Each call builds its own client; nothing is shared between them.
        return new Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
