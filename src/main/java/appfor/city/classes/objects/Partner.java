/*
 * Configuration of the partner town: colours, portal and website links, language settings,
 * calendar type, a TV stream and the menu modules it enables. isEnableModule looks a module id up
 * in menu. When the private motivation flag is set, the motivation photo supplies both a server
 * image path and a tap target that opens either a web link or an app screen.
 */
package appfor.city.classes.objects;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;

import java.util.ArrayList;
import java.util.List;

public class Partner {

    public int partner_id;
    public String partner_primary_color;
    public String partner_primary_color_dark;
    public String partner_alternative_color;
    public String partner_subalternative_color;
    public String partner_moderneobce_portal;
    public String partner_website_link;
    public int partner_enable_language;
    public String partner_languages;
    public String partner_default_language;
    public String partner_motivation_photo_link;
    public String partner_calendar_type;
    /**
     * Private and false by default; getMotivationPhotoPath and moveMotivationPhotoLink both do
     * nothing useful unless it is true.
     */
    private Boolean motivation;
    public String motivation_path;
    public Tv tv;
    public List<Menu> menu;
    public List<ContentItem> content_menu;

    public Partner() {
        partner_id = 0;
        partner_moderneobce_portal = "";
        partner_website_link = "";
        partner_enable_language = 1;
        partner_languages = "";
        partner_default_language = "sk";
        partner_calendar_type = "classic";
        motivation = false;
        motivation_path = "";
        tv = new Tv();
        menu = new ArrayList<>();
        content_menu = new ArrayList<>();
    }

    public String getMotivationPhotoPath() {
        // Without motivation the result is an empty string, whatever motivation_path holds;
        // otherwise the path is appended directly to the server root.
        if(motivation) return "https://app.townapp.example" + motivation_path;
        return "";
    }

    /**
     * Ids are compared exactly and the first match returns; an empty menu list means no module is
     * enabled.
     */
    public boolean isEnableModule(String id_module){
        for(Menu menuItem : menu){
            if(menuItem.menu_id_module.equals(id_module)) return true;
        }
        return false;
    }

    public void moveMotivationPhotoLink(BaseActivity baseActivity){
        if(!motivation) return;
        if(Helper.isStringEmpty(partner_motivation_photo_link)) return;
        try {
            // Any link containing "http" anywhere opens in the browser, and this test runs before
            // the "app:" check.
            if(partner_motivation_photo_link.contains("http")){
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(partner_motivation_photo_link));
                baseActivity.startActivity(browserIntent);
            } else if(partner_motivation_photo_link.contains("app:")){
                // Link format: id:<id>method:<method>app:<activity class name>
                String method = partner_motivation_photo_link.substring(partner_motivation_photo_link.indexOf("method:")+7, partner_motivation_photo_link.indexOf("app:"));
                // For "id:12method:newsapp:X" this gives id "12", method "news" and class "X"; the
                // markers must appear in this order, or substring throws.
                String id = partner_motivation_photo_link.substring(partner_motivation_photo_link.indexOf("id:")+3, partner_motivation_photo_link.indexOf("method:"));
                String className = partner_motivation_photo_link.substring(partner_motivation_photo_link.indexOf("app:")+4);
                Log.d("APC", "method " + method + " id " + id + " cl " + className);
                // className must be a fully qualified activity class name, and id must parse as an
                // int, or parseInt throws outside this catch.
                Intent detailIntent = new Intent(baseActivity, Class.forName(className));
                detailIntent.putExtra("method", method);
                detailIntent.putExtra("id", Integer.parseInt(id));
                baseActivity.startActivity(detailIntent);
            }
        } catch (ClassNotFoundException e) {
            // Only an unknown class name is caught: the trace is printed and the tap opens
            // nothing.
            e.printStackTrace();
        }
    }
}
