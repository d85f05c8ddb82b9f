/*
 * Node of a content menu tree: childs holds nested items and starts empty, and type defaults to
 * page.
 */
package appfor.city.classes.objects;

import java.util.ArrayList;
import java.util.List;

public class ContentItem {

    public int id;
    public String title;
    public String type;
    public List<ContentItem> childs;

    public ContentItem() {
        title = "";
        type = "page";
        childs = new ArrayList<>();
    }
}
