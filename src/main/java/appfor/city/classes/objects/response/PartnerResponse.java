/*
 * Reply envelope of partner; BaseActivity caches its data as JSON.
 */
package appfor.city.classes.objects.response;

import appfor.city.classes.objects.Partner;

public class PartnerResponse extends ResponseObject {

    public Partner data;
}
