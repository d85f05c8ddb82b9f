package appfor.city.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.response.MainScreenResponse;
import appfor.city.demo.R;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment pre Main, obsahuje data z API
 */
public class MainFragment extends Fragment {

    View v;
    BaseActivity activity;

    /**
     * Still false during the first setData call made from onCreateView and set to true right after
     * it. Only that first load opens the loading dialog; refreshes rely on the swipe spinner.
     */
    Boolean isCreated = false;

    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_tab_main, container, false);
        activity = (BaseActivity) getActivity();
        // Runs before isCreated becomes true, which is why this call shows the dialog.
        setData();
        isCreated = true;

        final SwipeRefreshLayout swipeLayout = v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        setData();
                        // The spinner stops after a fixed 1000 ms, separately from the request.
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
     * Data z API + vlozenie na stranku
     */
    public void setData() {

        if(!isCreated){
            activity.loading.show();
        }

        // The callback runs later; the partner setup below it runs first.
        activity.methods.mainScreen().enqueue(new Callback<MainScreenResponse>() {
            @Override
            public void onResponse(Call<MainScreenResponse> call, Response<MainScreenResponse> response) {

                if (response.isSuccessful()) {

                    if (response.body().data != null) {

                        generateTop(response.body().data.top);
                        generateEvents(response.body().data.events);
                        generateNews(response.body().data.news);

                        // The content container becomes visible only after a successful response
                        // with data. An error or failure leaves it as it was.
                        v.findViewById(R.id.content).setVisibility(View.VISIBLE);

                    }

                } else {
                    Helper.retroResponseError(activity, response);
                }

                // Closed on every response path, including error statuses and null data.
                activity.loading.hide();

            }

            @Override
            public void onFailure(Call<MainScreenResponse> call, Throwable t) {
                activity.alert(t.getMessage(), activity.getString(R.string.error));
                activity.loading.hide();
            }

        });


        // partner data
        if(!Helper.isStringEmpty(activity.partner.getMotivationPhotoPath())){
            Helper.loadImage(activity, v.findViewById(R.id.motivation), activity.partner.getMotivationPhotoPath());
            v.findViewById(R.id.motivation).setVisibility(View.VISIBLE);
            if(!Helper.isStringEmpty(activity.partner.partner_motivation_photo_link)) {
                v.findViewById(R.id.motivation).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.partner.moveMotivationPhotoLink(activity);
                    }
                });
            }

        }

        v.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.rateApp(activity);
            }
        });

        v.findViewById(R.id.www).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A partner without a website link opens nothing.
                String url = activity.partner.partner_website_link;
                if (Helper.isStringEmpty(url)) return;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        v.findViewById(R.id.copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fixed link, unlike the partner-dependent website button.
                String url = "https://city-app.example/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        View footer = v.findViewById(R.id.footer);
        // The footer may be absent from the layout. The partner color is parsed by
        // Color.parseColor, which accepts forms such as "#RRGGBB".
        if(footer != null && !Helper.isStringEmpty(activity.partner.partner_primary_color)){
            footer.setBackgroundColor(Color.parseColor(activity.partner.partner_primary_color));
        }

    }

    /*
     * TOP -> nacpe top data
     */
    private void generateTop(List<Item> data) {

        // An empty list hides the whole top section. Otherwise the first slot is always filled.
        if (data.size() == 0) {
            v.findViewById(R.id.main_top).setVisibility(View.GONE);
            return;
        }

        // jeden TOP
        final Item top1 = data.get(0);
        // The image loads only when title_image is true. This first image has no rounded corners,
        // unlike the second and third.
        if(top1.title_image) {
            Picasso.get().load(top1.portal_image_ratio).
                    error(activity.getDrawable(R.drawable.default_image)).
                    into((ImageView) v.findViewById(R.id.top_1_image));
        }
        ((TextView) v.findViewById(R.id.top_1_title)).setText(top1.title);
        // The tag views are set with the news module key, the same key used when the item is
        // opened.
        top1.setTags(v.findViewById(R.id.gallery_tag), v.findViewById(R.id.gallery_text), v.findViewById(R.id.document_tag), "app_menu_module_news", activity);

        v.findViewById(R.id.item_top1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.setItemDetail("app_menu_module_news", activity, top1);
            }
        });

        // druhy TOP
        if(data.size() > 1) {
            final Item top2 = data.get(1);
            if(top2.title_image) {
                Picasso.get().load(top2.portal_image_ratio).
                        transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL)).
                        error(activity.getDrawable(R.drawable.default_image)).
                        into((ImageView) v.findViewById(R.id.top_2_image));
            }
            ((TextView) v.findViewById(R.id.top_2_title)).setText(top2.title);
            v.findViewById(R.id.top2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Helper.setItemDetail("app_menu_module_news", activity, top2);
                }
            });
        }else{
            v.findViewById(R.id.top2).setVisibility(View.GONE);
        }

        // treti TOP
        if(data.size() > 2) {
            final Item top3 = data.get(2);
            if(top3.title_image) {
                Picasso.get().load(top3.portal_image_ratio).
                        transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL)).
                        error(activity.getDrawable(R.drawable.default_image)).
                        into((ImageView) v.findViewById(R.id.top_3_image));
            }
            ((TextView) v.findViewById(R.id.top_3_title)).setText(top3.title);
            v.findViewById(R.id.top3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Helper.setItemDetail("app_menu_module_news", activity, top3);
                }
            });
        }else{
            v.findViewById(R.id.top3).setVisibility(View.GONE);
        }

    }

    /*
     * Vygeneruj najblizsie EVENTY
     */
    private void generateEvents(List<Item> data) {

        // An empty list hides the whole events section.
        if (data.size() == 0) {
            v.findViewById(R.id.main_events).setVisibility(View.GONE);
            return;
        }

        LinearLayout events = v.findViewById(R.id.events);
        // Clears the cells from the previous load so a refresh does not add duplicates.
        events.removeAllViews();

        // rozne vahy podla poctu zaznamov
        Float weight = 1.0f;
        if(data.size() == 3){
            weight = 0.33f;
        }else if(data.size() == 2){
            weight = 0.5f;
        }

        // The item's position, starting at 1, used to choose its margins.
        int i = 1;

        // vygenerujj
        for (final Item item : data) {

            LinearLayout single_layout = new LinearLayout(activity);

            LinearLayout.LayoutParams single_layout_param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins leave 20dp between neighbours and none at the outer edges. For example,
            // with 3 items: the first gets right 10, the middle gets left and right 10, and the
            // last gets left 10. Any other count gets no margins.
            if(data.size() == 3){

                /*
                 * 3 eventy vedla seba, margin ma len 10dp
                 */

                if(i == 1){
                    single_layout_param.rightMargin = Helper.dpToPx(10); //right margin
                }
                if(i == 3){
                    single_layout_param.leftMargin = Helper.dpToPx(10); //left margin
                }
                if(i == 2){
                    single_layout_param.leftMargin = Helper.dpToPx(10); //left margin
                    single_layout_param.rightMargin = Helper.dpToPx(10); //right margin
                }

            }else if(data.size() == 2){

                /*
                 * 2 eventy vedla seba, margin ma len 10dp
                 */

                if(i == 1){
                    single_layout_param.rightMargin = Helper.dpToPx(10); //right margin
                }
                if(i == 2){
                    single_layout_param.leftMargin = Helper.dpToPx(10); //left margin
                }

            }
            single_layout_param.weight = weight;
            single_layout.setLayoutParams(single_layout_param);
            single_layout.setOrientation(LinearLayout.VERTICAL);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the wrapper layout supplies the sizing.
            View single_event = inflater.inflate(R.layout.item_main_event, null);

            ImageView image = single_event.findViewById(R.id.image);
            TextView title = single_event.findViewById(R.id.title);
            TextView date = single_event.findViewById(R.id.date);

            date.setText(item.getDate());
            title.setText(item.title);
            if(item.title_image) {
                // Only the bottom corners are rounded, by 5dp.
                Picasso.get().load(item.portal_image_ratio).
                        transform(new RoundedCornersTransformation(Helper.dpToPx(5), 0, RoundedCornersTransformation.CornerType.BOTTOM)).
                        error(activity.getDrawable(R.drawable.default_image)).
                        into(image);
            }

            single_layout.addView(single_event);

            events.addView(single_layout);

            i++;

        }

    }

    /*
     * Vygeneruj najblizsie NOVINKY
     */
    private void generateNews(List<Item> data) {

        // An empty list hides the whole news section.
        if (data.size() == 0) {
            v.findViewById(R.id.main_news).setVisibility(View.GONE);
            return;
        }

        LinearLayout news = v.findViewById(R.id.news);
        // Clears the rows from the previous load before adding the new ones.
        news.removeAllViews();

        // vygenerujj
        for (final Item item : data) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View single_news = inflater.inflate(R.layout.item_news, null);

            ImageView image = single_news.findViewById(R.id.image);
            TextView title = single_news.findViewById(R.id.title);
            TextView description = single_news.findViewById(R.id.description);

            description.setText(item.short_description);
            title.setText(item.title);
            if(item.title_image) {
                Picasso.get().load(item.portal_image_ratio).
                        transform(new RoundedCornersTransformation(Helper.dpToPx(10), 0, RoundedCornersTransformation.CornerType.ALL)).
                        error(activity.getDrawable(R.drawable.default_image)).
                        into(image);
            }
            item.setTags(single_news.findViewById(R.id.gallery_tag), single_news.findViewById(R.id.gallery_text), single_news.findViewById(R.id.document_tag), "app_menu_module_news", activity);

            // Each row opens its own item, because item is final for each loop pass.
            single_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Helper.setItemDetail("app_menu_module_news", activity, item);
                }
            });

            // add to view
            news.addView(single_news);

        }

    }


}
