/*
 * Checks, under Robolectric, the rules of the app's data objects: which tag views an Item shows
 * for its counts, vote and module, how it joins dates and reads coordinates, how a Document sizes
 * and addresses its file, how Notification flags are stored and turned into push topics, and how a
 * Partner enables modules and follows its motivation link. Each test builds its objects by hand
 * and reads back views, strings, stored preferences, the messaging topics or the next started
 * intent.
 */
package appfor.city.classes.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import appfor.city.AppTestBase;
import appfor.city.activities.BaseActivity;
import appfor.city.classes.SharedData;
import appfor.city.demo.R;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules of the data objects that the screens rest on. */
public class ObjectsTest extends AppTestBase {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own created,
     * started and resumed activity to use as a Context.
     */
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

    /**
     * Sets only the three fields the tag rules are tested on, leaving all else at its default.
     */
    private static Item item(int galleries, int files, int voted) {
        Item item = new Item();
        item.gallery_count = galleries;
        item.file_count = files;
        item.voted = voted;
        return item;
    }

    @Test
    public void tagsFollowCountsThenPollAndGuide() {
        // The same three views are reused across the four calls, so each assertion reads what the
        // last setTags left on them.
        View gallery = new LinearLayout(activity), file = new LinearLayout(activity);
        TextView text = new TextView(activity);

        item(2, 0, 0).setTags(gallery, text, file, "app_menu_module_news", activity);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(View.GONE, file.getVisibility());

        // With a file present, the file tag is expected to show and the gallery tag to hide, even
        // though the gallery count is still 2.
        item(2, 1, 0).setTags(gallery, text, file, "app_menu_module_poll", activity);
        assertEquals(View.GONE, gallery.getVisibility());
        assertEquals(View.VISIBLE, file.getVisibility());

        // With no galleries or files, a voted poll is expected to show the gallery view with the
        // voted text.
        item(0, 0, 1).setTags(gallery, text, file, "app_menu_module_poll", activity);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(activity.getString(R.string.poll_voted), text.getText().toString());

        item(0, 0, 0).setTags(gallery, text, file, "app_menu_module_guide", activity);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(activity.getString(R.string.guide_title_info), text.getText().toString());
    }

    @Test
    public void dateShowsTheEndOnlyWhenItDiffers() {
        // With no end date at all, only the start date is given.
        Item item = new Item();
        item.start_date = "01.01.2028";
        assertEquals("01.01.2028", item.getDate());
        item.end_date = "01.01.2028";
        assertEquals("01.01.2028", item.getDate());
        item.end_date = "03.01.2028";
        assertEquals("01.01.2028 - 03.01.2028", item.getDate());
    }

    @Test
    public void emptyCoordinatesGiveNull() {
        Item item = new Item();
        // An empty latitude and a never-set longitude are both expected to give null rather than
        // throw.
        item.latitude = "";
        assertNull(item.getLatitude());
        assertNull(item.getLongitude());
        item.longitude = "21.05";
        // A delta of 0 means the parsed value must equal 21.05 exactly.
        assertEquals(21.05, item.getLongitude(), 0);
    }

    @Test
    public void documentSizeAndAddress() {
        Document document = new Document();
        // Expected sizes: 0 gives a bare "0"; 1000 is under 1024, so it stays in bytes with a
        // grouping separator; 1536 / 1024 = 1.5 kB; 3 × 1024³ gives a whole 3 GB.
        document.document_file_size = 0L;
        assertEquals("0", document.readableFileSize());
        document.document_file_size = 1000L;
        assertEquals("1,000 B", document.readableFileSize());
        document.document_file_size = 1536L;
        assertEquals("1.5 kB", document.readableFileSize());
        document.document_file_size = 3L * 1024 * 1024 * 1024;
        assertEquals("3 GB", document.readableFileSize());

        // Without a document_url, the address is built from the server base, a 0 segment and the
        // name; once a URL is set, it is used as given.
        document.document_name = "a.pdf";
        assertEquals("https://app.townapp.example/data/documents/0/a.pdf", document.getDocument());
        document.document_url = "https://files.example/a.pdf";
        assertEquals("https://files.example/a.pdf", document.getDocument());
    }

    @Test
    public void notificationFlagsAreStoredOnFirstUseAndDecideTopics() {
        Notification notification = new Notification();
        // On first use, the flags are expected to be written to the "notification" preference and
        // six topics to be subscribed. The FirebaseMessaging instance is static, so its topics
        // last for the whole run; because it keeps them in a sorted set, the string lists them
        // alphabetically.
        notification.setFromSharedPref(activity);
        assertTrue(SharedData.getFromPrefString(activity, "notification", "").contains("\"notification_device_news\":1"));
        assertEquals("[all, calendar, calendar_daily, general, news, news_daily]", FirebaseMessaging.getInstance().getSubscribedTopics().toString());

        // Turning calendar off drops "calendar" but keeps "calendar_daily", and a news_daily value
        // of 2 leaves "news_daily" unsubscribed.
        notification.notification_device_calendar = 0;
        notification.notification_device_news_daily = 2;
        notification.setFirebaseTopic(activity);
        assertEquals("[all, calendar_daily, general, news]", FirebaseMessaging.getInstance().getSubscribedTopics().toString());
        // A fresh object read from preferences shows that setFirebaseTopic also stored the changed
        // flags.
        Notification read = new Notification();
        read.setFromSharedPref(activity);
        assertEquals(0, read.notification_device_calendar);
        assertEquals(2, read.notification_device_news_daily);
    }

    @Test
    public void moduleIsEnabledOnlyByItsExactId() {
        Partner partner = new Partner();
        assertFalse(partner.isEnableModule("app_menu_module_news"));
        partner.menu.add(new Menu("app_menu_module_news", "Novinky"));
        assertTrue(partner.isEnableModule("app_menu_module_news"));
        // A prefix of an enabled id does not count.
        assertFalse(partner.isEnableModule("app_menu_module_new"));
    }

    @Test
    public void motivationLinkOpensBrowserOrScreen() {
        // Motivation is switched on through Gson, as if read from the server's JSON.
        Partner partner = new com.google.gson.Gson().fromJson("{\"motivation\":true}", Partner.class);
        partner.partner_motivation_photo_link = "https://www.hviezdoslavov.example/leto";
        partner.moveMotivationPhotoLink(activity);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.hviezdoslavov.example/leto", browser.getDataString());

        // The link packs an id, a method and an activity class name; the test expects them to
        // become the intent's extras and target.
        partner.partner_motivation_photo_link = "id:21method:app_menu_module_eventapp:appfor.city.activities.DetailActivity";
        partner.moveMotivationPhotoLink(activity);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("appfor.city.activities.DetailActivity", detail.getComponent().getClassName());
        assertEquals(21, detail.getIntExtra("id", 0));
        assertEquals("app_menu_module_event", detail.getStringExtra("method"));

        // A class name that cannot be found starts nothing. getNextStartedActivity removes each
        // intent it returns, so null here means no new start.
        partner.partner_motivation_photo_link = "id:21method:app_menu_module_eventapp:appfor.city.activities.Missing";
        partner.moveMotivationPhotoLink(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A Partner whose motivation is off ignores even a valid web link.
        Partner off = new Partner();
        off.partner_motivation_photo_link = "https://www.hviezdoslavov.example/leto";
        off.moveMotivationPhotoLink(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
