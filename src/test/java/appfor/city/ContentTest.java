/*
 * Drives the home screen's content menu by building and clicking adapter rows and by sending back
 * keys to the content page's root view. Each test compares the row titles, joined by "|", with the
 * level it expects. Tests walk down into children and back up until a back key at the top finishes
 * the home activity. The last test checks that a page row opens the detail screen with the content
 * method and the row's title.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import appfor.city.activities.DetailActivity;
import appfor.city.activities.MainActivity;
import appfor.city.classes.objects.ContentItem;
import appfor.city.demo.R;
import appfor.city.fragments.ContentFragment;

import org.junit.Test;

/** The content menu, its levels, the back key and its pages. */
public class ContentTest extends AppTestBase {

    private static String titles(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built afresh from the adapter rather than read from laid-out children, so
            // every row counts. Each title is followed by "|", so two rows give "A|B|".
            out.append(((TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText()).append('|');
        }
        return out.toString();
    }

    private static void tap(ListView list, int position) {
        // The clicked view is the one getView returns and is never added to the list, so this
        // works only if the adapter attaches the row's click handling there.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** The back key, as the window hands it to the focused view. */
    private static void back(View root) {
        // The key is dispatched from the window root, which hands it to the focused view; the test
        // fails here if the content root cannot take focus.
        assertTrue(root.requestFocus());
        root.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void levelsOpenAndTheBackKeyStepsUp() {
        MainActivity home = startHome();
        View root = tab(home, ContentFragment.class).getView();
        ListView list = root.findViewById(R.id.list);
        assertEquals("Samospráva|Aktuality úradu|Úradné hodiny|", titles(list));
        tap(list, 0);
        assertEquals("Obecné zastupiteľstvo|Rozpočet|", titles(list));
        tap(list, 0);
        assertEquals("Uznesenia|Komisie|", titles(list));
        back(root);
        assertEquals("Obecné zastupiteľstvo|Rozpočet|", titles(list));
        back(root);
        assertEquals("Samospráva|Aktuality úradu|Úradné hodiny|", titles(list));
        back(root);
        // A back key at the top level finishes the home activity instead of staying on the list.
        assertTrue(home.isFinishing());
    }

    @Test
    public void deeperLevelsStepBackOneAtATime() {
        MainActivity home = startHome();
        // Samospráva > Obecné zastupiteľstvo > Uznesenia > 2025 > Jún > Zápisnica
        ContentItem parent = home.partner.content_menu.get(0).childs.get(0).childs.get(0);
        for (String title : new String[]{"2025", "Jún", "Zápisnica"}) {
            ContentItem child = new ContentItem();
            child.title = title;
            parent.childs.add(child);
            parent = child;
        }
        View root = tab(home, ContentFragment.class).getView();
        ListView list = root.findViewById(R.id.list);
        // Five taps on the first row open levels two to six, ending on the last added item.
        for (int level = 0; level < 5; level++) tap(list, 0);
        assertEquals("Zápisnica|", titles(list));
        for (String expected : new String[]{"Jún|", "2025|", "Uznesenia|Komisie|", "Obecné zastupiteľstvo|Rozpočet|", "Samospráva|Aktuality úradu|Úradné hodiny|"}) {
            back(root);
            assertEquals(expected, titles(list));
        }
        back(root);
        assertTrue(home.isFinishing());
    }

    @Test
    public void pageOpensItsDetail() {
        MainActivity home = startHome();
        ListView list = tab(home, ContentFragment.class).getView().findViewById(R.id.list);
        // Position 2 is the third top-level row, the one that opens a page.
        tap(list, 2);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("app_menu_module_content", intent.getStringExtra("method"));
        // The intent is only recorded when the app starts it, so the test starts the detail screen
        // itself.
        DetailActivity detail = start(DetailActivity.class, intent).get();
        settle();
        assertEquals("Úradné hodiny", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }
}
