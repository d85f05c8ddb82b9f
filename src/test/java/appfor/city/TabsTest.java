/*
 * Robolectric tests for the home tabs: news, events, place and spot lists with their maps,
 * contact, weather, the CMS page and TV. Fragments are found through tab and listTab; listTab
 * matches TabListFragment instances by their private method field, read through reflection.
 * tapMarker reaches the map object held in TabListFragment.mMap and calls its marker click
 * listener directly. listTab is package-visible, and GuideTest, HomeTest and PollTest also use it
 * to reach list tabs by menu method.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import appfor.city.activities.DetailActivity;
import appfor.city.activities.MainActivity;
import appfor.city.activities.TvActivity;
import appfor.city.classes.SharedData;
import appfor.city.classes.objects.Partner;
import appfor.city.demo.R;
import appfor.city.fragments.CmsFragment;
import appfor.city.fragments.ContactFragment;
import appfor.city.fragments.EventFragment;
import appfor.city.fragments.MotionFragment;
import appfor.city.fragments.NewsFragment;
import appfor.city.fragments.TabListFragment;
import appfor.city.fragments.TvFragment;
import appfor.city.fragments.WeatherFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/** The tabs of the home screen. */
public class TabsTest extends AppTestBase {

    @Test
    public void newsTabListsItsCategoryAndOpensDetail() {
        MainActivity home = startHome();
        RecyclerView list = tab(home, NewsFragment.class).getView().findViewById(R.id.list);
        // The news tab lists four items of its category, and its first card opens DetailActivity
        // with the news method.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Rekonštrukcia námestia je hotová"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("app_menu_module_news", detail.getStringExtra("method"));
    }

    @Test
    public void eventsTabShowsUpcomingEventsInTwoColumns() {
        MainActivity home = startHome();
        RecyclerView list = tab(home, EventFragment.class).getView().findViewById(R.id.list);
        // Events are laid out in a two-span grid, with three items. A multi-day event shows its
        // start and end dates joined by " - ".
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("18.12.2027 - 20.12.2027"));
    }

    @Test
    public void reusedCardsDropTheEarlierPicture() {
        MainActivity home = startHome();
        RecyclerView places = listTab(home, "app_menu_module_place").getView().findViewById(R.id.list);
        for (RecyclerView list : new RecyclerView[]{tab(home, NewsFragment.class).getView().findViewById(R.id.list),
                tab(home, EventFragment.class).getView().findViewById(R.id.list), tab(home, MotionFragment.class).getView().findViewById(R.id.list), places}) {
            // For each list, the card at position 0 gets a red ColorDrawable and is rebound to
            // item 1. Place cards keep their picture in backgroundImage, the others in image.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
            ImageView image = holder.itemView.findViewById(list == places ? R.id.backgroundImage : R.id.image);
            image.setImageDrawable(new ColorDrawable(Color.RED));
            list.getAdapter().bindViewHolder(holder, 1);
            // Passes only once the image holds a non-null drawable that is not a ColorDrawable.
            // Clearing the stale picture is therefore not enough; item 1's picture must load.
            waitFor(() -> image.getDrawable() != null && !(image.getDrawable() instanceof ColorDrawable));
        }
    }

    @Test
    public void listTabLoadsCachesAndTogglesMap() {
        MainActivity home = startHome();
        TabListFragment places = listTab(home, "app_menu_module_place");
        RecyclerView list = places.getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The loaded list is also stored under the key method + "-" + category, here
        // app_menu_module_place-1.
        assertTrue(SharedData.getFromPrefString(context, "app_menu_module_place-1", "").contains("Kultúrny dom"));

        // the header's map icon belongs to the list tab on screen, and toggles its own map
        ImageView action = home.findViewById(R.id.action_icon);
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(View.GONE, action.getVisibility());
        pager.setCurrentItem(6, false);
        // The header icon is hidden on the home page and shown once page 6, the place list, is
        // current.
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        View map = places.getView().findViewById(R.id.mapView);
        assertEquals(View.VISIBLE, map.getVisibility());
        // The first tap shows the map and hides the list.
        assertEquals(View.GONE, list.getVisibility());

        // a marker tap fills the map's panel, and no list card
        tapMarker(places, 1);
        // Marker 1 is the place shown here, while list position 0 still shows the other place.
        assertEquals("Kultúrny dom\nSála pre 200 ľudí.\n", texts(map.findViewById(R.id.detail)));
        assertEquals("Kostol sv. Michala", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        map.findViewById(R.id.detail).performClick();
        // Tapping the panel opens a detail with the place method.
        assertEquals("app_menu_module_place", shadowOf(home).getNextStartedActivity().getStringExtra("method"));
        action.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // The second tap restores the list and hides the map.
        assertEquals(View.GONE, map.getVisibility());

        pager.setCurrentItem(9, false);
        action.performClick();
        // On page 9 the icon toggles the spot list's own map, and the place map stays hidden.
        assertEquals(View.VISIBLE, listTab(home, "app_menu_module_spot").getView().findViewById(R.id.mapView).getVisibility());
        assertEquals(View.GONE, map.getVisibility());
        pager.setCurrentItem(7, false);
        // Page 7 is not a list tab, so the icon is hidden.
        assertEquals(View.GONE, action.getVisibility());

        goOffline();
        places.setData();
        // Offline, setData reloads the places from their stored key with the same two items.
        assertEquals(2, list.getAdapter().getItemCount());
        new SharedData().setPrefString(context, "app_menu_module_poll-1", "");
        listTab(home, "app_menu_module_poll").setData();
        // With the poll's stored key emptied, an offline setData raises the non_cache alert.
        assertEquals(context.getString(R.string.non_cache), alertText());
    }

    @Test
    public void contactCopiesToClipboardAndShowsMayor() {
        MainActivity home = startHome();
        View contact = tab(home, ContactFragment.class).getView();
        assertTrue(texts(contact).contains("Ján Novák"));
        contact.findViewById(R.id.phone_block).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the phone block copies the number into the clipboard's first item.
        assertEquals("+421 52 123 45 67", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void weatherAndCmsTabs() {
        MainActivity home = startHome();
        ListView weather = tab(home, WeatherFragment.class).getView().findViewById(R.id.list);
        assertEquals(3, weather.getAdapter().getCount());
        // getView with a null convertView builds a fresh row for the second of the three days.
        View row = weather.getAdapter().getView(1, null, weather);
        assertTrue(texts(row).contains("Utorok\n15.12.\nSneženie\n-1 °C"));

        WebView cms = tab(home, CmsFragment.class).getView().findViewById(R.id.html);
        // The CMS page is loaded into the WebView as data with a base URL, so the check reads the
        // last such load.
        assertTrue(shadowOf(cms).getLastLoadDataWithBaseURL().data.contains("Obec s 1 200 obyvateľmi."));
    }

    @Test
    public void tvTabOpensPlayer() {
        MainActivity home = startHome();
        View tv = tab(home, TvFragment.class).getView();
        // With a stream link present, the not-found notice is hidden.
        assertEquals(View.GONE, tv.findViewById(R.id.stream_not_found).getVisibility());
        tv.findViewById(R.id.start).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(TvActivity.class.getName(), player.getComponent().getClassName());
        // TvActivity, built from the launched intent, plays the stream URL in its VideoView.
        TvActivity activity = Robolectric.buildActivity(TvActivity.class, player).setup().get();
        assertEquals("https://tv.hviezdoslavov.example/live.m3u8",
                shadowOf((android.widget.VideoView) activity.findViewById(R.id.video_view)).getVideoURIString());

        // a partner whose stream link comes as null: the rebuilt page says there is none
        Partner partner = home.partner;
        partner.tv.tv_stream_link = null;
        // serializeNulls writes tv_stream_link as an explicit null. Gson would otherwise omit it,
        // and reading the JSON back would keep the value the field gets when a Partner is
        // constructed.
        new SharedData().setPrefString(context, "partner", new GsonBuilder().serializeNulls().create().toJson(partner));
        new SharedData().setPrefLong(context, "sharedTime", 0);
        homeController.pause().resume();
        // sharedTime 0 and pause and resume rebuild the pages from the edited partner, which now
        // shows the not-found notice.
        assertEquals(View.VISIBLE, tab(home, TvFragment.class).getView().findViewById(R.id.stream_not_found).getVisibility());
    }

    @Test
    public void tvPlayerHandsYoutubeOnAndClosesWithoutStream() {
        Partner partner = new Partner();
        // A newly constructed Partner already has a tv object, so its link can be set directly.
        partner.tv.tv_stream_link = "https://youtu.be/live";
        new SharedData().setPrefString(context, "partner", new Gson().toJson(partner));
        TvActivity youtube = Robolectric.buildActivity(TvActivity.class).setup().get();
        // A YouTube link is not played; TvActivity starts another activity with that URL as its
        // data.
        assertEquals("https://youtu.be/live", shadowOf(youtube).getNextStartedActivity().getDataString());

        partner.tv.tv_stream_link = "";
        new SharedData().setPrefString(context, "partner", new Gson().toJson(partner));
        TvActivity none = Robolectric.buildActivity(TvActivity.class).setup().get();
        assertEquals("Stream nie je aktívny", ShadowToast.getTextOfLatestToast());
        // An empty link shows a toast and finishes the player.
        assertTrue(none.isFinishing());
    }

    private static void tapMarker(TabListFragment tab, int index) {
        // Reads the private mMap field, then the map object's own markerClickListener and markers
        // fields, and calls the listener with the marker at index.
        try {
            java.lang.reflect.Field map = TabListFragment.class.getDeclaredField("mMap");
            map.setAccessible(true);
            Object googleMap = map.get(tab);
            java.lang.reflect.Field listener = googleMap.getClass().getDeclaredField("markerClickListener");
            java.lang.reflect.Field markers = googleMap.getClass().getDeclaredField("markers");
            listener.setAccessible(true);
            markers.setAccessible(true);
            ((GoogleMap.OnMarkerClickListener) listener.get(googleMap)).onMarkerClick(((List<Marker>) markers.get(googleMap)).get(index));
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is rethrown as an AssertionError, so the test fails with the
            // cause attached.
            throw new AssertionError(e);
        }
    }

    static TabListFragment listTab(MainActivity home, String method) {
        // Returns the first TabListFragment whose method field equals method. A fragment whose
        // field is null never matches, since method.equals(null) is false.
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabListFragment && method.equals(methodOf((TabListFragment) fragment))) return (TabListFragment) fragment;
        }
        // No matching fragment fails the test, with the method as the message.
        throw new AssertionError(method);
    }

    private static String methodOf(TabListFragment fragment) {
        try {
            // The private method field is read through reflection, and any failure becomes an
            // AssertionError.
            java.lang.reflect.Field field = TabListFragment.class.getDeclaredField("method");
            field.setAccessible(true);
            return (String) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
