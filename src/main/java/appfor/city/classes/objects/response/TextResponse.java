/*
 * Reply envelope whose data is plain text, as sendSmsCodePoll returns.
 */
package appfor.city.classes.objects.response;

public class TextResponse extends ResponseObject {

    public String data;
}
