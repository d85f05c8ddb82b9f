/*
 * Starts the app through the launcher screen against the test API server. It prints the home
 * screen's tab titles, its three top titles and the visible texts of its events and news blocks.
 * It then draws the whole window into a bitmap and writes it as a PNG under target. The graphics
 * mode and screen qualifiers set the size and rendering the screenshot is drawn with.
 */
package appfor.city;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import appfor.city.activities.MainActivity;
import appfor.city.classes.views.CustomTabLayout;
import appfor.city.demo.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): the launcher against the API stand-in,
 * then what the home screen shows, and a screenshot in target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppRun extends AppTestBase {

    @Test
    public void run() throws Exception {
        System.out.println("API stand-in at " + server.url());
        MainActivity home = startHome();
        CustomTabLayout tabs = home.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        // The first tab prints as [home] instead of its text, and later ones are joined with " |
        // ", so three tabs give "[home] | A | B".
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(i == 0 ? "[home]" : " | " + tabs.getTabAt(i).getText());
        System.out.println("Tabs: " + titles);
        View main = home.findViewById(R.id.content);
        System.out.println("Top: " + ((TextView) main.findViewById(R.id.top_1_title)).getText()
                + " | " + ((TextView) main.findViewById(R.id.top_2_title)).getText()
                + " | " + ((TextView) main.findViewById(R.id.top_3_title)).getText());
        // texts gives each visible TextView's text under the block, one per line; trim drops the
        // final newline.
        System.out.println("Events:\n" + texts(main.findViewById(R.id.events)).trim());
        System.out.println("News:\n" + texts(main.findViewById(R.id.news)).trim());

        View screen = home.getWindow().getDecorView();
        // The bitmap takes the size the decor view was laid out at; ARGB_8888 keeps full colour
        // and alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/home.png");
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
