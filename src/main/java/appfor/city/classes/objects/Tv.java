/*
 * TV channel id with stream and programme links, defaulting to 0 and empty.
 */
package appfor.city.classes.objects;

public class Tv {

    public int tv_id;
    public String tv_stream_link;
    public String tv_program_link;

    public Tv() {
        tv_id = 0;
        tv_stream_link = "";
        tv_program_link = "";
    }
}
