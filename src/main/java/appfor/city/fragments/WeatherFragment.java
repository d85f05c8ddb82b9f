/*
 * Fetches the weather list from the server each time the view is created and shows it in a
 * ListView through WeatherAdapter. setData does something only while online: there is no cache and
 * no offline message. A loading dialog covers the request, and it is hidden on success, on an
 * error reply and on a failure.
 */
package appfor.city.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.WeatherAdapter;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Weather;
import appfor.city.classes.objects.response.WeatherListResponse;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeatherFragment extends Fragment {

    private View v;
    private BaseActivity activity;
    /**
     * Holds the latest entries received; it is replaced only by a successful reply with non-null
     * data.
     */
    private List<Weather> data = new ArrayList<>();

    public WeatherFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_weather, container, false);
        activity = (BaseActivity) getActivity();
        setData();
        return v;
    }


    public void setData() {
        if (AppStatus.getInstance(activity).isOnline()) {
            Call<WeatherListResponse> call = activity.methods.weather();
            // The dialog is shown for every request, with no first-load check.
            activity.loading.show();
            call.enqueue(new Callback<WeatherListResponse>() {
                @Override
                public void onResponse(Call<WeatherListResponse> call, Response<WeatherListResponse> response) {
                    if (response.isSuccessful()) {
                        WeatherListResponse resp = response.body();
                        if (resp.data != null) {
                            data = response.body().data;
                            // An empty result hides the ListView; no placeholder is shown in its
                            // place.
                            if (data.size() > 0) {
                                ListView list = v.findViewById(R.id.list);
                                list.setAdapter(new WeatherAdapter(activity, data));
                            } else {
                                v.findViewById(R.id.list).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Error replies are passed to Helper, and the list keeps whatever it
                        // showed before.
                        Helper.retroResponseError(activity, response);
                    }
                    // Reached on both success and error replies, so the dialog never stays open
                    // after a response.
                    activity.loading.hide();
                }

                @Override
                public void onFailure(Call<WeatherListResponse> call, Throwable t) {
                    // A transport failure shows its message in an alert and closes the dialog.
                    activity.alert(t.getMessage(), activity.getString(R.string.error));
                    activity.loading.hide();
                }
            });
        }
    }
}
