/*
 * Shows one content item (city, event, news, place, spot, locality, CMS page, content or motion)
 * by id. It fetches the item through the endpoint picked by the intent's "method" extra, or reads
 * it back from a preferences cache when offline. setData fills data with the response's item and
 * calls generateDetail. generateDetail either opens the item's external link in a web view or
 * fills the title, description, author, dates, tags, title image, gallery, documents and map from
 * data. The speech icon reads the description aloud paragraph by paragraph, with a handler loop
 * that polls the engine every 500 ms; onPause stops the engine and ends that loop.
 */
package appfor.city.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import appfor.city.adapters.GridGalleryAdapter;
import appfor.city.classes.AppStatus;
import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Document;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.views.MyGridView;
import appfor.city.classes.views.WorkaroundMapFragment;
import appfor.city.demo.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jsoup.Jsoup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailActivity extends BaseActivity {

    /**
     * Item id from the "id" extra, 0 when absent; together with method it forms the cache key.
     */
    private int id = 0;
    /**
     * Picks the endpoint in setData and switches generateDetail to the event layout; onCreate
     * overwrites this default with the "method" extra.
     */
    private String method = "cms";
    TextToSpeech speech;
    /**
     * Index into textParts of the paragraph being spoken; it is never reset, so another tap on the
     * speech icon starts again from the current paragraph, not the first.
     */
    int currentPart = 0;
    String currentPartText;
    /**
     * Set by generateDetail only on the non-external branch, which is also the only branch that
     * wires the speech icon that reads it.
     */
    String[] textParts;
    /**
     * The active polling loop; each loop compares itself to this field and stops when they differ,
     * so setting it to null or to a newer loop ends the old one.
     */
    Runnable speechLoop = null;

    /**
     * Starts empty and is replaced by the fetched or cached item before generateDetail reads it.
     */
    private Item data = new Item();
    SupportMapFragment mapFragment;
    private GoogleMap mMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_detail);
        setColors();
        setLoading();

        id = getIntent().getIntExtra("id", 0);
        method = getIntent().getStringExtra("method");
        setData();
        findViewById(R.id.icon_back).setOnClickListener(view -> onBackPressed());
        setNotificationButtons();
    }

    public void setData() {

        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            loading.show();
            Call<ItemResponse> call = null;
            // Maps the method extra to a retrofit call; each case requests the detail for id.
            switch (method) {

                case "app_menu_module_city":
                    call = methods.cityDetail(id);
                    break;

                case "app_menu_module_event":
                    call = methods.eventDetail(id);
                    break;

                case "app_menu_module_news":
                    call = methods.newsDetail(id);
                    break;

                case "app_menu_module_place":
                    call = methods.placeDetail(id);
                    break;

                case "app_menu_module_spot":
                    call = methods.spotDetail(id);
                    break;

                case "app_menu_module_top_locality":
                    call = methods.topLocalityDetail(id);
                    break;

                case "cms":

                    // Reads the id extra again, which yields the same value already stored in id.
                    call = methods.cms(getIntent().getIntExtra("id", 0));
                    break;

                case "app_menu_module_content":

                    call = methods.contentDetail(id);
                    break;

                case "app_menu_module_motion":
                    call = methods.motionDetail(id);
                    break;
            }
            // The callback runs when the request completes; the loader is hidden on success, on an
            // error response and on failure alike.
            call.enqueue(new Callback<ItemResponse>() {
                @Override

                public void onResponse(Call<ItemResponse> call, Response<ItemResponse> response) {

                    if (response.isSuccessful()) {
                        // A successful response without data leaves the screen unchanged apart
                        // from hiding the loader.
                        if (response.body().data != null) {
                            data = response.body().data;
                            Gson gson = new Gson();
                            String object = gson.toJson(response.body());
                            Log.i("APC", object);
                            // The whole response is cached under "detail" plus the method and the
                            // id. The offline branch reads that key back, so the key format and the
                            // ItemResponse shape must stay in step.
                            sharedData.setPrefString(getApplicationContext(), "detail" + method + id, object);
                            generateDetail();
                        }
                    } else {
                        Helper.retroResponseError(DetailActivity.this, response);
                    }
                    loading.hide();
                }

                @Override
                public void onFailure(Call<ItemResponse> call, Throwable t) {
                    alert(t.getMessage(), getString(R.string.error));
                    loading.hide();
                }
            });

        } else {
            // Offline path: the key has to match the one written on success, e.g. method
            // "app_menu_module_news" with id 42 gives "detailapp_menu_module_news42".
            Gson gson = new Gson();
            String object = SharedData.getFromPrefString(getApplicationContext(), "detail" + method + id, "");
            if (!Helper.isStringEmpty(object)) {
                ItemResponse response = gson.fromJson(object, ItemResponse.class);
                data = response.data;
                generateDetail();
            } else {
                // Nothing is cached for this item, so an alert is shown and generateDetail is not
                // called.
                alert(getString(R.string.non_cache), getString(R.string.non_cache_title));
            }
        }
    }

    /**
     * Chooses between two layouts: an item with external == 1 and a non-empty link shows only the
     * web view, and any other item fills the native content views.
     */
    public void generateDetail() {

        if (data.external == 1 && !Helper.isStringEmpty(data.link)) {

            WebView webview = findViewById(R.id.external_html);

            // JavaScript is enabled so the linked page can run its scripts inside the app.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.loadUrl(data.link);
            ViewTreeObserver viewTreeObserver = webview.getViewTreeObserver();
            // Returning false cancels each draw pass until the web view reports a nonzero measured
            // height; the listener then removes itself, and later passes draw normally.
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (webview.getMeasuredHeight() != 0) {
                        webview.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return false;
                }
            });
            // There is no native description in this layout, so reading aloud is hidden.
            findViewById(R.id.icon_speech).setVisibility(View.GONE);
            findViewById(R.id.content).setVisibility(View.GONE);
            findViewById(R.id.external_html).setVisibility(View.VISIBLE);

        } else {

            findViewById(R.id.content).setVisibility(View.VISIBLE);
            findViewById(R.id.external_html).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.title)).setText(data.title);
            Helper.setDescription(data.description, this, findViewById(R.id.webview));

            // Example: "<p>One</p><p>Two</p>" splits into "<p>One" and "<p>Two", because Java's
            // split drops the trailing empty string. A description without "</p>" yields one part.
            textParts = data.description.split("</p>");

            Log.e("textParts", "" + textParts.length);

            findViewById(R.id.icon_speech).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speech();
                }
            });

            ((TextView) findViewById(R.id.author)).setText(data.author);
            // author_image is only a flag; the picture itself comes from author_image_crop.
            if (data.author_image) {
                Helper.loadImage(getApplicationContext(), findViewById(R.id.author_image), data.author_image_crop);
            }
            ((TextView) findViewById(R.id.create_date)).setText(data.create_date);
            findViewById(R.id.news_content).setVisibility(View.VISIBLE);

            // Events replace the creation date with the event date, show the date row, offer an
            // add-to-calendar action and hide the speech icon.
            if (method.equals("app_menu_module_event")) {
                ((TextView) findViewById(R.id.create_date)).setText(data.getDate());
                findViewById(R.id.date_layout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.date)).setText(data.getDate());

                findViewById(R.id.add_calendar).setVisibility(View.VISIBLE);
                findViewById(R.id.add_calendar).setOnClickListener(v -> {
                    // Opens the system calendar editor with an all-day event; when end_date is
                    // empty the start date is used for both ends, giving a one-day event.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("title", data.title);
                    intent.putExtra("beginTime", Helper.getTimeMlsFromDate(data.start_date));
                    intent.putExtra("endTime", Helper.getTimeMlsFromDate(!Helper.isStringEmpty(data.end_date) ? data.end_date : data.start_date));
                    intent.putExtra("allDay", true);
                    intent.putExtra("description", data.short_description);
                    startActivity(intent);
                });
                findViewById(R.id.icon_speech).setVisibility(View.GONE);
            }

            data.setTags(findViewById(R.id.gallery_tag), findViewById(R.id.gallery_text), findViewById(R.id.document_tag), method, this);

            ImageView title_image = findViewById(R.id.title_image);
            // Prefers portal_image; otherwise it builds a path from the method's folder and the
            // item id, ending in "/<id>/big.jpg". Items without a title image get the bundled
            // default.
            if (data.title_image) {
                Helper.loadImage(getApplicationContext(), title_image, !Helper.isStringEmpty(data.portal_image) ? data.portal_image : data.getFolderPathFromMethod(method) + "/" + data.id + "/big.jpg");
            } else {
                Helper.loadImage(getApplicationContext(), title_image, R.drawable.default_image);
            }
            setGallery();

            // Documents are added only while online; the gallery and the map are set up in both
            // cases.
            if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                setDocuments();
            }
            setMap();
        }
    }

    /**
     * Reads aloud from currentPart. Any previous engine is shut down and the current paragraph is
     * turned into plain text. A new engine speaks it once initialised, and then the loop queues
     * the paragraphs that follow.
     */
    public void speech() {
        final Handler handler = new Handler();

        if (speech != null) {
            speech.stop();
            speech.shutdown();
            speech = null;
            // the old engine's polling loop ends with it
            speechLoop = null;
        }
        // Putting a full stop before closing heading tags makes headings end as sentences in the
        // extracted text. Only the part at currentPart is rewritten here; parts reached later by
        // the loop are parsed as they stand.
        textParts[currentPart] = textParts[currentPart]
                .replace("</h1>", ".</h1>")
                .replace("</h2>", ".</h2>")
                .replace("</h3>", ".</h3>")
                .replace("</title>", ".</title>");
        Log.e("NumberOfParts", "" + currentPart);
        // Jsoup strips the markup so the engine receives only text.
        currentPartText = Jsoup.parse(textParts[currentPart]).text();
        speech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // If initialisation fails, nothing is spoken and no loop starts.
                if (status == TextToSpeech.SUCCESS) {
                    Log.i("TTS", "Initilization Succeeded!");
                    speech.speak(currentPartText, TextToSpeech.QUEUE_ADD, null, null);
                    Log.i("PART-SPEECH", currentPartText);

                    // speaks the next paragraph once the previous one has finished
                    speechLoop = new Runnable() {
                        @Override
                        public void run() {

                            // Once the last part has been spoken, currentPart stays at the last
                            // index, so later polls do nothing. A loop that is no longer
                            // speechLoop (a newer tap, or onPause cleared it) stops.
                            if (speechLoop != this) return;
                            // isSpeaking turns false once the queued part has finished, and the
                            // loop then moves on one part. Example: with three parts it speaks
                            // indexes 1 and 2 on successive polls, then idles.
                            if (!speech.isSpeaking()) {
                                if (currentPart < textParts.length - 1) {
                                    currentPart++;
                                    currentPartText = Jsoup.parse(textParts[currentPart]).text();
                                    speech.speak(currentPartText, TextToSpeech.QUEUE_ADD, null, null);
                                }
                            }
                            // Reposts every 500 ms even after the last part, until speechLoop no
                            // longer refers to this loop.
                            handler.postDelayed(this, 500);
                        }

                    };
                    handler.postDelayed(speechLoop, 500);
                }
            }
        });

    }

    /**
     * Shows nothing for an empty gallery, a single image for one picture, and otherwise a grid
     * plus a title with the total count. Each tap opens GalleryDetailActivity with the whole item
     * serialised as JSON.
     */
    public void setGallery() {
        if (data.gallery_portal.size() > 0) {
            findViewById(R.id.gallery_title).setVisibility(View.VISIBLE);

            // With exactly one image the title is hidden again and the method returns before the
            // grid is set up.
            if (data.gallery_portal.size() == 1) {
                findViewById(R.id.gallery_one).setVisibility(View.VISIBLE);
                Helper.loadImage(this, findViewById(R.id.gallery_one), data.gallery_portal.get(0).large);
                findViewById(R.id.gallery_one).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), GalleryDetailActivity.class);
                        intent.putExtra("Object", new Gson().toJson(data));
                        startActivity(intent);
                    }
                });

                findViewById(R.id.gallery_title).setVisibility(View.GONE);
                return;
            }


            findViewById(R.id.gallery).setVisibility(View.VISIBLE);


            MyGridView grid = findViewById(R.id.gallery);
            List<Gallery> list = new ArrayList<>();
            // The grid holds at most nine images: i counts from 1 and the loop stops once it
            // passes 9. Example: with 12 images the grid shows the first 9, while the title still
            // reports 12.
            int i = 1;
            for (Gallery gallery : data.gallery_portal) {
                if (i > 9) {
                    break;
                }
                list.add(gallery);

                i++;
            }
            ((TextView) findViewById(R.id.gallery_title)).setText(getString(R.string.detail_gallery_title) + " - " + data.gallery_portal.size() + " " + getString(R.string.detail_gallery_title_images));
            findViewById(R.id.gallery_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DetailActivity.this, GalleryDetailActivity.class);
                    intent.putExtra("Object", new Gson().toJson(data));
                    startActivity(intent);
                }
            });
            grid.setAdapter(new GridGalleryAdapter(list, data, this));
        } else {
            findViewById(R.id.gallery).setVisibility(View.GONE);
            findViewById(R.id.gallery_title).setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one row per document into the documents layout, with the name and readable size;
     * tapping the name opens the document's address with ACTION_VIEW.
     */
    public void setDocuments() {

        Log.i("APC", data.documents.size() + " - Documents count");

        if (data.documents.size() > 0) {
            findViewById(R.id.documents).setVisibility(View.VISIBLE);
            findViewById(R.id.documents_title).setVisibility(View.VISIBLE);
            LinearLayout layout = findViewById(R.id.documents);

            for (Document item : data.documents) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Objects.requireNonNull(inflater);
                View v = inflater.inflate(R.layout.item_document_row, null);
                TextView textView = v.findViewById(R.id.document_item);
                textView.setText(item.document_name);
                ((TextView) v.findViewById(R.id.document_item_file)).setText(item.readableFileSize());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getDocument())));
                    }
                });
                layout.addView(v);
            }
        } else {
            findViewById(R.id.documents).setVisibility(View.GONE);
            findViewById(R.id.documents_title).setVisibility(View.GONE);
        }
    }

    public void setMap() {
        // The map is hidden when either coordinate string is empty or when the latitude is not
        // greater than zero, so a latitude of 0 or below never shows a map.
        if (Helper.isStringEmpty(data.latitude) || Helper.isStringEmpty(data.longitude) || !(data.getLatitude() > 0)) {
            findViewById(R.id.mapBlock).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.mapBlock).setVisibility(View.VISIBLE);

        // The fragment in the layout has to be a WorkaroundMapFragment, or this cast throws
        // ClassCastException.
        mapFragment = (WorkaroundMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (googleMap != null) {
                    mMap = googleMap;
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(data.getLatitude(), data.getLongitude()))
                            .title(data.title)).showInfoWindow();
                    // Centres the camera on the marker at zoom level 15.
                    mMap.moveCamera(CameraUpdateFactory.
                            newLatLngZoom(new LatLng(data.getLatitude(), data.getLongitude()), 15));

                    final ScrollView mScrollView = findViewById(R.id.scscreen); //parent scrollview in xml

                    ((WorkaroundMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map)).setListener(new WorkaroundMapFragment.OnTouchListener() {
                        @Override
                        public void onTouch() {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPause() {
        // The engine is shut down but the field is not cleared, so speech() still calls stop and
        // shutdown on it later. Clearing speechLoop stops the polling loop from queueing more
        // paragraphs.
        if (speech != null) {
            speech.stop();
            speech.shutdown();
            speechLoop = null;
        }
        super.onPause();
    }
}
