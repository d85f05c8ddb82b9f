/*
 * Home screen response: the ResponseObject fields plus top items, events and news, each list
 * starting empty.
 */
package appfor.city.classes.objects;

import appfor.city.classes.objects.response.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class MainScreen extends ResponseObject{

    public List<Item> top;
    public List<Item> events;
    public List<Item> news;

    public MainScreen() {
        top = new ArrayList<>();
        events = new ArrayList<>();
        news = new ArrayList<>();
    }
}
