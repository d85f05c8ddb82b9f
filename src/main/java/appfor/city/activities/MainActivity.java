/*
 * Runs the home screen: a left drawer holds the menu entries, and a scrollable tab strip is bound
 * to a ViewPager, both built from partner.menu. setPager rebuilds the adapter, tabs and drawer
 * items from scratch, with a fixed home page at position 0 followed by one page per menu entry.
 * ViewPagerAdapter creates each page's fragment from the entry's method string. onResume rebuilds
 * everything at most once an hour, first reloading the partner from its cached JSON, and records
 * the time under "sharedTime".
 */
package appfor.city.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import appfor.city.classes.Helper;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Menu;
import appfor.city.classes.objects.Partner;
import appfor.city.classes.views.CustomTabLayout;
import appfor.city.demo.R;
import appfor.city.fragments.CmsFragment;
import appfor.city.fragments.ContactFragment;
import appfor.city.fragments.ContentFragment;
import appfor.city.fragments.CustomContentFragment;
import appfor.city.fragments.EventFragment;
import appfor.city.fragments.MainFragment;
import appfor.city.fragments.MotionFragment;
import appfor.city.fragments.NewsFragment;
import appfor.city.fragments.ReportFragment;
import appfor.city.fragments.TabListFragment;
import appfor.city.fragments.TvFragment;
import appfor.city.fragments.WeatherFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends BaseActivity {
    public DrawerLayout drawerLayout;
    /**
     * Becomes true only after onCreate has built the pager, and onResume requires it before
     * refreshing.
     */
    public Boolean isCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setColors();
        setLoading();
        setNotificationButtons();


        drawerLayout = findViewById(R.id.drawerLayout);
        // Unlocking the left drawer lets it open by swipe as well as through the menu button.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, findViewById(R.id.nav_view_left));

        findViewById(R.id.menu_button).setOnClickListener(view -> drawerLayout.openDrawer(findViewById(R.id.nav_view_left)));
        findViewById(R.id.drawer_close).setOnClickListener(view -> drawerLayout.closeDrawer(findViewById(R.id.nav_view_left)));

        setPager();

        isCreated = true;
    }

    public void setLanguageButton() {

    }

    /**
     * Pager views, tabs and drawer items are cleared before being filled, so a repeated call such
     * as the one from onResume replaces them instead of adding duplicates.
     */
    public void setPager() {
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.removeAllViews();
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        CustomTabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.removeAllTabs();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        viewPagerAdapter.addMenu(new Menu("home",""));

        LinearLayout menuItems = findViewById(R.id.menu);
        menuItems.removeAllViews();

        // This starts at 1 because page 0 is the home page, so i always equals the page index of
        // the menu entry passed to createMenuItem.
        int i = 1;
        for (Menu m : partner.menu) {
            viewPagerAdapter.addMenu(m);
            m.createMenuItem(this,menuItems,i,tabLayout);
            i++;
        }

        // A limit equal to the page count keeps every page's fragment alive, so switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(viewPagerAdapter.getCount());
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Tab 0 always exists because the home entry is added first.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(getDrawable(R.drawable.home_icon));
        // The rebuilt pager starts on the home page, which has no map; a list page shows the icon again.
        findViewById(R.id.action_icon).setVisibility(View.GONE);
    }

    /**
     * Pages follow the order of the addMenu calls. News and event pages get the entry's default
     * category, and the list-style modules share TabListFragment, configured with the method and
     * the category.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Menu> menuList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        // return the fragment which placed page
        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (menuList.get(position).method) {
                case "home":
                    return new MainFragment();
                case "app_menu_module_news":
                    NewsFragment fragmentNews = new NewsFragment();
                    fragmentNews.setIdCategory(menuList.get(position).menu_id_default_category);
                    return fragmentNews;
                case "app_menu_module_tv":
                    return new TvFragment();
                case "app_menu_module_event":
                    EventFragment fragment = new EventFragment();
                    fragment.setIdCategory(menuList.get(position).menu_id_default_category);
                    return fragment;
                case "app_menu_module_spot":
                case "app_menu_module_city":
                case "app_menu_module_guide":
                case "app_menu_module_map":
                case "app_menu_module_place":
                case "app_menu_module_poll":
                case "app_menu_module_top_locality":
                    TabListFragment listFragment = new TabListFragment();
                    listFragment.setMethod(menuList.get(position).method);
                    listFragment.setIdCategory(menuList.get(position).menu_id_default_category);
                    return listFragment;
                case "app_menu_module_contact":
                    return new ContactFragment();
                case "app_menu_module_content":
                    return new ContentFragment();
                case "app_menu_module_weather":
                    return new WeatherFragment();
                case "app_menu_module_report":
                    return new ReportFragment();
                case "app_menu_module_custom_content":
                    return new CustomContentFragment();
                case "app_menu_module_motion":
                    return new MotionFragment();
                default:
                    // Any other method containing "cms" becomes a CmsFragment for the entry's
                    // cms_id; every remaining unknown method falls back to MainFragment.
                    if(menuList.get(position).method.contains("cms")) {
                        CmsFragment cmsFragment = new CmsFragment();
                        cmsFragment.setId(menuList.get(position).cms_id);
                        return cmsFragment;
                    }
                    return new MainFragment();
            }
        }

        @Override
        public int getCount() {
            return menuList.size();
        }

        // add a menu entry as a page
        public void addMenu(Menu menu) {
            menuList.add(menu);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menuList.get(position).getName();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Time is kept in seconds, matching how "sharedTime" is stored at the end of this method.
        long now  = System.currentTimeMillis() / 1000;
        // It refreshes when more than 3600 seconds have passed since "sharedTime"; with the
        // default of 0, the first resume after the preference is cleared always refreshes.
        if((now - SharedData.getFromPrefLong(MainActivity.this,"sharedTime",0) > 3600) && isCreated) {
            if(!Helper.isStringEmpty(SharedData.getFromPrefString(MainActivity.this,"partner",""))) {
                // partner is replaced from its cached JSON before setPager runs, so the rebuilt
                // pages and drawer use the updated menu.
                partner = new Gson().fromJson(SharedData.getFromPrefString(MainActivity.this,"partner",""),Partner.class);
                reloadPartner(false);
            }
            setPager();
            sharedData.setPrefLong(this,"sharedTime", now);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
