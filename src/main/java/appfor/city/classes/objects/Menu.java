/*
 * Describes one module in the app menu and builds its row in the left navigation drawer.
 * createMenuItem inflates the row, loads the icon from the server when one is set, shows the
 * cleaned name, and on a tap selects the tab at the same position and closes the drawer. The
 * caller's iteration therefore has to be the tab index of this module.
 */
package appfor.city.classes.objects;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appfor.city.activities.MainActivity;
import appfor.city.classes.Helper;
import appfor.city.demo.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class Menu {

    public String menu_id_module;
    public String menu_name;
    public String icon;
    public String method;
    public int menu_id_default_category;
    public int cms_id;
    public List<Item> categories;

    public Menu(String menu_id_module, String menu_name) {
        this.menu_name = "";
        this.icon = "";
        this.method = "";
        this.menu_id_default_category = 0;
        this.cms_id = 0;
        this.categories = new ArrayList<>();
        this.menu_id_module = menu_id_module;
        this.menu_name = menu_name;
    }

    public String getName(){
        // Parsing as HTML drops tags and decodes entities, then line breaks become spaces and the
        // ends are trimmed, so "<b>Town</b> hall" reads "Town hall".
        return Html.fromHtml(menu_name).toString().replaceAll("\n", " ").trim();
    }

    public void createMenuItem(MainActivity baseActivity, LinearLayout ll_menu_left, int iteration, TabLayout tabLayout) {

        // A menu without a name adds no drawer row at all.
        if(Helper.isStringEmpty(menu_name))return;

        LayoutInflater vi = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert vi != null;

        View menuItemView = vi.inflate(R.layout.item_menu, null);
        ImageView iconView = menuItemView.findViewById(R.id.icon);
        TextView titleView = menuItemView.findViewById(R.id.title);

        if(!Helper.isStringEmpty( icon )){
            Helper.loadImage(baseActivity, iconView,  "https://app.townapp.example/" + icon);
        }
        titleView.setText( getName() );
        // The activity attaches its own touch handling to the row before the click listener is
        // set.
        baseActivity.setTouchListener(menuItemView);

        menuItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // iteration is captured when the row is built; it must be a valid tab index,
                // because getTabAt returns null past the last tab and select would then throw.
                tabLayout.getTabAt(iteration).select();
                baseActivity.drawerLayout.closeDrawer(baseActivity.findViewById(R.id.nav_view_left));
            }
        });

        ll_menu_left.addView(menuItemView);
    }
}
