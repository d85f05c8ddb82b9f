/*
 * Fills the report, user content and motion forms field by field, presses send and reads the alert
 * each press leads to. Missing fields must be reported one at a time in a fixed order. What
 * reaches the server is read back from its recorded reports and custom content, and offline sends
 * must leave those records unchanged. Image picking goes through a permission request, a chooser
 * and an activity result delivered by hand; the motion list is refreshed through its swipe
 * listener.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import appfor.city.activities.DetailActivity;
import appfor.city.activities.MainActivity;
import appfor.city.activities.MotionAddActivity;
import appfor.city.demo.R;
import appfor.city.fragments.CustomContentFragment;
import appfor.city.fragments.MotionFragment;
import appfor.city.fragments.ReportFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The report, the user's content and motions, each with its checks in order. */
public class FormsTest extends AppTestBase {

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Presses send and gives the alert it leads to. */
    private static String send(View form) {
        form.findViewById(R.id.send).performClick();
        // settle lets the server's reply arrive, since a success alert can only follow it.
        settle();
        // Null when no alert is showing, so a send that shows nothing fails the comparison.
        return alertText();
    }

    private static void closeAlert() {
        // Presses the latest dialog's button, then runs pending main-looper work so whatever the
        // button triggers takes effect.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void reportIsSentToTheChosenGroup() {
        MainActivity home = startHome();
        View form = tab(home, ReportFragment.class).getView();
        // Two groups come from the server; the description shown belongs to the first, which is
        // selected by default.
        assertEquals(2, ((Spinner) form.findViewById(R.id.report_group_id)).getAdapter().getCount());
        assertEquals("Čierne skládky a plné kontajnery.", ((TextView) form.findViewById(R.id.report_group_description)).getText().toString());
        type(form, R.id.report_email, "jana@example.sk");
        type(form, R.id.report_name, "Jana");
        type(form, R.id.report_message, "Plný kontajner pri škole");
        assertEquals(context.getString(R.string.report_send_success), send(form));
        // The default first group goes out with id 1 in the report's JSON.
        assertEquals("1", server.reports.get(0).get("group_id").getAsString());
        // A successful send clears the message field.
        assertEquals("", ((EditText) form.findViewById(R.id.report_message)).getText().toString());
    }

    @Test
    public void reportChecksInOrder() {
        MainActivity home = startHome();
        View form = tab(home, ReportFragment.class).getView();
        // With nothing typed, email is checked first, then name, then message, each reported
        // alone.
        assertEquals(context.getString(R.string.report_error_email), send(form));
        type(form, R.id.report_email, "jana@example.sk");
        assertEquals(context.getString(R.string.report_error_name), send(form));
        type(form, R.id.report_name, "Jana");
        assertEquals(context.getString(R.string.report_error_message), send(form));
        // The email is emptied yet the connection error is shown, so connectivity is checked
        // before the fields.
        type(form, R.id.report_email, "");
        goOffline();
        assertEquals(context.getString(R.string.report_error_connect), send(form));
        // None of the refused sends reached the server.
        assertTrue(server.reports.isEmpty());
    }

    @Test
    public void reportWithoutGroupsIsRefused() {
        // The launcher runs while the server is up, and the server stops before home opens, so
        // home gets no report groups.
        Intent next = runSplash();
        server.stop();
        MainActivity home = start(MainActivity.class, next).get();
        settle();
        View form = tab(home, ReportFragment.class).getView();
        type(form, R.id.report_email, "jana@example.sk");
        type(form, R.id.report_name, "Jana");
        type(form, R.id.report_message, "Text");
        // With no groups loaded, even a complete form is refused with the send error.
        assertEquals(context.getString(R.string.report_send_error), send(form));
    }

    @Test
    public void customEventWithPictureIsSent() throws Exception {
        // External storage is reported mounted for the image step below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity home = startHome();
        CustomContentFragment fragment = tab(home, CustomContentFragment.class);
        View form = fragment.getView();
        // The dates block shows for the default type, event, and date_from is then required.
        assertEquals(View.VISIBLE, form.findViewById(R.id.dates).getVisibility());
        assertEquals(context.getString(R.string.custom_content_autor_error), send(form));
        type(form, R.id.author, "Jana");
        assertEquals(context.getString(R.string.custom_content_title_label_error), send(form));
        type(form, R.id.title, "Koncert");
        assertEquals(context.getString(R.string.custom_content_content_error), send(form));
        type(form, R.id.content, "V kostole o 18:00");
        assertEquals(context.getString(R.string.custom_content_date_from_error), send(form));
        type(form, R.id.date_from, "24.12.2027");

        // one tap, the read permission allowed, opens the chooser
        form.findViewById(R.id.add_image).performClick();
        // Simulates the user allowing the read permission: grant it, then deliver the result to
        // the activity with the request's own code.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivered with request code 221 and the file URI of a 40 × 30 PNG, as the chooser would
        // return it.
        fragment.onActivityResult(221, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.image).getVisibility());

        assertEquals(context.getString(R.string.report_send_success), send(form));
        assertEquals("event", server.customContent.get(0).get("type").getAsString());
        // The picture is recorded under the name the app uploads it as, csImage.jpg, though the
        // source file was a PNG.
        assertEquals("csImage.jpg", server.customContent.get(0).get("picture").getAsString());
        type(form, R.id.author, "Jana");
        type(form, R.id.title, "Trh");
        type(form, R.id.content, "Na námestí");
        type(form, R.id.date_from, "26.12.2027");
        assertEquals(context.getString(R.string.report_send_success), send(form));
        // The second item is sent without a picture, so the image from the first send is not
        // reused.
        assertFalse(server.customContent.get(1).has("picture"));

        goOffline();
        assertEquals(context.getString(R.string.report_error_connect), send(form));
        // The offline send adds nothing: still two records.
        assertEquals(2, server.customContent.size());
    }

    @Test
    public void customNewsNeedsNoDate() {
        MainActivity home = startHome();
        View form = tab(home, CustomContentFragment.class).getView();
        ((Spinner) form.findViewById(R.id.type)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, form.findViewById(R.id.dates).getVisibility());
        type(form, R.id.author, "Jana");
        type(form, R.id.title, "Nová lavička");
        type(form, R.id.content, "Pri potoku");
        assertEquals(context.getString(R.string.report_send_success), send(form));
        assertEquals("news", server.customContent.get(0).get("type").getAsString());
    }

    @Test
    public void motionIsAddedAndShownInTheList() {
        MainActivity home = startHome();
        View list = tab(home, MotionFragment.class).getView();
        RecyclerView motions = list.findViewById(R.id.list);
        // Two motions come from the server before one is added.
        assertEquals(2, motions.getAdapter().getItemCount());
        list.findViewById(R.id.add_motion).performClick();
        MotionAddActivity add = start(MotionAddActivity.class, waitForStart(home)).get();
        // android.R.id.content is the activity's content root, which holds the form and its send
        // button.
        View form = add.findViewById(android.R.id.content);
        assertEquals(context.getString(R.string.motion_title_error), send(form));
        type(form, R.id.motion_title, "Rozbitá lavička");
        assertEquals(context.getString(R.string.motion_description_error), send(form));
        type(form, R.id.motion_description, "Na námestí");
        assertEquals(context.getString(R.string.motion_phone_error), send(form));
        type(form, R.id.motion_phone, "0905123456");
        assertEquals(context.getString(R.string.motion_send_success), send(form));
        // Closing the success alert finishes the add screen.
        closeAlert();
        assertTrue(add.isFinishing());

        // The refresh reloads the list, now three motions with the new one first.
        refresh(list.findViewById(R.id.swipe_container));
        assertEquals(3, motions.getAdapter().getItemCount());
        // settle runs again so the rows are laid out before position 0's view holder is looked up.
        settle();
        motions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();
        DetailActivity detail = start(DetailActivity.class, waitForStart(home)).get();
        settle();
        assertEquals("Rozbitá lavička", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void motionOfflineIsNotSent() {
        runSplash();
        // Only the launcher runs, for the data it stores, and then the add screen is started
        // directly.
        MotionAddActivity add = start(MotionAddActivity.class, new Intent(context, MotionAddActivity.class)).get();
        goOffline();
        assertEquals(context.getString(R.string.report_error_connect), send(add.findViewById(android.R.id.content)));
    }

    /** A pull to refresh, as SwipeRefreshLayout reports it to its listener. */
    private static void refresh(SwipeRefreshLayout swipe) {
        try {
            // The listener lives in the private field mListener, so reflection reads it and calls
            // onRefresh as a finished pull would.
            java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test instead of skipping the refresh.
            throw new AssertionError(e);
        }
        settle();
    }
}
