/*
 * Reply envelope for detail endpoints; data holds one requested Item.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Item;

public class ItemResponse extends ResponseObject {

    public Item data;
}
