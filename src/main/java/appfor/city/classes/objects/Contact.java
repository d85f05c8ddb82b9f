/*
 * Holds a town's contact details and its mayor's name, title, image and block flag; the
 * constructor starts every string empty and mayor_block at 0.
 */
package appfor.city.classes.objects;

public class Contact {

    public String address;
    public String phone;
    public String email;
    public String note;
    public String facebook;
    public int mayor_block;
    public String mayor_name;
    public String mayor_title;
    public String mayor_image;

    public Contact() {
        address = "";
        phone = "";
        email = "";
        note = "";
        facebook = "";
        mayor_block = 0;
        mayor_name = "";
        mayor_title = "";
        mayor_image = "";
    }


}
