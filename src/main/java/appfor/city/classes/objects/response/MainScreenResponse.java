/*
 * Reply envelope of mainScreen; data holds one MainScreen object.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.MainScreen;

public class MainScreenResponse extends ResponseObject {

    public MainScreen data;
}
