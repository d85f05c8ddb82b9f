/*
 * Shows a guide's points in a ViewPager, one page per point. onCreate deserializes the guide from
 * the "Item" intent extra and backs the pager with a state adapter that builds a PointPageFragment
 * for each index. The starting page comes from the "position" extra.
 */
package appfor.city.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import appfor.city.classes.objects.Item;
import appfor.city.demo.R;
import appfor.city.fragments.PointPageFragment;

import com.google.gson.Gson;

/**
 * The points of a guide, one page each, opened at the point that was tapped.
 */
public class PointDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_detail);
        setColors();
        setLoading();

        // The caller must put the guide's JSON under "Item"; the title and every page come from
        // it.
        Item guide = new Gson().fromJson(getIntent().getStringExtra("Item"), Item.class);
        ((TextView) findViewById(R.id.back_title)).setText(guide.title);
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());

        ViewPager viewPager = findViewById(R.id.viewpager);
        // A state adapter keeps only nearby fragments and saves the others' state, so any page can
        // be rebuilt from guide and position when it is needed again.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return PointPageFragment.newInstance(PointDetailActivity.this, guide, position);
            }

            @Override
            public int getCount() {
                // guide.points must not be null; its size is the number of pages.
                return guide.points.size();
            }
        });
        // With no "position" extra the pager opens on the first point.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
