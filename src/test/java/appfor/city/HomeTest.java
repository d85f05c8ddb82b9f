/*
 * Robolectric tests for the home activity. They cover the drawer menu and tab pager, the partner
 * refresh on resume, the home tab's buttons, page state across recreation, alerts for requests
 * that never get an answer, and the notification settings dialog. Tests set up conditions by
 * writing prefs through SharedData (the partner JSON, sharedTime, the API URL), then pause and
 * resume or recreate the controller. Results are checked against the views, the stored prefs, the
 * fake server's records and the Firebase messaging topics.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import appfor.city.activities.DetailActivity;
import appfor.city.activities.MainActivity;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.ServiceGenerator;
import appfor.city.classes.objects.Notification;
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

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

/** The home screen, its home tab and the notification settings. */
public class HomeTest extends AppTestBase {

    @Test
    public void drawerRowSelectsItsTabAndPagerMapsEveryMethod() {
        MainActivity home = startHome();
        LinearLayout menu = home.findViewById(R.id.menu);
        // The drawer has 17 rows, while StartTest expects 18 tabs. Rows and pager positions are
        // therefore not one to one.
        assertEquals(17, menu.getChildCount());
        CustomTabLayout tabs = home.findViewById(R.id.tabs);
        assertNotNull(tabs.getTabAt(0).getIcon());

        home.findViewById(R.id.menu_button).performClick();
        // After the drawer opens, tapping row 2 and settling must select pager item 3 and close
        // the drawer again.
        menu.getChildAt(2).performClick();
        settle();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawerLayout)).isDrawerOpen(home.findViewById(R.id.nav_view_left)));

        // Each listed page class needs at least one live instance among the activity's fragments.
        // Its simple name labels the assertion that fails.
        List<Class<?>> pages = Arrays.asList(MainFragment.class, NewsFragment.class, EventFragment.class, TabListFragment.class, TvFragment.class,
                ContactFragment.class, ContentFragment.class, WeatherFragment.class, ReportFragment.class, CustomContentFragment.class,
                MotionFragment.class, CmsFragment.class);
        for (Class<?> page : pages) {
            assertTrue(page.getSimpleName(), home.getSupportFragmentManager().getFragments().stream().anyMatch(page::isInstance));
        }
        // The header is painted with a ColorDrawable of the opaque ARGB value 0xFF1E5AA8.
        assertEquals(0xFF1E5AA8, ((ColorDrawable) home.findViewById(R.id.header).getBackground()).getColor());
    }

    @Test
    public void hourlyRefreshAsksForPartnerAgain() {
        MainActivity home = startHome();
        ViewPager pager = home.findViewById(R.id.pager);
        // The pager is moved to page 6 before the refresh, so the check afterwards shows where the
        // rebuilt pager starts.
        pager.setCurrentItem(6, false);
        Partner stale = home.partner;
        // The stored partner gets a marker website link, and sharedTime is set to 0. On resume the
        // stored copy then counts as old, and the partner is requested again.
        stale.partner_website_link = "stale";
        new SharedData().setPrefString(context, "partner", new Gson().toJson(stale));
        new SharedData().setPrefLong(context, "sharedTime", 0);
        homeController.pause().resume();
        settle();
        // The fetched partner replaced the stale JSON, and sharedTime was renewed to within the
        // last 60 s. sharedTime is held in seconds, hence currentTimeMillis / 1000.
        assertTrue(SharedData.getFromPrefString(context, "partner", "").contains("https://www.hviezdoslavov.example/"));
        assertTrue(System.currentTimeMillis() / 1000 - SharedData.getFromPrefLong(context, "sharedTime", 0) < 60);

        // the rebuilt pager starts on home, with no map icon; the new list page's icon works
        View action = home.findViewById(R.id.action_icon);
        assertEquals(View.GONE, action.getVisibility());
        pager.setCurrentItem(6, false);
        // Page 6 is the place list tab, so the header icon must toggle that fragment's map.
        action.performClick();
        assertEquals(View.VISIBLE, TabsTest.listTab(home, "app_menu_module_place").getView().findViewById(R.id.mapView).getVisibility());
    }

    @Test
    public void homeTabButtonsAndMotivationPhoto() {
        MainActivity home = startHome();
        MainFragment main = tab(home, MainFragment.class);
        // The motivation photo URL is read from the partner. Tapping the photo opens
        // DetailActivity with news id 1 and method app_menu_module_news.
        assertEquals("https://app.townapp.example/data/motivation/leto.jpg", home.partner.getMotivationPhotoPath());
        main.getView().findViewById(R.id.motivation).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("id", 0));
        assertEquals("app_menu_module_news", detail.getStringExtra("method"));

        main.getView().findViewById(R.id.rate).performClick();
        // getNextStartedActivity removes each intent it returns, so each button press is checked
        // against its own intent only.
        assertEquals("market://details?id=appfor.city.hviezdoslavov", shadowOf(home).getNextStartedActivity().getDataString());
        main.getView().findViewById(R.id.www).performClick();
        assertEquals("https://www.hviezdoslavov.example/", shadowOf(home).getNextStartedActivity().getDataString());
        main.getView().findViewById(R.id.item_top1).performClick();
        // The first top item opens a detail with id 1.
        assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("id", 0));

        // a partner without a website: the button opens nothing
        home.partner.partner_website_link = null;
        // With a null website link the tap starts nothing. The queue was drained by the calls
        // above, so it yields null.
        main.getView().findViewById(R.id.www).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void recreatedHomeKeepsEachPageCategoryModuleAndId() {
        Intent intent = runSplash();
        Partner partner = new Gson().fromJson(SharedData.getFromPrefString(context, "partner", ""), Partner.class);
        // The first two menu entries get default category 2 before the home activity is started
        // from the intent runSplash returned.
        partner.menu.get(0).menu_id_default_category = 2;
        partner.menu.get(1).menu_id_default_category = 2;
        new SharedData().setPrefString(context, "partner", new Gson().toJson(partner));
        homeController = start(MainActivity.class, intent);
        settle();
        // recreate destroys and rebuilds the activity, and every check below reads fragments of
        // the new instance. They pass only if each page comes back with its category, module and
        // id.
        homeController.recreate();
        settle();
        MainActivity home = homeController.get();
        RecyclerView news = tab(home, NewsFragment.class).getView().findViewById(R.id.list);
        // Category 2 holds one news item, against four in TabsTest's default category.
        assertEquals(1, news.getAdapter().getItemCount());
        assertTrue(texts(news).contains("Výberové konanie na kronikára"));
        assertTrue(texts(tab(home, EventFragment.class).getView().findViewById(R.id.list)).contains("Turnaj v stolnom tenise"));
        assertEquals(2, ((RecyclerView) TabsTest.listTab(home, "app_menu_module_place").getView().findViewById(R.id.list)).getAdapter().getItemCount());
        WebView cms = tab(home, CmsFragment.class).getView().findViewById(R.id.html);
        assertTrue(shadowOf(cms).getLastLoadDataWithBaseURL().data.contains("Obec s 1 200 obyvateľmi."));
    }

    @Test
    public void pagesLeftWhileLoadingShowTheirFailure() throws Exception {
        Intent intent = runSplash();
        // a server that takes the requests, never answers and then goes away
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            new SharedData().setPrefString(context, ServiceGenerator.API_URL_PREF, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            homeController = start(MainActivity.class, intent);
            // sharedTime 0 forces a refresh on resume, sending more requests to the silent socket.
            new SharedData().setPrefLong(context, "sharedTime", 0);
            homeController.pause().resume();
        }
        // Waits until the requests, failing once the socket is closed, have raised an alert.
        waitFor(() -> alertText() != null);
        settle();
        assertNotNull(alertText());
    }

    @Test
    public void notificationSwitchesStoreSubscribeAndSend() {
        // ANDROID_ID is set to device-1 so that the server's flags can be looked up under that id
        // below.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        MainActivity home = startHome();
        home.findViewById(R.id.notification_button).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        CompoundButton news = dialog.findViewById(R.id.notification_news);
        // The dialog opens with news on. Unchecking news and general and pressing add saves the
        // choice.
        assertTrue(news.isChecked());
        news.setChecked(false);
        ((CompoundButton) dialog.findViewById(R.id.notification_general)).setChecked(false);
        dialog.findViewById(R.id.add).performClick();
        settle();

        // The stored Notification JSON has news 0, while calendar keeps 1 because it was not
        // touched.
        Notification stored = new Gson().fromJson(SharedData.getFromPrefString(context, "notification", ""), Notification.class);
        assertEquals(0, stored.notification_device_news);
        assertEquals(1, stored.notification_device_calendar);
        // The subscribed topics are compared as the collection's string form, so both their names
        // and their order must match.
        assertEquals("[all, calendar, calendar_daily, news_daily]", FirebaseMessaging.getInstance().getSubscribedTopics().toString());
        // The server received general 0 for device-1.
        assertEquals(0, server.notificationFlags("device-1").get("notification_device_general").getAsInt());

        home.findViewById(R.id.notification_button).performClick();
        // Reopening the dialog shows the stored, unchecked news switch.
        assertFalse(((CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.notification_news)).isChecked());
    }
}
