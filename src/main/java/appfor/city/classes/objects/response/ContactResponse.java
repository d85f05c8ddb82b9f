/*
 * Reply envelope whose data field carries a single Contact object.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Contact;

public class ContactResponse extends ResponseObject {

    public Contact data;
}
