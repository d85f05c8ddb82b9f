/*
 * Shows one category's items for one module as a parallax list. When online the list comes from
 * the server, and when offline it is read back from a JSON cache kept per module and category.
 * setData picks the request from the method string, caches each reply with non-null data, and
 * rebuilds the adapter. setMap then wires the activity header's icon to switch the page between
 * that list and a Google map of the items that have a latitude. Both the pager's visibility hint
 * and a short delayed post after each load call setMap, so the header icon follows the page on
 * screen.
 */
package appfor.city.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.adapters.ItemParalaxRecyclerView;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.demo.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.yayandroid.parallaxrecyclerview.ParallaxRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TabListFragment extends Fragment {

    /**
     * Default category 1; the value is sent with every list request and forms half of the cache
     * key.
     */
    private int category_id = 1;
    /**
     * Latest item list from the server; it starts empty, so a visibility change before any reply
     * gives setMap no points and it returns early.
     */
    private List<Item> data = new ArrayList<Item>();
    private View v;
    private BaseActivity activity;
    private ParallaxRecyclerView recyclerView;
    /**
     * Module key: it chooses the endpoint in setData, prefixes the cache key, and is passed on for
     * the adapter, image folders and item detail.
     */
    private String method = "";
    /**
     * Becomes true after the first non-empty server result; from then on reloads, including swipe
     * refreshes, run without the blocking loading dialog.
     */
    private boolean loaded = false;
    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    /**
     * True while the map is shown instead of the list; the icon click toggles it and setMap resets
     * it to false.
     */
    private Boolean showMap = false;

    public TabListFragment() {
    }

    /**
     * The category and module are expected to be set before onCreateView, which starts the first
     * load with whatever values these fields hold.
     */
    public void setIdCategory(int id) {
        category_id = id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page that the system rebuilds keeps the module and category that it was given.
        if (savedInstanceState != null) {
            // Missing keys fall back to the current field values.
            method = savedInstanceState.getString("method", method);
            category_id = savedInstanceState.getInt("category_id", category_id);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("method", method);
        outState.putInt("category_id", category_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in v because the network and map callbacks look up child views
        // through it long after this method returns.
        v = inflater.inflate(R.layout.fragment_tab_list, container, false);
        activity = (BaseActivity) getActivity();
        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        // The first load starts as soon as the view exists, so the module and category must
        // already be in place.
        setData();
        final SwipeRefreshLayout swipeLayout = v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setData();
                // The spinner is stopped after a fixed 1000 ms, whether or not the request has
                // finished; the request callbacks never touch swipeLayout.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        return v;
    }

    /**
     * The pager tells which page is on screen: that page binds the header's map icon with its
     * loaded data, and a page leaving the screen hides it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // activity is assigned only in onCreateView, so a hint that arrives before the view exists
        // is ignored; the post after the load covers that page later.
        if (activity == null)
            return;
        if (isVisibleToUser)
            setMap(data);
        else
            activity.findViewById(R.id.action_icon).setVisibility(View.GONE);
    }

    public void setData() {
        if (AppStatus.getInstance(activity).isOnline()) {
            if (!loaded) {
                // Only loads before the first non-empty result block the screen with the dialog;
                // later ones update quietly.
                activity.loading.show();
            }
            Call<ItemListResponse> call = null;
            switch (method) {
                case "app_menu_module_city":
                    // Each request asks for at most 50 items from offset 0. For example, method
                    // "app_menu_module_place" with category 3 calls places(50, 0, 3), and the
                    // reply is cached under "app_menu_module_place-3".
                    call = activity.methods.cities(50, 0, category_id);
                    break;
                case "app_menu_module_guide":
                    call = activity.methods.guides(50, 0, category_id);
                    break;
                case "app_menu_module_place":
                    call = activity.methods.places(50, 0, category_id);
                    break;
                case "app_menu_module_top_locality":
                    call = activity.methods.topLocalities(50, 0, category_id);
                    break;
                case "app_menu_module_map":
                    call = activity.methods.maps(50, 0, category_id);
                    break;
                case "app_menu_module_spot":
                    call = activity.methods.spots(50, 0, category_id);
                    break;
                case "app_menu_module_poll":
                    call = activity.methods.polls(50, 0, category_id);
                    break;
            }
            call.enqueue(new Callback<ItemListResponse>() {
                @Override
                public void onResponse(Call<ItemListResponse> call, Response<ItemListResponse> response) {
                    // A successful reply with null data changes nothing but hides the loading
                    // indicator.
                    if (response.isSuccessful()) {
                        ItemListResponse resp = response.body();
                        if (resp.data != null) {
                            data = response.body().data;
                            // The whole response is serialized, so the offline branch can parse it
                            // straight back into an ItemListResponse.
                            String json = new Gson().toJson(response.body());
                            // cached per module and category for offline use
                            activity.sharedData.setPrefString(activity, method + "-" + category_id, json);
                            // The empty placeholder and the list are shown or hidden only here; an
                            // empty result hides the list, and a later non-empty result shows it.
                            if (data.size() > 0) {
                                v.findViewById(R.id.empty).setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerView.setAdapter(new ItemParalaxRecyclerView(activity, data, method));
                                // The 10 ms post runs on the main thread after this callback
                                // returns, and the visibility check happens when it runs; a page
                                // swiped away in the meantime leaves the icon alone.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        // the header's map icon belongs to the page on screen
                                        if (getUserVisibleHint())
                                            setMap(data);
                                    }
                                }, 10);
                                loaded = true;
                            } else {
                                v.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                        if (activity.loading.isShowing())
                            activity.loading.hide();
                    } else {
                        // An unsuccessful response is reported through Helper, and the current
                        // list, data and cache stay as they were.
                        Helper.retroResponseError(activity, response);
                        if (activity.loading.isShowing())
                            activity.loading.hide();
                    }
                }

                @Override
                public void onFailure(Call<ItemListResponse> call, Throwable t) {
                    // A transport failure shows its message in an alert; nothing on the page or in
                    // the cache changes.
                    activity.alert(t.getMessage(), activity.getString(R.string.error));
                    if (activity.loading.isShowing())
                        activity.loading.hide();
                }
            });
        } else {
            Gson gson = new Gson();
            // The cached JSON is the last reply with non-null data for this same module and
            // category; the empty default means nothing was stored yet.
            String res = SharedData.getFromPrefString(activity, method + "-" + category_id, "");
            if (!Helper.isStringEmpty(res)) {
                ItemListResponse resp = gson.fromJson(res, ItemListResponse.class);
                // This branch sets only the adapter: data, loaded and the empty placeholder are
                // untouched, and setMap also returns early while offline, so no map icon appears.
                recyclerView.setAdapter(new ItemParalaxRecyclerView(activity, resp.data, method));
            } else {
                activity.alert(getString(R.string.non_cache), getString(R.string.non_cache_title));
            }
        }
    }

    /**
     * Keeps the items that have a latitude and, if none remain, returns without touching the icon.
     * Otherwise it shows the icon, puts the page back into list mode and installs a click toggle
     * that captures this call's points. A later call replaces that listener.
     */
    public void setMap(final List<Item> data) {
        if (!AppStatus.getInstance(activity).isOnline())
            return;

        final List<Item> pointsItems = new ArrayList<>();
        for (Item item : data) {
            // Only the latitude string is checked; the longitude is read later through
            // getLongitude.
            if (!Helper.isStringEmpty(item.latitude))
                pointsItems.add(item);
        }
        if (pointsItems.size() == 0)
            return;

        final ImageView action_icon = activity.findViewById(R.id.action_icon);
        action_icon.setImageResource(R.drawable.icon_map);
        action_icon.setVisibility(View.VISIBLE);
        // List mode is forced here so that showMap, the icon image and the visible view agree
        // after each call.
        showMap = false;
        v.findViewById(R.id.mapView).setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        action_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!showMap) {
                    v.findViewById(R.id.mapView).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.list).setVisibility(View.GONE);
                    action_icon.setImageResource(R.drawable.icon_list);
                    // The map fragment is looked up in this page's child fragment manager, so it
                    // lives inside this page's layout.
                    mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                    // The map setup, including markers, camera and listeners, is run each time the
                    // page switches to the map.
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            if (googleMap == null)
                                return;
                            v.findViewById(R.id.map).setVisibility(View.VISIBLE);
                            mMap = googleMap;
                            int counter = 0;
                            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (Item item : pointsItems) {
                                // A marker's tag is its position in pointsItems: the third point
                                // gets tag 2, and tapping it reads pointsItems.get(2).
                                Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(item.getLatitude(), item.getLongitude())).title(item.title));
                                // tag holds the index into pointsItems
                                marker.setTag(counter);
                                builder.include(marker.getPosition());
                                counter++;
                            }
                            // The 260 px padding keeps the outermost markers away from the screen
                            // edges. The bounds always include at least one point, because an
                            // empty list returns earlier. The map fills the page, whose size is
                            // given, since the map that was just shown may not be laid out yet.
                            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), v.getWidth(), v.getHeight(), 260));
                            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                @Override
                                public void onMapClick(final LatLng latLng) {
                                    // Tapping any empty part of the map hides the detail card.
                                    v.findViewById(R.id.detail).setVisibility(View.GONE);
                                }
                            });
                            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    // The tag was stored as an Integer above and is unboxed back
                                    // into the index.
                                    final int position = (int) marker.getTag();
                                    final Item item = pointsItems.get(position);
                                    RelativeLayout detail = v.findViewById(R.id.detail);
                                    ImageView detail_photo = v.findViewById(R.id.detail_photo);
                                    TextView title = v.findViewById(R.id.title);
                                    TextView description = v.findViewById(R.id.description);
                                    title.setText(item.title);
                                    description.setText(item.short_description);
                                    // With a title image the photo path is the module's folder
                                    // plus the id plus "/crop_medium.jpg", loaded at 400 by 400;
                                    // for example id 42 gives folder + "42/crop_medium.jpg".
                                    // Without one, a bundled default image is shown.
                                    if(item.title_image){
                                        Helper.loadImage(activity, detail_photo, item.getFolderPathFromMethod(method) + item.id + "/crop_medium.jpg", 400, 400);
                                    }else{
                                        Helper.loadImage(activity, detail_photo, R.drawable.default_image);
                                    }
                                    detail.setVisibility(View.VISIBLE);
                                    detail.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Tapping the card opens the full detail for this
                                            // item, using the current module key.
                                            Helper.setItemDetail(method, activity, item);
                                        }
                                    });
                                    // Returning false lets the map keep its default marker
                                    // behaviour, which centres on the marker and opens its info
                                    // window, on top of the card.
                                    return false;
                                }
                            });
                            Log.i("APC", "Google map initialized with " + pointsItems.size() + "items");
                        }
                    });
                    // showMap is set at once, before the map is ready, so a second tap returns to
                    // the list even while the map is still loading.
                    showMap = true;
                } else {
                    v.findViewById(R.id.mapView).setVisibility(View.GONE);
                    v.findViewById(R.id.list).setVisibility(View.VISIBLE);
                    action_icon.setImageResource(R.drawable.icon_map);
                    showMap = false;
                }
            }
        });
    }

}
