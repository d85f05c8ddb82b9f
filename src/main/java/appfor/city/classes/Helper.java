/*
 * Static, stateless helpers shared by the activities and adapters. Every image call goes through
 * picasso, which installs a singleton when Picasso has none, and loads by URL also go through
 * load, which swaps a blank URL for the default drawable. The helpers that talk to screens take a
 * BaseActivity: retroResponseError reports through its alert and setItemDetail starts the screen
 * that matches a menu module. The rest convert values from the server or the device, such as
 * dates, HTML, colours, image paths and bitmap sizes.
 */
package appfor.city.classes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import appfor.city.activities.BaseActivity;
import appfor.city.activities.DetailActivity;
import appfor.city.activities.GuideDetailActivity;
import appfor.city.activities.MapDetailActivity;
import appfor.city.activities.PollDetailActivity;
import appfor.city.classes.objects.Item;
import appfor.city.classes.objects.Partner;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.demo.R;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import retrofit2.Response;

public class Helper {

    /** The date format the server sends, e.g. 24.12.2027. */
    private static final String DATE_FORMAT = "dd.MM.yyyy";

    public static boolean isStringEmpty(String text) {
        // Null, empty and whitespace-only strings all count as empty; for example " \t" gives
        // true.
        return text == null || text.trim().isEmpty();
    }

    /**
     * Picasso takes its context from its content provider on a device; a host that starts no
     * providers gets it here.
     */
    public static Picasso picasso(Context context) {
        try {
            return Picasso.get();
        } catch (IllegalStateException e) {
            // Built on the application context so the singleton holds no activity; later calls
            // then get it straight from Picasso.get.
            Picasso.setSingletonInstance(new Picasso.Builder(context.getApplicationContext()).build());
            return Picasso.get();
        }
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        load(context, url).into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, int drawable) {
        picasso(context).load(drawable).into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int width, int height) {
        load(context, url).resize(width, height).centerCrop().into(imageView);
    }

    private static RequestCreator load(Context context, String url) {
        // A blank URL is never handed to Picasso, which rejects an empty path; the default
        // drawable is loaded in its place.
        if (isStringEmpty(url)) return picasso(context).load(R.drawable.default_image);
        // A URL that is not blank but fails to load also ends on the default drawable.
        return picasso(context).load(url).error(R.drawable.default_image);
    }

    public static Spanned fromHtml(String html) {
        // Null becomes an empty Spanned instead of reaching Html.fromHtml.
        return Html.fromHtml(html == null ? "" : html);
    }

    /**
     * Shows the server's error message from an unsuccessful reply, or the general one.
     */
    public static void retroResponseError(BaseActivity activity, Response<?> response) {
        // Stays null when there is no error body or it cannot be parsed, and null selects the
        // general message.
        String message = null;
        try {
            if (response.errorBody() != null) {
                // string() consumes the body; parsing into ResponseObject keeps only its error
                // field.
                message = new Gson().fromJson(response.errorBody().string(), ResponseObject.class).error;
            }
        } catch (Exception e) {
            // Any read or parse failure is only logged, so the user still sees an alert.
            e.printStackTrace();
        }
        activity.alert(isStringEmpty(message) ? activity.getString(R.string.general_api_error) : message, activity.getString(R.string.error));
    }

    public static void setDescription(String html, Context context, WebView webView) {
        // Wraps the fragment in a page with a device-width viewport, no body margin and images
        // capped at the view's width.
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<style>body{margin:0;color:#212121;font-family:sans-serif}img{max-width:100%;height:auto}</style></head><body>"
                + (html == null ? "" : html) + "</body></html>";
        webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
    }

    /**
     * A date the server sent as dd.MM.yyyy in milliseconds; one that does not parse gives now.
     */
    public static long getTimeMlsFromDate(String date) {
        try {
            // Parses to the start of that day in the default time zone; a null date throws rather
            // than falling back.
            return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    public static void rateApp(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The market: link opens the store app; when no app handles it,
            // ActivityNotFoundException is caught and the web page opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    public static int dpToPx(int dp) {
        // Uses the system display metrics, so it needs no context; for example 16 dp at density
        // 2.0 gives 32 px, and the cast cuts off any fraction.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Opens the screen of an item: guides, polls and maps have their own, every other module the
     * common detail.
     */
    public static void setItemDetail(String method, BaseActivity activity, Item item) {
        Intent intent;
        // method is a menu module key. Guides and polls pass the item id, maps pass the link, and
        // every other module passes the id together with the key.
        switch (method) {
            case "app_menu_module_guide":
                intent = new Intent(activity, GuideDetailActivity.class);
                intent.putExtra("id", item.id);
                break;
            case "app_menu_module_poll":
                intent = new Intent(activity, PollDetailActivity.class);
                intent.putExtra("id", item.id);
                break;
            case "app_menu_module_map":
                intent = new Intent(activity, MapDetailActivity.class);
                intent.putExtra("link", item.link);
                break;
            default:
                intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("id", item.id);
                intent.putExtra("method", method);
        }
        activity.startActivity(intent);
    }

    /**
     * Partner colours on the status bar and on the header bars the screen has.
     */
    public static void setColors(Partner partner, Activity activity) {
        // Each colour is optional, and a blank one leaves the theme's colour. Color.parseColor
        // accepts forms such as "#1E88E5" and throws IllegalArgumentException on anything else.
        if (!isStringEmpty(partner.partner_primary_color_dark)) {
            activity.getWindow().setStatusBarColor(Color.parseColor(partner.partner_primary_color_dark));
        }
        if (!isStringEmpty(partner.partner_primary_color)) {
            int primary = Color.parseColor(partner.partner_primary_color);
            // Only views present in the current layout are coloured, so one helper serves every
            // screen.
            for (int id : new int[]{R.id.header, R.id.tabs, R.id.bg_middle_block}) {
                View view = activity.findViewById(id);
                if (view != null) view.setBackgroundColor(primary);
            }
        }
    }

    /**
     * The file path of a picked image: a file uri's own path, else the media store's.
     */
    public static String getPath(Context context, Uri uri) {
        // A file: URI already carries the path; any other scheme, such as content:, is resolved
        // through the media store's DATA column.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        // Null when the resolver returns no cursor or no row, for example for a URI the media
        // store does not know.
        return null;
    }

    /**
     * The image at path scaled down, keeping its proportions, to fit maxWidth by maxHeight.
     */
    public static Bitmap getResizedBitmap(String path, int maxWidth, int maxHeight, boolean filter) {
        Bitmap image = BitmapFactory.decodeFile(path);
        // decodeFile gives null for a missing or undecodable file, and that null is passed on to
        // the caller.
        if (image == null) return null;
        // The tighter of the two limits wins, capped at 1 so images are never enlarged; for
        // example 4000x3000 into 1000x1000 gives min(0.25, 0.333) = 0.25, which becomes 1000x750.
        float ratio = Math.min(1f, Math.min((float) maxWidth / image.getWidth(), (float) maxHeight / image.getHeight()));
        // An image that already fits is returned as decoded, with no copy.
        if (ratio == 1f) return image;
        return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * ratio), Math.round(image.getHeight() * ratio), filter);
    }
}
