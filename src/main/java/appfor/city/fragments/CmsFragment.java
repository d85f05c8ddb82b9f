/*
 * Shows one CMS page whose id is given through setId and kept across recreation in the saved
 * state. onCreateView inflates the layout and calls setData, which requests that page only when
 * the device is online and shows the loading dialog meanwhile. The page description is rendered
 * into the html view by Helper.setDescription; an unsuccessful response goes to
 * Helper.retroResponseError and a failure to an alert, and the dialog is hidden in each of those
 * outcomes.
 */
package appfor.city.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.demo.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CmsFragment extends Fragment {

    private View v;
    private BaseActivity activity;
    private Item data = new Item();
    private int id;

    /**
     * Must be called before the view is created, because onCreateView calls setData at once and
     * setData reads id to build the request.
     */
    public void setId(int i) {
        id = i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page that the system rebuilds keeps the id that it was given.
        if (savedInstanceState != null) id = savedInstanceState.getInt("id", id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("id", id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_tab_cms, container, false);
        activity = (BaseActivity) getActivity();
        setData();
        return v;
    }

    public void setData() {
        // When offline nothing is requested and the loading dialog is never shown, so the page
        // simply stays empty.
        if (AppStatus.getInstance(activity).isOnline()) {

            Call<ItemResponse> call = activity.methods.cms(id);
            activity.loading.show();

            call.enqueue(new Callback<ItemResponse>() {
                @Override
                public void onResponse(Call<ItemResponse> call, Response<ItemResponse> response) {
                    if (response.isSuccessful()) {
                        // A successful body without data leaves the view untouched; the dialog is
                        // still hidden below.
                        if (response.body().data != null) {
                            data = response.body().data;
                            Helper.setDescription(data.description, activity, v.findViewById(R.id.html));
                        }
                    } else {
                        Helper.retroResponseError(activity, response);
                    }

                    activity.loading.hide();
                }
                @Override
                public void onFailure(Call<ItemResponse> call, Throwable t) {
                    activity.alert(t.getMessage(), activity.getString(R.string.error));
                    activity.loading.hide();
                }
            });
        }
    }
}
