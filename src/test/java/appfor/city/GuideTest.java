/*
 * Robolectric tests that open a guide detail screen, either from the home list tab or directly by
 * id, and check its grid of point buttons. They then follow a tap into the pager of point pages
 * and check its prev and next navigation and the point audio player, which runs on
 * ShadowMediaPlayer. Each activity is started from the intent the previous one launched, read from
 * that activity's shadow, and settle runs before views are read. pageAt finds a pager page by its
 * navigation label rather than by child index, because ViewPager children need not be in position
 * order.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import appfor.city.activities.GuideDetailActivity;
import appfor.city.activities.MainActivity;
import appfor.city.activities.PointDetailActivity;
import appfor.city.demo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** A guide, its points grid and the pages of its points. */
public class GuideTest extends AppTestBase {

    /**
     * The audio source of the first point of guide 81. Registering media info or an exception
     * under this exact source decides how ShadowMediaPlayer answers when the player sets it.
     */
    private static final DataSource AUDIO = DataSource.toDataSource("https://app.backend.example/data/point/801/audio.mp3");

    @Test
    public void guideFromListShowsPointsAndOpensTheirPages() {
        MainActivity home = startHome();
        // Taps the first card of the guide list tab. The detail activity is then built from the
        // intent that waitForStart(home) returns.
        RecyclerView list = TabsTest.listTab(home, "app_menu_module_guide").getView().findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();
        GuideDetailActivity guide = start(GuideDetailActivity.class, waitForStart(home)).get();
        settle();
        assertEquals("Náučný chodník", ((TextView) guide.findViewById(R.id.back_title)).getText().toString());
        LinearLayout points = guide.findViewById(R.id.points);
        // The points container holds rows of LinearLayouts, each holding point buttons. Row 0's
        // second child is point 2, whose texts read "2\nMlyn\n".
        assertEquals(2, points.getChildCount());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.map).getVisibility());
        assertEquals("2\nMlyn\n", texts(((LinearLayout) points.getChildAt(0)).getChildAt(1)));

        ((LinearLayout) ((LinearLayout) points.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        // Tapping row 0's second button launches the pager with position 1, the zero-based index
        // of point 2.
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("position", -1));
        PointDetailActivity pages = start(PointDetailActivity.class, intent).get();
        settle();
        ViewPager pager = pages.findViewById(R.id.viewpager);
        // The pager opens at the position extra, so item 1 is current without any swipe.
        assertEquals(1, pager.getCurrentItem());
        // Position 1 shows the label beginning "Bod 2 ", which is also the prefix pageAt searches
        // for.
        assertEquals("Bod 2 z 3", ((TextView) pageAt(pager, 1).findViewById(R.id.navigation_guide_text)).getText().toString());
        pageAt(pager, 1).findViewById(R.id.next).performClick();
        assertEquals(2, pager.getCurrentItem());
        settle();
        // Position 2 is the last of three points, so its next button is hidden.
        assertEquals(View.GONE, pageAt(pager, 2).findViewById(R.id.next).getVisibility());
        pageAt(pager, 2).findViewById(R.id.prev).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    /** The pages of the guide's points, opened at the first point, whose audio is that source. */
    private PointDetailActivity openFirstPoint() {
        // After runSplash, guide 81 is started directly with its id extra. Row 0, child 0 is the
        // first point, so the pager opens at position 0.
        runSplash();
        GuideDetailActivity guide = start(GuideDetailActivity.class, new Intent(context, GuideDetailActivity.class).putExtra("id", 81)).get();
        settle();
        LinearLayout points = guide.findViewById(R.id.points);
        ((LinearLayout) ((LinearLayout) points.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        // The pager is built from the intent the guide just launched, which carries the tapped
        // point's position.
        PointDetailActivity pages = start(PointDetailActivity.class, shadowOf(guide).getNextStartedActivity()).get();
        settle();
        return pages;
    }

    @Test
    public void pointAudioPlaysAndStops() {
        // Registers a 90 000 ms track with a preparation delay of 0. The total time then reads
        // 01:30, since 90 s is 1 min 30 s.
        ShadowMediaPlayer.addMediaInfo(AUDIO, new ShadowMediaPlayer.MediaInfo(90_000, 0));
        PointDetailActivity pages = openFirstPoint();
        View first = pageAt(pages.findViewById(R.id.viewpager), 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.media).getVisibility());
        ImageView control = first.findViewById(R.id.control_button);
        // The first tap starts playback: the control shows the stop drawable, and the label shows
        // 00:00 against the total.
        control.performClick();
        assertEquals(R.drawable.stop, shadowOf(control.getDrawable()).getCreatedFromResId());
        assertEquals("00:00 / 01:30", ((TextView) first.findViewById(R.id.total_time)).getText().toString());
        // The second tap stops playback and restores the play drawable.
        control.performClick();
        assertEquals(R.drawable.play, shadowOf(control.getDrawable()).getCreatedFromResId());

        // play again within the second: one tick stays pending, and the next point stops it
        control.performClick();
        // Idling the main looper for 3 s lets the pending tick fire after the stop. The test
        // checks only that this runs through and the pager moved to position 1.
        first.findViewById(R.id.nextPoint).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ((ViewPager) pages.findViewById(R.id.viewpager)).getCurrentItem());
        // back on the stopped page, a touch on the bar seeks nothing
        first.findViewById(R.id.seekbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void pointAudioThatFailsToLoadStaysStopped() {
        // With an IOException registered for the source, the shadow player throws when the source
        // is set. The control therefore never switches to the stop drawable.
        ShadowMediaPlayer.addException(AUDIO, new IOException("unreachable"));
        View first = pageAt(openFirstPoint().findViewById(R.id.viewpager), 0);
        ImageView control = first.findViewById(R.id.control_button);
        control.performClick();
        assertEquals(R.drawable.play, shadowOf(control.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void offlineGuideComesFromCache() {
        // The first, online start lets guide 81 be stored. After goOffline the same id is served
        // from that store, while id 82, never opened, raises the non_cache alert.
        runSplash();
        start(GuideDetailActivity.class, new Intent(context, GuideDetailActivity.class).putExtra("id", 81));
        settle();
        goOffline();
        GuideDetailActivity cached = start(GuideDetailActivity.class, new Intent(context, GuideDetailActivity.class).putExtra("id", 81)).get();
        assertEquals(2, ((LinearLayout) cached.findViewById(R.id.points)).getChildCount());
        // Offline, the cached guide still lists both point rows, but the map is hidden.
        assertEquals(View.GONE, cached.findViewById(R.id.map).getVisibility());
        start(GuideDetailActivity.class, new Intent(context, GuideDetailActivity.class).putExtra("id", 82));
        assertEquals(context.getString(R.string.non_cache), alertText());
    }

    /** The page of the pager that shows the point at position. */
    private static View pageAt(ViewPager pager, int position) {
        // Scans only the pages the pager currently holds. Position p matches the label prefix "Bod
        // " + (p + 1) + " ", so position 1 matches "Bod 2 z 3". The trailing space keeps position
        // 0 ("Bod 1 ") from matching a label such as "Bod 10 ...".
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            String text = ((TextView) page.findViewById(R.id.navigation_guide_text)).getText().toString();
            if (text.startsWith("Bod " + (position + 1) + " ")) return page;
        }
        // If no held page matches, the test fails here instead of getting null back.
        throw new AssertionError("no page " + position);
    }
}
