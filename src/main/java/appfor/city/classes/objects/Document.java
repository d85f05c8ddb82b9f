/*
 * Describes one downloadable document and derives its link and a readable size. getDocument uses
 * document_url when it is set, and otherwise builds a server path from the private document_id and
 * document_name.
 */
package appfor.city.classes.objects;

import appfor.city.classes.Helper;

import java.text.DecimalFormat;

public class Document {

    private int document_id;

    public String document_name;
    public String document_url;
    public Long document_file_size;

    public String getDocument() {
        String document = "";

        if (!Helper.isStringEmpty(document_url)) {
            document = document_url;
        } else {
            document = "https://app.townapp.example" + "/data/documents/" + document_id + "/" + document_name;
        }

        return document;
    }

    public Document() {

    }

    public String readableFileSize() {
        // Sizes of zero or below return "0" before log10, which has no finite value for them.
        if(document_file_size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        // digitGroups picks the unit: 1536 bytes gives log10(1536)/log10(1024) of about 1.06, cast
        // to 1, so the result is 1536/1024 formatted as "1.5 kB".
        int digitGroups = (int) (Math.log10(document_file_size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(document_file_size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
