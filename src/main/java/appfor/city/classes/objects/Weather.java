/*
 * One forecast entry: date, day name, description, icon and temperature, all kept as strings and
 * starting empty.
 */
package appfor.city.classes.objects;

public class Weather {

    public String date_format;
    public String day_name;
    public String description;
    public String icon;
    public String temperature;


    public Weather() {
        date_format = "";
        day_name = "";
        description = "";
        icon = "";
        temperature = "";
    }

}
