/*
 * Shows one guide and its points. The guide id comes from the launching intent. When online,
 * setData fetches the guide through the shared methods client and caches the whole response as
 * JSON under "guide"+id; when offline, it reads that cache. Either source leads to generateDetail,
 * which fills the header and image, and then createItems lays out the points two per row and,
 * online only, puts markers for located points on the map. The data field is shared state that
 * generateDetail, createItems and the point click handlers all read, so it must be set before any
 * of them runs.
 */
package appfor.city.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.views.WorkaroundMapFragment;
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

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuideDetailActivity extends BaseActivity{
    /**
     * Read from the "id" extra, with 0 when the extra is absent; it is both the request parameter
     * and part of the cache key "guide"+id.
     */
    private int id=0;
    /**
     * Starts as an empty Item and is replaced by the fetched or cached guide just before
     * generateDetail runs.
     */
    private Item data = new Item();
    SupportMapFragment mapFragment;
    /**
     * Set only inside onMapReady, so it stays null until the map has loaded.
     */
    private GoogleMap mMap;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_detail);
        setColors();
        setLoading();

        // The id must be read before setData, because the request and the cache key both depend on
        // it.
        id = getIntent().getIntExtra("id", 0);
        setData();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Online, it shows loading and enqueues the request, then hides loading in both callbacks. A
     * success with non-null data stores the guide, caches it and builds the screen; an HTTP error
     * goes to Helper.retroResponseError; a transport failure becomes an alert with the throwable's
     * message. Offline, it parses the cached JSON back into an ItemResponse and builds from its
     * data, or alerts that nothing is cached.
     */
    public void setData() {
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            loading.show();
            methods.guideDetail(id).enqueue(new Callback<ItemResponse>() {
                @Override
                public void onResponse(Call<ItemResponse> call, Response<ItemResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().data != null) {
                            data = response.body().data;
                            // The full ItemResponse is serialized, not only data, so the offline
                            // branch can parse it back with the same ItemResponse class.
                            String json = new Gson().toJson(response.body());
                            sharedData.setPrefString(getApplicationContext(),"guide"+id,json);
                            generateDetail();
                        }
                    } else {
                        Helper.retroResponseError(GuideDetailActivity.this,response);
                    }

                    // Runs whether or not data was present, so the indicator is cleared even when
                    // no detail gets built.
                    loading.hide();
                }

                @Override
                public void onFailure(Call<ItemResponse> call, Throwable t) {
                    alert(t.getMessage(), getString(R.string.error));
                    loading.hide();
                }
            });
        } else  {
            Gson gson = new Gson();
            String pref =  SharedData.getFromPrefString(getApplicationContext(), "guide"+id, "");
            if(!Helper.isStringEmpty(pref)) {
                data = gson.fromJson(pref, ItemResponse.class).data;
                generateDetail();
            } else {
                alert(getString(R.string.non_cache), getString(R.string.non_cache_title));
            }
        }
    }

    /**
     * The description goes through Helper.fromHtml, and LinkMovementMethod lets links inside it be
     * tapped.
     */
    private void generateDetail() {
        ((TextView) findViewById(R.id.title)).setText(data.title);
        ((TextView) findViewById(R.id.description)).setText(data.short_description);
        ((TextView) findViewById(R.id.body)).setText(Helper.fromHtml(data.description));
        ((TextView) findViewById(R.id.body)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.back_title)).setText(data.title);

        // An empty description hides the whole content block rather than leaving an empty body.
        if (Helper.isStringEmpty(data.description)) {
            findViewById(R.id.content).setVisibility(View.GONE);
        }
        // partner_subalternative_color must be a string that Color.parseColor accepts, such as
        // "#RRGGBB", or this throws IllegalArgumentException.
        findViewById(R.id.tag_info).setBackgroundColor(Color.parseColor(partner.partner_subalternative_color));

        ImageView imageView = findViewById(R.id.title_image);
        // With title_image set, the big image is loaded by guide id from the media server;
        // otherwise the bundled default drawable is shown.
        if(data.title_image) {
            Helper.loadImage(getApplicationContext(),imageView, "https://media.appserver.example/data/guide/" + data.id + "/big.jpg");
        } else {
            Helper.loadImage(getApplicationContext(),imageView, R.drawable.default_image);
        }

        createItems();
    }


    /**
     * Builds the point grid first and then decides whether the map is shown, so the grid appears
     * even when the map stays hidden.
     */
    private void createItems() {
        // With no points there is no grid, and the map section is hidden.
        if(data.points.size() == 0) {
            findViewById(R.id.map_title).setVisibility(View.GONE);
            findViewById(R.id.map).setVisibility(View.GONE);
            return;
        }
        // This is a ceiling division: 5 points give 5 / 2 = 2, and the odd remainder adds 1, so
        // there are 3 rows and the last one holds a single cell.
        int rows = data.points.size() / 2;
        // an odd number of points needs one more row
        if(data.points.size() % 2 != 0) rows += 1;
        int index = 0;
        Log.i("APC","rows" + rows);
        LinearLayout layout = findViewById(R.id.points);
        for (int i = 0; i < rows; i++) {
            LinearLayout row = new LinearLayout(getApplicationContext());
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int k = 0; k < 2; k++) {
                // This guards the second cell of the last row when the count is odd, so index
                // never goes past the end of data.points.
                if(index < data.points.size()) {
                    LinearLayout pointContainer = new LinearLayout(getApplicationContext());
                    // A width of 0 with a weight of 0.5 lets the row divide its width between its
                    // cells by weight instead of by content size.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.weight=0.5f;
                    pointContainer.setLayoutParams(param);
                    pointContainer.setOrientation(LinearLayout.VERTICAL);
                    Item item = data.points.get(index);
                    // index is incremented before the call, so labels shown to the user start at 1
                    // while the list index starts at 0.
                    createPointItem(item, pointContainer, ++index);
                    Log.i("APC","added"+index);
                    row.addView(pointContainer);
                }
            }
            layout.addView(row);
        }


        // The map appears only when online and when at least one point has a latitude; in every
        // other case the map title and the map are hidden, just as for an empty list.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            boolean hasLocals = false;
            for (Item point : data.points) {
                if (point.getLatitude() != null) {
                    hasLocals = true;
                    break;
                }
            }

            if (hasLocals) {
                // The fragment under R.id.map is cast to WorkaroundMapFragment, so the layout must
                // declare that class there.
                mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        if (googleMap != null) {
                            mMap = googleMap;
                            // Create a LatLngBounds that includes all points
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (Item point : data.points) {
                                // Points without a latitude are skipped. hasLocals already ensured
                                // at least one point is included, so builder.build() is never
                                // called on empty bounds.
                                if (point.getLatitude() == null) continue;
                                Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude())).title(point.title));
                                builder.include(marker.getPosition());
                            }
                            // The 180 is the padding in pixels kept between the bounds and the map
                            // edges.
                            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 180));

                            final ScrollView mScrollView = findViewById(R.id.screen);

                            ((WorkaroundMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.map)).setListener(new WorkaroundMapFragment.OnTouchListener() {
                                @Override
                                public void onTouch() {
                                    // Touching the map tells the enclosing ScrollView not to
                                    // intercept the gesture, so a drag pans the map instead of
                                    // scrolling the page.
                                    mScrollView.requestDisallowInterceptTouchEvent(true);
                                }
                            });

                        }
                    }
                });
            } else {
                findViewById(R.id.map_title).setVisibility(View.GONE);
                findViewById(R.id.map).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.map_title).setVisibility(View.GONE);
            findViewById(R.id.map).setVisibility(View.GONE);
        }

    }

    /**
     * Inflates one item_point card into pointContainer, with the point's image, its title and the
     * 1-based pos label. The image URL is the folder path that data gives for
     * "app_menu_module_point", plus the item id and "/crop_medium.jpg", requested at 800x800. A
     * tap sends the whole guide as JSON under "Item" and pos-1 under "position", so the card
     * labelled 3 opens index 2 of data.points.
     */
    private void createPointItem(final Item item, final LinearLayout pointContainer, final int pos) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // It is inflated with a null root and attached only by the addView at the end.
        @SuppressLint("InflateParams") final View view = Objects.requireNonNull(inflater).inflate(R.layout.item_point, null);

        ImageView image = view.findViewById(R.id.image);
        TextView title = view.findViewById(R.id.title);
        TextView position = view.findViewById(R.id.position);

        if (item.title_image) {
            Helper.loadImage(getApplicationContext(),image, data.getFolderPathFromMethod("app_menu_module_point") + item.id + "/crop_medium.jpg",800,800);
        } else {
            Helper.loadImage(getApplicationContext(),image, R.drawable.default_image);
        }

        title.setText(item.title);
        position.setText(Integer.toString(pos));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuideDetailActivity.this, PointDetailActivity.class);
                intent.putExtra("Item", new Gson().toJson(data));
                intent.putExtra("position",pos-1);
                startActivity(intent);
            }
        });

        pointContainer.addView(view);
    }
}
