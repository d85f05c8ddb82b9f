/*
 * Robolectric tests for app start. The splash screen fetches the partner, stores it and opens the
 * home screen. Offline or on server failure it either starts home from an earlier stored partner
 * or stays on the splash with an alert. Tests switch servers by writing the API URL pref or
 * stopping the fake server, and use waitFor where the failure arrives asynchronously.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import appfor.city.activities.MainActivity;
import appfor.city.activities.SplashScreenActivity;
import appfor.city.classes.SharedData;
import appfor.city.classes.api.ServiceGenerator;
import appfor.city.classes.objects.Partner;
import appfor.city.classes.views.CustomTabLayout;
import appfor.city.demo.R;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;

/** The launcher, online and offline. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherStoresPartnerAndOpensHomeFilledFromServer() {
        MainActivity home = startHome();
        Partner stored = new Gson().fromJson(SharedData.getFromPrefString(context, "partner", ""), Partner.class);
        // The partner stored by the launcher has id 7.
        assertEquals(7, stored.partner_id);
        CustomTabLayout tabs = home.findViewById(R.id.tabs);
        // The home activity shows 18 tabs, one more than the 17 drawer rows HomeTest expects.
        assertEquals(18, tabs.getTabCount());
        assertTrue(texts(home.findViewById(R.id.pager)).contains("Rekonštrukcia námestia je hotová"));
    }

    @Test
    public void splashShowsCopyrightAndVersion() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        String version = ((TextView) splash.findViewById(R.id.versionView)).getText().toString();
        // The year is matched by \d{4}, so the check does not depend on the current year.
        assertTrue(version, version.matches("© \\d{4} Townhub \\| v\\.2\\.0\\.3-hviezdoslavov"));
    }

    @Test
    public void offlineStartUsesStoredPartner() {
        startHome();
        goOffline();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // With a partner stored by the earlier start, an offline splash goes straight to
        // MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineFirstStartStaysOnSplashWithAlert() {
        goOffline();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        settle();
        // With no stored partner, an offline first start raises the first_start alert and launches
        // nothing.
        assertEquals(context.getString(R.string.first_start), alertText());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void serverDownShowsErrorOnSplash() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The server stops right after setup, so the splash's request fails and its alert arrives
        // asynchronously.
        server.stop();
        waitFor(() -> alertText() != null);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void serverErrorAlertsAndDownServerStartsFromStoredPartner() throws Exception {
        // a server that answers every request with an error
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers status 500; length -1 means the response has no body, and the
        // exchange is then closed.
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // Points the API URL at the port the failing server was bound to.
        new SharedData().setPrefString(context, ServiceGenerator.API_URL_PREF, "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> alertText() != null);
        failing.stop(0);
        // A 500 response yields the general_api_error alert and no next activity.
        assertEquals(context.getString(R.string.general_api_error), alertText());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // with a stored partner the app starts from it
        new SharedData().setPrefString(context, ServiceGenerator.API_URL_PREF, server.url());
        // This runSplash stores a partner from the working fake server. The second run, with that
        // server stopped, must still return a MainActivity intent.
        runSplash();
        server.stop();
        Intent home = runSplash();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }
}
