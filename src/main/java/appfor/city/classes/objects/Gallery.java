/*
 * Holds three sizes of one gallery image: large, medium and small.
 */
package appfor.city.classes.objects;

public class Gallery {

    public String large;
    public String medium;
    public String small;

    public Gallery() {

    }
}
