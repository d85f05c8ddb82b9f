/*
 * Reply envelope of weather; data holds a list of Weather entries.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Weather;

import java.util.List;

public class WeatherListResponse extends ResponseObject {

    public List<Weather> data;
}
