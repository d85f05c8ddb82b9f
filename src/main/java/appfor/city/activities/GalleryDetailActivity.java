/*
 * Full-screen pager over an item's gallery images, with one GalleryPageFragment per image.
 * onCreate tints the back bar with the cached partner colour and decodes the Item passed as JSON
 * in the "Object" extra. It copies that item's gallery_portal into items, hands the list to
 * SamplePagerAdapter, then jumps to the page given by the "defaultPosition" extra.
 */
package appfor.city.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Gallery;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.Partner;
import appfor.city.demo.R;
import appfor.city.fragments.GalleryPageFragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GalleryDetailActivity extends FragmentActivity {
    private ViewPager mViewPager;
    private static final String ISLOCKED_ARG = "isLocked";
    /**
     * Filled once in onCreate; the adapter keeps a reference to this same list.
     */
    public List<Gallery> items = new ArrayList<>();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_detail);

        //SET COLOR
        if (!Helper.isStringEmpty(SharedData.getFromPrefString(this, "partner", ""))) {
            Gson gson = new Gson();
            Partner partner = gson.fromJson(SharedData.getFromPrefString(this, "partner", ""), Partner.class);
            View wrapper = findViewById(R.id.back_layout);
            if (wrapper != null && !Helper.isStringEmpty(partner.partner_primary_color_dark)) {
                wrapper.setBackgroundColor(Color.parseColor(partner.partner_primary_color_dark));
            }
        }

        mViewPager = findViewById(R.id.viewpager);

        Intent intent = getIntent();
        String extra = intent.getStringExtra("Object");

        Gson gson = new Gson();
        // The decoded Item has to carry gallery_portal; DetailActivity sends the full item it was
        // displaying.
        Item detail = gson.fromJson(extra, Item.class);
        items.addAll(detail.gallery_portal);


        SamplePagerAdapter pagerAdapter = new SamplePagerAdapter(items, getSupportFragmentManager(), this);
        mViewPager.setAdapter(pagerAdapter);
        // Starts at 0 when the extra is absent; the intents built in DetailActivity set no such
        // extra, so those open on the first image.
        mViewPager.setCurrentItem(intent.getIntExtra("defaultPosition", 0));

        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof ViewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
        }

        super.onSaveInstanceState(outState);
    }

    public class SamplePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private Context context;
        /**
         * Page count, fixed at construction from the list size.
         */
        private Integer pages;
        private List<Gallery> itemList = new ArrayList<>();

        public SamplePagerAdapter(List<Gallery> itemList, FragmentManager supportFragmentManager, Context context) {
            super(supportFragmentManager);
            this.itemList = itemList;
            this.context = context;
            this.pages = itemList.size();
        }

        @Override
        public Fragment getItem(int position) {
            int size = this.pages;
            // getCount returns this same size, so position is always below it and the modulo
            // leaves it unchanged, e.g. position 3 of 5 stays 3.
            int location = position % size;
            return GalleryPageFragment.newInstance(this.context, itemList.get(location));
        }

        @Override
        public int getCount() {
            return pages;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
