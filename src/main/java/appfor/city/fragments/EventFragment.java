/*
 * Shows the events of one category as a two-column grid, loaded from the API, with
 * pull-to-refresh. onCreateView builds the grid and calls setData, and each swipe calls setData
 * again. setData sends a request only when the device is online, and the callback fills the grid
 * or shows the empty view. The category comes from setIdCategory and is kept in the saved state,
 * so the next request uses it.
 */
package appfor.city.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.EventRecyclerView;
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
 * Fragment pre zoznam eventov 2 kocke za sebou + SwipeRefresh
 */
public class EventFragment extends Fragment {

    private View v;

    private RecyclerView recyclerView;
    private BaseActivity activity;

    private List<Item> data = new ArrayList<>();
    /**
     * Set to true only after a non-empty list has been shown. While it is false, every setData
     * call opens the loading dialog, so a refresh after an empty result still shows the dialog.
     */
    private boolean loaded = false;

    /**
     * Sent with every events request. The default is 1, and a new value takes effect on the next
     * setData call.
     */
    private int category_id = 1;

    public void setIdCategory(int category_id){
        this.category_id = category_id;
    }

    public EventFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page that the system rebuilds keeps the category that it was given.
        if (savedInstanceState != null) category_id = savedInstanceState.getInt("category_id", category_id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("category_id", category_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_tab_event, container, false);
        activity = (BaseActivity) getActivity();

        recyclerView = v.findViewById(R.id.list);
        // Two columns: items fill each row left to right, two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        setData();
        final SwipeRefreshLayout swipeLayout = v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        setData();
                        // The swipe spinner stops after a fixed 1000 ms, whether or not the
                        // request has finished, and also when setData sent nothing because the
                        // device was offline.
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                swipeLayout.setRefreshing(false);
                            }
                        }, 1000);
                    }
                }
        );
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

            // Only category_id changes between calls; the other arguments are fixed, and the
            // callbacks run later on the main thread.
            activity.methods.events("0", 50, 0, category_id).enqueue(new Callback<ItemListResponse>() {
                @Override
                public void onResponse(Call<ItemListResponse> call, Response<ItemListResponse> response) {

                    if (response.isSuccessful()) {

                        if (response.body().data != null) {

                            // Each success replaces the field and builds a new adapter instead of
                            // updating the old one.
                            data = response.body().data;
                            if (data.size() > 0) {
                                v.findViewById(R.id.empty).setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerView.setAdapter(new EventRecyclerView(activity, data));
                                loaded = true;
                            } else {
                                // An empty result shows the placeholder and leaves loaded
                                // unchanged.
                                v.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        }

                        // Runs for null data too, so the dialog never stays showing.
                        if (activity.loading.isShowing()) {
                            activity.loading.hide();
                        }

                    } else {
                        // Responses without a success status are passed to Helper for reporting
                        // before the dialog is closed.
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
