/*
 * Lists the user's reports in a single-column list, with a button that opens MotionAddActivity to
 * create a new one. The list loads in onCreateView and again on each pull-to-refresh, both through
 * setData. setData sends a request only when online, opens the loading dialog until a non-empty
 * list has been shown once, and the callback either fills the list or shows the empty view.
 */
package appfor.city.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.MotionAddActivity;
import appfor.city.adapters.MotionRecyclerView;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment pre zoznam nahlaseni
 * obsahuje button pre pridanie, ktory vedie do aktivity pre vytvorenie noveho nahlasenia
 */
public class MotionFragment extends Fragment {

    private View v;

    private RecyclerView recyclerView;
    private BaseActivity activity;

    private List<Item> data = new ArrayList<>();
    /**
     * Becomes true only once a non-empty list is shown. Until then, each load opens the loading
     * dialog.
     */
    private boolean loaded = false;

    public MotionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_tab_motion, container, false);
        activity = (BaseActivity) getActivity();

        /*
         * RECYCLERVIEW + data do neho
         */
        recyclerView = v.findViewById(R.id.list);
        // One column, vertical, one report per row.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        /*
         * BUTTON -> pridanie noveho nahlasenia
         */
        v.findViewById(R.id.add_motion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only opens the creation screen; the list is reloaded here only through setData.
                Intent myIntent = new Intent(getActivity(), MotionAddActivity.class);
                startActivity(myIntent);

            }
        });

        // naplnenie NAHLASENI
        setData();

        // SWIPE-REFRESH
        final SwipeRefreshLayout swipeLayout = v.findViewById(R.id.swipe_container);
        // Each swipe sends a new request, and the spinner is stopped on a timer instead of by the
        // response.
        swipeLayout.setOnRefreshListener(() -> {

            // load data
            setData();

            // hide listener
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Runs after 1000 ms whether the request has finished, failed, or was never
                    // sent because the device was offline.
                    swipeLayout.setRefreshing(false);
                }
            }, 1000);

        });

        return v;

    }

    /*
     * Data z API + vlozenie do adaptera
     */
    private void setData() {

        // When offline, nothing is requested and the list shown stays as it is.
        if (AppStatus.getInstance(activity).isOnline()) {

            if(!loaded){
                activity.loading.show();
            }

            // The arguments are fixed, so every load asks for the same range, and the callbacks
            // run later on the main thread.
            activity.methods.motions(50, 0).enqueue(new Callback<ItemListResponse>() {
                @Override
                public void onResponse(Call<ItemListResponse> call, Response<ItemListResponse> response) {

                    if (response.isSuccessful()) {

                        // A successful response with null data leaves the view as it was.
                        if (response.body().data != null) {

                            // Replaces the list and builds a new adapter on each success.
                            data = response.body().data;
                            if (data.size() > 0) {
                                v.findViewById(R.id.empty).setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerView.setAdapter(new MotionRecyclerView(activity, data));
                                loaded = true;
                            } else {
                                // An empty result shows the placeholder and leaves loaded
                                // unchanged.
                                v.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        }

                        if (activity.loading.isShowing()) {
                            activity.loading.hide();
                        }

                    } else {
                        // Error statuses are reported through Helper, then the dialog is closed.
                        Helper.retroResponseError(activity, response);
                        if (activity.loading.isShowing()) {
                            activity.loading.hide();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ItemListResponse> call, Throwable t) {
                    // The activity's string, since a failure may arrive after this page left.
                    activity.alert(t.getMessage(), activity.getString(R.string.error));
                    if (activity.loading.isShowing()) {
                        activity.loading.hide();
                    }
                }

            });

        }

    }
}
