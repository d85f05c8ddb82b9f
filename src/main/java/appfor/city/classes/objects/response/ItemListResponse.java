/*
 * Reply envelope for list endpoints; data holds the returned Items.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Item;

import java.util.List;

public class ItemListResponse extends ResponseObject {

    public List<Item> data;
}
