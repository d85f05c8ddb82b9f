/*
 * Generic content entry shared by the modules, from news and events to polls; nested Items carry
 * poll answers and points. The constructor gives most strings an empty value and every list an
 * empty list, while latitude and longitude stay null. getDate, the coordinate getters and
 * getFolderPathFromMethod derive display values, and setTags adjusts a list row's gallery and file
 * tags for the module being shown.
 */
package appfor.city.classes.objects;

import android.view.View;
import android.widget.TextView;

import appfor.city.activities.BaseActivity;
import appfor.city.classes.Helper;
import appfor.city.demo.R;

import java.util.ArrayList;
import java.util.List;

public class Item {

    public int id;
    public String title;
    public String description;
    public String short_description;
    public String portal_image;
    public String portal_image_ratio;
    public String latitude;
    public String longitude;
    public Boolean title_image;
    public String create_date;
    public String author;
    public Boolean author_image;
    public String author_image_crop;
    public int file_count;
    public int gallery_count;
    public List<Gallery> gallery_portal;
    public List<Document> documents;
    public int external;
    public String link;
    public String answer_name;
    public String answer_date;
    public String status;
    public String answer;
    public String start_date;
    public String end_date;
    public String start_time;
    public String end_time;
    public String audio;
    public List<Item> points;
    public int count;
    public int voted;
    public List<Item> answers;

    public Item() {
        title = "";
        description = "";
        short_description = "";
        portal_image = "";
        portal_image_ratio = "";
        title_image = false;
        create_date = "";
        author = "";
        author_image = false;
        author_image_crop = "";
        file_count = 0;
        gallery_count = 0;
        gallery_portal = new ArrayList<>();
        documents = new ArrayList<>();
        external = 0;
        link = "";
        answer_name = "";
        answer_date = "";
        status = "";
        answer = "";
        start_date = "";
        end_date = "";
        start_time = "";
        end_time = "";
        audio = "";
        points = new ArrayList<>();
        count = 0;
        voted = 0;
        answers = new ArrayList<>();
    }

    /**
     * An empty latitude gives null, as the callers test; a non-numeric one throws.
     */
    public Double getLatitude() {
        return Helper.isStringEmpty(latitude) ? null : Double.parseDouble(latitude);
    }

    /**
     * Same as for latitude: an empty longitude gives null, a non-numeric one throws.
     */
    public Double getLongitude() {
        return Helper.isStringEmpty(longitude) ? null : Double.parseDouble(longitude);
    }

    public String getDate() {
        String date = start_date;
        // The end date is appended only when set and different, so start A with end B gives "A -
        // B" and equal dates give just "A"; start_date must be non-null because equals is called
        // on it.
        if(!Helper.isStringEmpty(end_date) && !start_date.equals(end_date)) date += " - " + end_date;
        return date;
    }

    /**
     * Maps a module id to its data folder on the server; a null id throws, since a String switch
     * calls hashCode on it.
     */
    public String getFolderPathFromMethod(String menu_id_module) {
        switch (menu_id_module) {
            case "app_menu_module_top_locality":
                return "https://app.townapp.example/data/" + "topLocality" + "/";
            case "app_menu_module_event":
                return "https://app.townapp.example/data/" + "event" + "/";
            case "app_menu_module_news":
                return "https://app.townapp.example/data/" + "news" + "/";
            case "app_menu_module_point":
                return "https://app.townapp.example/data/" + "point" + "/";
            case "app_menu_module_place":
                return "https://app.townapp.example/data/" + "place" + "/";
            case "app_menu_module_guide":
                return "https://app.townapp.example/data/" + "guide" + "/";
            case "app_menu_module_poll":
                return "https://app.townapp.example/data/" + "poll" + "/";
            case "app_menu_module_spot":
                return "https://app.townapp.example/data/" + "spot" + "/";
            case "cms":
                return "https://app.townapp.example/data/" + "cms" + "/";
        }
        // Any id not listed above, including one differing only in letter case, falls back to the
        // news folder.
        return "https://app.townapp.example/data/" + "news" + "/";
    }

    /**
     * Each count shows its tag only when positive; then poll and guide modules override the
     * gallery tag and reuse textView as its label. menu_id_module must be non-null.
     */
    public void setTags(View llGallery, TextView textView, View llFile, String menu_id_module, BaseActivity ba){

        if(gallery_count>0)llGallery.setVisibility(View.VISIBLE);else llGallery.setVisibility(View.GONE);
        if(file_count>0)llFile.setVisibility(View.VISIBLE);else llFile.setVisibility(View.GONE);

        // For polls the gallery tag marks a cast vote instead of images: shown with the voted text
        // when voted is positive, hidden otherwise, whatever gallery_count set above.
        if(menu_id_module.equals("app_menu_module_poll")){
            if(voted>0) {
                llGallery.setVisibility(View.VISIBLE);
                textView.setText(ba.getString(R.string.poll_voted));
            } else {
                // The label is set even while the tag is hidden, so the view never keeps the voted
                // text from an earlier call.
                textView.setText(ba.getString(R.string.tag_gallery));
                llGallery.setVisibility(View.GONE);
            }
        }
        // Guide entries always show the tag, labelled as info, regardless of gallery_count.
        if (menu_id_module.equals("app_menu_module_guide")){
            llGallery.setVisibility(View.VISIBLE);
            textView.setText(ba.getString(R.string.guide_title_info));
        }
    }
}
