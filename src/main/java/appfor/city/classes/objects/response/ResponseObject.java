package appfor.city.classes.objects.response;

/**
 * What every reply of the API carries: whether it succeeded and, if not, the server's message.
 */
public class ResponseObject {

    /**
     * Filled by Gson; absent fields stay false and null.
     */
    public boolean result;
    public String error;
}
