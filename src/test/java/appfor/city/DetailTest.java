/*
 * Opens detail screens in one of two ways: from intents built with an item id and a module method,
 * or from taps on the home screen. It then waits for the test server's replies and checks the
 * views filled from them. Tests cover the following: the text, gallery, documents and map block of
 * a news item, and starting and stopping text-to-speech; calendar export, a single image and an
 * external page; the offline cache, server errors and the map tab's page. Activities the app
 * starts are only recorded, so each test starts them itself from the recorded intent.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import appfor.city.activities.DetailActivity;
import appfor.city.activities.GalleryDetailActivity;
import appfor.city.activities.MainActivity;
import appfor.city.activities.MapDetailActivity;
import appfor.city.classes.views.MyGridView;
import appfor.city.demo.R;
import appfor.city.fragments.MainFragment;
import appfor.city.fragments.TabListFragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

/** The detail screen, the gallery and the map page. */
public class DetailTest extends AppTestBase {

    private DetailActivity open(String method, int id) {
        // The item is named by module method plus id; the cache test below shows that the same id
        // under another module is a different item.
        Intent intent = new Intent(context, DetailActivity.class).putExtra("id", id).putExtra("method", method);
        DetailActivity detail = start(DetailActivity.class, intent).get();
        // settle gives the detail request time to be answered before any view is read.
        settle();
        return detail;
    }

    @Test
    public void newsDetailFromHomeShowsTextGalleryDocumentsAndMap() {
        MainActivity home = startHome();
        tab(home, MainFragment.class).getView().findViewById(R.id.item_top1).performClick();
        DetailActivity detail = start(DetailActivity.class, waitForStart(home)).get();
        settle();
        assertEquals("Rekonštrukcia námestia je hotová", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Obecný úrad", ((TextView) detail.findViewById(R.id.author)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.document_tag).getVisibility());
        // The body is checked through the HTML last passed to loadDataWithBaseURL, not through
        // rendering.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Pribudlo 20 stromov"));
        // Four images, a count the gallery title repeats.
        assertEquals(4, ((MyGridView) detail.findViewById(R.id.gallery)).getAdapter().getCount());
        assertEquals("Galéria - 4 obrázkov", ((TextView) detail.findViewById(R.id.gallery_title)).getText().toString());
        LinearLayout documents = detail.findViewById(R.id.documents);
        // texts ends each visible text with a newline, so one document gives its name line then
        // its size line.
        assertEquals("projekt-namestia.pdf\n1.5 MB\n", texts(documents));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mapBlock).getVisibility());

        detail.findViewById(R.id.icon_speech).performClick();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The engine's init callback is fired by hand, and only after SUCCESS is anything spoken.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Nové námestie. Po roku prác je námestie opäť otvorené.", speech.getLastSpokenText());

        ((MyGridView) detail.findViewById(R.id.gallery)).getAdapter().getView(2, null, null).findViewById(R.id.image).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        // defaultPosition carries the tapped index, 2, so the pager opens on the third of four
        // pages.
        assertEquals(2, gallery.getIntExtra("defaultPosition", 0));
        GalleryDetailActivity pages = Robolectric.buildActivity(GalleryDetailActivity.class, gallery).setup().get();
        ViewPager pager = pages.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void secondSpeechTapRestartsOneReadingAndLeavingEndsIt() {
        Intent intent = new Intent(context, DetailActivity.class).putExtra("id", 1).putExtra("method", "app_menu_module_news");
        ActivityController<DetailActivity> controller = start(DetailActivity.class, intent);
        settle();
        View button = controller.get().findViewById(R.id.icon_speech);
        button.performClick();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // tapped again while the new engine starts: the first reading's loop stops with its engine
        button.performClick();
        // Each tap creates a new engine, so the last instance is now the second one.
        ShadowTextToSpeech second = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // 600 ms of main-looper time pass before the second engine reports ready, giving any step
        // left scheduled by the first reading time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        second.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Exactly one text reached the second engine, so only one reading is under way.
        assertEquals(1, second.getSpokenTextList().size());
        assertTrue(second.getLastSpokenText().startsWith("Nové námestie"));

        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After pause and one more second the main looper has no task scheduled, which Robolectric
        // reports as zero, so no reading loop keeps running.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void eventDetailAddsToCalendar() {
        DetailActivity detail = open("app_menu_module_event", 21);
        // An event shows its start and end dates joined by " - ", and the speech icon is hidden
        // for events.
        assertEquals("18.12.2027 - 20.12.2027", ((TextView) detail.findViewById(R.id.date)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.icon_speech).getVisibility());
        detail.findViewById(R.id.add_calendar).performClick();
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Vianočné trhy", calendar.getStringExtra("title"));
        // The calendar entry spans exactly two days in milliseconds: 2 × 24 × 3600 × 1000 =
        // 172,800,000.
        assertTrue(calendar.getLongExtra("endTime", 0) - calendar.getLongExtra("beginTime", 0) == 2 * 24 * 3600 * 1000L);
    }

    @Test
    public void singleImageOpensGallery() {
        DetailActivity detail = open("app_menu_module_news", 2);
        // This item has one image, shown in a single view instead of the titled grid.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.gallery_one).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.gallery_title).getVisibility());
        detail.findViewById(R.id.gallery_one).performClick();
        assertEquals(GalleryDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void externalItemShowsItsPage() {
        DetailActivity detail = open("app_menu_module_city", 33);
        // For this item the usual content block is hidden and the page is loaded by URL in its own
        // web view.
        assertEquals(View.GONE, detail.findViewById(R.id.content).getVisibility());
        WebView page = detail.findViewById(R.id.external_html);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("https://prehliadka.hviezdoslavov.example/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void detailIsCachedForOfflineAndUnknownIdAlerts() {
        // The first open happens online and stores place 41; after going offline, the next open
        // can only use the stored copy.
        open("app_menu_module_place", 41);
        goOffline();
        DetailActivity cached = open("app_menu_module_place", 41);
        assertEquals("Kultúrny dom", ((TextView) cached.findViewById(R.id.title)).getText().toString());
        open("app_menu_module_place", 42);
        // An id never opened online has no stored copy, so the not-cached alert text is shown.
        assertEquals(context.getString(R.string.non_cache), alertText());
        // another module's item with the same id is not the cached place
        DetailActivity news = open("app_menu_module_news", 41);
        // No stored record fills the title, so it keeps its empty initial text.
        assertEquals("", ((TextView) news.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void unknownIdShowsServerError() {
        open("app_menu_module_spot", 999);
        // The alert carries the server's own error message for an id it does not know.
        assertEquals("Záznam sa nenašiel", alertText());
    }

    @Test
    public void mapItemOpensItsPage() {
        MainActivity home = startHome();
        // The list tab for the map module comes from TabsTest's helper.
        RecyclerView list = TabsTest.listTab(home, "app_menu_module_map").getView().findViewById(R.id.list);
        // The click goes to the first row's item view, which is expected to start the map page.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();
        MapDetailActivity map = start(MapDetailActivity.class, waitForStart(home)).get();
        // The map page loads the item's URL into its frame web view.
        assertEquals("https://mapy.hviezdoslavov.example/cyklo", shadowOf((WebView) map.findViewById(R.id.frame)).getLastLoadedUrl());
    }
}
