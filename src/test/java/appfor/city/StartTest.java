package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import appfor.city.activities.MainActivity;
import appfor.city.classes.views.CustomTabLayout;
import appfor.city.demo.R;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensHomeFilledFromServer() {
        MainActivity home = startHome();
        CustomTabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(18, tabs.getTabCount());
        assertTrue(texts(home.findViewById(R.id.pager)).contains("Rekonštrukcia námestia je hotová"));
    }
}
