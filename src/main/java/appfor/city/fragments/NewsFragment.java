/*
 * Shows a list of news items for one category, fetched from the server and refreshed by a swipe.
 * onCreateView inflates the layout, sets up the list and calls setData, and the swipe listener
 * calls setData again. setData enqueues a news request with the arguments 50 and 0 and the
 * category id; its callback either fills the list with a new adapter or shows the empty view. The
 * category is set through setIdCategory before the view is created and is saved in the instance
 * state. The loaded flag limits the blocking loading dialog to requests made before a non-empty
 * list has first been shown.
 */
package appfor.city.fragments;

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
import appfor.city.adapters.NewsRecyclerView;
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

public class NewsFragment extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    private BaseActivity activity;
    /**
     * Category 1 is used when setIdCategory is never called and no saved state holds another id.
     */
    private int category_id = 1;
    private List<Item> data = new ArrayList<Item>();
    /**
     * Set once a non-empty result is shown; after that, refreshes skip the loading dialog and show
     * only the swipe spinner.
     */
    private boolean loaded = false;

    public void setIdCategory(int id) {
        category_id = id;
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

        view = inflater.inflate(R.layout.fragment_tab_news, container, false);
        // The host must be a BaseActivity, since setData uses its loading dialog, its API methods
        // and its alert.
        activity = (BaseActivity) getActivity();
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        setData();

        final SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener
                (
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                setData();
                                // The spinner is cleared after a fixed 1000 ms rather than when
                                // the request returns, so it can stop before or after the list
                                // changes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeLayout.setRefreshing(false);
                                    }
                                }, 1000);
                            }
                        }
                );

        return view;

    }

    /**
     * Изпращаме заявка към сървъра за новините на категорията
     */
    private void setData() {
        // When offline nothing is requested, and the list and views stay as they were.
        if (AppStatus.getInstance(activity).isOnline()) {
            if (!loaded)
                activity.loading.show();

            activity.methods.news(50, 0, category_id).enqueue(new Callback<ItemListResponse>() {
                @Override
                public void onResponse(Call<ItemListResponse> call, Response<ItemListResponse> response) {
                    if (response.isSuccessful()) {
                        // A successful response with null data leaves the list as it was.
                        if (response.body().data != null) {
                            // The list is replaced, not merged, and each non-empty success builds
                            // a new adapter over the new list.
                            data = response.body().data;
                            if (data.size() > 0) {
                                view.findViewById(R.id.empty).setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerView.setAdapter(new NewsRecyclerView(activity, data));
                                loaded = true;
                            } else {
                                // An empty list from the server hides the list and shows the empty
                                // view instead.
                                view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                        if (activity.loading.isShowing())
                            activity.loading.hide();
                    } else {
                        // An error response leaves the list unchanged and only reports the error
                        // and hides the dialog.
                        Helper.retroResponseError(activity, response);
                        if (activity.loading.isShowing())
                            activity.loading.hide();

                    }
                }

                @Override
                public void onFailure(Call<ItemListResponse> call, Throwable t) {
                    // A network failure shows the throwable's message in an alert, and the list
                    // stays unchanged.
                    activity.alert(t.getMessage(), activity.getString(R.string.error));
                    if (activity.loading.isShowing())
                        activity.loading.hide();

                }
            });

        }
    }
}
