package appfor.city;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import appfor.city.activities.MainActivity;
import appfor.city.activities.SplashScreenActivity;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.ServiceGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Starts the API stand-in on 127.0.0.1 and points the app's API setting at it; helpers start the
 * app's screens as the app does and wait for the server's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;
    protected Context context;
    protected ActivityController<MainActivity> homeController;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
        context = RuntimeEnvironment.getApplication();
        // This is written before any screen is built, so the screens' requests go to this test's
        // server.
        new SharedData().setPrefString(context, ServiceGenerator.API_URL_PREF, server.url());
    }

    @After
    public void stopServer() {
        // Each test gets a new server, so lists such as reports and customContent start empty.
        server.stop();
    }

    /** Runs the main looper, its clock too, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A real-time limit of 15 s. fail() throws, which ends the test.
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) fail("timed out");
            try {
                // The real sleep gives the server thread time to answer. The looper's clock then
                // moves 20 ms, so delayed posts run too.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Lets the replies that are on their way arrive. */
    protected static void settle() {
        // 700 ms of wall time, at 10 ms of sleep per pass, moves the looper clock by up to about
        // 1.4 s.
        long end = System.currentTimeMillis() + 700;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The launcher, then the home screen that it opens. */
    protected MainActivity startHome() {
        // The controller is kept so a test can drive the home screen's lifecycle.
        homeController = start(MainActivity.class, runSplash());
        MainActivity home = homeController.get();
        settle();
        return home;
    }

    /** The launcher, which stores the partner; gives the intent of the home screen. */
    protected static Intent runSplash() {
        return waitForStart(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
    }

    protected static Intent waitForStart(Activity from) {
        // Peek leaves the intent in place, and the get that follows removes it, so the next wait
        // sees only a later start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // A missing intent fails here with a plain assertion.
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected void goOffline() {
        // With no active network info, the app's connectivity checks see it as offline. The server
        // keeps running.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The first page of the home screen's pager that is of the type. */
    protected static <T extends Fragment> T tab(MainActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Returns the first match in the fragment manager's order; any later page of the same
            // type is never returned.
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The text of the alert on screen, or null. */
    protected static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is dismissed counts as no alert.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView text = dialog.findViewById(appfor.city.demo.R.id.dialog_alert_text);
        return text == null ? null : text.getText().toString();
    }

    /** Every text shown under a view, for looking a title up. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Hidden views and everything under them are skipped. Each visible text is followed by
        // '\n', giving "name\nsize\n".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
