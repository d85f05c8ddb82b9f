/*
 * Robolectric tests for voting in a poll. Tapping an answer opens a phone dialog; sending the
 * number leads to a second dialog that takes the SMS code, which the fake server issues for that
 * number. answer and code each fill the latest dialog and press its add button, so code must
 * follow answer. Tests check the thanks toast, the updated vote count, that only one vote can be
 * cast, and the alerts for an empty phone, a wrong code and no connection.
 */
package appfor.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import appfor.city.activities.MainActivity;
import appfor.city.activities.PollDetailActivity;
import appfor.city.demo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A poll, voted for with a phone number and the code the server sends to it. */
public class PollTest extends AppTestBase {

    /**
     * Opens poll 91 directly by id after runSplash.
     */
    private PollDetailActivity openPoll() {
        runSplash();
        PollDetailActivity poll = start(PollDetailActivity.class, new Intent(context, PollDetailActivity.class).putExtra("id", 91)).get();
        settle();
        return poll;
    }

    /** Taps an answer and types the phone number into the dialog that opens. */
    private static void answer(PollDetailActivity poll, int index, String phone) {
        ((LinearLayout) poll.findViewById(R.id.answers)).getChildAt(index).performClick();
        // The latest dialog is the phone dialog the answer tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sms_phone)).setText(phone);
        dialog.findViewById(R.id.add).performClick();
        settle();
    }

    private static void code(String code) {
        // Relies on the code dialog having replaced the phone dialog as the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sms_code)).setText(code);
        dialog.findViewById(R.id.add).performClick();
        settle();
    }

    @Test
    public void voteWithSmsCodeIsCountedOnce() {
        MainActivity home = startHome();
        RecyclerView list = TabsTest.listTab(home, "app_menu_module_poll").getView().findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item).performClick();
        PollDetailActivity poll = start(PollDetailActivity.class, waitForStart(home)).get();
        settle();
        LinearLayout answers = poll.findViewById(R.id.answers);
        assertEquals("1) Pri škole\n2) Pri potoku\n3) Za kostolom\n", texts(answers));

        answer(poll, 1, "0905123456");
        // server.smsCode returns the code the fake server generated for this number, so the
        // correct code is typed.
        code(server.smsCode("0905123456"));
        assertEquals(context.getString(R.string.poll_thanks), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, poll.findViewById(R.id.voted).getVisibility());
        // Answer 2 shows 9 votes once this vote is counted.
        assertTrue(texts(answers).contains("2) Pri potoku\nPočet hlasov: 9\n"));

        Dialog last = ShadowDialog.getLatestDialog();
        answers.getChildAt(0).performClick();
        // After voting, tapping another answer opens no dialog: the latest dialog is still the
        // same object.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void voteChecksConnectionPhoneAndCode() {
        PollDetailActivity poll = openPoll();
        answer(poll, 0, "");
        // An empty phone number is refused with the motion_phone_error alert.
        assertEquals(context.getString(R.string.motion_phone_error), alertText());

        answer(poll, 0, "0905000111");
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        code("wrong");
        // A wrong code makes a new dialog the latest one, and its alert text is checked next.
        assertNotSame(codeDialog, ShadowDialog.getLatestDialog());
        assertEquals("Nesprávny kód z SMS", alertText());

        goOffline();
        answer(poll, 0, "0905000111");
        // Offline, sending a phone number raises the report_error_connect alert.
        assertEquals(context.getString(R.string.report_error_connect), alertText());
    }
}
